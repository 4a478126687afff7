/*
 * Keeps one process-wide helper that hands out Logger objects built by the LogManager: a shared
 * global logger plus a cache of per-job loggers keyed by job ID. Construction reads log.cfg from
 * the classpath and turns its trace, console and job-log-location settings into the global
 * options. A job ID containing a directory is split and routed to getLogger(jobID, location),
 * which sets _logLocation, drops any cached logger and builds a new one. reloadLogCache rebuilds
 * the global options from the loaded properties and hands them to the given logger and every
 * cached one.
 */
package com.i2.srm.eis.logservice;

import com.i2.srm.eis.logapi.LogException;
import com.i2.srm.eis.logapi.LogManager;
import com.i2.srm.eis.logapi.LogManagerImpl;
import com.i2.srm.eis.logapi.LogOptions;
import com.i2.srm.eis.logapi.Logger;
import com.i2.srm.eis.utils.PropertiesHelper;

import java.io.File;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

/** * LoggerHelper is a singleton class.  This will hold the static Logger
 * object needed for logging. Contains methods that can be used to get a 
 * reference to the static Logger.
 */
public final class LoggerHelper
{
	/**
	 * Read without a lock in getInstance; volatile so a thread that sees it non-null also sees the
	 * finished constructor's fields.
	 */
	static private volatile LoggerHelper  _instance = null;	
	private        HashMap       _loggerObjectMap = new HashMap();
	private LogManager 	     _loggerManager = LogManagerImpl.getLogManager();
	private Logger              _loggerInstance;
	private Logger 		    _globalLoggerInstance;
	private LogOptions          _loggerOption;
	private LogOptions 	     _globalOption;
	private String              _logLocation;
	private Properties		    _properties;
	private String 	          _sPrintToConsoleEnabled;
	private String 	          _sTraceEnabled;
	private String 	          _sDefaultJobLogLocation;
	/**
	 * Private constructor, so as to ensure that this class is not instantiable
	 * from outside the class , since it needs to be treated like a singleton .
	 */
	
	private LoggerHelper() 
	{
		this.initLogOptions(true);
	}
	
	

	/**
	 * With bInit false the properties already loaded are reused, so a reload never rereads
	 * log.cfg. When log.cfg could not be read, _properties is empty, every setting is null and
	 * neither trace nor console output is enabled.
	 */
	private void initLogOptions(boolean bInit)
	{		
		_loggerManager = LogManagerImpl.getLogManager();
		_loggerInstance = null;
		_loggerOption = null;                                      				    
		_logLocation = null;                                                    
		_sTraceEnabled = null;
		_sPrintToConsoleEnabled = null;
		_sDefaultJobLogLocation = null;		
		try
		{
			if(bInit)
			{
				init();
			}
			_sTraceEnabled = _properties.getProperty("tracelog.enabled");  
			_sPrintToConsoleEnabled = _properties.getProperty("printtoconsole.enabled");	
			_sDefaultJobLogLocation = _properties.getProperty("joblog.location");
			_globalOption = _loggerManager.createLogOptions();
			if(_sTraceEnabled != null && _sTraceEnabled.equals("true"))
			{
				_globalOption.setType(10002);
				_globalOption.setTraceLogEnable(true);
			}	
			if(_sPrintToConsoleEnabled != null && _sPrintToConsoleEnabled.equals("true"))
			{
				_globalOption.setPrintToConsoleEnable(true);
			}	
		}
		catch(LogException _le)
		{
			System.out.println("Init Logoption, LogException!!!");
			System.out.println(_le.getMessage());
		}
	}

	private void init()
	{
		// A missing resource gives null, which makes load throw; the catch below leaves
		// _properties empty rather than null.
		InputStream is = getClass().getResourceAsStream("/log.cfg");
		_properties = new Properties();		
		try
		{
			_properties.load(is);
		}
		catch(Exception e)
		{
			System.out.println("Can't read the properties file. " +
								"Make sure log.cfg is in the CLASSPATH");
		}		
	}

	public Logger getGlobalLogger()
	{
		try
		{
			// Created once and then reused; a LogException leaves it null so the next call tries
			// again.
			if(_globalLoggerInstance == null)
			{
				_globalLoggerInstance = _loggerManager.createLogger(_globalOption);
			}
			return _globalLoggerInstance;
		}
		catch(LogException _le)
		{
			System.out.println(_le.getMessage());
			return null;
		}
	}
						
		/**
		 * Returns a reference to the unique instance the class hosts.
		 */
	public static LoggerHelper getInstance()
	{
		if (_instance == null)
		{
			// Locks on the class object, loaded once by name and cached in loggerHelperClass, and
			// checks _instance again inside so two racing threads build only one helper.
			Class c = loggerHelperClass != null ?
			loggerHelperClass :
			(loggerHelperClass = loadClass("com.i2.srm.eis.logservice.LoggerHelper")) ;
		synchronized (c)
		{
			if (_instance== null)
			{
				_instance= new LoggerHelper();
			}
		}
		}

			return _instance;
	}
	
