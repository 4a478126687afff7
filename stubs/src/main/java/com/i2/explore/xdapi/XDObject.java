// Stand-in for the catalog server's XD API (see Catalog.java): an object (row) of the catalog.
package com.i2.explore.xdapi;

public interface XDObject
{
	String getObjectID();
}
