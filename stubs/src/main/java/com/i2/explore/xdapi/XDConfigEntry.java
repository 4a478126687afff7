// Stand-in for the catalog server's XD API (see Catalog.java): the address of a catalog database (label, server URL, J2EE server).
package com.i2.explore.xdapi;

public class XDConfigEntry
{
	String dbLabel, hostUrl, j2eeServer;

	public XDConfigEntry(String dbLabel, String hostUrl) throws XDException
	{
		this.dbLabel = dbLabel;
		this.hostUrl = hostUrl;
	}

	public void setJ2EEServer(String server) throws XDException
	{
		j2eeServer = server;
	}
}
