// Stand-in for the catalog server's XD API (see Catalog.java): which valid values a query returns (singletons, compared with ==).
package com.i2.explore.xdapi;

public final class XDVVQueryTypeENC
{
	public static final XDVVQueryTypeENC VALID = new XDVVQueryTypeENC("VALID");

	private final String name;

	private XDVVQueryTypeENC(String name)
	{
		this.name = name;
	}

	public String toString()
	{
		return name;
	}
}
