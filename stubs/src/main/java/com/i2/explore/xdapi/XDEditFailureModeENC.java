// Stand-in for the catalog server's XD API (see Catalog.java): how an edit goes on after a failed row (singletons, compared with ==).
package com.i2.explore.xdapi;

public final class XDEditFailureModeENC
{
	public static final XDEditFailureModeENC CONTINUE = new XDEditFailureModeENC("CONTINUE");

	private final String name;

	private XDEditFailureModeENC(String name)
	{
		this.name = name;
	}

	public String toString()
	{
		return name;
	}
}
