// Stand-in for the catalog server's XD API (see Catalog.java): the enumerated valid values of a property at a class.
package com.i2.explore.xdapi;

public class XDEnumeratedVVSet
{
	private final String[] values;
	private int count;

	XDEnumeratedVVSet(String[] values)
	{
		this.values = values == null ? new String[0] : values;
	}

	public int executeQuery() throws XDException
	{
		count = values.length;
		return count;
	}

	public String getValue(int i) throws XDException
	{
		if (i < 0 || i >= count)
			throw new XDException("No valid value at " + i);
		return values[i];
	}
}
