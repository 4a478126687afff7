// Stand-in for the catalog server's XD API (see Catalog.java): a pointer to a row of an item set that is not edited yet.
package com.i2.explore.xdapi;

public class XDVirtualPointer
{
	private final XDItem item;

	XDVirtualPointer(XDItem item)
	{
		this.item = item;
	}

	public XDItem getXDItem() throws XDException
	{
		return item;
	}
}
