/*
 * Decides whether the user of an EIS context may carry out its exchange. The event's configured
 * type picks a data check, based on the context's operation, or a query check based on read
 * rights. Each system entity class of the business data definition is then tested over an XD
 * connection opened for that context. The first class without the needed right ends the loop with
 * false. Any failure comes back as an EISException, and the connection is closed in every case
 * once it has been opened.
 */
package com.i2.srm.eis.utils;

import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.srm.eis.bddservice.BDDIfc;
import com.i2.srm.eis.bddservice.BDDService;
import com.i2.srm.eis.engine.entities.EISContext;
import com.i2.srm.eis.engine.errorhandler.EISException;
import com.i2.srm.eis.engine.jobcontroller.EventConfigReader;
import com.i2.srm.eis.logapi.Logger;
import com.i2.srm.eis.logservice.LoggerHelper;

/**
 * Service to check permissions during data exchange
 */
public class PermissionService
{
	private final static String QUERY_TYPE ="query";
	private final static String DATA_TYPE="data";

	private static Logger gLogger;
	/**
	 * The global logger is fetched once, when the class is loaded, and shared by all calls.
	 */
	static
	{
		LoggerHelper loggerhelper=LoggerHelper.getInstance();
		gLogger=loggerhelper.getGlobalLogger();
	}

	/**
	 * getOperationType reads this array by index, so reordering the entries changes which events
	 * count as data or query.
	 */
	private static String[] eventTypeList = {"RequestInbound", "RequestOutbound" ,
											 "ApplicationInbound","ApplicationOutbound",
											 "ApplicationPublish" , "DataImport","DataExport"};


	/**
	 * Performs permission check for a logged on user
	 * @param context	the EIS context for which the user has to be checked
	 * @return	boolean true if user has required permission otherwise false
	 */
	public static boolean hasPermission(EISContext context) throws EISException
	{
		boolean permission=false;
		XDConnection conn=null;

		// An event type that maps to neither kind leaves permission false.
		try
		{
			BDDIfc bdd = BDDService.getBusinessDataDefinition(context.getBDDName());

			XDConnectionHelper helper = XDConnectionHelper.getInstance();
			conn= helper.getXDConnection(context);
			String eventName=context.getEventName();
			String eventType=EventConfigReader.instance().getEventType(eventName);
			String[] permclasses=bdd.getAllSystemEntityNames();
			if(getOperationType(eventType).equals(DATA_TYPE))
			{
				String opr = context.getOperation();
				permission = hasPermissionForDataOperation(opr, permclasses,conn);
			}
			else if(getOperationType(eventType).equals(QUERY_TYPE))
			{
				bdd.getBaseSystemEntityName();
				permission = hasPermissionForQueryOperation(permclasses,conn);
			}
		}
		catch(Exception ex)
		{
			throw new EISException(
							"In clsPermissionService::"+ex.getLocalizedMessage(),ex);
		}
		finally
		{
			// Closing here runs on success and on failure alike, so a connection is not left open
			// when a lookup throws.
			if(conn!=null)
				XDConnectionHelper.getInstance().closeConnection(conn);

		}
		return permission;
	}

	private static boolean hasPermissionForQueryOperation( String[] permclsDbNames,XDConnection conn)
		   throws XDException
	{
		boolean permission=false;
		try
		{
			// With an empty class list the loop never runs and the result stays false.
			for(int c=0;c<permclsDbNames.length; c++)
			{
				gLogger.debug("PermissionService::" + "Query XDClass ::"+permclsDbNames[c]);
				XDClass xdCls = conn.getXDClassByDBName(permclsDbNames[c]);
				permission = xdCls.hasReadPermissions();
				if(permission==false)
					break;
			}
		}
		catch(XDException xde)
		{
			gLogger.error("PermissionService::hasPermissionForQueryOperation():"+xde.getMessage());
			// The exception is logged and rethrown, so hasPermission's catch wraps it into an
			// EISException.
			xde.printStackTrace();
			throw xde;
		}
		gLogger.debug("PermissionService::" + "hasPermissionForQueryOperation()-> "+permission);
		return permission;		
	}

	/**
	 * Method to check if the user has proper permissions for the operation specified
	 * @param opr operation to be performed
	 * @param permclsDbNames classes to be checked for the permissions
	 * @param conn the XD connection of the user
	 */
	private static boolean hasPermissionForDataOperation(String opr, String[] permclsDbNames,XDConnection conn) 
		   throws XDException
	{
		boolean permission=false;

		for(int c=0;c<permclsDbNames.length; c++)
		{
			gLogger.debug("PermissionService::" + "XDClass ::"+permclsDbNames[c]);
			XDClass xdCls = conn.getXDClassByDBName(permclsDbNames[c]);
			// Each class overwrites the result, so true is returned only when every class passes.
			// For example, with classes A and B where B lacks the right, the loop stops at B and
			// returns false.
			permission = hasPermissionForOperation(opr,xdCls);
			if(permission==false)
				break;
		}
		gLogger.debug("PermissionService::" + "hasPermissionForDataOperation()-> "+permission);
		return permission;
	}
		
	private static boolean hasPermissionForOperation(String opr, XDClass cls) throws XDException
	{
		boolean permission=false;
			
		// INSERTORMODIFY needs both create and update rights. An operation name not listed here
		// yields false.
		if(opr.equals("INSERTORMODIFY"))
		{
			if(cls.hasCreatePermissions() && cls.hasUpdatePermissions())
				permission=true;
		}
		else if (opr.equals("INSERT"))
		{
			if(cls.hasCreatePermissions())
				permission =true;
		}
		else if (opr.equals("MODIFY"))
		{
			if(cls.hasUpdatePermissions())
				permission=true;
		}
		else if (opr.equals("DELETE"))
		{
			if(cls.hasDeletePermissions())
				permission = true;
		}
		return permission;
	}
	
	/**
	 * Inbound application, outbound application and inbound request events map to data, while
	 * outbound request and publish events map to query. Any other type, DataImport and DataExport
	 * included, gives null.
	 */
	private static String getOperationType(String eventType)
	{
		String operationType=null;
		if(eventType.equals(eventTypeList[2]) ||
			eventType.equals(eventTypeList[3])|| 
			eventType.equals(eventTypeList[0]))
		{
			//Application inbound/outbound or inbound request event
			operationType=DATA_TYPE;
		}
		else if (eventType.equals(eventTypeList[1]) ||
				 eventType.equals(eventTypeList[4])
				)
		{
			//Application publish or outbound request
			operationType = QUERY_TYPE;
		}
		

		return operationType;
	}
}
