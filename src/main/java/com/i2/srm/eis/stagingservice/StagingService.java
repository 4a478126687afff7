package com.i2.srm.eis.stagingservice;

import com.i2.srm.eis.engine.entities.EISContext;
import com.i2.srm.eis.engine.entities.EISEventContext;
import com.i2.srm.eis.engine.entities.EISItem;
import com.i2.srm.eis.engine.entities.EISItemIDCollection;
import com.i2.srm.eis.engine.entities.EISItemSet;
import com.i2.srm.eis.engine.entities.EISItemStateENC;
import com.i2.srm.eis.engine.entities.EISJobStateENC;
import com.i2.srm.eis.engine.errorhandler.EISStagingException;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * The staging service interface.
 * 
 * This interface defines all the methods that must be implemented in any 
 * concrete implementation of staging area services.  Staging Area 
 * Service is an implementation of a Data Access Object which acts as 
 * a gateway to the underlying staging area database, with concrete
 * implementations for specific vendors' RDBMS.
 *  
 */

public interface StagingService {
    
    /* Constants for database column names */
    public static final String JOB_ID               = "JOB_ID";
    /**
     * ITEM_ID is unique only together with JOB_ID. The Oracle loader fills it with SEQUENCE(1,1),
     * which starts again at 1 for every load and also counts the records the loader rejects. For
     * example, a file of 250 rows whose 3rd row is rejected gets IDs 1, 2 and 4 to 250, and
     * insertItems reports the IDs it finds stored for the job. The control file and the item ID
     * query spell this column name as a literal, so a rename here must be made there as well.
     */
    public static final String ITEM_ID              = "ITEM_ID";
    public static final String ITEM_STATE           = "ITEM_STATE";
    /**
     * The value deliberately differs from the constant name. The Oracle control file writes the
     * literal ITEM_OPERATION column as a CONSTANT taken from the context operation, so every row
     * of one load carries the same operation. Keep the two in step.
     */
    public static final String OPERATION            = "ITEM_OPERATION";
    public static final String ERROR_CODE           = "ERROR_CODE";
    public static final String HAS_ERROR_INFO       = "HAS_ERROR_INFO";
    public static final String LAST_SERVICE         = "LAST_SERVICE";
    /**
     * The job state name is stored as its toString() text in EIS_JOBTABLE. A new job row takes
     * NOT_PROCESSED when no state is given. The follow-up update sets this column only when a
     * state is passed, so an existing job keeps its status otherwise.
     */
    public static final String JOB_STATUS           = "JOB_STATUS";
    
    /**
     * Persists EIS Item Objects to the Data Source. 
     * If the underlying staging table data source is Oracle, this method must delegate 
     * inserts to SQL*Loader because this is way faster to load data than JDBC. 
     * Some leniency is allowed for other RDBMS. For Oracle enough care must be 
     * taken to form the SQL Loader Control File so that its proper to use.
     * 
     * @param context - The context
     * @param inputFile - The delimited file from which items must be grabbed.
     * @param fileSeparator - The delimiter of the input file.
     *
     * @return EISItemIDCollection - The IDs that were used to represent the items in the DB.
     *        The collection returned must exactly match the insert order.
     *                   
     * @exception EISStagingException  if any error occurs during the persist process.
     *                                         
     */
    
    public EISItemIDCollection insertItems (EISContext context,File inputFile,char fileSeparator) throws EISStagingException;

    /**
     * Persists EIS Item Objects to the Data Source.
     * If the underlying staging table data source is Oracle, this method must delegate
     * inserts to SQL*Loader because this is way faster to load data than JDBC.
     * Some leniency is allowed for other RDBMS. For Oracle enough care must be
     * taken to form the SQL Loader Control File so that its proper to use.
     *
     * @param context - The context
     * @param itemSet - An ItemSet that has items belonging to a
     * particular job.
     *
     * @return EISItemIDCollection - The IDs that were used to represent the items in the DB.
     *        The collection returned must exactly match the insert order.
     *
     * @exception EISStagingException  if any error occurs during the persist process.
     *
     */


