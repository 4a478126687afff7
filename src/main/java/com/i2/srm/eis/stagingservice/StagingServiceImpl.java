/*
 * Stores and retrieves the work items and job records of EIS jobs in a relational database through
 * JDBC, and writes staged data files into a configured directory. Item rows in EIS_STAGINGTABLE
 * hold fixed bookkeeping columns plus business columns named by the context's item header, where
 * each header position maps to a staging column and columns mapped to "DUMMY" are left out.
 * Insert, select and update all walk the header in the same order, so values stay aligned with
 * header positions. Each database method takes a fresh connection from getJDBCConnection and
 * closes it in a finally block. The only state shared between instances is the static column-size
 * map, which the first construction fills.
 */
package com.i2.srm.eis.stagingservice;

import com.i2.srm.eis.engine.entities.EISContext;
import com.i2.srm.eis.engine.entities.EISEventContext;
import com.i2.srm.eis.engine.entities.EISItem;
import com.i2.srm.eis.engine.entities.EISItemHeader;
import com.i2.srm.eis.engine.entities.EISItemIDCollection;
import com.i2.srm.eis.engine.entities.EISItemSet;
import com.i2.srm.eis.engine.entities.EISItemStateENC;
import com.i2.srm.eis.engine.entities.EISJobStateENC;
import com.i2.srm.eis.engine.errorhandler.EISException;
import com.i2.srm.eis.engine.errorhandler.EISStagingException;
import com.i2.srm.eis.logapi.Logger;
import com.i2.srm.eis.logservice.LoggerHelper;
import com.i2.srm.eis.utils.JNDIHelper;
import com.i2.srm.eis.utils.PropertiesHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * An instance holds only a page size and a logger helper. Item and job data live in the database
 * and in files, so methods read everything they need from their arguments and from configuration.
 */
public class StagingServiceImpl implements StagingService
{
	private int nPageSize = 100; //Defaulted to 100 items per page.
	/**
	 * Assigned in the constructor. Item methods log through the per-job logger looked up by the
	 * context's job ID, and job-table and query methods log through the global logger.
	 */
	protected LoggerHelper loggerHelper = null;
	public static final String EIS_STAGINGTABLE = "EIS_STAGINGTABLE";
	public static final String EIS_JOBTABLE = "EIS_JOBTABLE";
	public static final String EIS_JOB_SEQUENCE = "EIS_JOB_SEQUENCE";
	
	/**
	 * Maps each staging-table column name, as the result-set metadata reports it, to that column's
	 * display size stored as a decimal String. It is static, so it is filled once and then shared
	 * by every instance.
	 */
	protected static final HashMap STAGING_TABLE_COLUMN_SIZE = new HashMap();

	/**
	 * The constructor can fail with EISStagingException when column sizes must be loaded and the
	 * database cannot be reached or queried.
	 */
	public StagingServiceImpl() throws EISStagingException
	{
		super();
		loggerHelper = LoggerHelper.getInstance();
		// Only a construction that finds the shared map empty queries the database, so later
		// instances skip the round trip once the first load has put at least one column in.
		if (STAGING_TABLE_COLUMN_SIZE.size() == 0)
			getStagingTableColumnSizes();
	}

	/**
	 * Writes one row per item for the context's job, numbering the items 1..n in set order, and
	 * returns those numbers as the item IDs. Numbering restarts at 1 on every call.
	 */
	public EISItemIDCollection insertItems ( EISContext context, EISItemSet items ) throws EISStagingException
	{
		// The logger is chosen before the null check, so an error about a null context still goes
		// to the global logger instead of failing on context.getJobID().
		Logger jobLogger = (context != null) ? loggerHelper.getLogger(context.getJobID()) : loggerHelper.getGlobalLogger();

		if (context == null)
		{
			jobLogger.error("EIS Context passed to the insertItems method of Staging Service is NULL.");
			throw new EISStagingException ("EIS Context NULL. Need to use a Key for this error later.");
		}
		if (items == null)
		{
			jobLogger.error("Item Set passed to the insertItems method of Staging Service is NULL.");
			throw new EISStagingException ("Item Set NULL. Need to use a Key for this error later.");
		}

		EISItemIDCollection itemIDs = new EISItemIDCollection();
		StringBuffer sbInsertStatement = new StringBuffer();
		StringBuffer sbValuesStatement  = new StringBuffer();
		String sJobID = context.getJobID();
		String sOperation = context.getOperation();

		// The connection is taken before the try block. A connection failure therefore propagates
		// straight from getJDBCConnection, and the finally block below is not reached for it.
		Connection databaseConnection = getJDBCConnection();
		PreparedStatement psStatement = null;

		try
		{
			//Snippet to create the Insert Statement with Placeholders for the Prepared Statement.
			sbInsertStatement.append("INSERT INTO ");
			sbInsertStatement.append(this.EIS_STAGINGTABLE);
			sbInsertStatement.append(" (");
			sbInsertStatement.append("JOB_ID, ");
			sbInsertStatement.append("ITEM_ID, ");
			sbInsertStatement.append("ITEM_OPERATION");

			sbValuesStatement.append(" VALUES (?, ?, ?");

			// Precondition: the header's BDD header list and its BDD-to-staging map must both be
			// present, because both are used without null checks.
			EISItemHeader itemHeader = context.getItemHeader();

			ArrayList alBDDProperties = itemHeader.getBDDHeaders();
			Hashtable hBDDToStagingMap = itemHeader.getBDDToStagingHeaderMap();

			// Example: headers [A, B, C] mapped to [COL_A, DUMMY, COL_C] give "INSERT INTO
			// EIS_STAGINGTABLE (JOB_ID, ITEM_ID, ITEM_OPERATION, COL_A, COL_C)" followed by "
			// VALUES (?, ?, ?, ?, ?) ". There is one placeholder for each column that is kept.
			for (int nCounter = 0; nCounter < alBDDProperties.size(); nCounter++)
			{
				// Every header must have a map entry. A missing entry yields null here, and the
				// equalsIgnoreCase call then throws NullPointerException, which the catch turns
				// into EISStagingException.
				String sStagingColumnName = (String)hBDDToStagingMap.get((String)alBDDProperties.get(nCounter));
				if (sStagingColumnName.equalsIgnoreCase("DUMMY"))
					continue;
				sbInsertStatement.append(", ");
				sbInsertStatement.append(sStagingColumnName);

				sbValuesStatement.append(", ");
				sbValuesStatement.append("?");
			}

			sbInsertStatement.append(") ");
			sbValuesStatement.append(") ");

			String sInsertStatement = sbInsertStatement.append(sbValuesStatement).toString();
			jobLogger.debug("Insert Statement : " + sInsertStatement);

			// The statement is prepared once, and its parameters are rebound for each item. Each
			// row is written by its own executeUpdate rather than as a batch, so rows inserted
			// before a failure stay written.
			psStatement = databaseConnection.prepareStatement(sInsertStatement);

			for (int nCounter = 0; nCounter < items.getItemsCount(); nCounter++)
			{
				itemIDs.addItemID(nCounter+1);

				// Parameters 1 to 3 are the same fixed fields for every row. Only the item number
				// changes between the fixed ones.
				psStatement.setString(1, sJobID);
				psStatement.setInt(2, nCounter+1);
				psStatement.setString(3, sOperation);

				EISItem item = items.getItem(nCounter); 
				// Business values start at parameter 4, after the three fixed ones. nIndex counts
				// only the kept columns, while nPropCounter walks every header position. With the
				// mapping [COL_A, DUMMY, COL_C], item value 0 goes to parameter 4 and item value 2
				// goes to parameter 5.
				int nIndex = 4;
				for (int nPropCounter = 0; nPropCounter < alBDDProperties.size(); nPropCounter++)
				{
					if (((String)hBDDToStagingMap.get((String)alBDDProperties.get(nPropCounter))).equalsIgnoreCase("DUMMY"))
						continue;
					// Item values must be Strings or null, since a value of any other type fails
					// this cast. A null value is stored as an empty string, so reading the row
					// back gives "" rather than null.
					String sValue = (String)item.getItemValue(nPropCounter);
					if (sValue != null)
						psStatement.setString(nIndex++, sValue);
					else
						psStatement.setString(nIndex++, "");
				}

				psStatement.executeUpdate();
			}

			return itemIDs;

		}
		catch (Exception e)
		{
			// Only the original exception's message is carried into the new exception.
			// fillInStackTrace sets the stack trace to this catch point.
			EISStagingException wrappedException = new EISStagingException(e.getMessage());
			throw ((EISStagingException) wrappedException.fillInStackTrace());
		}
		finally
		{
		      // The statement and connection are closed on both the normal path and the failure
		      // path. Errors during close are ignored so they cannot hide the result or the first
		      // exception.
		      try
				{
					if (psStatement != null)
					{
						psStatement.close();
					}
				databaseConnection.close();
			}
				catch (Exception ee)
				{
					;
				}

		}


	}

