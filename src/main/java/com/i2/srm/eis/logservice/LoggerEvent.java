package com.i2.srm.eis.logservice;

import com.i2.srm.eis.logapi.LogOptions;

import java.io.Serializable;

/**
 * This is the serializeable logEvent that gets submitted to the 
 * logQ.
 *
 */

public class LoggerEvent implements Serializable 
{
	/**
	 * Holds the jobid
	 */
	private String _jobID;


	/**
	 * Holds the log options for the Loger
	 */
	private LogOptions _logOption;
	
	
	/**
	 * Holds the log type, is explained seperately 
	 * at the the java file for LogType
	 */
	private int _logType;


	/**
	 * Holds the log message to be logged
	 */
	 private String _logMessage;


	/**
	 * if there is an exception, you need to 
	 * log as well, so hold it here
	 */
	private Exception _exception;

	/**
	 * module name that publish that message
	 * could be the module in which u write TRACE
	 */
	private String _module;


	/**
	 * package name that publish that message
	 * could be the package in which u write TRACE
	 */
	private String _jpackage;
	
	/**
	 * method name that publish that message
	 */
	private String _method;



	/**
	 * The job id starts as null, and the type stays UNINITIALIZED until setLogType gets a value
	 * from 1 to 8.
	 */
	public LoggerEvent()
	{
		_jobID = null;
		_logOption = null;
		_logType = LogType.UNINITIALIZED;
	}



	public LoggerEvent(String jobid)
	{
		_jobID = jobid;
		_logOption = null;
		_logType = LogType.UNINITIALIZED;
	}


	public void setJobID(String jobid)
	{
		_jobID = jobid;
	}

	public String getJobID()
	{
		return _jobID;
	}


	/**
	 * Internal method used to get the type of logging
	 */
	 public int getLogType()
	 {
			return _logType;
	 }


	/**
	 * Leaves the job id untouched, so a reused event keeps its job across messages.
	 */
	public void initAll()
	{
		_logOption = null;
		_logType = LogType.UNINITIALIZED;
		_logMessage = null;
		_exception = null;
		_module = null;
		_jpackage = null;
		_method = null;
	}



	/**
	 * Internal method used to set the type of logging to be carried out.
	 * Values outside the LogType constants DEBUG to PERFORMANCE reset the
	 * type to LogType.UNINITIALIZED.
	 */
	 public void setLogType(int logType)
	 {
		// The literal cases 1 to 8 mirror the LogType constants. A new type needs a case here, or
		// it is stored as UNINITIALIZED.
		switch(logType)
		{
			case(1):
			case(2):
			case(3):
			case(4):
			case(5):
			case(6):
			case(7):
			case(8):
				_logType = logType;
				break;
			default:
				// if not of the above types then its uninitialised  
				_logType = LogType.UNINITIALIZED;
		}
	 }


	/**
	 * Internal method used to set the string to be logged to the errorlogs
	 */
	 public void setLogMessage(String logM)
	 {
		_logMessage = logM;
	 }


	/**
	 * Internal method used to get the string that is set for the logging
	 */
	 public String getLogMessage()
	 {
			return _logMessage;
	 }


	/*
	 * Internal method is used to set the Exception object( that is to be
	 * logged )
	 */
	 public void setException(Exception logE)
	 {
		// Exception is Serializable by the language, so a set exception travels with the event as
		// long as its own fields can be serialized.
		_exception = logE;
	 }

	/*Internal method is used to get the Exception object( that is to be
	 * logged ) */
	 public Exception getException()
	 {
		return _exception;
	 }
	

	/** 
	 * for trace services, if those services have not been 
	 * set, return null
	 */
	public void setModule(String logModule)
	{
		_module = logModule;
	}

	public String getModule()
	{
		return _module;
	}

	public void setPackage(String logPackage)
	{
		_jpackage = logPackage;
	}

	public String getPackage()
	{
		return _jpackage;
	}


	public void setMethod(String logMethod)
	{
		_method = logMethod;
	}

	public String getMethod()
	{
		return _method;
	}
}
