/*
 * Carries a housekeeping request onto the queue as a serializable message. The type code is kept
 * between JOBLOGFILES and CLEANUPALL, the database type is kept to "oracle" or "db2" with "oracle"
 * as the fallback, and a job id of zero or less is stored as 0. The two lists are stored by
 * reference, so later changes made by the caller are visible in the event. EISHouseKeep fills only
 * the log file list.
 */
package com.i2.srm.eis.housekeep;

import java.io.Serializable;
import java.util.ArrayList;

public class HKEvent implements Serializable {

    private ArrayList  _alJobLogFiles   =   null;
    private ArrayList  _alJobIdToDelete   =   null;    
    private String     _dbType          =   null;
    private int        _jobID           =   0;  
    private int         _iHKType        =   com.i2.srm.eis.housekeep.HKType.JOBLOGFILES;
   
    //default c'tor    
    public HKEvent(){
        
        _iHKType            =   com.i2.srm.eis.housekeep.HKType.JOBLOGFILES;
        _dbType             = "oracle";

    }   
    
    /**
     * Out-of-range codes fall back to JOBLOGFILES. dbType must not be null, since equals is called
     * on it.
     */
    public HKEvent(int hkType, String dbType){
        
        if(hkType < com.i2.srm.eis.housekeep.HKType.JOBLOGFILES || hkType > com.i2.srm.eis.housekeep.HKType.CLEANUPALL) _iHKType =   com.i2.srm.eis.housekeep.HKType.JOBLOGFILES;
        else _iHKType = hkType;

        _alJobLogFiles      =   null;
        if( !(dbType.equals("oracle")) && !(dbType.equals("db2")) ) _dbType = "oracle";
        else _dbType = dbType;
    }   
    
    public void setJobID(int jobID)
    {
        // For example, -3 is stored as 0.
        if(jobID <= 0) _jobID   =   0;
        else _jobID             =   jobID;
    }
    
    public int getJobID()
    {
        return _jobID;
    }
    
    public void setDBType(String dbType)
    {
        if( !(dbType.equals("oracle")) && !(dbType.equals("db2")) ) _dbType = "oracle";
        else _dbType = dbType;
    }
    
    public String getDBType()
    {
        return _dbType;
    }
    
    public void setJobLogFilesToDelete (ArrayList alJLFToDelete){
        
        _alJobLogFiles = alJLFToDelete;
    }    
    
    public void setJobIdsToDelete (ArrayList alJobIDSToDelete){
        
        _alJobIdToDelete = alJobIDSToDelete;
    }    

    public ArrayList getJobIdsToDelete(){
        
        return _alJobIdToDelete;
    }    
      
    public ArrayList getJobLogFilesToDelete (){
        
        return _alJobLogFiles;
    }    
    
    public int getHKType(){
        
        return _iHKType;

    }   
    
    public void setHKType(int hkType){
        
        // Uses the same clamping as the two-argument constructor: for example, 9 becomes
        // JOBLOGFILES.
        if (hkType < com.i2.srm.eis.housekeep.HKType.JOBLOGFILES || hkType > com.i2.srm.eis.housekeep.HKType.CLEANUPALL) _iHKType =   com.i2.srm.eis.housekeep.HKType.JOBLOGFILES;
        else _iHKType = hkType;

    }
}
