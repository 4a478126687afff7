// Stand-in for the catalog server's XD API (see Catalog.java): a form (configuration) of a class:
// its properties in order, its helper (search) form, related forms reached through relation
// paths, and its one item set. Forms can be changed in memory.
package com.i2.explore.xdapi;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class XDForm
{
	final XDClass owner;
	final String name;
	final List<XDFormProperty> props;
	final List<XDForm> related = new ArrayList<XDForm>();
	XDRelationPath path;
	XDForm helper;
	private XDItemSet set;
	Set<String> objectIds;
	XDItem cascadeOwner;

	XDForm(XDClass owner, String name, List<XDFormProperty> props)
	{
		this.owner = owner;
		this.name = name;
		this.props = props;
	}

	public XDFormProperty[] getXDFormProperties() throws XDException
	{
		return props.toArray(new XDFormProperty[0]);
	}

	/** The properties with each pointer replaced by its pointed primary keys. */
	public XDFormProperty[] getExpandedXDFormProperties(boolean all) throws XDException
	{
		List<XDFormProperty> l = new ArrayList<XDFormProperty>();
		expand(props.toArray(new XDFormProperty[0]), l);
		return l.toArray(new XDFormProperty[0]);
	}

	private void expand(XDProperty[] ps, List<XDFormProperty> out) throws XDException
	{
		for (XDProperty p : ps)
			if (p.isPointer())
				expand(((XDFormProperty) p).getPointedPrimaryKeys(false), out);
			else
				out.add((XDFormProperty) p);
	}

	public XDFormProperty getXDFormPropertyByDBName(String db) throws XDException
	{
		for (XDFormProperty p : props)
			if (p.getDBName().equalsIgnoreCase(db))
				return p;
		return null;
	}

	public XDFormProperty getXDFormPropertyByLabel(String label) throws XDException
	{
		for (XDFormProperty p : props)
			if (p.getLabel().equals(label))
				return p;
		for (XDFormProperty p : getExpandedXDFormProperties(false))
			if (p.getLabel().equals(label))
				return p;
		return null;
	}

	public XDClass getBaseXDClass() throws XDException
	{
		return path == null ? owner : path.root;
	}

	public XDClass getOwningXDClass() throws XDException
	{
		return owner;
	}

	public XDForm[] getRelatedXDForms() throws XDException
	{
		return related.toArray(new XDForm[0]);
	}

	public XDRelationPath getXDRelationPath() throws XDException
	{
		return path;
	}

	/** The search form of this form: the same properties, each holding a criterion. */
	public XDForm getHelperXDForm() throws XDException
	{
		if (helper == null)
		{
			List<XDFormProperty> l = new ArrayList<XDFormProperty>();
			for (XDFormProperty p : props)
				l.add(p.copy());
			helper = new XDForm(owner, name, l);
			helper.helper = helper;
		}
		return helper;
	}

	public boolean isCompound() throws XDException
	{
		return !related.isEmpty();
	}

	/** Loads a saved search of the class into the helper form's criteria. */
	public void loadPattern(String patternName) throws XDException
	{
		Map<String, String> crit = owner.def.patterns.get(patternName.toLowerCase());
		if (crit == null)
			throw new XDException("No search pattern " + patternName + " on class " + owner.getLabel());
		XDForm h = getHelperXDForm();
		for (Map.Entry<String, String> e : crit.entrySet())
		{
			XDFormProperty p = h.getXDFormPropertyByDBName(e.getKey());
			if (p == null)
				throw new XDException("Search pattern " + patternName + " names " + e.getKey() + ", which is not on the form");
			p.setStringValue(e.getValue());
		}
	}

	public void setObjectIDProperty(XDObject[] objects) throws XDException
	{
		objectIds = new HashSet<String>();
		for (XDObject o : objects)
			objectIds.add(o.getObjectID());
	}

	public XDItemSet getXDItemSet() throws XDException
	{
		if (helper == this)
			return null;
		if (set == null)
			set = new XDItemSet(this);
		return set;
	}

	/** An edit here always goes on after a failed row (CONTINUE, the mode the callers set). */
	public void setEditFailureMode(XDEditFailureModeENC mode) throws XDException
	{
	}

	public void removeXDFormProperties() throws XDException
	{
		props.clear();
	}

	public void insertXDFormPropertyAt(int pos, XDFormProperty p) throws XDException
	{
		if (p == null)
			throw new XDException("No property to insert into form " + name);
		props.add(Math.min(pos, props.size()), p);
	}

	public XDForm insertRelatedXDFormAt(int pos, String formName, XDClass cls, XDRelationPath relPath) throws XDException
	{
		XDForm def = cls.getXDFormByName(formName);
		if (def == null)
			throw new XDException("No form " + formName + " on class " + cls.getLabel());
		XDForm f = new XDForm(cls, formName, new ArrayList<XDFormProperty>(def.props));
		f.path = relPath;
		related.add(Math.min(pos, related.size()), f);
		return f;
	}

	public XDForm getRelatedXDForm(String formName, XDRelationPath relPath) throws XDException
	{
		for (XDForm f : related)
			if (f.name.equalsIgnoreCase(formName) && f.path.equals(relPath))
				return f;
		return null;
	}

	/** Rows inserted from now on are edited as part of the owner row's edit. */
	public void setCascadeResultMode(XDObject[] owners, XDForm ownerForm) throws XDException
	{
		cascadeOwner = owners == null || owners.length == 0 ? null : (XDItem) owners[0];
	}

	public String toString()
	{
		return owner.def.label + "/" + name;
	}
}
