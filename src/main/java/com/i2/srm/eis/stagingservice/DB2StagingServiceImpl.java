/*
 * Stages a job's delimited data into a DB2 staging table and keeps job records in DB2. insertItems
 * copies each input line into a new file, prefixing the job ID, operation and a per-file item
 * number. It then writes a DB2 IMPORT script for the host system, runs it as a child process and
 * reads back the item IDs stored for the job. persistJobEventContext inserts a job row if it can,
 * then updates it with a serialized event context and optionally a status, and generateJobID takes
 * job IDs from a database sequence. Each method gets its own connection from the inherited
 * getJDBCConnection, and on the main paths closes it in a finally block.
 */
package com.i2.srm.eis.stagingservice;

import com.i2.srm.eis.engine.entities.EISContext;
import com.i2.srm.eis.engine.entities.EISEventContext;
import com.i2.srm.eis.engine.entities.EISItemHeader;
import com.i2.srm.eis.engine.entities.EISItemIDCollection;
import com.i2.srm.eis.engine.entities.EISJobStateENC;
import com.i2.srm.eis.engine.errorhandler.EISStagingException;
import com.i2.srm.eis.logapi.Logger;
import com.i2.srm.eis.utils.EISTimer;
import com.i2.srm.eis.utils.EISUtils;
import com.i2.srm.eis.utils.PropertiesHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Extends StagingServiceImpl and uses its loggerHelper for logging and its getJDBCConnection for
 * connections; the DB2-specific parts are the generated IMPORT script and the NEXTVAL sequence
 * syntax.
 */
public class DB2StagingServiceImpl extends StagingServiceImpl
{

    public DB2StagingServiceImpl() throws EISStagingException
    {
        super();
        
    }

