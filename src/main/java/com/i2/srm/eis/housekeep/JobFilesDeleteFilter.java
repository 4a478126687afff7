package com.i2.srm.eis.housekeep;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

/**
 * Filter files using this classes accept method 
 */
public class JobFilesDeleteFilter implements FilenameFilter{
    /**
     * Holds the job ids as Strings, which accept combines into file name prefixes.
     */
    private ArrayList alJobs = null;
    
    /**
     * Creates a JobFilesDeleteFilter
     * @param nJobID   JobId for which files have to be filtered
     */
    public JobFilesDeleteFilter(int nJobID)
    {
        alJobs = new ArrayList();
        alJobs.add(String.valueOf(nJobID));
    
    }

    public JobFilesDeleteFilter(ArrayList alJobIDs)
    {
        alJobs = new ArrayList();
        for(int i=0; i<alJobIDs.size(); i++)
        {
            // Elements are copied as given; accept casts each one to String, so anything else
            // throws ClassCastException.
            alJobs.add(alJobIDs.get(i));
        }
    }    
    
    /**
     * Tells whether or not a specific file is accepted.  Files are
     * accepted if and only if they correspond to the jobId that can be deleted.
     * @param   dir   the directory in which the file was found.
     * @param   sFileName    the name of the file.
     */
     
    public boolean accept(File dir, String sFileName){
       
        // A name is accepted when it begins with "data_<id>."; the trailing dot stops job 1 from
        // matching "data_12.txt".
        if (sFileName==null) return false;
        for(int i=0;i<alJobs.size(); i++ )
            if (sFileName.startsWith("data_" + ((String)alJobs.get(i)) + "." )) return true;
            
        return false;
    }   
   
}
