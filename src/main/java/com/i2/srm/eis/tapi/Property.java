package com.i2.srm.eis.tapi;

/**
 * A named property handed to a translation.
 */
public class Property
{
	private String name;

	/**
	 * A single property named "*" asks translate for every row.
	 */
	public void setName(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}
}
