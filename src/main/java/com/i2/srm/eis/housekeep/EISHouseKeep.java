/*
 * Cleans up after EIS jobs: it deletes staging rows, job table rows, job log files and staging
 * directory files, or posts log file paths to a housekeeping queue so they are deleted later.
 * Every method gets the StagingService from EISUtils and logs through one shared static logger.
 * Unless cleanup is forced, a job's row is deleted from the job table only when a count query
 * finds no staging rows for it, so staging cleanup has to run first for that job to be removed.
 * Failures are logged and never rethrown to the caller.
 */
package com.i2.srm.eis.housekeep;

import com.i2.srm.eis.endservice.EndServiceHelper;
import com.i2.srm.eis.engine.entities.EISJobStateENC;
import com.i2.srm.eis.engine.errorhandler.EISException;
import com.i2.srm.eis.engine.service.ServiceHelper;
import com.i2.srm.eis.logapi.Logger;
import com.i2.srm.eis.logservice.LoggerHelper;
import com.i2.srm.eis.stagingservice.StagingService;
import com.i2.srm.eis.utils.EISUtils;
import com.i2.srm.eis.utils.PropertiesHelper;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Hashtable;

public class EISHouseKeep{
    
	/**
	 * Shared by all instances and set once when the class loads; every success, failure and caught
	 * exception in this class is logged through it.
	 */
	private static Logger _globalLogger = null;
    
		 
	/**
	 * Runs at class load, before any constructor, so the constructor and every method can use the
	 * logger without a null check.
	 */
	static 
	{
		_globalLogger = LoggerHelper.getInstance().getGlobalLogger();
		
	}
	public EISHouseKeep(){

         _globalLogger.debug("in EISHouseKeep C'tor ...");
                                 
        
                 
     }   
    /**
     * Finds every job in state PROCESSED and issues one staged-item delete per job id, passing a
     * condition map that holds only JOB_ID.
     */
    public void eisHouseKeepStaging (){
         
        _globalLogger.debug("IN eisHouseKeepStaging() method ...");
         // Only EISException is caught here; runtime exceptions reach the caller. An exception
         // stops the loop, so the remaining job ids are not deleted.
         try{
                
                // Get the staging service.
                StagingService stagingService   =   EISUtils.getStagingService();
                
                //Get the list of ALL the Job Id's which have  STATUS = ProCESSED.
                Hashtable hDeleteConditions     =   new Hashtable();
                
                // For example, ids [7, 9] give two deletes: first JOB_ID=7, then JOB_ID=9.
                int[] jobIDS = stagingService.getJobIdsInState(EISJobStateENC.PROCESSED);
                
                //Now delete all the records which have the same job Id's as above
                // from EIS_STAGING table. 
                
                for(int i = 0; i < jobIDS.length; i++){
                
                    // The map is reused, and put replaces the previous JOB_ID, so each delete
                    // carries only the current id.
                    hDeleteConditions.put("JOB_ID",new Integer(jobIDS[i]));
                    
                    // A false result is only logged and the loop goes on to the next job.
                    boolean bDeleteSuccess = stagingService.deleteStagedItems(hDeleteConditions);    
                    
                    if (bDeleteSuccess){
                        
                             _globalLogger.debug("SUCCESSFULLY deleted all the processed JOB's from the EIS_STAGINGTABLE!!!");
                    }
                    else{
                            _globalLogger.debug("UNSUCCESSFULL in deleteing the processed JOB's from the EIS_STAGINGTABLE!!!");
                    }
                    
                    
                }    
                
                
         }catch (EISException eisE){  
                         
                         _globalLogger.error("eisHouseKeepStaging:",eisE);
         }
        
    }
    
