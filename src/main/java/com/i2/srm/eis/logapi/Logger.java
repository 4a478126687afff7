package com.i2.srm.eis.logapi;

/**
 * A logger of the EIS engine. One level a method; trace lines are written only
 * when the options enable them.
 */
public interface Logger
{
	public void debug(String message);
	public void info(String message);
	public void warn(String message);
	public void error(String message);
	public void error(Exception e);
	public void error(String message, Exception e);
	public void fatal(String message);
	public void fatal(Exception e);
	public void fatal(String message, Exception e);
	public void trace(String message);
	public void trace(String module, String jpackage, String method, String message);
	public void perf(String message);
	/**
	 * FileLogger takes over only the trace and console flags from the given options and ignores
	 * null.
	 */
	public void setOptions(LogOptions options);
	public LogOptions getOptions();
}
