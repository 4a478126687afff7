// Stand-in for the catalog server's XD API (see Catalog.java): the result of a row's edit (singletons, compared with ==).
package com.i2.explore.xdapi;

public final class XDEditStatusENC
{
	public static final XDEditStatusENC SUCCESS = new XDEditStatusENC("SUCCESS");
	public static final XDEditStatusENC FAILED = new XDEditStatusENC("FAILED");
	public static final XDEditStatusENC NOT_EDITED = new XDEditStatusENC("NOT_EDITED");

	private final String name;

	private XDEditStatusENC(String name)
	{
		this.name = name;
	}

	public String toString()
	{
		return name;
	}
}