    //cleans all staging items for a particular jobId.
    public void eisHouseKeepStaging (int iJobID){
        
        // Every exception, checked or runtime, is caught and logged here; callers are not told
        // of a failure.
        try{
            _globalLogger.debug("IN eisHouseKeepStaging(jobid) method ...");
            // Get the staging service.
            StagingService stagingService   =   EISUtils.getStagingService();
                
            Hashtable hDeleteConditions     =   new Hashtable();
                            
            // The id goes in as an Integer under JOB_ID, the same condition the no-argument
            // overload builds.
            hDeleteConditions.put("JOB_ID",new Integer(iJobID));
            boolean bDeleteSuccess  =   stagingService.deleteStagedItems(hDeleteConditions);    
                        
            if (bDeleteSuccess){
                
                _globalLogger.debug("SUCCESSFULLY deleted JOBID"+ iJobID +  " from EIS_STAGINGTABLE!");
            }
            else{
                        _globalLogger.debug("UNSUCCESSFULL in deleteion of JOBID"+ iJobID + " from EIS_STAGINGTABLE!");
            }
                    
            
            _globalLogger.debug("OUT eisHouseKeepStaging(jobid) method, cleanup successfull!");
        }catch(Exception eisE){
            _globalLogger.error("eisHouseKeepStaging(jobid):",eisE);
        }    
    }   

    
    /**
     * For each PROCESSED job with no staging rows left, it deletes the job's row and collects the
     * path of its job<id>.log file. It then posts all collected paths in one HKEvent to the
     * housekeeping queue, so the files are deleted by the queue's consumer and not here.
     */
    public void remoteJobTableCleanUp (){
        
        _globalLogger.debug("IN remoteCleanUpJobTable() method ...");
         try{
                // Get the staging service.
                StagingService stagingService   =   EISUtils.getStagingService();
                // Only jobs in state PROCESSED are considered; jobs in other states are left
                // alone.
                int[] jobIDS = stagingService.getJobIdsInState(EISJobStateENC.PROCESSED);
                
                ArrayList alDeleteJobFiles      =   new ArrayList();

                
                // Reused for every job. JOB_ID is overwritten and JOB_STATUS is set again on each
                // pass, so each delete targets one processed job.
                Hashtable hDeleteConditions     =   new Hashtable();

                
                //iterate through all the jobId's in the state = PROCESSED.
                for(int i = 0; i < jobIDS.length; i++){
    
                        int iJobID      =   jobIDS[i];
                        int nStagingItemsForJob;
                        Hashtable hQuery = new Hashtable();
                        hQuery.put("JOB_ID", new Integer(iJobID));
                        
                        // Asks for a single count(*) column, restricted to rows whose JOB_ID
                        // equals this job.
                        String[][] result = stagingService.executeQuery(
                                    new String[] {"count(*)"}, 
                                    hQuery);
    
                        // The count comes back as text in the first column of the first row. A
                        // non-numeric value throws NumberFormatException, which this method's
                        // EISException catch does not handle.
                        nStagingItemsForJob = Integer.parseInt(result[0][0]);
                                    
                        // A count of zero means nothing for this job is left in staging, so its
                        // job row can go.
                        if (nStagingItemsForJob <= 0){
                        
                                _globalLogger.info("No entry in staging, go ahead to delete in jobtable");     
                                
                                // In the job table delete the record of this processed job.
                                hDeleteConditions.put("JOB_ID",new Integer(iJobID));
                                hDeleteConditions.put("JOB_STATUS","PROCESSED");
                                
                                // The path below is collected even when this delete reports
                                // failure.
                                boolean bDeleteSuccess  =   stagingService.deleteJobs(hDeleteConditions);
                        
                                if (bDeleteSuccess){
                                        _globalLogger.debug( "SUCCESSFULLY deleted all the JOBID's from the EIS_JOBTABLE");
                                }
                                else{
                                        _globalLogger.debug( "UNSUCCESSFULL in deleting all the JOBID's from the EIS_JOBTABLE");
                                }
                                
                                //collect the job<jobid>.log file names to be posted to the housekeep queue for later deletion.
                                
                                StringBuffer jobFiles = new StringBuffer(PropertiesHelper.getProperty("joblog_location"));				
                                // With joblog_location "logs" and id 42, the path is
                                // "logs/job42.log".
                                jobFiles.append("/job").append(Integer.toString(iJobID)).append(".log");
                                alDeleteJobFiles.add(jobFiles.toString());
                                jobFiles = null;
                                
                        }
                        else {
                                _globalLogger.info("ENTRY in staging, cannot delete in jobtable for jobid = " +  Integer.toString(iJobID));   
                        }                                       
                }
                
                // Nothing is posted when no job qualified, so the queue never gets an event with
                // an empty list.
                if (alDeleteJobFiles.size() == 0){
                        return;
                }
                else{
                    
                        // Each post builds a new queue object, which does its own JNDI lookup.
                        HouseKeepQ hkQ = new HouseKeepQ();
                      
                        // The default constructor gives type JOBLOGFILES and database type
                        // "oracle"; only the file list is filled in here.
                        HKEvent hkEvent = new HKEvent( );
                        hkEvent.setJobLogFilesToDelete(alDeleteJobFiles);
                      
                        // A naming failure surfaces as EISException and is caught below, but the
                        // job rows deleted above stay deleted.
                        hkQ.postMessage(hkEvent);
                }                                                                  
         }catch (EISException eisE){
                        
                        _globalLogger.error("EISException in remoteJobCleanUp...",eisE);
         }
        
    }

    
//cleans the job table for the given job id's and adds the log file names for
// the deleted jobid's to the housekeep queue to be deleted.
    
