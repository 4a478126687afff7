// Stand-in for the catalog server's XD API (see Catalog.java): creates connection pools after checking the user and password.
package com.i2.explore.xdapi;

public class XDConnectionPoolManager
{
	XDConnectionPoolManager()
	{
	}

	public XDConnectionPool createXDConnectionPool(XDConfigEntry config, String user, String password, boolean shared, int min, int max) throws XDException
	{
		if (config.dbLabel == null || config.hostUrl == null)
			throw new XDException("Catalog database label and server URL are required");
		Catalog.User u = Catalog.get().users.get(user);
		if (u == null || (u.password != null && !u.password.equals(password)))
			throw new XDException("Login failed for user " + user + " on " + config.dbLabel);
		if (min < 0 || max < min || max < 1)
			throw new XDException("Bad pool size " + min + ".." + max);
		return new XDConnectionPool(user);
	}
}