    /**
     * Returns the item IDs stored in EIS_STAGINGTABLE for the context's job once the loader has
     * run. The delimiter joins the prefixed fields to the input line and is also passed to IMPORT
     * as COLDEL, so the input lines must already separate their own fields with that same
     * character. Any failure after the argument checks reaches the caller as an
     * EISStagingException.
     */
    public EISItemIDCollection insertItems(
                EISContext context,
                File dataFile,
                char delimiter)
            throws EISStagingException
    {
        
        Logger jobLogger = super.loggerHelper.getLogger(context.getJobID());
        EISTimer timer = new EISTimer(jobLogger);
        // Bookmarks on the timer mark the phases of this call; this one is removed only at the end
        // of a successful run.
        timer.addTimerBookmark("DB2StagingServiceImpl.insertItems");
        
        // This call owns the connection; the outer finally block closes it once the main try has
        // been entered.
        Connection thisConnection = super.getJDBCConnection();
        PreparedStatement thisStatement = null;
        try
        {
            // The statement is prepared before the argument checks, so a missing file closes the
            // statement and the connection before its exception.
            thisStatement = thisConnection.prepareStatement("SELECT ITEM_ID FROM EIS_STAGINGTABLE WHERE JOB_ID = ? ORDER BY ITEM_ID DESC");
        }
        catch(Exception e)
        {
            super.loggerHelper.getGlobalLogger().error("Error preparing statement in Oracle Staging Area Impl", e);
            throw new EISStagingException("Error preparing statement in Oracle Staging Area Impl: " + e.getMessage());
        }

        // Check to see if the File Object and the context object are valid
        if(context == null)
        {
            jobLogger.error("EIS Context passed to the insertItems method of Staging Service is NULL.");
            throw new EISStagingException("EIS Context NULL. Need to use a Key for this error later.");            
        }
        
        // The throw here comes before the try whose finally closes the resources, so the statement
        // and connection are closed first; errors from closing are ignored so that the
        // missing-file error is the one reported.
        if(dataFile == null || !dataFile.exists())
        {
            try
            {
                thisStatement.close();
                thisConnection.close();
            }
            catch(Exception e)
            {
            
            }
            jobLogger.error("Input file passed to the insertItems method of DB2 Staging Service does not exist.");
            throw new EISStagingException("Input file passed to the insertItems method of DB2 Staging Service does not exist. Need to use a Key later.");            
        }
        
        
        // The collection stays empty until the loader has finished and the query has run.
        EISItemIDCollection thisItemIDCollection = new EISItemIDCollection();
        try
        {
            // Get the file name and the job, operation IDs
            String strJobID = context.getJobID();
            String strOperation = context.getOperation();
            StringBuffer sbItemData = new StringBuffer();
            StringBuffer sbInsertItemSQLStatement = new StringBuffer();
            String line=null;
            
            timer.addTimerBookmark("Data File");
            // The staging directory holds the rewritten data file, the DB2 message log and the
            // loader script, and is created with any missing parents. All three file names come
            // from the input file's name, so staging an input with the same name again reuses and
            // overwrites these paths.
            String stagingDirectoryName = PropertiesHelper.getProperty("staging_directory");
            File stagingDirectory = new File(stagingDirectoryName);
            
            if(!stagingDirectory.exists())
            {
                stagingDirectory.mkdirs();
            }

            BufferedReader srmDataFileReader = new BufferedReader(new FileReader(dataFile));
            
            // Names of the DB2 data file and the DB2 log file
            String db2DataFileName = stagingDirectoryName + File.separator + dataFile.getName() + ".db2";
            // Example: a staging directory S and an input named orders.txt give S/orders.txt.db2
            // for the data and S/orders.txt.log for the import messages.
            String db2LogFileName = stagingDirectoryName + File.separator + dataFile.getName() + ".log";
            
            BufferedWriter db2DataFileWriter = new BufferedWriter(new FileWriter(db2DataFileName)); 
            
            String currentLine = null; //Holds the record read from the SRM dump file
            
            int lineCounter = 0;
                
            while((currentLine = srmDataFileReader.readLine()) != null)
            {
                // Increment the item ID counter
                lineCounter++;
                StringBuffer sbDB2DataLine = new StringBuffer();
                sbDB2DataLine.append(strJobID);
                sbDB2DataLine.append(delimiter);
                sbDB2DataLine.append(strOperation);
                sbDB2DataLine.append(delimiter);
                // Item numbers start at 1 for each file and rise by one per input line.
                sbDB2DataLine.append(lineCounter);
                sbDB2DataLine.append(delimiter);
                sbDB2DataLine.append(currentLine);
                sbDB2DataLine.append('\n');
                
                db2DataFileWriter.write(sbDB2DataLine.toString());
                
                if(lineCounter%100 == 0)
                {
                    db2DataFileWriter.flush();
                }
                
            }            
            
            // Close the data file and the DB2 Data File
            srmDataFileReader.close();
            // The data file must be complete before the loader reads it, so both streams are
            // closed here, before any script is written or started.
            db2DataFileWriter.close();
            
            String[] cmdparams = null;
            
            StringBuffer dynamicColumnNumbers = new StringBuffer();
            // dynamicColumnNumbers becomes the METHOD P field list and dynamicColumnList the
            // matching target columns after the three fixed ones. The import pairs them in order,
            // so the two lists must grow together.
            StringBuffer dynamicColumnList = new StringBuffer();
            // JOB_ID, ITEM_OPERATION & ITEM_ID are the Static Columns and are hardcoded here
            dynamicColumnNumbers.append("1,2,3");
            
            // Get the BDD/Staging Tables Header Map from the EIS Context Object
            // Form the String of the BDD Headers and also the Staging Table Columns which go into the import command
            EISItemHeader eisItemHeader = context.getItemHeader();
            Hashtable bddHeaderToStagingHeaderMap = eisItemHeader.getBDDToStagingHeaderMap();
            ArrayList bddHeaders = eisItemHeader.getBDDHeaders();
            
            Hashtable tempBDDHeaderToStagingColumnNumberMap = new Hashtable();
            
            // The staging column number starts at 4 since the Item ID, Job ID and other columns fill the first 3
            int stagingColumnNumberCounter = 4; 
            // Trace: headers H1, H2, H3 mapped to X, DUMMY and Y give the positions 1,2,3,4,6 and
            // the columns ,X,Y, so field 5 of each data line is never imported. A null header list
            // leaves only the three fixed columns.
            for(int i=0; bddHeaders != null && i< bddHeaders.size(); i++)
            {
                // A header seen before gets back the position recorded for it. A repeated header
                // therefore adds its column name again, points at the field of its first
                // occurrence and does not move the counter on. DUMMY headers are never recorded,
                // so each repeat of one advances the counter again.
                Integer colIndex =  (Integer)tempBDDHeaderToStagingColumnNumberMap.get(bddHeaders.get(i));
                // Every header needs an entry in the map; without one, stagingColumnName is null,
                // the comparison below throws, and the outer catch wraps the error.
                String stagingColumnName = (String)bddHeaderToStagingHeaderMap.get((String)bddHeaders.get(i));                  
                
                // Headers mapped to DUMMY add nothing to the column list or the position list; the
                // counter still advances past their field in the data file.
                if(stagingColumnName.equalsIgnoreCase("DUMMY"))
                {
                    stagingColumnNumberCounter++;
                    continue;
                }
                
                dynamicColumnList.append(",");
                dynamicColumnList.append(stagingColumnName);
                
                if(colIndex == null)
                {                        
                    dynamicColumnNumbers.append(",");
                    dynamicColumnNumbers.append(stagingColumnNumberCounter);
                    tempBDDHeaderToStagingColumnNumberMap.put((String)bddHeaders.get(i), new Integer(stagingColumnNumberCounter));
                    stagingColumnNumberCounter++;                    
                }
                else
                {
                    dynamicColumnNumbers.append(",");
                    dynamicColumnNumbers.append(colIndex.intValue());                        
                }
                
            }
            
            // The connect command uses db_tns_name as the database alias and db_user_name as the
            // user; both scripts also set DB2INST to the same alias.
            StringBuffer db2ConnectString = new StringBuffer();
            db2ConnectString.append("connect to ");
            db2ConnectString.append(PropertiesHelper.getProperty("db_tns_name"));
            db2ConnectString.append(" user ");
            db2ConnectString.append(PropertiesHelper.getProperty("db_user_name"));
            db2ConnectString.append(" using ");
            // The script names the variable EIS_DB_PASSWORD; the decrypted password reaches it only
            // through the environment of the loader process, never the script text.
            db2ConnectString.append(System.getProperty("os.name").startsWith("Win") ? "%EIS_DB_PASSWORD%" : "$EIS_DB_PASSWORD");
            
            // Get the loader file name for OS specific
            String db2LoaderFileName = null;
            
            // On Windows a batch file is written and run through db2cmd. Other systems get a csh
            // script that is marked executable and run directly. Apart from that, both scripts
            // issue the same connect, import and disconnect commands.
            if(System.getProperty("os.name").startsWith("Win"))
            {
                
                db2LoaderFileName = stagingDirectoryName + File.separator + dataFile.getName() + ".bat";
                BufferedWriter db2LoaderFileWriter = new BufferedWriter(new FileWriter(db2LoaderFileName));
                db2LoaderFileWriter.write("set DB2INST=\"");
                db2LoaderFileWriter.write(PropertiesHelper.getProperty("db_tns_name"));
                db2LoaderFileWriter.write("\"");
                db2LoaderFileWriter.newLine();
                db2LoaderFileWriter.write("db2 \"");
                db2LoaderFileWriter.write(db2ConnectString.toString());
                db2LoaderFileWriter.write("\"");
                db2LoaderFileWriter.newLine();
                db2LoaderFileWriter.write("db2 ");
                db2LoaderFileWriter.write("\"IMPORT FROM \"");
                db2LoaderFileWriter.write(db2DataFileName);
                db2LoaderFileWriter.write("\" OF DEL MODIFIED BY COLDEL");
                // COLDEL takes 0x followed by two hex digits, so codes below 16 get a leading
                // zero: tab (9) becomes 0x09 and comma (44) becomes 0x2c.
                if(delimiter < 16)
                {
                    db2LoaderFileWriter.write("0x0");
                }
                else
                {
                    db2LoaderFileWriter.write("0x");
                }
                db2LoaderFileWriter.write(Integer.toHexString(delimiter));
                // METHOD P picks input fields by position. The INSERT column list pairs JOB_ID,
                // ITEM_OPERATION and ITEM_ID with fields 1 to 3, then the mapped staging columns
                // with the remaining positions, and MESSAGES sends the import's messages to the
                // .log file.
                db2LoaderFileWriter.write(" METHOD P(");

                db2LoaderFileWriter.write(dynamicColumnNumbers.toString());

                db2LoaderFileWriter.write(")");

                db2LoaderFileWriter.write(" MESSAGES \"");

                db2LoaderFileWriter.write(db2LogFileName);

                db2LoaderFileWriter.write("\"");

                db2LoaderFileWriter.write(" INSERT INTO EIS_STAGINGTABLE(JOB_ID,ITEM_OPERATION, ITEM_ID");
                db2LoaderFileWriter.write(dynamicColumnList.toString());
                db2LoaderFileWriter.write(")\"");
                db2LoaderFileWriter.newLine();
                db2LoaderFileWriter.write("db2 \"DISCONNECT CURRENT\"");
                db2LoaderFileWriter.newLine();
                db2LoaderFileWriter.write("echo Completed Loading");
                db2LoaderFileWriter.newLine();
                db2LoaderFileWriter.write("exit");
                db2LoaderFileWriter.newLine();
                db2LoaderFileWriter.flush();
                db2LoaderFileWriter.close();       
                
                // ProcessBuilder receives the command and the script path as separate strings, so
                // a staging path containing spaces stays one argument.
                cmdparams = new String[3];                    
                cmdparams[0] = "db2cmd";    
                cmdparams[1] = "-i";
                cmdparams[2] = db2LoaderFileName;
                                    
            }
            else
            {
                db2LoaderFileName = stagingDirectoryName + File.separator + dataFile.getName() + ".sh";
                BufferedWriter db2LoaderFileWriter = new BufferedWriter(new FileWriter(db2LoaderFileName));
                // Same commands as the Windows branch, but it sets DB2INST with setenv and has no
                // echo or exit lines.
                db2LoaderFileWriter.write("#!/bin/csh -f");
                db2LoaderFileWriter.newLine();
                db2LoaderFileWriter.write("setenv DB2INST ");
                db2LoaderFileWriter.write(PropertiesHelper.getProperty("db_tns_name"));
                db2LoaderFileWriter.newLine();
                db2LoaderFileWriter.write("db2 \"");
                db2LoaderFileWriter.write(db2ConnectString.toString());
                db2LoaderFileWriter.write("\"");
                db2LoaderFileWriter.newLine();
                db2LoaderFileWriter.write("db2 ");
                db2LoaderFileWriter.write("\"IMPORT FROM \"");
                db2LoaderFileWriter.write(db2DataFileName);
                db2LoaderFileWriter.write("\" OF DEL MODIFIED BY COLDEL");
                if(delimiter < 16)
                {
                    db2LoaderFileWriter.write("0x0");
                }
                else
                {
                    db2LoaderFileWriter.write("0x");
                }
                db2LoaderFileWriter.write(Integer.toHexString(delimiter));
                db2LoaderFileWriter.write(" METHOD P(");

                db2LoaderFileWriter.write(dynamicColumnNumbers.toString());

                db2LoaderFileWriter.write(")");

                db2LoaderFileWriter.write(" MESSAGES \"");

                db2LoaderFileWriter.write(db2LogFileName);

                db2LoaderFileWriter.write("\"");

                db2LoaderFileWriter.write(" INSERT INTO EIS_STAGINGTABLE(JOB_ID,ITEM_OPERATION, ITEM_ID");
                db2LoaderFileWriter.write(dynamicColumnList.toString());
                db2LoaderFileWriter.write(")\"");
                db2LoaderFileWriter.newLine();
                db2LoaderFileWriter.write("db2 \"DISCONNECT CURRENT\"");
                db2LoaderFileWriter.newLine();
                db2LoaderFileWriter.flush();
                db2LoaderFileWriter.close();
                // Marking the script executable lets it run as the command itself, through its csh
                // interpreter line.
                new File(db2LoaderFileName).setExecutable(true);
                
                cmdparams = new String[1];
                cmdparams[0] = db2LoaderFileName;
            }
                           
            timer.addTimerBookmark("DB2 Command");
                                                                            
            Process loaderProcess = null;
            
            try
            {
                // If the script cannot be started, the error goes to the caller. Standard error is
                // merged into standard output, so reading one stream cannot block the loader on the other.
                ProcessBuilder loaderBuilder = new ProcessBuilder(cmdparams).redirectErrorStream(true);
                loaderBuilder.environment().put("EIS_DB_PASSWORD", EISUtils.decryptPassword(PropertiesHelper.getProperty("db_user_password")));
                loaderProcess = loaderBuilder.start();
            }
            catch(Exception e)
            {
                jobLogger.error("Error running the DB2 Loader Command",e);                   
                // A start failure is rethrown and wrapped by the outer catch. Because it leaves
                // before the next try, that try's finally never sees a null process.
                throw e;
            }

            try
            {                
                
                // The loops read to end of stream, so they finish only once the script's output
                // has closed; each line is logged at debug level.
                BufferedReader isr = new BufferedReader(new InputStreamReader(loaderProcess.getInputStream()));
                BufferedReader esr = new BufferedReader(new InputStreamReader(loaderProcess.getErrorStream()));
                
                // Standard output first, then standard error
                try
                {
                    // Standard output, which also carries the error output, is read to the end; the
                    // error stream then holds nothing.
                    while((line = isr.readLine()) != null)
                    {                        
                        jobLogger.debug(line);
                    }                    
                    
                    while((line = esr.readLine()) != null)
                    {                        
                        jobLogger.warn(line);
                    }                    
                                                                    
                    // If reading throws, the exception is swallowed, these closes are skipped, and
                    // waitFor and the item query still run.
                    isr.close();
                    esr.close();
                }
                catch(Exception e)
                {
                    
                }
                
                // A nonzero exit code is only logged as a warning; the item IDs are still read
                // from the table.
                int  statusCode = loaderProcess.waitFor();
                if(statusCode != 0)
                {
                    jobLogger.warn("DB2 Loader process didnot complete smoothly.");
                }
                timer.removeTimerBookmark("DB2 Command");
                
                // The ITEM_IDs stored for this job are the items inserted; a rejected
                // line leaves its number unused.
                
                thisStatement.setInt(1, Integer.parseInt(strJobID));
                // strJobID must parse as an int, because it is bound as the job parameter. IDs
                // come back highest first, so a fully accepted three-line file yields 3, 2, 1. The
                // query filters only by job ID, so the result also holds rows from any earlier
                // load for the same job.
                ResultSet rs = thisStatement.executeQuery();
                while(rs.next())
                {                        
                    thisItemIDCollection.addItemID(rs.getInt(1));
                }
                jobLogger.debug("Total items inserted into database : " + thisItemIDCollection.getItemIDsInCollection().length);
                
                // Only the loader script is deleted; the .db2 data file and the .log message file
                // stay in the staging directory.
                File loader = new File(db2LoaderFileName);
                loader.delete();
                timer.removeTimerBookmark("DB2StagingServiceImpl.insertItems");
            }
            catch(Exception e)
            {
                jobLogger.error("Error running DB2 Loader process.", e);
                throw e;
            }
            finally
            {
                try
                {
                    // After a normal exit, destroy has nothing left to stop; on an error path it
                    // ends a loader that may still be running. Anything it throws is ignored so
                    // that the original exception keeps propagating.
                    loaderProcess.destroy();
                }
                catch(Throwable t)
                {
                
                }
            }
        }
        catch(Exception e)
        {
            // Checked and runtime failures from every staging step arrive here, including the
            // rethrown start and loader errors. They are logged again and wrapped with their
            // cause.
            jobLogger.error("Problem staging the file.", e);
            throw new EISStagingException("Problem staging the file: " + e.getMessage(), e);
        }
        finally
        {
            // Errors while closing are ignored so that they cannot hide the result or the
            // exception already on its way out.
            try
            {
                if(thisStatement != null)
                {
                	thisStatement.close();
                }
                
                thisConnection.close();
            }
            catch(Exception e)
            {
            
            }
        }
        return thisItemIDCollection;            
        
    }

