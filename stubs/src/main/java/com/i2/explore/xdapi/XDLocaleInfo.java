// Stand-in for the catalog server's XD API (see Catalog.java): the locale settings of the connected user.
package com.i2.explore.xdapi;

import java.util.Locale;

public class XDLocaleInfo
{
	private final String trueWord, falseWord, dateFormat, locale;

	XDLocaleInfo(Catalog c)
	{
		trueWord = c.trueWord;
		falseWord = c.falseWord;
		dateFormat = c.dateFormat;
		locale = c.locale;
	}

	public String getTrueWord() throws XDException
	{
		return trueWord;
	}

	public String getFalseWord() throws XDException
	{
		return falseWord;
	}

	public String getJavaDateFormat() throws XDException
	{
		return dateFormat;
	}

	public Locale getLocale() throws XDException
	{
		return Locale.forLanguageTag(locale.replace('_', '-'));
	}
}
