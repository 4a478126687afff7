// Stand-in for the catalog server's XD API (see Catalog.java): the entry point that hands out the pool manager.
package com.i2.explore.xdapi;

public class XDManager
{
	private static final XDConnectionPoolManager MANAGER = new XDConnectionPoolManager();

	public static XDConnectionPoolManager getXDConnectionPoolManager()
	{
		return MANAGER;
	}
}