    public void remoteJobTableCleanUp (ArrayList alJobID){

        _globalLogger.debug("IN remoteJobTableCleanUp(ArrayList alJobID) method ...");
         try{
                // Get the staging service.
                StagingService stagingService   =   EISUtils.getStagingService();
                
                ArrayList alDeleteJobFiles      =   new ArrayList();

                
                Hashtable hDeleteConditions     =   new Hashtable();

                
                //iterate through the given jobId's.
                for(int i = 0; i < alJobID.size(); i++){
    
                        int nStagingItemsForJob;
                        Hashtable hQuery = new Hashtable();
                        // The count query takes the id as a String, while the delete below parses
                        // the same text into an Integer. An element whose text is not a number
                        // throws NumberFormatException there, which is not caught as EISException.
                        hQuery.put("JOB_ID", alJobID.get(i).toString());
                        
                        String[][] result = stagingService.executeQuery(
                                    new String[] {"count(*)"}, 
                                    hQuery);
    
                        // As in the no-argument overload, the first cell of the result holds the
                        // staging row count as text.
                        nStagingItemsForJob = Integer.parseInt(result[0][0]);
                                    
                        if (nStagingItemsForJob <= 0){
                        
                                _globalLogger.info("No entry in staging, go ahead to delete in jobtable");     
                                
                                // In the job table delete the record of this processed job.
                                hDeleteConditions.put("JOB_ID",new Integer(alJobID.get(i).toString()));
                                hDeleteConditions.put("JOB_STATUS","PROCESSED");
                                
                                boolean bDeleteSuccess  =   stagingService.deleteJobs(hDeleteConditions);
                        
                                if (bDeleteSuccess){
                                        _globalLogger.debug( "SUCCESSFULLY deleted all the JOBID's from the EIS_JOBTABLE");
                                }
                                else{
                                        _globalLogger.debug( "UNSUCCESSFULL in deleting all the JOBID's from the EIS_JOBTABLE");
                                }
        
                                //collect the job<jobid>.log file names to be posted to the housekeep queue for later deletion.
                                
                                StringBuffer jobFiles = new StringBuffer(PropertiesHelper.getProperty("joblog_location"));				
                                // An element whose text is "42" gives ".../job42.log".
                                jobFiles.append("/job").append(alJobID.get(i).toString()).append(".log");
                                alDeleteJobFiles.add(jobFiles.toString());
                                jobFiles = null;
                                
                        }
                        else {
                                _globalLogger.info("ENTRY in staging, cannot delete in jobtable for jobid = " +  alJobID.get(i).toString());                                                   
                        }                                       
                }
                
                // Posting is skipped when no id passed the staging check.
                if (alDeleteJobFiles.size() == 0)
                    return;
                
                else
                {
                    HouseKeepQ hkQ  =   new HouseKeepQ();
    
                    HKEvent hkEvent =   new HKEvent( );
                    hkEvent.setJobLogFilesToDelete(alDeleteJobFiles);
    
                    hkQ.postMessage(hkEvent);
                }    
                                                      
                        
         }catch (EISException eisE){
                 
                 _globalLogger.error("EISException in remoteJobCleanUp(ArrayList JobIDS)...",eisE);
         }
    }   
    

