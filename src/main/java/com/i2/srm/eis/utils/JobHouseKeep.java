package com.i2.srm.eis.utils;

import com.i2.srm.eis.engine.entities.EISItemIDCollection;
import com.i2.srm.eis.engine.errorhandler.EISException;
import com.i2.srm.eis.housekeep.EISHouseKeep;

import java.util.ArrayList;

/**
 * This is a utility class for cleaning up the EIS job queue table, the staging 
 * table, and the job log files for the specified or unreferenced jobs.
 */
class JobHouseKeep
{
	int[] jobids;


  /** Parses the command line arguments and runs the chosen cleanup,
   * or prints the usage help.
   * @param args command line arguments
   */
	public void performStagingCleanup(String[] args)
	{
		try
		{	
			boolean helpCheck=false;							//flag to check if help option was chosen
			boolean jobListCheck=false;							//flag to check if jobids option was chosen
			boolean forceClean=false;							//flag to check if force clean option was chosen
			boolean jobclean=false;								//flag to run the cleanup for the listed jobs
			boolean cleanLogFiles=false;						//flag to check if log file deletion option was chosen
			boolean stagingOnly=false;							//flag to check if staging table deletion option was chosen
			boolean unreferenced=false;							//flag to check if unreferenced entry deletion from staging option was chosen
			ArrayList alJobsList=null;							//arraylist to hold the job list
			String sJobIds=null;						
			
			//Read the arguments
			for(int i=0;i<args.length; i++)
			{
				// -help stops parsing at once, so options after it are ignored and only the usage
				// text is printed.
				if (args[i].equalsIgnoreCase("-help"))
				{
					helpCheck = true;
					break;
				}
				else if(args[i].equalsIgnoreCase("-j"))
				{
					// Takes the next argument as the job list; -j given last raises
					// ArrayIndexOutOfBoundsException, which the catch below reports as a message.
					// The value is still seen by the loop as an argument on the next pass.
					sJobIds=args[i+1];
					jobListCheck=true;
					jobclean = true;
					alJobsList = getJobsAsList(sJobIds);
				}
				else if (args[i].equalsIgnoreCase("-s"))
				{
					stagingOnly = true; 
				}
				else if (args[i].equalsIgnoreCase("-l"))
				{
					cleanLogFiles=true;
				}
				else if (args[i].equalsIgnoreCase("-f"))
				{
					forceClean = true;
				}
				else if (args[i].equalsIgnoreCase("-u"))
				{
					unreferenced = true;
				}
			}
			// Checked after parsing, so arguments that match no option and give no -j run nothing
			// except an optional -u cleanup.
			if (args.length==0 || helpCheck)
			{
				printHelp();
				return;
			}
			
			EISHouseKeep hk = new EISHouseKeep();
			// The branches are ordered from most to least specific; -s and -l each narrow the
			// default, which cleans staging, job table and log files together.
			if (jobclean && stagingOnly && cleanLogFiles)
			{
				//Clean both log files and staging table for the specified jobs
				hk.cleanupStagingTableForJobs(alJobsList,forceClean);
				hk.cleanUpLogFiles(alJobsList);

			}
			else if (jobclean && stagingOnly)
			{
				//Clean  the staging table entry for the specified jobs
				hk.cleanupStagingTableForJobs(alJobsList,forceClean);
			}
			else if (jobclean && cleanLogFiles)
			{
				//Clean  the log files for the specified jobs
				hk.cleanUpLogFiles(alJobsList);

			}
			else if (jobclean )
			{
				//Clean all for the specified jobs. Including log files, job table and staging table entries
				hk.cleanupStagingTableForJobs(alJobsList,forceClean);
				// Staging rows are cleaned before the job table rows for the same jobs.
				hk.cleanUpJobTableForJobs(alJobsList,forceClean);
				hk.cleanUpLogFiles(alJobsList);

			}

			// Runs independently of -j, so -u may be combined with a job cleanup or used alone.
			if(unreferenced)
			{
				//unreferenced item deletion option chosen
				hk.cleanUpUnreferencedItems();
			}

		}
		catch(EISException e)
		{
			// Failures are only printed; the process still exits normally.
			System.out.println("Exception while running jobClean Utility :" + e.getMessage());
		}
		catch(Exception e)
		{
			System.out.println("Exception while running jobClean Utility :" + e.getMessage());
		}

	}

	/**
	 * Generate an arraylist of job ids from the -j argument
	 * @param sJobIds the string with the list of job ids and id ranges
	 * @return ArrayList - the arraylist of job ids
	 * @throws EISException
	 */
	private ArrayList getJobsAsList(String sJobIds) throws EISException
	{
		EISItemIDCollection itemIDCol = new EISItemIDCollection();
		itemIDCol.addItemIDCollection(sJobIds);
		// Ranges such as 1-5 are expanded by EISItemIDCollection; the ids are returned as strings,
		// e.g. "4-6" gives ["4","5","6"].
		int[] jobids = itemIDCol.getItemIDsInCollection();
		java.util.ArrayList jobIDList=new java.util.ArrayList();

		for (int x=0; x< jobids.length; x++)
		{
			jobIDList.add(Integer.toString(jobids[x])); 
		}
		return jobIDList;
	}
	

	/**
	 * Print the various usage options for the main utility
	 *
	 */
	private void printHelp()
	{
		StringBuffer sb=new StringBuffer();
		sb.append("\n\nUSAGE : cleanup -j <jobids> [options] \n\n");
		sb.append("\tOptions available are: \n\n");
		sb.append("\t\t-j    =   <list of jobids, example 1,2,3,4 or 1-5,3,5 or 1,4-50,54,55> \n");
		sb.append("\t\t-f    =   Force clean - Delete the jobs irrespective of their current state \n");
		sb.append("\t\t-l    =   Delete staging log files and job log files only  \n");
		sb.append("\t\t-s    =   Delete staging table records only \n");
		sb.append("\t\t-u    =   Delete all unreferenced records in staging table \n");
		System.out.println(sb.toString());
	}
	

}