    public EISItemIDCollection insertItems (EISContext context, EISItemSet itemSet) throws EISStagingException;

    /**
     * For bulk items that were persisted to staging area, if the user wants all the
     * base values (delimited file) that correspond to the original bulk file values, use this
     * method.  This method queries staging area and creates a bulk file based on the request
     * user preferences.  This method should **almost never** be used except for some
     * exceptional cases like debugging in QA.
     * @param context - The context
     * @return String - The path of the bulk file created.
     * @exception EISStagingException - If any error occurs during the process.
     */
    public String createStageDataFile(EISContext context,String sFileContents,String sFilename) throws EISStagingException;


    
    /**
     * For bulk items that were persisted to staging area, if the user wants all the
     * base values (delimited file) that correspond to the original bulk file values, use this
     * method.  This method queries staging area and creates a bulk file based on the request
     * user preferences.  This method should **almost never** be used except for some
     * exceptional cases like debugging in QA.
     * @param context - The context
     * @return String - The path of the bulk file created.
     * @exception EISStagingException - If any error occurs during the process.
     */
    public String createOrAppendStageDataFile(EISContext context,String sFileContents,String sFilename) throws EISStagingException;


    /**
     * Returns all the Items from the staging area.  This method should only be used 
     * if it is absolutely required that the complete set of available items must 
     * be irretrievably returned.  If this method is used with large amounts of data, 
     * chances are very high that there WILL be some performance degradation.
     * @exception EISStagingException - If any error occurs during the process.
     * @return EISItemSet - The set of items that correspond to the EISContext.
     */
    
    public EISItemSet getAllItems(EISContext context) throws EISStagingException;
    
    /** 
     * The set the page size for the size of the returned result.
     * @param nPageSize
     */
    public void setPageSize(int nPageSize);

    /**
     * Gets the set page size.
     * @return pageSize
     */
    public int getPageSize();


    /**
     * Returns a subset of a query result based on the set page size.
     * @param context
     * @return Set of EIS Items belonging to single page.
     */
    public EISItemSet getItems(EISContext context);


    /**
     * Returns a subset of a query result based on the set page size.
     * @param context
     * @return Set of EIS Items belonging to single page.
     */
    public EISItemSet getItemsForPage(EISContext context,int pageNumber);

    /**
     * Updates the Item.  Use thie method to update even a single item that
     * does not belong to a batch.
     */
    public boolean updateItem(EISContext context,EISItem item) throws EISStagingException;

    /**
     * Marks that this person wants to use this method only to update items that 
     * already exist in the staging area.  Note that items in the staging area 
     * do not ever get delete unless of course, maintenance clean up activities 
     * are run.
     * 
     * Note that this method has the same signature and pretty much the same
     * functionality as insertItems().We include two methods intentionally to 
     * avoid ambiguity between inserting new ItemSets and updating existing ItemSets.
     * 
     * @param context - The context.
     * @param itemSet The set of items to be updated in the staging area.
     * @return boolean
     * @exception EISStagingException - if there is any error during the process.
     */
    public boolean updateItemSet(EISContext context,EISItemSet itemSet) throws EISStagingException;

    /**
     * Updates just the values of the Item.  Use thie method to update even a single item that
     * does not belong to a batch.  This method is faster than the default updateItem() as it
     * updates only the simple base values.
     */
    public boolean updateItemValuesOnly(EISContext context,EISItem item) throws EISStagingException;

    /**
     * Marks that this person wants to use this method only to update items that
     * already exist in the staging area.  Note that items in the staging area
     * do not ever get delete unless of course, maintenance clean up activities
     * are run.
     *
     * Note that this method has the same signature and pretty much the same
     * functionality as insertItems().We include two methods intentionally to
     * avoid ambiguity between inserting new ItemSets and updating existing ItemSets.
     *
     * This differs from the updateItemSet method in that only the values for item are
     * updated and not its state. Use updateItemSet to write both item values and item state.
     *
     * @param context - The context.
     * @param itemSet The set of items to be updated in the staging area.
     * @return boolean
     * @exception EISStagingException - if there is any error during the process.
     */
    public boolean updateItemSetValuesOnly(EISContext context,EISItemSet itemSet) throws EISStagingException;

