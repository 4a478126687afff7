// Stand-in for the catalog server's XD API (see Catalog.java): the range of valid values of a property.
package com.i2.explore.xdapi;

public class XDRangeVV
{
	private final String min, max;

	XDRangeVV(String min, String max)
	{
		this.min = min;
		this.max = max;
	}

	public String getMinimumStringValue() throws XDException
	{
		return min;
	}

	public String getMaximumStringValue() throws XDException
	{
		return max;
	}
}
