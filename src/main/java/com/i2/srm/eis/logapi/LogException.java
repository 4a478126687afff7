package com.i2.srm.eis.logapi;

/**
 * Thrown when log options or a logger cannot be created.
 */
public class LogException extends Exception
{
	/**
	 * The message is the only detail carried; there is no cause.
	 */
	public LogException(String message)
	{
		super(message);
	}
}