    /**
     * Updates the Item Error Info Only. Use thie method to update a single item that
     * the error status and the service last accessed the item for.  This method is faster
     * than the default updateItem() as it updates only error information.
     */
    public boolean updateItemErrorInfo(EISContext context,EISItem item) throws EISStagingException;

    /**
     * Marks that this person wants to use this method only to update items that
     * already exist in the staging area.  Note that items in the staging area
     * do not ever get delete unless of course, maintenance clean up activities
     * are run.
     *
     * Note that this method has the same signature and pretty much the same
     * functionality as insertItems().We include two methods intentionally to
     * avoid ambiguity between inserting new ItemSets and updating existing ItemSets.
     *
     * This differs from the updateItemSet method in that only error info is updated.
     * Use updateItemSet for all other data.
     *
     * @param context - The context.
     * @param itemSet The set of items to be updated in the staging area.
     * @return boolean
     * @exception EISStagingException - if there is any error during the process.
     */
    public boolean updateItemSetErrorInfo(EISContext context,EISItemSet itemSet) throws EISStagingException;

    /**
     * Marks that this person wants to use this method only to delete items.  Note that
     * this method provides a mechanism to abort any items that cause any data integrity
     * constraints.  For example, you cant update an Item that belongs to a nonexistant job.
     *
     * @param itemSet The ItemSet of items that need to be deleted.
     */
    public boolean deleteItems(EISItemSet itemSet);


    /**
     * Creates a unique job identifier.  Job identifiers are used to group together
     * batches of items that pass through the EIS System.
     */
    public String generateJobID() throws EISStagingException;

    /**
     * Sets the state of all the items that belong to this event context object.
     * @param context - The EISContext object which contains information about the unit
     * of work.
     * @param itemIndexes - A collection of item indexes in inclusive range format. This
     * number has to match exactly to the number of items that were given existing
     * when the job was initially given into EIS.
     * @param newState - The new state of these items.
     * @exception EISStagingException - In case of any problems with persistence.
     * @return boolean - true for a successful set operation or false for error.
     */
    public boolean updateItemState(EISContext context,EISItemIDCollection itemIndexes,EISItemStateENC newState) throws EISStagingException;

    /**
     * Sets the state of all the items that belong to this event context object.
     * @param context - The EISContext object which contains information about the unit
     * of work.
     * @param itemIDs - A collection of item indexes in inclusive range format. This
     * number has to match exactly to the number of items that were given existing
     * when the job was initially given into EIS.
     * @param newItemState - The new state of these items.
     * @param lastService - The name of the service that was last working on this item.
     * @exception EISStagingException - In case of any problems with persistence.
     * @return boolean - true for a successful set operation or false for error.
     */
    public boolean updateItemStateAndService(EISContext context,EISItemIDCollection itemIDs,EISItemStateENC newItemState,String lastService) throws EISStagingException;


    /**
     * Gets all the items that belong to this itemindex. 
     * @param context - The EISContext object which contains information about the unit
     * of work.
     * @return EISItemSet - The set of all matching items or null, i.e. if no match.
     * @exception EISStagingException - In case of any problems reading the data.
     */
    public EISItemSet getItems(EISContext context,EISItemIDCollection itemIndexes) throws EISStagingException;


    /**
     * Persists the JobEventContext object in the Staging Database
     * @param context The JobEventContext object to be persisted
     * @return boolean Indicates success of failure of the persist operation.
     */
    public boolean persistJobEventContext(EISEventContext context) throws EISStagingException;

