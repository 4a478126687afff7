// Stand-in for the catalog server's XD API (see Catalog.java): the direction of a relation node (singletons, compared with ==).
package com.i2.explore.xdapi;

public final class XDRelationDirectionENC
{
	public static final XDRelationDirectionENC OUTGOING = new XDRelationDirectionENC("OUTGOING");
	public static final XDRelationDirectionENC INCOMING = new XDRelationDirectionENC("INCOMING");

	private final String name;

	private XDRelationDirectionENC(String name)
	{
		this.name = name;
	}

	public String toString()
	{
		return name;
	}
}
