// Stand-in for the catalog server's XD API (see Catalog.java): a property of a class.
package com.i2.explore.xdapi;

public class XDProperty
{
	final Catalog.PropDef def;

	XDProperty(Catalog.PropDef def)
	{
		this.def = def;
	}

	public boolean isPointer()
	{
		return def.pointsTo != null;
	}

	public boolean isRequired() throws XDException
	{
		return def.required;
	}

	public String getLabel()
	{
		return def.label;
	}

	public String getDBName()
	{
		return def.db;
	}

	public String toString()
	{
		return def.label;
	}
}
