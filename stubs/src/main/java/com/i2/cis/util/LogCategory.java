// Stands in for the integration host's log category (com.i2.cis.util.LogCategory): writes the
// plug-ins' log lines, prefixed with the class name, to standard error.
package com.i2.cis.util;

public class LogCategory
{
	private final String name;

	public LogCategory(Class cls)
	{
		name = cls.getName();
	}

	public void output(String msg)
	{
		System.err.println(name + " " + msg);
	}

	public void output(Object obj)
	{
		output(String.valueOf(obj));
	}

	public void output(String msg, String value)
	{
		output(msg + " " + value);
	}

	public void info(String msg)
	{
		output("INFO " + msg);
	}

	public void error(String msg)
	{
		output("ERROR " + msg);
	}
}
