/*
 * Builds loggers that append lines to files. createLogger finds the log directory in three steps:
 * the options' location, then the joblog_location property, then the working directory. It creates
 * the directory if needed and picks the file name from the scope. Each FileLogger keeps the
 * LogOptions object it was built with, and setOptions changes that same object. Every write opens
 * the file in append mode and closes it again.
 */
package com.i2.srm.eis.logapi;

import com.i2.srm.eis.utils.PropertiesHelper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The log manager of the engine: loggers that append to files. A job logger writes
 * to <location>/job<id>.log; the global logger writes to <location>/eis.log, where
 * the location is eis.cfg's joblog_location (the working directory when unset).
 */
public class LogManagerImpl implements LogManager
{
	/**
	 * Created eagerly when the class loads, so getLogManager always returns this one shared
	 * instance.
	 */
	private static final LogManager _instance = new LogManagerImpl();

	public static LogManager getLogManager()
	{
		return _instance;
	}

	public LogOptions createLogOptions() throws LogException
	{
		return new LogOptions();
	}

	public Logger createLogger(LogOptions options) throws LogException
	{
		if(options == null)
		{
			throw new LogException("No log options given");
		}
		String location = options.location;
		if(location == null || location.length() == 0)
		{
			location = PropertiesHelper.getProperty("joblog_location");
		}
		// An empty or missing location at both levels falls back to ".", the working directory.
		File dir = new File(location == null || location.length() == 0 ? "." : location);
		// mkdirs runs only when the path is not already a directory. It returns false, and the
		// method throws, when the path exists as a plain file or cannot be created.
		if(!dir.isDirectory() && !dir.mkdirs())
		{
			throw new LogException("Can't create the log directory " + dir);
		}
		// For example, SCOPE_JOB with jobID 42 gives job42.log. Any other scope, including the
		// default SCOPE_GLOBAL, gives eis.log.
		String name = options.scope == LogOptions.SCOPE_JOB ? "job" + options.jobID + ".log" : "eis.log";
		return new FileLogger(new File(dir, name), options);
	}

	/**
	 * Appends each line to its file, opening the file for that line only, so that
	 * housekeeping can delete a job's log at any time.
	 */
	static class FileLogger implements Logger
	{
		private final File file;
		private LogOptions options;

		FileLogger(File file, LogOptions options)
		{
			this.file = file;
			this.options = options;
		}

		public void debug(String message) { write("DEBUG", message, null); }
		public void info(String message) { write("INFO", message, null); }
		public void warn(String message) { write("WARN", message, null); }
		public void error(String message) { write("ERROR", message, null); }
		public void error(Exception e) { write("ERROR", String.valueOf(e), e); }
		public void error(String message, Exception e) { write("ERROR", message, e); }
		public void fatal(String message) { write("FATAL", message, null); }
		public void fatal(Exception e) { write("FATAL", String.valueOf(e), e); }
		public void fatal(String message, Exception e) { write("FATAL", message, e); }
		public void perf(String message) { write("PERF", message, null); }

		public void trace(String message)
		{
			// Trace lines are dropped unless traceLogEnable is set. setOptions can switch this at
			// run time.
			if(options.traceLogEnable)
			{
				write("TRACE", message, null);
			}
		}

		public void trace(String module, String jpackage, String method, String message)
		{
			// For example, ("M", "p", "m", "x") gives the trace text "p.M.m: x".
			trace(jpackage + "." + module + "." + method + ": " + message);
		}

		public synchronized void setOptions(LogOptions options)
		{
			if(options != null)
			{
				// Only the two flags are copied, so scope, location and jobID stay as they are.
				// The held object is the one passed to createLogger, so the caller's LogOptions
				// changes too.
				this.options.traceLogEnable = options.traceLogEnable;
				this.options.printToConsoleEnable = options.printToConsoleEnable;
			}
		}

		public LogOptions getOptions()
		{
			return options;
		}

		/**
		 * Synchronized per logger instance, so lines from different threads through the same
		 * logger don't interleave. Two FileLogger instances on the same file are not coordinated.
		 */
		private synchronized void write(String level, String message, Exception e)
		{
			String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date())
				+ " [" + level + "] " + message;
			try(PrintWriter out = new PrintWriter(new FileWriter(file, true)))
			{
				out.println(line);
				if(e != null)
				{
					e.printStackTrace(out);
				}
			}
			catch(IOException ioe)
			{
				// A write failure is only printed to stdout and never thrown, so logging cannot
				// fail the caller.
				System.out.println("Can't write to " + file + ": " + ioe.getMessage());
			}
			// The console copy is printed even when the file write failed.
			if(options.printToConsoleEnable)
			{
				System.out.println(line);
			}
		}
	}
}
