// Stand-in for the catalog server's XD API (see Catalog.java): a pool of connections logged in as one user.
package com.i2.explore.xdapi;

public class XDConnectionPool
{
	private final String user;

	XDConnectionPool(String user)
	{
		this.user = user;
	}

	public XDConnection getXDConnection() throws XDException
	{
		return new XDConnection(user);
	}
}
