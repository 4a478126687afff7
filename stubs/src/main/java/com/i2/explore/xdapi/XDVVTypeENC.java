// Stand-in for the catalog server's XD API (see Catalog.java): the kind of valid values of a property (singletons, compared with ==).
package com.i2.explore.xdapi;

public final class XDVVTypeENC
{
	public static final XDVVTypeENC NONE = new XDVVTypeENC("NONE");
	public static final XDVVTypeENC ENUM = new XDVVTypeENC("ENUM");
	public static final XDVVTypeENC RANGE = new XDVVTypeENC("RANGE");

	private final String name;

	private XDVVTypeENC(String name)
	{
		this.name = name;
	}

	public String toString()
	{
		return name;
	}
}
