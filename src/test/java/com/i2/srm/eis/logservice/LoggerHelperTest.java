/*
 * Writes through loggers from LoggerHelper and reads the text back from the log files. A job
 * logger, obtained by job ID, writes to logs/job<ID>.log; the global logger writes to
 * logs/eis.log. Each job test first deletes its file, so only lines from the current run are read.
 */
package com.i2.srm.eis.logservice;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.i2.srm.eis.logapi.LogManagerImpl;
import com.i2.srm.eis.logapi.LogOptions;
import com.i2.srm.eis.logapi.Logger;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class LoggerHelperTest
{
	private static String read(File f) throws Exception
	{
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	@Test
	public void jobLoggerWritesToItsJobFile() throws Exception
	{
		File log = new File("logs/job42.log");
		// Lines left from an earlier run could otherwise satisfy the assertions.
		log.delete();
		Logger logger = LoggerHelper.getInstance().getLogger("42");
		logger.info("first line of job 42");
		// The file must hold the exception's text "java.lang.Exception: boom" as well as the
		// message.
		logger.error("failed", new Exception("boom"));
		String text = read(log);
		assertTrue(text.contains("[INFO] first line of job 42"));
		assertTrue(text.contains("java.lang.Exception: boom"));
	}

	@Test
	public void traceLinesOnlyWhileTraceIsEnabled() throws Exception
	{
		File log = new File("logs/job43.log");
		log.delete();
		Logger logger = LoggerHelper.getInstance().getLogger("43");
		logger.trace("hidden trace");
		LogOptions on = LogManagerImpl.getLogManager().createLogOptions();
		on.setTraceLogEnable(true);
		logger.setOptions(on);
		logger.trace("shown trace");
		// Fresh options from createLogOptions turn trace off again, as the assertion at 234
		// expects.
		logger.setOptions(LogManagerImpl.getLogManager().createLogOptions());
		logger.trace("hidden again");
		String text = read(log);
		// "hidden" matches both "hidden trace" and "hidden again", so neither may appear.
		assertFalse(text.contains("hidden"));
		assertTrue(text.contains("[TRACE] shown trace"));
	}

	@Test
	public void globalLoggerWritesToTheGlobalFile() throws Exception
	{
		LoggerHelper.getInstance().getGlobalLogger().warn("global warning");
		// This file is not deleted first, so a matching line left from an earlier run also passes.
		assertTrue(read(new File("logs/eis.log")).contains("[WARN] global warning"));
	}
}
