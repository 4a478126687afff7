package com.i2.srm.eis.logapi;

/**
 * Creates log options and the loggers built from them.
 */
public interface LogManager
{
	public LogOptions createLogOptions() throws LogException;
	/**
	 * Which file the logger writes follows the scope in the options.
	 */
	public Logger createLogger(LogOptions options) throws LogException;
}
