// Stand-in for the catalog server's XD API (see Catalog.java): a connection; its user profile
// decides the permissions on classes.
package com.i2.explore.xdapi;

public class XDConnection
{
	private final String poolUser;
	String user;
	private XDFormOptions options = new XDFormOptions();

	XDConnection(String user)
	{
		this.poolUser = user;
		this.user = user;
	}

	Catalog catalog() throws XDException
	{
		return Catalog.get();
	}

	String rights() throws XDException
	{
		Catalog.User u = catalog().users.get(user);
		return u == null ? "" : u.rights;
	}

	public XDFormOptions getXDFormOptions() throws XDException
	{
		return options;
	}

	public void setXDFormOptions(XDFormOptions options) throws XDException
	{
		this.options = options;
	}

	/** Connections here do not time out. */
	public void setConnectionTimeOut(int minutes) throws XDException
	{
	}

	public void switchUserProfile(String name) throws XDException
	{
		if (!catalog().users.containsKey(name))
			throw new XDException("Unknown catalog user " + name);
		user = name;
	}

	public void resetUserProfile() throws XDException
	{
		user = poolUser;
	}

	/** Hands the connection back: the user profile is reset. */
	public void close() throws XDException
	{
		user = poolUser;
	}

	public XDClass getXDClassByDBName(String name) throws XDException
	{
		Catalog.ClassDef cd = catalog().classes.get(name);
		return cd == null ? null : new XDClass(this, cd);
	}

	public XDClass getXDClassByName(String label) throws XDException
	{
		Catalog.ClassDef cd = catalog().byLabel(label);
		return cd == null ? null : new XDClass(this, cd);
	}

	public XDObject getXDObject(String id) throws XDException
	{
		Catalog.Row r = catalog().row(id);
		if (r == null)
			throw new XDException("No catalog object with ID " + id);
		return new XDItem(new XDClass(this, r.cls).getDetailXDForm(), r);
	}

	public XDLocaleInfo getXDLocaleInfo() throws XDException
	{
		return new XDLocaleInfo(catalog());
	}
}
