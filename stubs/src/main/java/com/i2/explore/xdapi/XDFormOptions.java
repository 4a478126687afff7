// Stand-in for the catalog server's XD API (see Catalog.java): the form options of a connection.
package com.i2.explore.xdapi;

public class XDFormOptions
{
	/** Forms here show every level of a nested key; the limit changes nothing. */
	public void setMainFormNestedPKLimit(int limit) throws XDException
	{
	}
}