	private void InitLogger(String sJobID)
	{
		try
		{
			_loggerOption = _loggerManager.createLogOptions();
			_loggerOption.setScope(LogOptions.SCOPE_JOB);
			_loggerOption.setType(10003);
			if(_sTraceEnabled != null && _sTraceEnabled.equals("true"))
			{
				_loggerOption.setTraceLogEnable(true);
			}	
			if(_sPrintToConsoleEnabled != null && _sPrintToConsoleEnabled.equals("true"))
			{
				_loggerOption.setPrintToConsoleEnable(true);
			}	
			// Location precedence: a location passed to getLogger(jobID, location), then a
			// non-empty joblog_location from PropertiesHelper, then joblog.location from log.cfg.
			if(_logLocation == null)
			{
				String eisJobLogLocation = PropertiesHelper. getProperty("joblog_location") ;
				if((eisJobLogLocation == null) || (eisJobLogLocation.length() == 0))
				{
					eisJobLogLocation = _sDefaultJobLogLocation;
				}
				_loggerOption.setLocation(eisJobLogLocation);
			}
			else
			{
				_loggerOption.setLocation(_logLocation);
			}
			// Cleared so a later call without a location does not inherit this one.
			_logLocation = null;
			if(sJobID != null)
			{
				_loggerOption.setJobID(sJobID);
			}
			else
			{
				_loggerOption.setJobID(0L);
			}
		}
		catch(LogException _le)
		{
			System.out.println("LoggerHelper::InitLogger()'s LogException!!!");
			System.out.println(_le.getMessage());
		}
		catch(NumberFormatException _nfe)
		{
			System.out.println("LoggerHelper::InitLogger()'s NumberFormatException!!!");
			System.out.println(_nfe.getMessage());
		}
	}

	private synchronized void setLogger(String sJobID)
	{
		try
		{
			InitLogger(sJobID);
			_loggerInstance = _loggerManager.createLogger(_loggerOption);
			
			// If createLogger throws, nothing is stored and callers get whatever the map already
			// holds for this ID.
			_loggerObjectMap.put( sJobID, _loggerInstance);
		}
		catch(LogException _le)
		{
			System.out.println("LoggerHelper::setLogger()'s LogException!!!");
			System.out.println(_le.getMessage());
		}
	}


	public synchronized Logger getLogger(String sJobID)
	{						
		if(sJobID == null)
		{
			return getGlobalLogger();
		}
		// Example: "logs/job42" has parent "logs", so it goes to getLogger("job42", "logs") and is
		// cached under "job42"; a bare "job42" has no parent and is served from the cache, created
		// on first use.
		File file = new File(sJobID);
		String jobid = file.getName();
		String dirLocation = file.getParent();
		if(dirLocation == null)	
		{
			if(!_loggerObjectMap.isEmpty() &&
				_loggerObjectMap.containsKey(sJobID))
			{	
				return (Logger)_loggerObjectMap.get(sJobID);
			}
			else
			{
				setLogger(sJobID);
				return (Logger)_loggerObjectMap.get(sJobID);
			}
		}
		return getLogger(jobid,dirLocation);
	}

	public synchronized Logger getLogger(String sJobID, String sFileLocation)
	{
		if(sJobID == null)
		{
			return getGlobalLogger();
		}
		if(sFileLocation != null)
		{
			// Read and then cleared by InitLogger during the setLogger call below.
			_logLocation = sFileLocation;
			// hack for taking the logwriter out of the hashtable object
			// of loggers if it exists for this jobid and get a logwriter 
			// with new initialization
			cleanUp(sJobID);
			setLogger(sJobID);
			return (Logger)_loggerObjectMap.get(sJobID);
		}
		else
		{
			return getLogger(sJobID);
		}
	}

	public synchronized void reloadLogCache(Logger Log)
	{
		// Nulled so initLogOptions builds fresh global options; _globalLoggerInstance itself is
		// kept as is.
		_globalOption = null;
		initLogOptions(false);
		Log.setOptions(_globalOption);
		Collection coJobLoggers = _loggerObjectMap.values();
		for (Iterator itJobLoggers = coJobLoggers.iterator(); itJobLoggers.hasNext(); )
		{
			Logger logjob = (Logger)itJobLoggers.next(); 
			// Cached job loggers are handed the global options, not job-scoped ones.
			logjob.setOptions(_globalOption);
		}
	}

	public synchronized void cleanUp(String sJobID)
	{
		if(!_loggerObjectMap.isEmpty() &&
			_loggerObjectMap.containsKey(sJobID))
		{
			_loggerObjectMap.remove(sJobID);
		}
	}
	
	/**
	 * Turns a ClassNotFoundException into a NoClassDefFoundError, so getInstance declares no
	 * checked exception.
	 */
	static Class loadClass(String className)
	{
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	static Class loggerHelperClass;
}