	public EISItemIDCollection insertItems(EISContext context, File inputFile, char fileSeparator)
		throws EISStagingException
	{
		Logger jobLogger = loggerHelper.getLogger(context.getJobID());

		jobLogger.fatal("Method not implemented in Staging Service Impl");
		throw new RuntimeException("Method not implemented in Staging Service Impl");
	}

	/**
	 * Passes null IDs, so getItems returns every row of the job. No ITEM_ID filter or ORDER BY
	 * clause is added in that case.
	 */
	public EISItemSet getAllItems ( EISContext context ) throws EISStagingException
	{
		return getItems(context, null);
	}
		
	public void setPageSize ( int nPageSize )
	{
		this.nPageSize = nPageSize;
	}

	public int getPageSize ()
	{
		return nPageSize;
	}

	public EISItemSet getItems ( EISContext context )
	{
		Logger jobLogger = loggerHelper.getLogger(context.getJobID());

		jobLogger.error("getItems(EISContext context) not implemented. Use getAllItems instead");
		throw new RuntimeException("getItems(EISContext context) not implemented. Use getAllItems instead");
	}

	public EISItemSet getItemsForPage ( EISContext context, int nPageNumber )
	{
		Logger jobLogger = loggerHelper.getLogger(context.getJobID());

		jobLogger.error("getItemsForPage(EISContext context, int nPageNumber) not implemented. Use getAllItems instead");
		throw new RuntimeException("getItemsForPage(EISContext context, int nPageNumber) not implemented. Use getAllItems instead");
	}

	/**
	 * Builds the UPDATE for one of the flag combinations used in this class: full update (false,
	 * false), values only (false, true), or error info only (true, false). The text depends only
	 * on the header and the flags, not on the item, so one statement can serve a whole batch.
	 * setUpdateItemParameters must bind parameters in exactly this column order.
	 */
	private String createUpdateItemStatement(EISContext context, EISItem item, boolean isOnlyErrorInfo,
	boolean isValuesOnly) throws EISException
	{
		Logger jobLogger = loggerHelper.getLogger(context.getJobID());

		EISItemHeader eisItemHeader = context.getItemHeader();
		StringBuffer sbUpdateStatement = new StringBuffer();
		sbUpdateStatement.append("UPDATE ");
		sbUpdateStatement.append(this.EIS_STAGINGTABLE);
		sbUpdateStatement.append(" SET ");
		// JOB_ID = ? always comes first, so every later clause can begin with a comma. It sets the
		// job ID to the same value that the WHERE clause matches on.
		sbUpdateStatement.append(" JOB_ID = ?");
		// The six bookkeeping columns are left out only in values-only mode. Error-info mode keeps
		// them and stops here.
		if (!isValuesOnly)
		{
			sbUpdateStatement.append(", ITEM_STATE = ?");
			sbUpdateStatement.append(", HAS_ERROR = ?");
			sbUpdateStatement.append(", ERROR_CODE = ?");
			sbUpdateStatement.append(", ERROR_MESSAGE = ?");
			sbUpdateStatement.append(", LAST_SERVICE = ?");
			sbUpdateStatement.append(", RESUBMIT_TO_SERVICE = ?");
		}
		// ITEM_OPERATION is part of a full update but not of a values-only update. The business
		// columns are added in both of those modes.
		if (!isOnlyErrorInfo)
		{
			if (!isValuesOnly)
			{
				sbUpdateStatement.append(", ITEM_OPERATION = ?");
			}
			ArrayList alBDDHeaders = eisItemHeader.getBDDHeaders();
			Hashtable hBDDToStaging = eisItemHeader.getBDDToStagingHeaderMap();
			for (int i = 0; (alBDDHeaders != null) && i < alBDDHeaders.size(); i++)
			{
				String sBDDHeader = (String)alBDDHeaders.get(i);
				String sStagingColumnName = (String)hBDDToStaging.get(sBDDHeader);
				// DUMMY columns are skipped here in the same way as in setUpdateItemParameters, so
				// the placeholder count and the bound values still match.
				if (!sStagingColumnName.equalsIgnoreCase("DUMMY"))
				{
					sbUpdateStatement.append(", ");
					sbUpdateStatement.append(sStagingColumnName);
					sbUpdateStatement.append("=? ");
				}
			}
		}
		// Rows are matched on the job ID together with the item ID, so an update touches at most
		// the rows carrying that pair.
		sbUpdateStatement.append(" WHERE ");
		sbUpdateStatement.append(" JOB_ID = ?");
		sbUpdateStatement.append(" AND ITEM_ID = ?");

		jobLogger.debug("Update Item Statement : " + sbUpdateStatement.toString());

		return sbUpdateStatement.toString();

	}

	/**
	 * Binds the parameters in the same order createUpdateItemStatement writes them. For a full
	 * update with two kept columns the order is: 1 job ID, 2 state, 3 has-error flag, 4 error
	 * code, 5 message, 6 last service, 7 resubmit service, 8 operation, 9 and 10 values, 11 job ID
	 * for WHERE, and 12 item ID.
	 */
	private void setUpdateItemParameters(PreparedStatement psStatement, EISContext context, EISItem item,
	boolean isOnlyErrorInfo, boolean isValuesOnly) throws Exception
	{
		int nIndex = 1;
		psStatement.setString(nIndex++, context.getJobID());
		if (!isValuesOnly)
		{
			// The state is stored as its String.valueOf text. getItems turns that text back into a
			// state through EISItemStateENC.getItemStateENC.
			psStatement.setString(nIndex++, String.valueOf(item.getItemState()));
			// HAS_ERROR is stored as 1 or 0. getItems sets the error flag only when the column
			// reads back as "1".
			psStatement.setInt(nIndex++, item.getItemState().isErrorState()?1:0);
			psStatement.setString(nIndex++, item.getErrorCode());
			String sErrorMessage = item.getItemErrorMessage();
			// A null error message is written as an empty string. The other optional text fields
			// are passed on as they are.
			psStatement.setString(nIndex++, (sErrorMessage != null) ? sErrorMessage : "");
			psStatement.setString(nIndex++, item.getLastService());
			psStatement.setString(nIndex++, item.getResubmitToService());
		}
		if (!isOnlyErrorInfo)
		{
			if (!isValuesOnly)
				psStatement.setString(nIndex++, item.getOperation());
			EISItemHeader eisItemHeader = context.getItemHeader();
			ArrayList alBDDHeaders = eisItemHeader.getBDDHeaders();
			Hashtable hBDDToStaging = eisItemHeader.getBDDToStagingHeaderMap();
			for (int i = 0; (alBDDHeaders != null) && i < alBDDHeaders.size(); i++)
			{
				String sStagingColumnName = (String)hBDDToStaging.get((String)alBDDHeaders.get(i));
				if (!sStagingColumnName.equalsIgnoreCase("DUMMY"))
				{
					// Values are read by header position i, not by parameter position. This is the
					// same alignment insertItems uses.
					String sValue = (String)item.getItemValue(i);
					psStatement.setString(nIndex++, (sValue != null) ? sValue : "");
				}
			}
		}
		// The final two parameters fill the WHERE clause. nIndex already points past every SET
		// placeholder, whichever mode was used.
		psStatement.setString(nIndex++, context.getJobID());
		psStatement.setInt(nIndex, item.getItemID());
	}

	/**
	 * Wraps the single item in a one-item set tagged with the context's job ID and runs a full
	 * update. That update covers the bookkeeping fields, the operation and all business values.
	 */
	public boolean updateItem ( EISContext context, EISItem item ) throws EISStagingException
	{
		EISItemSet eisItemSet = new EISItemSet();
		eisItemSet.setJobID(context.getJobID());
		eisItemSet.addItem(item);

		return updateItemSet(context, eisItemSet, false, false);
	}