    /**
     * Runs without forcing, so ids that still have staging rows or are not PROCESSED keep their
     * job rows.
     */
    public void cleanUpJobTable(ArrayList alJobID){
        cleanUpJobTable(alJobID, false);
    }

    /**
     * The job table is cleaned first, then the files. cleanUpLogFiles gets the full list, so files
     * are deleted even for ids whose job rows were kept or failed to delete.
     */
    public void cleanUpJobTable(ArrayList alJobID, boolean forceCleanup){
        cleanUpJobTableForJobs(alJobID, forceCleanup);
        cleanUpLogFiles(alJobID);       
    }
    
//deletes all the records from the table corresponding to the state...processed    
    public void cleanUpJobTable (){
        
        _globalLogger.debug("IN cleanUpJobTable() method ...");
         try{
                
                // Get the staging service.
                StagingService stagingService   =   EISUtils.getStagingService();
                
                //Get the list of ALL the Job Id's which have  STATUS = ProCESSED.
                
                int[] jobIDS    =   stagingService.getJobIdsInState(EISJobStateENC.PROCESSED);
                
                Hashtable hDeleteConditions     =   new Hashtable();

                // Holds the ids as decimal strings, the form cleanUpLogFiles uses to build file
                // names and to match staging files.
                ArrayList jobIdList		= new ArrayList();


                for(int i = 0; i < jobIDS.length; i++){
        
                        int nStagingItemsForJob;
                        Hashtable hQuery = new Hashtable();
                    hQuery.put("JOB_ID", new Integer(jobIDS[i]));
                        
                        String[][] result = stagingService.executeQuery(
                                    new String[] {"count(*)"}, 
                                    hQuery);
    
                        // The count is read from the first cell of the result, as in the methods
                        // above.
                        nStagingItemsForJob = Integer.parseInt(result[0][0]);
                                    
                        if (nStagingItemsForJob <= 0){
                        
                                _globalLogger.info("No entry in staging, go ahead to delete in jobtable");     
			

						   int iJobID	=	jobIDS[i];

						   // The id is recorded before the delete, so its files are removed even
						   // if deleteJobs reports failure.
						   jobIdList.add(Integer.toString(iJobID));
			
						   hDeleteConditions.put("JOB_ID",new Integer(iJobID));
                                hDeleteConditions.put("JOB_STATUS","PROCESSED");
                                
                                boolean bDeleteSuccess  =   stagingService.deleteJobs(hDeleteConditions);
                        
                                if (bDeleteSuccess){
                                         _globalLogger.debug("SUCCESSFULLY deleted all the JOBID's from EIS_JOBTABLE!!!");
                                }
                                else {
                                         _globalLogger.debug("UNSUCCESSFULL in deletion of all the JOBID's from EIS_JOBTABLE!!!");
                                }
                        }
                        else {
                                _globalLogger.info("ENTRY in staging, cannot delete in jobtable for jobid = " + jobIDS[i]);     
                        }

                }          
                //delete the respective log files.
				cleanUpLogFiles( jobIdList);
                                
		}catch (Exception eisE)
		{  
    	    _globalLogger.error(eisE);
    	}
	}

