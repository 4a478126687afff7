package com.i2.srm.eis.tapi;

/**
 * A property as a translation gives it back.
 */
public interface TranslatedPropertyInf
{
	/**
	 * The target name, or the source name when no row matched.
	 */
	String getName();
}