	/**
	 * Runs all items as one JDBC batch and returns true only if every batch entry reports success.
	 * Errors during statement building or execution are logged and reported as false rather than
	 * thrown. A failure to get a connection still throws, because getJDBCConnection is called
	 * outside the try block.
	 */
	private boolean updateItemSet ( EISContext context, EISItemSet itemset, boolean isOnlyErrorInfo,
	boolean isValuesOnly) throws EISStagingException
	{
		Logger jobLogger = loggerHelper.getLogger(context.getJobID());

		// A null or empty set counts as success and returns before any connection is opened.
		if ((itemset == null) || (itemset.getItemsCount() == 0))
			return true;
		int[] nUpdateResults = null;


		Connection databaseConnection = getJDBCConnection();
		Statement updateStatement = null;
		
		try
		{

			// The statement is built from item 0 only. Every item in the set must therefore be
			// updated against the same header, which is the context's header.
			String sUpdateStatement = createUpdateItemStatement(context, itemset.getItem(0), isOnlyErrorInfo,isValuesOnly);
			PreparedStatement psUpdate = databaseConnection.prepareStatement(sUpdateStatement);
			updateStatement = psUpdate;

			//Execute as a Batch
			for (int i = 0; i < itemset.getItemsCount(); i++)
			{
				setUpdateItemParameters(psUpdate, context, itemset.getItem(i), isOnlyErrorInfo, isValuesOnly);
				psUpdate.addBatch();
			}

			jobLogger.debug("Executing Batch..");
			nUpdateResults = updateStatement.executeBatch();
			jobLogger.debug("Executed Batch..");
			boolean bReturnValue = true;
			// Example: batch results {1, SUCCESS_NO_INFO, 0} give true, because 0 rows updated is
			// still a non-negative count. A result of EXECUTE_FAILED, which is negative, makes the
			// whole result false.
			for (int i = 0; (nUpdateResults != null) && i < nUpdateResults.length; i++)
			{
				bReturnValue = bReturnValue && ((nUpdateResults[i] >= 0) || (nUpdateResults[i] == Statement.SUCCESS_NO_INFO));
			}
			return bReturnValue;
		}
		catch (Exception e)
		{
			jobLogger.error("Problem updating the Item/Itemset : " + e.getMessage(), e);
			return false;
		}
		finally
		{
			try
			{
				if (updateStatement != null)
				{
					updateStatement.close();
				}
				databaseConnection.close();
			}
			catch (Exception ee)
			{
				;
			}
		}
	}

	/**
	 * A null set returns true without touching the database. An empty set also returns true,
	 * through the check in the private overload.
	 */
	public boolean updateItemSet ( EISContext context, EISItemSet itemset ) throws EISStagingException
	{
		if (itemset == null)
			return true;

		return updateItemSet(context, itemset, false, false);
	}
	
	/**
	 * Updates only the item's mapped business values. The state, error fields, operation and
	 * service columns stay as stored.
	 */
	public boolean updateItemValuesOnly ( EISContext context, EISItem item ) throws EISStagingException
	{
		EISItemSet eisItemSet = new EISItemSet();
		eisItemSet.setJobID(context.getJobID());
		eisItemSet.addItem(item);
		return updateItemSet(context, eisItemSet, false, true);
	}

	/**
	 * Set form of the values-only update. A null set is treated as nothing to do and returns true.
	 */
	public boolean updateItemSetValuesOnly ( EISContext context, EISItemSet itemset ) throws EISStagingException
		{
			if (itemset == null)
				return true;
		
			return updateItemSet(context, itemset, false, true);
		}

	/**
	 * Updates only the item's state, error flag, error code and message, last service and resubmit
	 * service. The operation and business values are left unchanged.
	 */
	public boolean updateItemErrorInfo ( EISContext context, EISItem item ) throws EISStagingException
	{
		EISItemSet eisItemSet = new EISItemSet();
		eisItemSet.setJobID(context.getJobID());
		eisItemSet.addItem(item);

		return updateItemSetErrorInfo(context, eisItemSet);
	}

	/**
	 * Error-info mode builds no business-column placeholders, so the item header's BDD headers are
	 * not read in this mode.
	 */
	public boolean updateItemSetErrorInfo ( EISContext context, EISItemSet itemset ) throws EISStagingException
	{
		if (itemset == null)
			return true;

		return updateItemSet(context, itemset, true, false);
	}

	/**
	 * Passes a null service name, so LAST_SERVICE is not part of the SET list and keeps its stored
	 * value.
	 */
	public boolean updateItemState ( EISContext context, EISItemIDCollection itemIDs, EISItemStateENC itemState ) throws EISStagingException
	{
		return updateItemStateAndService(context, itemIDs, itemState, null);
	}

	/**
	 * Sets the state, and optionally LAST_SERVICE, on many rows with one statement. Rows are
	 * selected by job ID and by the ID ranges taken from itemIDs.toString(). It returns false if
	 * the statement fails and true otherwise.
	 */
	public boolean updateItemStateAndService ( EISContext context, EISItemIDCollection itemIDs, EISItemStateENC itemState, String sServiceName ) throws EISStagingException
	{
		Logger jobLogger = loggerHelper.getLogger(context.getJobID());

		// An empty or missing ID collection is rejected with an exception rather than treated as
		// success. This differs from the item-set update methods, which return true for that case.
		if ((itemIDs == null) || (itemIDs.getItemIDsInCollection() == null) || (itemIDs.getItemIDsInCollection().length == 0))
			throw new EISStagingException("No Items to be updated!");

		StringBuffer sbUpdateStatement = new StringBuffer();
		sbUpdateStatement.append("UPDATE ");
		sbUpdateStatement.append(this.EIS_STAGINGTABLE);
		sbUpdateStatement.append(" SET ");
		String sItemState = itemState.toString();
		sbUpdateStatement.append(" ITEM_STATE = ?");
		// The has-error flag is written into the SQL as the literal 1 or 0 taken from the state.
		// Only the state, the service and the job ID are bound as parameters.
		sbUpdateStatement.append(", HAS_ERROR = ");
		sbUpdateStatement.append(itemState.isErrorState()?1:0);
		if (sServiceName != null)
		{
			sbUpdateStatement.append(", LAST_SERVICE = ?");
		}

		sbUpdateStatement.append(" WHERE ");
		sbUpdateStatement.append(" JOB_ID = ?");

		sbUpdateStatement.append(" AND (");
		// Example: ID text "1-3,7" gives the ranges {1,3} and {7,7}. That adds " AND ((ITEM_ID
		// BETWEEN 1 AND 3) OR (ITEM_ID = 7))". A single ID uses an equality test, and a wider
		// range uses BETWEEN, which includes both ends.
		int [][] nItemIDRanges = this.getItemIDRanges(itemIDs.toString());

		for (int i = 0 ; i < nItemIDRanges.length; i++)
		{
			if ( i > 0)
				sbUpdateStatement.append(" OR ");

			if (nItemIDRanges[i][0] == nItemIDRanges[i][1])
			{
				sbUpdateStatement.append("(ITEM_ID = ");
				sbUpdateStatement.append(nItemIDRanges[i][0]);
				sbUpdateStatement.append(")");
			}
			else
			{
				sbUpdateStatement.append("(ITEM_ID BETWEEN ");
				sbUpdateStatement.append(nItemIDRanges[i][0]);
				sbUpdateStatement.append(" AND ");
				sbUpdateStatement.append(nItemIDRanges[i][1]);
				sbUpdateStatement.append(")");
			}
		}
		
		sbUpdateStatement.append(")");

		jobLogger.debug("Update Item State For Service Statement : " + sbUpdateStatement.toString());
		int nUpdatedRowCount = -1;

		Connection databaseConnection = getJDBCConnection();
		Statement updateStatement = null;
		
		try
		{
			PreparedStatement psUpdate = databaseConnection.prepareStatement(sbUpdateStatement.toString());
			updateStatement = psUpdate;
			// The parameter positions follow the SET clause: the state comes first, the service
			// name comes next only when one was given, and the job ID comes last.
			int nIndex = 1;
			psUpdate.setString(nIndex++, sItemState);
			if (sServiceName != null)
				psUpdate.setString(nIndex++, sServiceName);
			psUpdate.setString(nIndex, context.getJobID());
			nUpdatedRowCount = psUpdate.executeUpdate();
			
		}
		catch (Exception e)
		{
			jobLogger.error("Problem updating the Item State : " + e.getMessage(), e);
			return false;
		}
		finally
		{
			try
			{
				if (updateStatement != null)
				{
					updateStatement.close();
				}
				databaseConnection.close();
			}				catch (Exception ee)
				{
					;
				}
		}
		
		return true;

		
	}
	
	public boolean deleteItems ( EISItemSet items )
	{
		Logger jobLogger = loggerHelper.getLogger(items.getJobID());

		jobLogger.error("deleteItems(EISItemSet items) not implemented");
		throw new RuntimeException("deleteItems(EISItemSet items) not implemented");
	}
	