    /**
     * Persists the JobEventContext object in the Staging Database with a
     * pre-defined JobState
     * @param context The JobEventContext object to be persisted
     * @param JobState The EISJobState that describes the current state of the job
     * @return boolean Indicates success of failure of the persist operation.
     */
    public boolean persistJobEventContext(EISEventContext context,EISJobStateENC JobState) throws EISStagingException;

    /**
     * Returns the current state of a job with a specified id.
     * @param nJobID The unique id to be used
     * @return EISJobStateENC A value that describes the state of the job requested
     */
    public EISJobStateENC getJobState(int nJobID) throws EISStagingException ;

    /**
     * Sets the job state to a specified value.
     * @param nJobID The unique id to be used
     * @param newJobState The new value of the state of the job
     * @return boolean Indicates success of failure of the persist operation.
     */
    public boolean setJobState(int nJobID,EISJobStateENC newJobState) throws EISStagingException;

    /**
     * Returns the Job Event Context 
     * @param nJobID The unique id to be used
     * @return EISEventContext The event context serialized previously in persistJobEventContext
     */
    public EISEventContext getJobEventContext(int nJobID) throws EISStagingException ;

    /**
     * Returns the Job IDs that match a specific state.
     * @param jobState The state whose job IDs are requested
     * @return int[] The array of job IDs that match the requested state
     */
    public int[] getJobIdsInState(EISJobStateENC jobState) throws EISStagingException ;

    /**
     * Returns the Job Event Context for the job IDs matching a specific state.
     * @param jobState The state whose job IDs are requested
     * @return EISEventContext[] The array of Event Context objects that match the requested state
     */
    public EISEventContext[] getJobEventContextInState(EISJobStateENC jobState) throws EISStagingException ;

    /**
     * Returns the Job IDs that match any of a specific set of states.
     * @param jobStates The states whose job IDs are requested
     * @return int[] The array of job IDs that match the requested state
     */
    public int[] getJobIdsInState(EISJobStateENC[] jobStates) throws EISStagingException ;

    /**
     * Returns the Job Event Context object for the job IDs matching any of
     * a specific set of states.
     * @param jobStates The states whose job IDs are requested
     * @return EISEventContext[] The array of Event Context objects that match the requested state
     */
    public EISEventContext[] getJobEventContextInState(EISJobStateENC[] jobStates) throws EISStagingException ;


    /**
     * Returns the Job IDs that match any of a specific set of states.
     * @param jobStates The states whose job IDs are requested
     * @return int[] The array of job IDs that match the requested state
     */
    public int[] getJobIdsInState(EISJobStateENC[] jobStates,boolean excludeMode) throws EISStagingException ;

    /**
     * Returns the Job Event Context for the job IDs matching any of
     * a specific set of states or the job IDs not matching a specific set of states.
     * @param jobStates The states whose job IDs are requested
     * @return EISEventContext[] The array of Event Context objects that match the requested state
     */
    public EISEventContext[] getJobEventContextInState(EISJobStateENC[] jobStates,boolean excludeMode) throws EISStagingException ;

    /**
     * Allows the execution of a query for an arbitrary number of columns. 
     * This method will be extensively used for reporting purposes.
     *          
     *  @param columns - The column estate for the query result.  If fully
     *  qualified names are desired, use TableName.ColumnName.
     *
     *  Note that the columns WILL have the same ordering that is passed in 
     *  to make the results deterministic. 
     *  @return String[][] - A native array of values from the query.
     */
    public String[][] executeQuery(String[] columns) throws EISStagingException;

    /**
     * Allows the execution of a query for an arbitrary number of columns
     * of EISItems in the staging area.
     * This method will be extensively used for reporting purposes.
     *
     *  @param columns - The column estate for the query result.  If fully
     *  qualified names are desired, use TableName.ColumnName.
     *  @param criteria - Column names mapped to the values they must match.
     *
     *  Note that the columns WILL have the same ordering that is passed in
     *  to make the results deterministic.
     *  @return String[][] - A native array of values from the query.
     */
    public String[][] executeQuery(String[] columns,Hashtable criteria) throws EISStagingException;
    
    

