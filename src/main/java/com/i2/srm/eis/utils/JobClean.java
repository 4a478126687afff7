package com.i2.srm.eis.utils;

/**
 * This is a utility class for cleaning up the EIS job queue table, the staging 
 * table, and the job log files for the specified or unreferenced jobs. It is 
 * run as a separate "command line utility".
 */
public class JobClean
{
  /* Entry point of the command line cleanup utility
   */
	public static void main(String[] args)
	{
		 // All argument parsing and cleanup runs in JobHouseKeep; this class only supplies the
		 // entry point.
		 JobHouseKeep jhkeep = new JobHouseKeep();
		 jhkeep.performStagingCleanup(args);
	}
}
