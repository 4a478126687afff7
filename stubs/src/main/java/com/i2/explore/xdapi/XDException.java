// Stand-in for the catalog server's XD API (see Catalog.java): the checked exception of every XD call.
package com.i2.explore.xdapi;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

public class XDException extends Exception
{
	public XDException(String message)
	{
		super(message);
	}

	public String getLocalizedMessage(Locale locale)
	{
		return getLocalizedMessage();
	}

	public String getStackTraceString()
	{
		StringWriter sw = new StringWriter();
		printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}
}