    /**
     * Allows the execution of a query for an arbitrary number of columns
     * of EISItems in the staging area.
     * This method will be extensively used for reporting purposes.
     *
     *  In this method the flag value (as the last parameter to the query)
     *  signifies whether the returned set of values should be from distinct rows
     *  or not.
     *
     *  @param columns - The column estate for the query result.  If fully
     *  qualified names are desired, use TableName.ColumnName.
     *  @param criteria - Column names mapped to the values they must match.
     *
     *  Note that the columns WILL have the same ordering that is passed in
     *  to make the results deterministic.
     *  @return String[][] - A native array of values from the query.
     */
    public String[][] executeQuery(String[] columns,Hashtable criteria,boolean distinct) throws EISStagingException;


    /**
     * Allows the execution of a query for an arbitrary number of columns
     * of EISItems in the staging area, grouped by the given columns.
     * This method will be extensively used for reporting purposes.
     *
     *  @param columns - The column estate for the query result.  If fully
     *  qualified names are desired, use TableName.ColumnName.
     *  @param criteria - Column names mapped to the values they must match.
     *  @param groupBy - The columns to group the result by.
     *
     *  Note that the columns WILL have the same ordering that is passed in
     *  to make the results deterministic.
     *  @return String[][] - A native array of values from the query.
     */
    public String[][] executeQuery(String[] columns,Hashtable criteria,String[] groupBy) throws EISStagingException;

    /**
     * Allows the execution of a query for an arbitrary number of columns
     * of EISItems in the staging area, grouped by the given columns.
     * This method will be extensively used for reporting purposes.
     *
     *  In this method the flag value (as the last parameter to the query)
     *  signifies whether the returned set of values should be from distinct rows
     *  or not.
     *
     *  @param columns - The column estate for the query result.  If fully
     *  qualified names are desired, use TableName.ColumnName.
     *  @param criteria - Column names mapped to the values they must match.
     *  @param groupBy - The columns to group the result by.
     *
     *  Note that the columns WILL have the same ordering that is passed in
     *  to make the results deterministic.
     *  @return String[][] - A native array of values from the query.
     */
    public String[][] executeQuery(String[] columns,Hashtable criteria,String[] groupBy,boolean distinct) throws EISStagingException;

    /**
     * Deletes all staged items that match the specified criteria from the
     * Staging Database. The column name is used as the key of the Hashtable, and
     * the matching value of the column is used as the value of the hashtable.
     * @param criteria A list of all column names and their matching values
     * @return boolean Indicates success of failure of the delete operation.
     * @exception EISStagingException In case of any problems with persistence.
     */
    public boolean deleteStagedItems(Hashtable criteria) throws EISStagingException 
    ;

    /**
     * Deletes all jobs that match the specified criteria from the
     * Staging Database. The column name is used as the key of the Hashtable, and
     * the matching value of the column is used as the value of the hashtable.
     * @param criteria A list of all column names and their matching values
     * @return boolean Indicates success of failure of the delete operation.
     * @exception EISStagingException In case of any problems with persistence.
     */
    public boolean deleteJobs(Hashtable criteria) throws EISStagingException
    ;

    /**
     * Returns the job ids of jobs that are in a specific state AND are currently being processed
     * by a specific service.
     * @param serviceName The name of the service that should be currently processing the job
     * @param itemState The state that the job's items should be in
     * @return HashMap A list of all Job Ids that match the criteria. The JobId is used as both the
     * key and value.
     * @exception EISStagingException In case of any problems with persistence.
     */
   public HashMap getJobsInServiceWithState(String serviceName,EISItemStateENC itemState) throws EISStagingException;
    
    /**
     * Perform any clean up that is relevant to this staging service.
     */
    public void cleanup();

    /**
     * Deletes records in the Staging Database that do not have a reference in the job table
     */
    public boolean deleteUnreferencedItems() throws EISStagingException;


} // end StagingService
