package com.i2.srm.eis.logservice;

/** 
 * Integer constants for the different log types
 * that would be written to the respective error log set up by the 
 * LoggerHelper
 *
 */

final class LogType
{
	/**
	 * These values must match the literal cases in LoggerEvent.setLogType. EXCEPTION is accepted
	 * there but no EISLogger method sets it.
	 */
	public static int UNINITIALIZED = 0;
	public static int DEBUG = 1;
	public static int FATAL = 2;
	public static int ERROR = 3;
	public static int TRACE = 4;
	public static int EXCEPTION = 5;
	public static int INFO = 6;
	public static int WARN = 7;
	public static int PERFORMANCE = 8;
}