	/**
	 * Deletes rows from the given table that match every non-null condition. Each condition's key
	 * is a column name, and its value is a String, an Integer or an Object array turned into an IN
	 * list. It returns true only when at least one row was deleted, and wraps any database error
	 * in EISStagingException.
	 */
	private boolean genericTableDelete ( String sTableName, Hashtable deleteConditions ) throws EISStagingException
	{
		StringBuffer sbDeleteStatement = new StringBuffer();
		sbDeleteStatement.append("DELETE ");
		sbDeleteStatement.append(" FROM ");
		sbDeleteStatement.append(sTableName);
		
		int nWhereConditionCount = 0;
		
		// With null or empty conditions, or with all values null, no WHERE clause is added and the
		// DELETE applies to every row of the table.
		if (deleteConditions != null && deleteConditions.size() > 0)
		{
			// The conditions are written in the Hashtable's enumeration order. The generated SQL
			// text can therefore list the same conditions in different orders.
			Enumeration enumeration = deleteConditions.keys();
			
			while (enumeration.hasMoreElements())
			{
				String sKey = (String) enumeration.nextElement();
				Object oValue = deleteConditions.get(sKey);
				
				if (oValue != null)
				{
					if (nWhereConditionCount == 0)
					{
						sbDeleteStatement.append(" WHERE ");
						nWhereConditionCount++;
					}
					else
					{
						sbDeleteStatement.append(" AND ");
					}
					
					// Example: {"JOB_ID": Integer 5, "ITEM_STATE": {"X", "Y"}} gives "... WHERE
					// JOB_ID = 5 AND ITEM_STATE IN ('X', 'Y') ", or the same two conditions the
					// other way round. A String value such as O'Neil is written as 'O''Neil'.
					if (oValue instanceof String)
					{
						sbDeleteStatement.append(sKey);
						sbDeleteStatement.append(" = ");
						sbDeleteStatement.append("'");
						sbDeleteStatement.append(escapeSpecialCharacters((String)oValue));
						sbDeleteStatement.append("'");
					}
					else if (oValue instanceof Integer)
					{
						sbDeleteStatement.append(sKey);
						sbDeleteStatement.append(" = ");
						sbDeleteStatement.append(oValue);
					}
					else if (oValue.getClass().isArray())
					{
						sbDeleteStatement.append(sKey);
						sbDeleteStatement.append(" IN (");
						// The value must be an array of objects. Its String, Integer and Double
						// elements are written into the IN list, separated by ", ".
						Object[] oValues = (Object[]) oValue;
						for (int i = 0 ; i < oValues.length ; i++)
						{
							if (oValues[i] instanceof String)
							{
								sbDeleteStatement.append("'");
								sbDeleteStatement.append(escapeSpecialCharacters((String)oValues[i]));
								sbDeleteStatement.append("'");
							}
							if (oValues[i] instanceof Integer)
							{
								sbDeleteStatement.append(((Integer)oValues[i]).intValue());
							}
							if (oValues[i] instanceof Double)
							{
								sbDeleteStatement.append(((Double)oValues[i]).doubleValue());
							}
							if (i < oValues.length-1)
								sbDeleteStatement.append(", ");
						}
						sbDeleteStatement.append(") ");
					}
				}
			}
		}

		loggerHelper.getGlobalLogger().debug("Delete Statement = " + sbDeleteStatement.toString());
		
		Connection jdbcConnection = null;
		Statement deleteStatement = null;
		boolean bSuccess = false;
		try
		{
			jdbcConnection = getJDBCConnection();
			// A plain Statement is used because every value is already written into the SQL text,
			// so there is nothing to bind.
			deleteStatement = jdbcConnection.createStatement();
			int nDeleteCount = deleteStatement.executeUpdate(sbDeleteStatement.toString());
			// Zero deleted rows makes the result false, even though the statement itself
			// succeeded.
			bSuccess = nDeleteCount > 0;
		}
		catch (Exception e)
		{
			loggerHelper.getGlobalLogger().error("Problem Deleting Items from Staging", e);
			throw new EISStagingException("Problem Deleting Items from Staging", e);
		}
		finally
		{
			if (deleteStatement != null)
			{
				try
				{
					deleteStatement.close();
					deleteStatement = null;
				}
				catch (Exception ee)
				{
					;
				}
			}
			if (jdbcConnection != null)
			{
				try
				{
					jdbcConnection.close();
					jdbcConnection = null;
				}
				catch (Exception ee)
				{
					;
				}
			}
		}
		
		return bSuccess;		
	}
	
	/**
	 * Applies the conditions to the job table. Null or empty conditions delete every job row.
	 */
	public boolean deleteJobs ( Hashtable deleteConditions ) throws EISStagingException
	{
		return genericTableDelete(StagingServiceImpl.EIS_JOBTABLE, deleteConditions);
	}
	
	/**
	 * Applies the conditions to the staging table. Null or empty conditions delete every staged
	 * item row.
	 */
	public boolean deleteStagedItems ( Hashtable deleteConditions ) throws EISStagingException
	{
		return genericTableDelete(StagingServiceImpl.EIS_STAGINGTABLE, deleteConditions);
	}

	public String generateJobID() throws EISStagingException
	{
		Logger globalLogger = this.loggerHelper.getGlobalLogger();

		globalLogger.fatal("generateJobID() Method not implemented in Staging Service Impl");
		throw new RuntimeException("generateJobID() Method not implemented in Staging Service Impl");
	}

	public void cleanup ()
	{
	}

	/**
	 * Looks up the data source named by the appserver_url property through JNDIHelper and opens a
	 * new connection on each call. The caller owns the connection and must close it. Each caller
	 * in this class does so in a finally block.
	 */
	protected Connection getJDBCConnection() throws EISStagingException {
		Connection databaseConnection = null ;

		try
		{
			String url = PropertiesHelper.getProperty("appserver_url");
			databaseConnection = JNDIHelper.getDataSource(url).getConnection();
			loggerHelper.getGlobalLogger().debug("Obtained connection in Staging Service");
		}
		catch (Exception e)
		{
			// Any failure, whether in the property lookup, the JNDI lookup or getConnection, is
			// logged and rethrown as EISStagingException with the original exception attached.
			loggerHelper.getGlobalLogger().error("Error in Staging Service",e);
			throw new EISStagingException("Error in Staging Service", e);
		}

		return databaseConnection;
	}

	/**
	 * Reads the job's item rows into an EISItemSet. Only rows whose IDs fall in the given ranges
	 * are read, unless itemIDs is null or empty, in which case every row of the job is read. Each
	 * row becomes an EISItem with its bookkeeping fields set and one value for each header
	 * position. It returns an empty set when no rows match, and throws EISStagingException on any
	 * failure.
	 */
	public EISItemSet getItems(EISContext context, EISItemIDCollection itemIDs)	throws EISStagingException
		{
			Logger jobLogger = loggerHelper.getLogger(context.getJobID());
				
			EISItemSet itemSet = null;
	
			Connection databaseConnection = getJDBCConnection();			Statement sqlStatement = null;
	
			try
			{
				//Obtain all columns from BDD header and get the item values.
				String sSelectColumns = this.createSelectColumnString(context);
	
				//Get the Select SQL Statement.
				StringBuffer sbSQL = new StringBuffer();
				sbSQL.append("SELECT ");
				sbSQL.append(sSelectColumns);
				sbSQL.append(" FROM ");
				sbSQL.append(this.EIS_STAGINGTABLE);
				sbSQL.append(" WHERE ");
				sbSQL.append(" JOB_ID = ?");

				// The ID filter is added only when the collection holds at least one ID. Otherwise
				// the query selects every row for the job.
				if (itemIDs != null && itemIDs.getItemIDsInCollection() != null && itemIDs.getItemIDsInCollection().length > 0 )
				{
					sbSQL.append(" AND (");
					int [][] nItemIDRanges = this.getItemIDRanges(itemIDs.toString());

					for (int i = 0 ; i < nItemIDRanges.length; i++)
					{
						if ( i > 0)
							sbSQL.append(" OR ");
			
						if (nItemIDRanges[i][0] == nItemIDRanges[i][1])
						{
							sbSQL.append("(ITEM_ID = ");
							sbSQL.append(nItemIDRanges[i][0]);
							sbSQL.append(")");
						}
						else
						{
							sbSQL.append("(ITEM_ID BETWEEN ");
							sbSQL.append(nItemIDRanges[i][0]);
							sbSQL.append(" AND ");
							sbSQL.append(nItemIDRanges[i][1]);
							sbSQL.append(")");
						}
					}
					// ORDER BY ITEM_ID is appended only together with the ID filter. Rows read
					// without a filter come back in the order the database chooses.
					sbSQL.append(") ORDER BY ITEM_ID");
				} //Process all Items if no Item IDs are specified.
	
				jobLogger.debug("Select Statement for getAllItems: " + sbSQL.toString());
	
				PreparedStatement psSelect = databaseConnection.prepareStatement(sbSQL.toString());
				// The job ID is the only bound parameter. The ID ranges are written into the SQL
				// text as integers.
				psSelect.setString(1, context.getJobID());
				sqlStatement = psSelect;
	
				psSelect.execute();
	
				ResultSet sqlResult = sqlStatement.getResultSet();
	
				sqlResult.getMetaData();
	
				itemSet = new EISItemSet();
				itemSet.setJobID(context.getJobID());
				//Get each row from ResultSet and set the value in the EISItem object
				EISItem item = null;
				EISItemHeader itemHeader = context.getItemHeader();

				ArrayList alBDDHeaders = itemHeader.getBDDHeaders();
				Hashtable hBDDToStagingMap = itemHeader.getBDDToStagingHeaderMap();
	
				// Items are added in result-set order. Each item's values are added at the same
				// positions as the header, so they line up with insertItems and the update
				// methods.
				while (sqlResult.next())
				{
					item = new EISItem();
					item.setItemID(sqlResult.getInt("ITEM_ID"));
					item.setOperation(sqlResult.getString("ITEM_OPERATION"));
					item.setItemState(EISItemStateENC.getItemStateENC(sqlResult.getString("ITEM_STATE")));
					String sHasError = sqlResult.getString("HAS_ERROR");
					// Only the exact text "1" marks an item as in error. Any other value,
					// including null, leaves the item's default error flag.
					if (sHasError != null && sHasError.equals("1"))	
						item.setError(true);
					item.setErrorCode(sqlResult.getString("ERROR_CODE"));
					item.setItemErrorMessage(sqlResult.getString("ERROR_MESSAGE"));
					item.setLastService(sqlResult.getString("LAST_SERVICE"));
					item.setResubmitToService(sqlResult.getString("RESUBMIT_TO_SERVICE"));
					for (int prop = 0; (alBDDHeaders != null) && prop < alBDDHeaders.size(); prop++)
					{
						String sPropertyName = (String)alBDDHeaders.get(prop);
						String sStagingColumnName = (String)hBDDToStagingMap.get(sPropertyName);
						String sPropertyValue = "";
						// A DUMMY position has no column in the SELECT, so it gets an empty
						// string. Skipping the read avoids asking the result set for a column it
						// does not have.
						if (!sStagingColumnName.equalsIgnoreCase("DUMMY"))
							sPropertyValue = sqlResult.getString(sStagingColumnName);
						item.addItemValue(prop, sPropertyValue);
					}
					itemSet.addItem(item);
	
				}
	
			}
			catch (Exception e)
			{
				jobLogger.error("Error in getAllItems method : " + e.getMessage(), e);
				throw new EISStagingException("Error in getAllItems method : " + e.getMessage(), e);
	
			}
			finally
			{
				try
				{
					if (sqlStatement != null)
					{
						sqlStatement.close();
					}
					databaseConnection.close();
				}
				catch (Exception ee)
				{
					;
				}
			}
	
			return itemSet;
	
	
		}
	