	/**
	 * Works in two passes. First it deletes joblog_location/job<id>.log for each id. Then it lists
	 * staging_directory through JobFilesDeleteFilter, which accepts names beginning with
	 * "data_<id>.", and deletes each match.
	 */
	public void cleanUpLogFiles ( ArrayList alJobID)
	{
		_globalLogger.debug("IN cleanUpLogFiles(ArrayList alJobID) method ...");
		try
		{
			ArrayList alDeleteJobFiles =   new ArrayList();
			// Kept as strings because JobFilesDeleteFilter casts its entries to String when
			// matching.
			ArrayList  alOfJobIDSToDeleteStagingFiles = new ArrayList();
			//collect the job<jobid>.log file names and the job id's whose staging files are to be deleted.
	
            for(int i = 0; i < alJobID.size(); i++)
            {
    			StringBuffer jobFiles = new StringBuffer(PropertiesHelper.getProperty("joblog_location"));				
    			jobFiles.append("/job").append(alJobID.get(i).toString()).append(".log");
    			alDeleteJobFiles.add(jobFiles.toString());
    			jobFiles = null;
    			alOfJobIDSToDeleteStagingFiles.add(alJobID.get(i).toString());
            }
    	
            for(int i=0; i < alDeleteJobFiles.size(); i++)
            {
    			File jobLogFile = new File(alDeleteJobFiles.get(i).toString());
    			// File.delete returns false instead of throwing when the file is missing or cannot
    			// be removed; that case is only logged.
    			if (jobLogFile.delete())
    				_globalLogger.info("Deleted job log file named:" + alDeleteJobFiles.get(i).toString());
    			else 
    				_globalLogger.info("UNABLE To Deleted job log file named:" + alDeleteJobFiles.get(i).toString());
            }	
                            
			// The trailing dot in the filter's prefix keeps ids apart: id 42 matches "data_42.xml"
			// but not "data_420.xml".
			FilenameFilter stagingFilesFilter 		= new JobFilesDeleteFilter(alOfJobIDSToDeleteStagingFiles);
			File stagingDirectory  					= new File(PropertiesHelper.getProperty("staging_directory"));
            // listFiles returns null if the directory does not exist or cannot be read, which is
            // why the loop below checks for null.
            File[] stagingFiles						= stagingDirectory.listFiles(stagingFilesFilter);
            
            for(int i=0; stagingFiles != null && i < stagingFiles.length; i++)
            {
    			// The name is taken before the delete so it can still be logged afterwards.
    			String fileName 	= stagingFiles[i].getName();
    			if (stagingFiles[i].delete())
    				_globalLogger.info("Deleted staging related file named:" + fileName);
    			else 
    				_globalLogger.info("UNABLE To Delete staging related file named:" + fileName );
			}		
		}
		catch (Exception eisE)
		{  
    	    _globalLogger.error(eisE);
    	}        
	}	
	

	/**
	 * With forceCleanup, all staged items of the given ids go in one delete keyed by an Integer
	 * array; otherwise each id of a PROCESSED job is passed to eisHouseKeepStaging in turn.
	 */
	public void cleanupStagingTableForJobs(ArrayList alJobIDs, boolean forceCleanup)
	{
		_globalLogger.debug("IN cleanupStagingTable() method ...");
		try
		{
			// Get the staging service.
			StagingService stagingService   		=   EISUtils.getStagingService();
							
			Hashtable hDeleteConditions =   new Hashtable();

			// On forced cleanup the staged items of all given jobs are deleted at once, otherwise job by job.
			Integer[] jobIDs 	= new Integer[alJobIDs.size()];

			// Elements must be Strings; any other type throws ClassCastException, which the
			// EISException catch does not handle.
			for(int i=0; i<alJobIDs.size(); i++ )
			{
				// When not forced, each id costs a state lookup. eisHouseKeepStaging(int) catches
				// its own errors, so one failing job does not stop the loop.
				if(forceCleanup)
					jobIDs[i] 	= new Integer((String)alJobIDs.get(i));
				else if(EISJobStateENC.PROCESSED.equals(stagingService.getJobState(Integer.parseInt((String)alJobIDs.get(i)))))
					eisHouseKeepStaging(Integer.parseInt((String)alJobIDs.get(i)));
			}

			if(forceCleanup)
			{
				// JOB_ID maps to the whole Integer array filled in the loop above, so one delete
				// covers every given id.
				hDeleteConditions.put("JOB_ID",jobIDs);
		    	boolean bDeleteSuccess  =   stagingService.deleteStagedItems(hDeleteConditions);
	        	if (bDeleteSuccess)
	        	{
	        		_globalLogger.debug("SUCCESSFULLY deleted all the  JOB's from the EIS_STAGINGTABLE!!!");
				}
				else
				{
					_globalLogger.debug("UNSUCCESSFULL in deleting the  staged Items from the EIS_STAGINGTABLE!!!");
				}
			}	
		}
	    catch (EISException eisE)
	    {  
	             	_globalLogger.error("eisHouseKeepStaging:",eisE);
	    }
    }
    
