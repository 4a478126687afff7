// Stand-in for the catalog server's XD API (see Catalog.java): a class with its forms and the
// connected user's rights on it.
package com.i2.explore.xdapi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XDClass
{
	final XDConnection conn;
	final Catalog.ClassDef def;
	private final Map<String, XDForm> forms = new HashMap<String, XDForm>();

	XDClass(XDConnection conn, Catalog.ClassDef def)
	{
		this.conn = conn;
		this.def = def;
	}

	/** The class definition as the catalog holds it now (rows included). */
	Catalog.ClassDef current() throws XDException
	{
		Catalog.ClassDef cd = conn.catalog().classes.get(def.db);
		if (cd == null)
			throw new XDException("Class " + def.db + " no longer exists");
		return cd;
	}

	public String getDBName()
	{
		return def.db;
	}

	public String getLabel()
	{
		return def.label;
	}

	public XDConnection getConnection() throws XDException
	{
		return conn;
	}

	XDClass classOf(String db) throws XDException
	{
		XDClass c = conn.getXDClassByDBName(db);
		if (c == null)
			throw new XDException("Unknown class " + db);
		return c;
	}

	/** A form of this class holding the named properties; "DETAIL" holds all of them. */
	XDForm form(String key, List<String> names) throws XDException
	{
		XDForm f = forms.get(key);
		if (f == null)
		{
			List<XDFormProperty> props = new ArrayList<XDFormProperty>();
			for (Catalog.PropDef p : def.props)
				if (names == null || names.contains(p.db))
					props.add(new XDFormProperty(p, this, this, new ArrayList<XDFormProperty>()));
			if (names != null)
				props.sort((a, b) -> names.indexOf(a.def.db) - names.indexOf(b.def.db));
			f = new XDForm(this, key, props);
			forms.put(key, f);
			for (String[] r : names == null ? new ArrayList<String[]>() : def.related.get(key))
			{
				// a related form of the class r[0], reached in through its pointer or out through ours
				XDClass rc = classOf(r[0]);
				boolean in = r[1].equals("in");
				XDFormProperty ptr = (in ? rc : this).getDetailXDForm().getXDFormPropertyByDBName(r[2]);
				XDForm rf = new XDForm(rc, "DEFAULT", new ArrayList<XDFormProperty>());
				for (String name : r[3].trim().split("\\s+"))
					rf.props.add(rc.getDetailXDForm().getXDFormPropertyByDBName(name));
				rf.path = in ? getInitialXDRelationPath().getXDRelationPathIn(ptr) : getInitialXDRelationPath().getXDRelationPathOut(ptr);
				f.related.add(rf);
			}
		}
		return f;
	}

	public XDForm getXDFormByName(String name) throws XDException
	{
		List<String> names = def.forms.get(name.toLowerCase());
		if (names == null)
			return name.equalsIgnoreCase("DEFAULT") ? getDefaultXDForm() : null;
		return form(name.toLowerCase(), names);
	}

	public XDForm getDefaultXDForm() throws XDException
	{
		List<String> names = def.forms.get("default");
		return names == null ? getDetailXDForm() : form("default", names);
	}

	public XDForm getDetailXDForm() throws XDException
	{
		return form(" detail", null);
	}

	public XDRelationPath getInitialXDRelationPath() throws XDException
	{
		return new XDRelationPath(this, new ArrayList<XDRelationNode>());
	}

	public boolean isSubclassOf(XDClass other) throws XDException
	{
		return conn.catalog().isSubclass(current(), other.current());
	}

	private boolean may(char right) throws XDException
	{
		return conn.rights().indexOf(right) >= 0;
	}

	public boolean hasReadPermissions() throws XDException
	{
		return may('R');
	}

	public boolean hasCreatePermissions() throws XDException
	{
		return may('C');
	}

	public boolean hasUpdatePermissions() throws XDException
	{
		return may('U');
	}

	public boolean hasDeletePermissions() throws XDException
	{
		return may('D');
	}

	public boolean equals(Object o)
	{
		return o instanceof XDClass && ((XDClass) o).def.db.equals(def.db);
	}

	public int hashCode()
	{
		return def.db.hashCode();
	}

	public String toString()
	{
		return def.db;
	}
}