    /**
     * Passes no job state: a newly inserted row gets the NOT_PROCESSED status, and the update
     * leaves JOB_STATUS unchanged.
     */
    public boolean persistJobEventContext(EISEventContext contextObj)
            throws EISStagingException
    {
        return this.persistJobEventContext(contextObj, null);
    }

    /**
     * Creates or refreshes the EIS_JOBTABLE row for the event context's job ID and returns true
     * when the update changes at least one row. When a job state is given, both the insert and the
     * update write it.
     */
    public boolean persistJobEventContext(EISEventContext contextObj, EISJobStateENC jobState)
            throws EISStagingException
    {
        String strJobState = null;
        
        // Takes care of the Job State
        if(jobState != null)
        {
        	strJobState = jobState.toString();
        }
        else
        {
        	strJobState = EISJobStateENC.NOT_PROCESSED.toString();
        }

        Connection thisConnection = null;
        Statement thisStatement = null;
        PreparedStatement thisBlobUpdateStatement = null;
        
        StringBuffer sbInsertStatement = new StringBuffer();
        sbInsertStatement.append("INSERT INTO ");
        sbInsertStatement.append("EIS_JOBTABLE");
        sbInsertStatement.append(" (JOB_ID, JOB_STATUS) ");
        sbInsertStatement.append(" VALUES (");
        // The job ID goes into the SQL text unquoted, so both statements need it to be a numeric
        // literal.
        sbInsertStatement.append(contextObj.getEISContext().getJobID());
        sbInsertStatement.append(", ");
        sbInsertStatement.append("'");
        sbInsertStatement.append(strJobState);
        sbInsertStatement.append("')");
        
        super.loggerHelper.getGlobalLogger().debug("Insert Event Context Statement : " + sbInsertStatement.toString());

        StringBuffer sbUpdateStatement = new StringBuffer();
        sbUpdateStatement.append("UPDATE ");
        sbUpdateStatement.append("EIS_JOBTABLE");
        sbUpdateStatement.append(" SET EVENT_CONTEXT = ? ");
        // Use the JobState object instead here
        if(jobState != null)
        {
        	// The status placeholder is parameter 2, after the event context at 1. It is added
        	// only when a job state is given, matching the conditional setString below.
        	sbUpdateStatement.append(", JOB_STATUS = ? ");
        }
        sbUpdateStatement.append(" WHERE JOB_ID = ");
        sbUpdateStatement.append(contextObj.getEISContext().getJobID());

        super.loggerHelper.getGlobalLogger().debug("Update Event Context Statement : " + sbUpdateStatement.toString());

        try
        {
            thisConnection = super.getJDBCConnection();
            
            thisStatement = thisConnection.createStatement();
            thisBlobUpdateStatement = thisConnection.prepareStatement(sbUpdateStatement.toString());

            // First try to do an insert and then try to do an update
            try
            {
                thisStatement.execute(sbInsertStatement.toString());
            }
            catch(Exception e)
            {
                // Any insert failure, not just an existing row, is logged at debug and ignored;
                // the update then decides the result.
                super.loggerHelper.getGlobalLogger().debug("Job information for Job ID : " 
                    + contextObj.getEISContext().getJobID() + " already exists. Will try to update.");
            }            

	          ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            
            // The item header is cleared so that it is left out of the serialized blob, then
            // restored on the live context. Readers of EVENT_CONTEXT therefore get a context whose
            // item header is null.
            EISItemHeader tempCopy = contextObj.getEISContext().getItemHeader();
            contextObj.getEISContext().setItemHeader(null);
            
            oos.writeObject(contextObj);
            oos.flush();
            oos.close();
            baos.flush();

            contextObj.getEISContext().setItemHeader(tempCopy);
            
            ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
	        super.loggerHelper.getGlobalLogger().debug("Size of the EventContext Object is " + baos.toByteArray().length + " bytes");

            // The stream and the declared length come from the same buffer contents, so the length
            // matches the bytes the driver reads.
            thisBlobUpdateStatement.setBinaryStream(1, bais, baos.toByteArray().length);
            
            if(jobState != null)
            {
            	thisBlobUpdateStatement.setString(2, strJobState);
            }
            
            // The update changes no row, and the method returns false, when no row has this job
            // ID, for example when the insert failed for a reason other than an existing row.
            int nUpdateSuccess = thisBlobUpdateStatement.executeUpdate();
               
            // There should be only one row affected
            return (nUpdateSuccess > 0);
        }
        catch(Exception e)
        {
            // The error is logged and rethrown with its cause; the finally block below still
            // closes every resource that was opened.
            super.loggerHelper.getGlobalLogger().error("Problem persisting the Job Event Context for Job ID = " 
                + contextObj.getEISContext().getJobID(), e);
            throw new EISStagingException("Problem persisting the Job Event Context for Job ID = " 
                + contextObj.getEISContext().getJobID(), e);
        }
        finally
        {
            // Each resource is closed in its own try, so a failure closing one does not stop the
            // others from closing.
            if(thisStatement != null)
            {
                try
                {
                    thisStatement.close();
                    thisStatement = null;
                }
                catch(Exception e)
                {
                
                }
            }
            
            if(thisBlobUpdateStatement != null)
            {
                try
                {
                    thisBlobUpdateStatement.close();
                    thisBlobUpdateStatement = null;
                }
                catch(Exception e)
                {
                
                }
            }

            if(thisConnection != null)
            {
                try
                {
                    thisConnection.close();
                    thisConnection = null;
                }
                catch(Exception e)
                {
                
                }
            }
        }
    }
    
