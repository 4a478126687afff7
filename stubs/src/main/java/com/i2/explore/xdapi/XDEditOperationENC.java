// Stand-in for the catalog server's XD API (see Catalog.java): the edit operation of a row (singletons, compared with ==).
package com.i2.explore.xdapi;

public final class XDEditOperationENC
{
	public static final XDEditOperationENC INSERT = new XDEditOperationENC("INSERT");
	public static final XDEditOperationENC MODIFY = new XDEditOperationENC("MODIFY");
	public static final XDEditOperationENC INSERTORMODIFY = new XDEditOperationENC("INSERTORMODIFY");
	public static final XDEditOperationENC DELETE = new XDEditOperationENC("DELETE");
	public static final XDEditOperationENC MOVE = new XDEditOperationENC("MOVE");
	public static final XDEditOperationENC NOOP = new XDEditOperationENC("NOOP");

	private final String name;

	private XDEditOperationENC(String name)
	{
		this.name = name;
	}

	public String toString()
	{
		return name;
	}
}