  	/**
  	 * When not forced, ids that still have staging rows are skipped and each delete is limited to
  	 * JOB_STATUS PROCESSED. When forced, each id's row is deleted by JOB_ID alone. After every
  	 * successful delete, the job's end-service state and service context are cleared as well.
  	 */
  	public void cleanUpJobTableForJobs(ArrayList alJobID, boolean forceCleanup){
	
		_globalLogger.debug("IN cleanUpJobTableForJobs() ...");
		try{
		
			// Get the staging service.
			StagingService stagingService   =   EISUtils.getStagingService();
                    
			// Reused across ids. forceCleanup is fixed for the call, so JOB_STATUS is either
			// present on every delete or on none.
			Hashtable hDeleteConditions 	=   new Hashtable();

			//iterate through the given jobId's.
			for(int i = 0; i < alJobID.size(); i++)
			{
				if(!forceCleanup)
				{
					int nStagingItemsForJob;
					Hashtable hQuery = new Hashtable();
					hQuery.put("JOB_ID", new Integer(alJobID.get(i).toString()));
						
					String[][] result = stagingService.executeQuery(
								new String[] {"count(*)"}, 
								hQuery);
	
					// The count is read from the first cell of the result, as in the methods
					// above.
					nStagingItemsForJob = Integer.parseInt(result[0][0]);
									
					if(nStagingItemsForJob > 0){
						_globalLogger.info("ENTRY in staging, cannot delete in jobtable for jobid = " +  alJobID.get(i).toString());                                                   
						// Skips the delete and the context cleanup below for this id.
						continue;
					}
				}					                                
					
				// In the job table delete the record of this job.
				hDeleteConditions.put("JOB_ID",new Integer(alJobID.get(i).toString()));
				
				if(!forceCleanup)
					hDeleteConditions.put("JOB_STATUS","PROCESSED");
				
				boolean bDeleteSuccess  =   stagingService.deleteJobs(hDeleteConditions);
				if (bDeleteSuccess)
				{
					// Runs only after a successful delete, so a job whose row stays also keeps its
					// end-service and context state.
					EndServiceHelper.getInstance().cleanUp(alJobID.get(i).toString());
					ServiceHelper.removeServiceContext(alJobID.get(i).toString());
					_globalLogger.debug("SUCCESSFULLY deleted the JOBID" + alJobID.get(i).toString() + "  from the EIS_JOBTABLE");
				}
				else
				{
					_globalLogger.debug("UNSUCCESSFULL in deleting the JOBID " + alJobID.get(i).toString() + " from the EIS_JOBTABLE");
				}
			}
		}catch (Exception eisE){
			_globalLogger.error(eisE);
		}        

	}
    
    /**
     * Makes a single call to remove staging rows that the staging service counts as unreferenced;
     * the result is only logged.
     */
    public void cleanUpUnreferencedItems(){
	
		_globalLogger.debug("IN cleanUpUnreferencedItems() ...");
		try
		{
			// Get the staging service.
			StagingService stagingService   =   EISUtils.getStagingService();
			boolean bDeleteSuccess  =   stagingService.deleteUnreferencedItems();
			if (bDeleteSuccess)
			{
				_globalLogger.debug("SUCCESSFULLY deleted all the Unreferenced Items from the EIS_STAGINGTABLE");
			}
			else{
				_globalLogger.debug("UNSUCCESSFULL in deleting all the Unreferenced items from the EIS_STAGINGTABLE");
			}
		}
		catch (Exception eisE){
			_globalLogger.error(eisE);
		}        
	}
         
}