    // Generates the job ID from the EIS_JOB_SEQUENCE database sequence
    public String generateJobID() throws EISStagingException
    {
        Logger globalLogger = super.loggerHelper.getGlobalLogger();
        String strJobID = null;

        // Returns null rather than throwing when the query fails or returns no row, so callers
        // must check for null.
        Connection thisConnection = super.getJDBCConnection();
        Statement thisStatement = null;
        
        try
        {
            thisStatement = thisConnection.createStatement();                    
            globalLogger.debug("Generate Job ID SQL Statement : SELECT NEXTVAL FOR EIS_JOB_SEQUENCE FROM SYSIBM.SYSDUMMY1");

            // SYSIBM.SYSDUMMY1 is DB2's one-row table, so the query returns a single sequence
            // value. Each call advances the sequence, so a job that fails later leaves a gap in
            // the IDs.
            thisStatement.executeQuery("SELECT NEXTVAL FOR EIS_JOB_SEQUENCE FROM SYSIBM.SYSDUMMY1");
            ResultSet rs = thisStatement.getResultSet();
            if(rs.next())
            {
                // The ID is read as a string, but insertItems parses it as an int and
                // persistJobEventContext writes it into SQL as a number.
                strJobID = rs.getString(1);
                
                globalLogger.debug("Generated Job ID from Sequence : " + strJobID);
            }
        }
        catch(Exception e)
        {            
            // Errors are logged and printed here but not rethrown, despite the declared
            // EISStagingException.
            globalLogger.error(e);
            e.printStackTrace();
        } 
        finally
        {
            try
            {
                if(thisStatement != null)
                {
                	thisStatement.close();
                }
            
                thisConnection.close();
            }
            catch(Exception ee)
            {
            
            }
        }
        return strJobID;
    }
    
}
