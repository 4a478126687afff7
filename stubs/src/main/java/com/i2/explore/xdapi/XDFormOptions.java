// Stand-in for the catalog server's XD API (see Catalog.java): the form options of a connection.
package com.i2.explore.xdapi;

public class XDFormOptions
{
	int nestedPKLimit = 5;

	public void setMainFormNestedPKLimit(int limit) throws XDException
	{
		nestedPKLimit = limit;
	}
}
