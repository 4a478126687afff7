// Stand-in for the catalog server's XD API (see Catalog.java): the address of a catalog database (label, server URL).
package com.i2.explore.xdapi;

public class XDConfigEntry
{
	String dbLabel, hostUrl;

	public XDConfigEntry(String dbLabel, String hostUrl) throws XDException
	{
		this.dbLabel = dbLabel;
		this.hostUrl = hostUrl;
	}

	/** The catalog here runs in the caller's process; no J2EE server is needed. */
	public void setJ2EEServer(String server) throws XDException
	{
	}
}