	//The EISContext Object has the BDDHeader which should be used to create the Select Columns String.
		private String createSelectColumnString(EISContext context) throws EISException {
	
			// Lists the nine fixed bookkeeping columns and then the mapped business columns in
			// header order, with DUMMY entries skipped. getItems reads from this column list. Each
			// header must have a map entry, for the same reason as in insertItems.
			StringBuffer sbSelectColumn = new StringBuffer();
	
			//First Add all Known Columns in the EIS Schema
			sbSelectColumn.append(" JOB_ID, ");
			sbSelectColumn.append("ITEM_ID, ");
			sbSelectColumn.append("ITEM_STATE, ");
			sbSelectColumn.append("ITEM_OPERATION, ");
			sbSelectColumn.append("LAST_SERVICE, ");
			sbSelectColumn.append("RESUBMIT_TO_SERVICE, ");
			sbSelectColumn.append("HAS_ERROR, ");
			sbSelectColumn.append("ERROR_CODE, ");
			sbSelectColumn.append("ERROR_MESSAGE ");
	
			//Now Add all BDD Specific Columns
			EISItemHeader itemHeader = context.getItemHeader();
	
			ArrayList alBDDHeaders = itemHeader.getBDDHeaders();
			Hashtable hBDDToStagingMap = itemHeader.getBDDToStagingHeaderMap();
	
			for (int prop = 0; (alBDDHeaders != null) && prop < alBDDHeaders.size(); prop++)
			{
				String sStagingColumnName = (String)hBDDToStagingMap.get((String)alBDDHeaders.get(prop));
				if (!sStagingColumnName.equalsIgnoreCase("DUMMY"))
				{
					sbSelectColumn.append(", ");
					sbSelectColumn.append(sStagingColumnName);
				}					
			}
	
			return sbSelectColumn.toString();
		}

		/**
		 * Writes the contents to a new file in the staging_directory property's directory and
		 * returns the file's full path. The name is the given name plus "_" plus the current time
		 * in milliseconds, for example <dir>/orders_<millis>. The directory tree is created first
		 * if it is missing. Any I/O failure is logged and rethrown as EISStagingException.
		 */
		public String createStageDataFile(
			  EISContext context,
				  String sFileContents,
				  String sFilename)
				  throws EISStagingException
			  {
				  try
				  {
					  String sStagingDirectory = com.i2.srm.eis.utils.PropertiesHelper.
											  getProperty("staging_directory");

					  File fStagingDirectory = new File(sStagingDirectory);
					  if (!fStagingDirectory.exists())
						  fStagingDirectory.mkdirs();

					  // The millisecond suffix gives each call its own file name. Two calls with
					  // the same name in the same millisecond would still write to the same file.
					  long lTimeStamp = System.currentTimeMillis();
					  String sCanonicalFileName =
							  sStagingDirectory + File.separator +
							  sFilename + "_" + lTimeStamp;

					  // FileWriter without an append flag replaces any existing file at that path.
					  FileWriter fw = new FileWriter(sCanonicalFileName);
					  BufferedWriter bw = new BufferedWriter(fw);
					  bw.write(sFileContents);
					  bw.flush();
					  fw.flush();
					  bw.close();
					  fw.close();
					  return sCanonicalFileName;
				  }
				  catch (Exception e)
				  {
					  this.loggerHelper.getGlobalLogger().error("Problem Staging the Data File.", e);
					  throw new EISStagingException("Problem Staging the Data File.", e);
				  }
			  }
		
	/**
	 * Like createStageDataFile, but the file name has no timestamp and the file is opened for
	 * appending. Repeated calls with the same name therefore add to one file, and the first call
	 * creates it. It returns the same path every time for a given name.
	 */
	public String createOrAppendStageDataFile(
			  EISContext context,
				  String sFileContents,
				  String sFilename)
				  throws EISStagingException
			  {
				  try
				  {
					  String sStagingDirectory = com.i2.srm.eis.utils.PropertiesHelper.
											  getProperty("staging_directory");

					  File fStagingDirectory = new File(sStagingDirectory);
					  if (!fStagingDirectory.exists())
						  fStagingDirectory.mkdirs();

					  String sCanonicalFileName =
							  sStagingDirectory + File.separator +
							  sFilename;

					  // The true flag appends to an existing file instead of truncating it.
					  FileWriter fw = new FileWriter(sCanonicalFileName, true);
					  BufferedWriter bw = new BufferedWriter(fw);
					  bw.write(sFileContents);
					  bw.flush();
					  fw.flush();
					  bw.close();
					  fw.close();
					  return sCanonicalFileName;
				  }
				  catch (Exception e)
				  {
					  this.loggerHelper.getGlobalLogger().error("Problem Staging the Data File.", e);
					  throw new EISStagingException("Problem Staging the Data File.", e);
				  }
			  }

	/**
	 * Reads the job's EVENT_CONTEXT column and turns it back into an EISEventContext through Java
	 * deserialization. It returns null when there is no such job, when the column is null, when
	 * the stored object is of another type, or when deserialization fails. Only connection and
	 * query errors are thrown, as EISStagingException.
	 */
	public EISEventContext getJobEventContext ( int nJobID ) throws EISStagingException
	{
	  // The job ID is an int, so it is written directly into the SQL text.
	  String sSelectStatement = "SELECT EVENT_CONTEXT FROM EIS_JOBTABLE WHERE JOB_ID = " + nJobID;

	  Connection jdbcConnection = null;
	  Statement selectStatement = null;
	  ResultSet rsSelect = null;

	  EISEventContext eisEventContext  = null;

	  try
	  {
		  jdbcConnection = getJDBCConnection();
		  selectStatement = jdbcConnection.createStatement();
		  rsSelect = selectStatement.executeQuery(sSelectStatement);
		  // Only the first matching row is read. Any further rows for the same job ID are ignored.
		  if (rsSelect.next())
		  {
			  Blob blobEventContext = rsSelect.getBlob(1);

			  if (blobEventContext != null)
			  {
				  InputStream is = blobEventContext.getBinaryStream();
				  try
				  {
					  ObjectInputStream ois = new ObjectInputStream(is);
					  Object oEventContext = ois.readObject();
					  if (oEventContext != null && oEventContext instanceof EISEventContext)
					  {
						  eisEventContext = (EISEventContext) oEventContext;
					  }
					  else
					  {
						  eisEventContext = null;
					  }
				  }
				  catch (Exception ose)
				  {
					  eisEventContext = null;
				  }
			  }
		  }
	  }
	  catch (Exception e)
	  {
		  loggerHelper.getGlobalLogger().error("Problem obtaining Job Event Context for Job ID = " + nJobID, e);
		  throw new EISStagingException("Problem obtaining Job Event Context for Job ID = " + nJobID, e);
	  }
	  finally
	  {
		  if (selectStatement != null)
		  {
			  try
			  {
				  selectStatement.close();
				  selectStatement = null;
			  }
			  catch (Exception ee)
			  {
				  ;
			  }
		  }
		  if (jdbcConnection != null)
		  {
			  try
			  {
				  jdbcConnection.close();
				  jdbcConnection = null;
			  }
			  catch (Exception ee)
			  {
				  ;
			  }
		  }
	  }
	
	  return eisEventContext;

	}

