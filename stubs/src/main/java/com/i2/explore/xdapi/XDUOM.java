// Stand-in for the catalog server's XD API (see Catalog.java): a unit of measure.
package com.i2.explore.xdapi;

public class XDUOM
{
	private final String name;

	XDUOM(String name)
	{
		this.name = name;
	}

	public String getName() throws XDException
	{
		return name;
	}
}
