package com.i2.srm.eis.logapi;

import java.io.Serializable;

/**
 * The options a logger is built from. Scope SCOPE_JOB with a job id gives the
 * job's own log file; otherwise the logger is the global one.
 */
public class LogOptions implements Serializable
{
	public static final int SCOPE_GLOBAL = 1001;
	public static final int SCOPE_JOB = 1002;

	/**
	 * Global by default. A SCOPE_JOB logger also needs setJobID.
	 */
	int scope = SCOPE_GLOBAL;
	boolean traceLogEnable;
	boolean printToConsoleEnable;
	String location;
	long jobID;

	public void setType(int type)
	{
		// the type changes nothing in where or what a logger writes
	}

	public void setScope(int scope)
	{
		this.scope = scope;
	}

	public void setTraceLogEnable(boolean enable)
	{
		traceLogEnable = enable;
	}

	public void setPrintToConsoleEnable(boolean enable)
	{
		printToConsoleEnable = enable;
	}

	public void setLocation(String location)
	{
		this.location = location;
	}

	/**
	 * Surrounding blanks are ignored. Null throws NullPointerException, and non-numeric text
	 * throws NumberFormatException.
	 */
	public void setJobID(String jobID)
	{
		this.jobID = Long.parseLong(jobID.trim());
	}

	public void setJobID(long jobID)
	{
		this.jobID = jobID;
	}
}