	/**
	 * Wraps the single state in a one-element array and keeps the condition positive, so only jobs
	 * in that state are read.
	 */
	public EISEventContext[] getJobEventContextInState ( EISJobStateENC JobState ) throws EISStagingException
		{
			EISJobStateENC[] JobStates = new EISJobStateENC[1];
			JobStates[0] = JobState;
			return getJobEventContextInState(JobStates, false);
		}

	/**
	 * Single-state form. It returns the IDs of jobs whose status equals this state's text.
	 */
	public int[] getJobIdsInState ( EISJobStateENC JobState ) throws EISStagingException
		{
			EISJobStateENC[] JobStates = new EISJobStateENC[1];
			JobStates[0] = JobState;
			return getJobIdsInState(JobStates, false);
		}

	public boolean persistJobEventContext ( EISEventContext context ) throws EISStagingException
	{
		loggerHelper.getGlobalLogger().fatal("Method not implemented in Staging Service Impl. Use Database specific Staging Service Impl like OracleStagingServiceImpl");

		throw new RuntimeException("Method not implemented in Staging Service Impl. Use Database specific Staging Service Impl like OracleStagingServiceImpl");
	}

	/**
	 * Runs the query without DISTINCT.
	 */
	public String[][] executeQuery ( String[] selectColumns, Hashtable queryConditions, String[] groupByColumns ) throws EISStagingException
		{
			return executeQuery(selectColumns, queryConditions, groupByColumns, false);
		}
		
	/**
	 * Builds and runs a SELECT on the staging table and returns each row as a String array in
	 * select-column order. Conditions are handled as in genericTableDelete, except that a String
	 * value of exactly "is null" or "IS NULL" becomes an IS NULL test. It returns an empty array
	 * when no rows match, and throws EISStagingException on failure.
	 */
	public String[][] executeQuery ( String[] selectColumns, Hashtable queryConditions, String[] groupByColumns, boolean distinct ) throws EISStagingException
	{
		StringBuffer sbSelectStatement = new StringBuffer();
		sbSelectStatement.append("SELECT ");
		
		if (distinct)
			sbSelectStatement.append("DISTINCT ");

		// No select columns means SELECT *. Each row array then has as many entries as the table
		// has columns, as the metadata reports them.
		if (selectColumns == null || selectColumns.length == 0)
		{
			sbSelectStatement.append(" * ");			
		}
		else
		{
			sbSelectStatement.append(selectColumns[0]);
			for (int i = 1; i < selectColumns.length; i++)
			{
				sbSelectStatement.append(", ");
				sbSelectStatement.append(selectColumns[i]);
			}
		}
		
		sbSelectStatement.append(" FROM ");
		sbSelectStatement.append(this.EIS_STAGINGTABLE);
		
		int nWhereConditionCount = 0;
		
		// Keys are inserted as column names and values are inlined, so conditions in a Hashtable
		// are combined with AND in enumeration order. Null values add no condition.
		if (queryConditions != null && queryConditions.size() > 0)
		{
			Enumeration enumeration = queryConditions.keys();
			
			while (enumeration.hasMoreElements())
			{
				String sKey = (String)enumeration.nextElement();
				Object oValue = queryConditions.get(sKey);
				
				if (oValue != null)
				{
					if (nWhereConditionCount == 0)
					{
						sbSelectStatement.append(" WHERE ");
						nWhereConditionCount++;
					}
					else
					{
						sbSelectStatement.append(" AND ");
					}
					
					if (oValue instanceof String)
					{
						sbSelectStatement.append(sKey);
						// Only these two exact spellings are treated as the null test. Any other
						// spelling, such as "Is Null", is compared as an ordinary quoted string.
						if (oValue.equals("is null") || oValue.equals("IS NULL"))
						{
							sbSelectStatement.append(" is null");
						}
						else
						{
							sbSelectStatement.append(" = ");
							sbSelectStatement.append("'");
							sbSelectStatement.append(escapeSpecialCharacters((String)oValue));
							sbSelectStatement.append("'");
						}	
					}
					else if (oValue instanceof Integer)
					{
						sbSelectStatement.append(sKey);
						sbSelectStatement.append(" = ");
						sbSelectStatement.append(oValue);
					}
					else if (oValue.getClass().isArray())
					{
						sbSelectStatement.append(sKey);
						sbSelectStatement.append(" IN (");
						Object[] oValues = (Object[]) oValue;
						for (int i = 0 ; i < oValues.length ; i++)
						{
							if (oValues[i] instanceof String)
							{
								sbSelectStatement.append("'");
								sbSelectStatement.append(escapeSpecialCharacters((String)oValues[i]));
								sbSelectStatement.append("'");
							}
							// Integer and Double elements are written with their toString text.
							// String elements are quoted and have their single quotes doubled.
							if (oValues[i] instanceof Integer || oValues[i] instanceof Double)
							{
								sbSelectStatement.append(oValues[i]);
							}
							if (i < oValues.length-1)
								sbSelectStatement.append(", ");
						}
						sbSelectStatement.append(") ");
					}
				}
			}
		}
		
		// Example: columns {"JOB_ID", "COUNT(*)"} with a condition and group-by {"JOB_ID"} give
		// "SELECT JOB_ID, COUNT(*) FROM EIS_STAGINGTABLE WHERE ... GROUP BY JOB_ID".
		if (groupByColumns != null && groupByColumns.length > 0)
		{
			sbSelectStatement.append(" GROUP BY ");
			sbSelectStatement.append(groupByColumns[0]);
			for (int i = 1; i < groupByColumns.length; i++)
			{
				sbSelectStatement.append(", ");
				sbSelectStatement.append(groupByColumns[i]);
			}
		}
		
		loggerHelper.getGlobalLogger().debug("Query Statement = " + sbSelectStatement.toString());
		
		Connection jdbcConnection = null;
		Statement selectStatement = null;
		ResultSet rsSelect = null;
		ArrayList alResultSet = new ArrayList();
		try
		{
			jdbcConnection = getJDBCConnection();
			selectStatement = jdbcConnection.createStatement();
			rsSelect = selectStatement.executeQuery(sbSelectStatement.toString());
			// The column count comes from the metadata, so each row array is sized by what the
			// query actually returned, not by selectColumns.
			int nNumberOfColumns = rsSelect.getMetaData().getColumnCount();

			while(rsSelect.next())
			{
				String[] sRow = new String[nNumberOfColumns];
				for (int i = 1; i <= nNumberOfColumns; i++)
				{
					// Result-set columns are numbered from 1 in JDBC, so column i goes to array
					// slot i-1. SQL NULL comes back as a Java null.
					sRow[i-1] = rsSelect.getString(i);
				}

				alResultSet.add(sRow);
			}
			
		}
		catch (Exception e)
		{
			loggerHelper.getGlobalLogger().error("Problem executing Query", e);
			throw new EISStagingException("Problem executing Query", e);
		}
		finally
		{
			if (selectStatement != null)
			{
				try
				{
					selectStatement.close();
					selectStatement = null;
				}
				catch (Exception ee)
				{
					;
				}
			}
			if (jdbcConnection != null)
			{
				try
				{
					jdbcConnection.close();
					jdbcConnection = null;
				}
				catch (Exception ee)
				{
					;
				}
			}
		}
		
		// The rows are copied out after the connection is closed. All data has already been read
		// into alResultSet by then.
		String[][] sResultSet = new String[alResultSet.size()][];
		
		for (int i = 0 ; i < alResultSet.size(); i++)
		{
			sResultSet[i] = (String[])alResultSet.get(i);
		}
		
		return sResultSet;
	}
	
	/**
	 * Shorthand form with no grouping and no DISTINCT.
	 */
	public String[][] executeQuery ( String[] selectColumns, Hashtable queryConditions ) throws EISStagingException
	{
		return executeQuery(selectColumns, queryConditions, null);
	}

