// Stand-in for the catalog server's XD API (see Catalog.java): one row of an item set, either read
// from the catalog or new; values set on it are edited by XDItemSet.executeEdit.
package com.i2.explore.xdapi;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class XDItem implements XDObject
{
	final XDForm form;
	Catalog.Row row;
	final Map<XDFormProperty, String> values = new LinkedHashMap<XDFormProperty, String>();
	final Map<XDFormProperty, XDVirtualPointer> pointers = new LinkedHashMap<XDFormProperty, XDVirtualPointer>();
	XDEditOperationENC operation = XDEditOperationENC.NOOP;
	XDEditStatusENC status;
	String message;
	XDException exception;
	XDItem cascadeOwner;
	final List<XDVirtualPointer> failed = new ArrayList<XDVirtualPointer>();
	private XDVirtualPointer vp;

	XDItem(XDForm form, Catalog.Row row)
	{
		this.form = form;
		this.row = row;
	}

	public String getObjectID()
	{
		return row == null ? null : row.id;
	}

	/** The canonical value of a property for the row this item holds. */
	String canonical(XDFormProperty p) throws XDException
	{
		for (Map.Entry<XDFormProperty, String> e : values.entrySet())
			if (e.getKey().getUniqueIdentificationString().equals(p.getUniqueIdentificationString()))
				return e.getValue();
		Catalog.Row r = row;
		Catalog c = form.owner.conn.catalog();
		for (XDFormProperty ptr : p.via)
			r = r == null ? null : c.row(r.values.get(ptr.getDBName()));
		if (r == null)
			return null;
		String v = r.values.get(p.getDBName());
		if (p.isPointer())
		{
			Catalog.Row t = c.row(v);
			if (t == null)
				return null;
			StringBuilder sb = new StringBuilder();
			for (Catalog.PropDef k : t.cls.keys())
				sb.append(sb.length() > 0 ? " " : "").append(t.values.get(k.db));
			return sb.toString();
		}
		return v;
	}

	private XDFormProperty column(int col) throws XDException
	{
		XDFormProperty[] cols = form.getExpandedXDFormProperties(false);
		if (col < 0 || col >= cols.length)
			throw new XDException("No column " + col + " on form " + form);
		return cols[col];
	}

	public XDFormProperty getXDFormProperty(int col) throws XDException
	{
		return column(col);
	}

	public String getStringValue(XDFormProperty p) throws XDException
	{
		return p.isPointer() ? canonical(p) : p.display(canonical(p));
	}

	public String getStringValue(int col) throws XDException
	{
		return getStringValue(column(col));
	}

	public String getCanonicalStringValue(int col) throws XDException
	{
		return canonical(column(col));
	}

	/** Sets a value in the user's display form; null leaves the property as it is. */
	public void setStringValue(XDFormProperty p, String value) throws XDException
	{
		values.put(p, p.canonical(value, true));
	}

	public void setCanonicalStringValue(XDFormProperty p, String value) throws XDException
	{
		values.put(p, p.canonical(value, false));
	}

	public void setEditOperation(XDEditOperationENC op) throws XDException
	{
		operation = op;
	}

	public XDVirtualPointer getXDVirtualPointer() throws XDException
	{
		if (vp == null)
			vp = new XDVirtualPointer(this);
		return vp;
	}

	public void setVirtualPointerValue(XDFormProperty pointer, XDVirtualPointer target) throws XDException
	{
		if (!pointer.isPointer())
			throw new XDException(pointer.getLabel() + " is not a pointer");
		pointers.put(pointer, target);
	}

	public XDForm getXDForm() throws XDException
	{
		return form;
	}

	public String getEditMessage() throws XDException
	{
		return message;
	}
}
