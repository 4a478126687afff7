/*
 * Turns each logging call into a LoggerEvent and sends it to a JMS-backed queue through LoggerQ,
 * rather than writing anything itself. Every level method fills the fields it needs on one reused
 * event, sets its LogType and then calls qLogEventAndInit, which sends the event and clears it for
 * the next call. Queue failures are printed to the console and never reach the caller.
 */
package com.i2.srm.eis.logservice;

import com.i2.srm.eis.engine.errorhandler.EISException;
import com.i2.srm.eis.logapi.LogOptions;
import com.i2.srm.eis.logapi.Logger;

/**
 *  The EIS logger.
 *  Sends each log event to the logger queue.
 *
 */

public class EISLogger implements Logger
{
	// never populated; setOptions ignores its argument
	private LogOptions logopt = null;


	/**
	 * Holds the jobid
	 */
	private String _jobID;
	/**
	 * One event object is reused across every call; its job ID is set once by the constructor and
	 * is not touched by initAll.
	 */
	private LoggerEvent _logEvent;
	private LoggerQ	_loggerQ;
	


	public EISLogger()
	{
		_jobID = null;
		_logEvent = new LoggerEvent();
		_loggerQ = new LoggerQ();
	}


	/**
	 * Binds every event from this logger to the given job ID; the no-argument form leaves it null.
	 */
	public EISLogger(String pJobID)
	{
		_jobID = pJobID;
		_logEvent = new LoggerEvent(_jobID);
		_loggerQ = new LoggerQ();
	}

	
	/**
	 * Sends the current event, then clears its per-call fields; initAll runs only after a
	 * successful send, so when logMessage throws, the fields just set stay on the event.
	 */
	private void qLogEventAndInit()
	{
		try{
			_loggerQ.logMessage(_logEvent);
			_logEvent.initAll();
		}catch (EISException eisE)
		{
			// queue errors are only reported on the console
			System.out.println(eisE.getMessage());
		}

	}

	
	public void debug(String message)
	{
		_logEvent.setLogMessage(message);
		_logEvent.setLogType(LogType.DEBUG);
		qLogEventAndInit();
	}



	public void info(String message)
	{
		_logEvent.setLogMessage(message);
		_logEvent.setLogType(LogType.INFO);
		qLogEventAndInit();
	}



	public void warn(String message)
	{
		_logEvent.setLogMessage(message);
		_logEvent.setLogType(LogType.WARN);
		qLogEventAndInit();
	}



	public void error(String message)
	{
		_logEvent.setLogMessage(message);
		_logEvent.setLogType(LogType.ERROR);
		qLogEventAndInit();
	}

	
	public void error(Exception e) 
	{
		_logEvent.setException(e);
		_logEvent.setLogType(LogType.ERROR);
		qLogEventAndInit();
	}



	public void error(String message, Exception e) 
	{
		_logEvent.setLogMessage(message);
		_logEvent.setException(e);
		_logEvent.setLogType(LogType.ERROR);
		qLogEventAndInit();
	}



	public void fatal(String message)
	{
		_logEvent.setLogMessage(message);
		_logEvent.setLogType(LogType.FATAL);
		qLogEventAndInit();
	}




	public void fatal(Exception e)
	{
		_logEvent.setException(e);
		_logEvent.setLogType(LogType.FATAL);
		qLogEventAndInit();
	}




	public void fatal(String message, Exception e)
	{
		_logEvent.setLogMessage(message);
		_logEvent.setException(e);
		_logEvent.setLogType(LogType.FATAL);
		qLogEventAndInit();
	}
	



	public void trace(String message)
	{
		_logEvent.setLogMessage(message);
		_logEvent.setLogType(LogType.TRACE);
		qLogEventAndInit();
	}




	/**
	 * Only this overload fills module, package and method; initAll clears them again after the
	 * send.
	 */
	public void trace(String module, String jpackage, String method,
				String message)
	{
		_logEvent.setModule(module);
		_logEvent.setMethod(method);
		_logEvent.setPackage(jpackage);
		_logEvent.setLogMessage(message);
		_logEvent.setLogType(LogType.TRACE);
		qLogEventAndInit();
	}




	public void perf(String message)
	{
		_logEvent.setLogMessage(message);
		_logEvent.setLogType(LogType.PERFORMANCE);
		qLogEventAndInit();
	}

	
	public void setOptions(LogOptions logopt)
	{
		// options are not used by this logger
	}


	public LogOptions getOptions()
	{
		return logopt;
	}

}