	/**
	 * Shorthand form that allows DISTINCT but has no grouping.
	 */
	public String[][] executeQuery ( String[] selectColumns, Hashtable queryConditions, boolean distinct ) throws EISStagingException
	{
		return executeQuery(selectColumns, queryConditions, null, distinct);
	}

	/**
	 * Shorthand form with no conditions, so every staging row is read.
	 */
	public String[][] executeQuery ( String[] selectColumns ) throws EISStagingException
	{
		return executeQuery(selectColumns, null, null);
	}

	public boolean persistJobEventContext ( EISEventContext context, EISJobStateENC JobState ) throws EISStagingException
	{
		loggerHelper.getGlobalLogger().fatal("Method not implemented in Staging Service Impl. Use Database specific Staging Service Impl like OracleStagingServiceImpl");
	
		throw new RuntimeException("Method not implemented in Staging Service Impl. Use Database specific Staging Service Impl like OracleStagingServiceImpl");
	}

	/**
	 * Returns the state parsed from the job's JOB_STATUS text through
	 * EISJobStateENC.getJobStateENC. It returns null when the job has no row or when the query
	 * fails, because query errors are logged rather than thrown. A failure to get a connection
	 * still throws, because that call sits outside the try block.
	 */
	public EISJobStateENC getJobState ( int nJobId ) throws EISStagingException
	{
		Logger globalLogger = this.loggerHelper.getGlobalLogger();
	
		Connection databaseConnection = getJDBCConnection();
		Statement sqlStatement = null;

		try
		{
			String sSelectColumns = "JOB_STATUS";

			//Get the Select SQL Statement.
			StringBuffer sbSQL = new StringBuffer();
			sbSQL.append("SELECT ");
			sbSQL.append(sSelectColumns);
			sbSQL.append(" FROM ");
			sbSQL.append(this.EIS_JOBTABLE);
			sbSQL.append(" WHERE JOB_ID = ");
			sbSQL.append(nJobId);

			globalLogger.debug("Select Statement for getJobState: " + sbSQL.toString());

			sqlStatement = databaseConnection.createStatement();

			sqlStatement.execute(sbSQL.toString());

			ResultSet sqlResult = sqlStatement.getResultSet();

			// Only the first row is used. Reading the column by name ties this to the JOB_STATUS
			// column selected above.
			if (sqlResult.next())
			{
				String sJobState = sqlResult.getString("JOB_STATUS");
				return EISJobStateENC.getJobStateENC(sJobState);
			}

		}
		catch (Exception e)
		{
			globalLogger.error("Error in getJobState method : " + e.getMessage(), e);


		}
		finally
		{
			try
			{
				if (sqlStatement != null)
				{
					sqlStatement.close();
				}
				databaseConnection.close();
			}
			catch (Exception ee)
			{
				;
			}
		}

		return null;
	}


	/**
	 * Writes the state's toString text into JOB_STATUS for the given job. It returns true when at
	 * least one row changed and false when no job has that ID. Failures are logged and rethrown as
	 * EISStagingException.
	 */
	public boolean setJobState ( int nJobId, EISJobStateENC JobState ) throws EISStagingException
	{
	  String sJobState = JobState.toString();
	  StringBuffer sbUpdateStatement = new StringBuffer();
	  sbUpdateStatement.append("UPDATE ");
	  sbUpdateStatement.append(this.EIS_JOBTABLE);
	  sbUpdateStatement.append(" SET ");
	  sbUpdateStatement.append(" JOB_STATUS = ");
	  sbUpdateStatement.append("'");
	  sbUpdateStatement.append(sJobState);
	  sbUpdateStatement.append("'");
	  sbUpdateStatement.append(" WHERE JOB_ID = ");
	  sbUpdateStatement.append(nJobId);

	  Connection jdbcConnection = null;
	  Statement updateStatement = null;

	  try
	  {
		  jdbcConnection = getJDBCConnection();
		  updateStatement = jdbcConnection.createStatement();
		  int nCount = updateStatement.executeUpdate(sbUpdateStatement.toString());
		  // The return inside try still runs the finally block, so the statement and connection
		  // are closed before the count is returned.
		  return nCount > 0;
	  }
	  catch (Exception e)
	  {
		  loggerHelper.getGlobalLogger().error("Problem setting the Job State = " + sJobState + " for Job ID = " + nJobId, e);
		  throw new EISStagingException("Problem setting the Job State = " + sJobState + " for Job ID = " + nJobId, e);
	  }
	  finally
	  {
		  if (updateStatement != null)
		  {
			  try
			  {
				  updateStatement.close();
				  updateStatement = null;
			  }
			  catch (Exception ee)
			  {
				  ;
			  }
		  }
		  if (jdbcConnection != null)
		  {
			  try
			  {
				  jdbcConnection.close();
				  jdbcConnection = null;
			  }
			  catch (Exception ee)
			  {
				  ;
			  }
		  }
	  }
	}

	/**
	 * Reads the event contexts of jobs whose status is in the given states, or not in them when
	 * bNegateCondition is set. JobStates must hold at least one state, because element 0 is read
	 * without a length check. Example: two states with negation give "WHERE JOB_STATUS  NOT  IN
	 * ('S1', 'S2')".
	 */
	public EISEventContext[] getJobEventContextInState ( EISJobStateENC[] JobStates, boolean bNegateCondition ) throws EISStagingException
		{
		  StringBuffer sbSelectStatement = new StringBuffer();
		  sbSelectStatement.append("SELECT EVENT_CONTEXT FROM ");
		  sbSelectStatement.append(this.EIS_JOBTABLE);
		  sbSelectStatement.append(" WHERE JOB_STATUS ");
		  if (bNegateCondition)
			  sbSelectStatement.append(" NOT ");
		  sbSelectStatement.append(" IN (");
		  sbSelectStatement.append("'");
		  sbSelectStatement.append(JobStates[0].toString());
		  sbSelectStatement.append("'");
		  for (int i = 1; i < JobStates.length; i++)
		  {
			  sbSelectStatement.append(", '");
			  sbSelectStatement.append(JobStates[i].toString());
			  sbSelectStatement.append("'");
		  }
		  sbSelectStatement.append(")");

		  Connection jdbcConnection = null;
		  Statement selectStatement = null;
		  ResultSet rsSelect = null;

		  ArrayList alEISEventContext = new ArrayList();
		  try
		  {
			  jdbcConnection = getJDBCConnection();
			  selectStatement = jdbcConnection.createStatement();
			  rsSelect = selectStatement.executeQuery(sbSelectStatement.toString());

			  while (rsSelect.next())
			  {
				  Blob blobEventContext = rsSelect.getBlob(1);
				  
				  // A row with a null BLOB adds nothing to the result. The returned array can
				  // therefore be shorter than the number of matching jobs.
				  if (blobEventContext != null)
				  {
					  InputStream is = blobEventContext.getBinaryStream();
					  try
					  {
						  ObjectInputStream ois = new ObjectInputStream(is);
						  Object oEventContext = ois.readObject();
						  if (oEventContext != null && oEventContext instanceof EISEventContext)
						  {
							  alEISEventContext.add((EISEventContext)oEventContext);
						  }
						  else
						  {
							  // A stored object of another type, or one that cannot be read, adds
							  // a null entry. Callers can receive arrays that contain nulls.
							  alEISEventContext.add(null);
						  }
					  }
					  catch (Exception ose)
					  {
						  alEISEventContext.add(null);
					  }
				  }

			  }
		  }
		  catch (Exception e)
		  {
			  loggerHelper.getGlobalLogger().error("Problem obtaining Job Event Context for Job States.", e);
			  throw new EISStagingException("Problem obtaining Job Event Context for Job States.", e);
		  }
		  finally
		  {
			  if (selectStatement != null)
			  {
				  try
				  {
					  selectStatement.close();
					  selectStatement = null;
				  }
				  catch (Exception ee)
				  {
					  ;
				  }
			  }
			  if (jdbcConnection != null)
			  {
				  try
				  {
					  jdbcConnection.close();
					  jdbcConnection = null;
				  }
				  catch (Exception ee)
				  {
					  ;
				  }
			  }
		  }
		  // The list is copied into a typed array in result-set order. No ORDER BY is used, so
		  // that order is whatever the database returns.
		  EISEventContext[] eisEventContexts = new EISEventContext[alEISEventContext.size()];
		  for (int i = 0; i < alEISEventContext.size(); i++)
		  {
			  eisEventContexts[i] = (EISEventContext) alEISEventContext.get(i);
		  }

		  return eisEventContexts;

		}

	/**
	 * Default form that keeps the positive IN condition.
	 */
	public EISEventContext[] getJobEventContextInState ( EISJobStateENC[] JobStates ) throws EISStagingException
		{
			return getJobEventContextInState(JobStates, false);
		}

