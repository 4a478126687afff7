// Stand-in for the catalog server's alert API: the exception a notification handler may throw.
package com.i2.explore.axapi;

public class AXException extends Exception
{
	public AXException(String message)
	{
		super(message);
	}
}
