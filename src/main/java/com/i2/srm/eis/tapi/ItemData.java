package com.i2.srm.eis.tapi;

import java.util.Vector;

/**
 * The source properties of a translation and, once translated, the target properties, index by
 * index.
 */
public class ItemData
{
	private Vector properties = new Vector();
	private Vector translated = new Vector();

	public void setProperties(Vector properties)
	{
		// Replaces the vector; the translated properties are left untouched.
		this.properties = properties;
	}

	public Vector getProperties()
	{
		return properties;
	}

	public Vector getTranslatedProperties()
	{
		return translated;
	}

	/**
	 * Package-private, so only tapi classes set the translation results.
	 */
	void setTranslatedProperties(Vector translated)
	{
		this.translated = translated;
	}
}