	/**
	 * Returns the IDs of jobs whose status is in the given states, or not in them when
	 * bNegateCondition is set. JobStates must hold at least one state, as in
	 * getJobEventContextInState. It returns an empty array when no job matches.
	 */
	public int[] getJobIdsInState ( EISJobStateENC[] JobStates, boolean bNegateCondition ) throws EISStagingException
	{
	  StringBuffer sbSelectStatement = new StringBuffer();
	  sbSelectStatement.append("SELECT JOB_ID FROM ");
	  sbSelectStatement.append(this.EIS_JOBTABLE);
	  sbSelectStatement.append(" WHERE JOB_STATUS ");
	  if (bNegateCondition)
		  sbSelectStatement.append(" NOT ");
	  sbSelectStatement.append(" IN (");
	  sbSelectStatement.append("'");
	  sbSelectStatement.append(JobStates[0].toString());
	  sbSelectStatement.append("'");
	  for (int i = 1; i < JobStates.length; i++)
	  {
		  sbSelectStatement.append(", '");
		  sbSelectStatement.append(JobStates[i].toString());
		  sbSelectStatement.append("'");
	  }
	  sbSelectStatement.append(")");

	  Connection jdbcConnection = null;
	  Statement selectStatement = null;
	  ResultSet rsSelect = null;

	  ArrayList alJobIDs = new ArrayList();
	  try
	  {
		  jdbcConnection = getJDBCConnection();
		  selectStatement = jdbcConnection.createStatement();
		  rsSelect = selectStatement.executeQuery(sbSelectStatement.toString());
		  while (rsSelect.next())
		  {
			  // JDBC getInt returns 0 for an SQL NULL, so a job row with a null ID would appear as
			  // 0.
			  int nJobID = rsSelect.getInt(1);
			  alJobIDs.add(new Integer(nJobID));
		  }

	  }
	  catch (Exception e)
	  {
		  this.loggerHelper.getGlobalLogger().error("Problem obtaining Job IDs for Job States.", e);
		  throw new EISStagingException("Problem obtaining Job IDs for Job States.", e);
	  }
	  finally
	  {
		  if (selectStatement != null)
		  {
			  try
			  {
				  selectStatement.close();
				  selectStatement = null;
			  }
			  catch (Exception ee)
			  {
				  ;
			  }
		  }
		  if (jdbcConnection != null)
		  {
			  try
			  {
				  jdbcConnection.close();
				  jdbcConnection = null;
			  }
			  catch (Exception ee)
			  {
				  ;
			  }
		  }
	  }

	  int[] nJobIDs = new int[alJobIDs.size()];
	  for (int i = 0; i < alJobIDs.size(); i++)
		  nJobIDs[i] = ((Integer)alJobIDs.get(i)).intValue();

	  return nJobIDs;

	}

	public int[] getJobIdsInState ( EISJobStateENC[] JobStates ) throws EISStagingException
	{
		return getJobIdsInState(JobStates, false);

	}
	
	/**
	 * Groups the staging rows whose last service and state match into a map from job ID (kept as
	 * the String the query returned) to the collection of that job's item IDs. For example, rows
	 * (7,1), (7,2), (9,4) give {"7": [1, 2], "9": [4]}.
	 */
	public HashMap getJobsInServiceWithState(String sService, EISItemStateENC itemState)
		throws EISStagingException
	{
		HashMap hJobItems = new HashMap();
		String [] sSelectColumns = {"JOB_ID", "ITEM_ID"};
		Hashtable hQueryCondition = new Hashtable();
		// Hashtable rejects null values, so sService must not be null, or this put throws
		// NullPointerException.
		hQueryCondition.put("LAST_SERVICE", sService);
		hQueryCondition.put("ITEM_STATE", itemState.toString());
		String [][] results = this.executeQuery(sSelectColumns, hQueryCondition);
		for (int i = 0; i < results.length; i++)
		{
			// The first row seen for a job creates its collection. Later rows for that job add to
			// the same collection, in result-set order.
			EISItemIDCollection itemIDs = (EISItemIDCollection)hJobItems.get(results[i][0]);
			if (itemIDs == null)
			{
				itemIDs = new EISItemIDCollection();
				hJobItems.put(results[i][0], itemIDs);
			}
			// The item ID comes back from executeQuery as text and is parsed back into an int
			// here.
			itemIDs.addItemID(Integer.parseInt(results[i][1]));
		}
		
		return hJobItems;
	}

	//Doubles single quotes so the value can be placed inside an SQL string literal.
	private String escapeSpecialCharacters (String sInput)
	{
		// Example: it's becomes it''s. A null input gives an empty string, because the loop guard
		// stops before the first character.
		StringBuffer sbOutput = new StringBuffer();
		for (int i = 0; ((sInput != null) && (i < sInput.length())); i++)
		{
			char singleChar = sInput.charAt(i);
			sbOutput.append(singleChar);
			if (singleChar == '\'')
				sbOutput.append(singleChar);
		}

		return sbOutput.toString();

	}	

	/**
	 * Runs a query that returns no rows and uses only its metadata to record the name and display
	 * size of every staging-table column in the shared map. Any failure is rethrown as
	 * EISStagingException, which the constructor passes on to its caller.
	 */
	private void getStagingTableColumnSizes() throws EISStagingException
	{
		Connection jdbcConnection = null;
		Statement selectStatement = null;
		ResultSet rs = null;

		try
		{
			jdbcConnection = getJDBCConnection();
			selectStatement = jdbcConnection.createStatement();
			//The job id condition keeps rows out of the result; only the metadata is needed.
			rs = selectStatement.executeQuery("SELECT * FROM EIS_STAGINGTABLE WHERE JOB_ID = -1");
			ResultSetMetaData rsmd = rs.getMetaData();
			int nColumnCount = rsmd.getColumnCount();
			for (int i=1; i <= nColumnCount; i++)
			{
				this.loggerHelper.getGlobalLogger().debug(rsmd.getColumnName(i) + " = " + String.valueOf(rsmd.getColumnDisplaySize(i)));
				// Sizes are stored as Strings, not Integers, so a reader must parse them before
				// comparing lengths.
				STAGING_TABLE_COLUMN_SIZE.put(rsmd.getColumnName(i), String.valueOf(rsmd.getColumnDisplaySize(i)));
			}
		}
		catch (Exception e)
		{
			throw new EISStagingException("Problem obtaining Staging Table Column Sizes", e);
		}
		finally
		{
			if (selectStatement != null)
			{
				try
				{
					selectStatement.close();
					selectStatement = null;
				}
				catch (Exception ee)
				{
					;
				}
			}
			if (jdbcConnection != null)
			{
				try
				{
					jdbcConnection.close();
					jdbcConnection = null;
				}
				catch (Exception ee)
				{
					;
				}
			}
		}
	}
	
	//Parses a list such as "1-5,6,8" into {from, to} pairs.
	private int [][] getItemIDRanges (String sItemIDs)
	{
		// One pair is made for each comma-separated token. A token without a dash gives a range of
		// one ID, so "1-5,6,8" gives {1,5}, {6,6} and {8,8}.
		StringTokenizer st = new StringTokenizer(sItemIDs, ",");
		int [][] nItemIDRanges = new int[st.countTokens()][2];
		int nCount = 0;
		while (st.hasMoreTokens())
		{
			String sToken = st.nextToken();
			// Tokens are parsed as they stand, without trimming, so a token with surrounding
			// spaces fails Integer.parseInt. The exception is caught here.
			if (sToken.indexOf("-") == -1)
			{
				try
				{
					nItemIDRanges[nCount][0] = Integer.parseInt(sToken);
					nItemIDRanges[nCount][1] = nItemIDRanges[nCount][0];
				}
				catch (Exception e)
				{
				}
			}
			else
			{
				try
				{
					// The token is split at its first dash. The text before the dash is the lower
					// bound and the rest is the upper bound, both used as is.
					String sFirstPart = sToken.substring(0,sToken.indexOf("-"));
					String sSecondPart = sToken.substring(sToken.indexOf("-")+1, sToken.length());
					nItemIDRanges[nCount][0] = Integer.parseInt(sFirstPart);
					nItemIDRanges[nCount][1] = Integer.parseInt(sSecondPart);
				}
				catch (Exception e)
				{
				}
			}
			nCount++;
		}
		return nItemIDRanges;
	}

	public boolean deleteUnreferencedItems()
		throws EISStagingException
			{
				loggerHelper.getGlobalLogger().fatal("Method not implemented in Staging Service Impl. Use Database specific Staging Service Impl like OracleStagingServiceImpl");

				throw new RuntimeException("Method not implemented in Staging Service Impl. Use Database specific Staging Service Impl like OracleStagingServiceImpl");
			}
}
