package com.i2.srm.eis.triggers;

import com.i2.explore.axapi.AXException;
import com.i2.explore.axapi.AXNotificationHandler;
import com.i2.srm.eis.engine.requesthandler.ExportHelper;
import com.i2.srm.eis.engine.requesthandler.ExportHelperHome;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 *	    Implements the AXNotificationHandler's handleNotification 
 *	    method to send the <ObjectID>, <Notification Name> and
 *      <EditOperation> to some external system.
 *      The external system can make use of the Export Helper Bean to 
 *	    retrieve the data accessed by the object id.
 */

public class EISNotificationHandler implements AXNotificationHandler
{
	// Get the app server URL and Factory name from property file
	private static Properties _eisconfigs = null;

	static {
		try
		{
		// THESE PROPERTIES ARE READ FROM EIS_TRIGGERS.CFG, FOLLOWING ARE KEYS
		
		/**
			appserver_url=t3://<sysname>:<port>
			jndi_appsvr_factory=weblogic.jndi.WLInitialContextFactory
*/
			_eisconfigs = new Properties();
			// Loaded once per class load; if the file is missing, the stream is null and load
			// throws a NullPointerException, which this catch does not handle.
			InputStream is = EISNotificationHandler.class.getResourceAsStream("/eis_triggers.cfg");
			_eisconfigs.load(is);
		}
		catch (IOException e)
		{
			// Print the error message
			System.out.println(e.toString());
		}
	}

	public void handleNotification(String notificationName, String data, String handlerData)
		throws AXException
	{
		System.out.println("Alert Notification Received by EISNotificationHandler");
		// A notification XML that does not parse is refused with an AXException.
		AlertXmlData xmldata = new AlertXmlData(data, handlerData);

		System.out.println("Processed Handler Data" );
		System.out.println("Event Name : "+xmldata.getFormLabel());
		
		sendRecord(xmldata.getObjectID(), xmldata.getFormLabel(), xmldata.getEditOperation());
	}

	private void sendRecord(String objectid, String eventname, String operation)
		throws AXException
	{	
		// The keys are appserver_url and jndi_appsvr_factory, read on every call from the static
		// configuration.
		String url = _eisconfigs.getProperty("appserver_url");
		String jndifactory = _eisconfigs.getProperty("jndi_appsvr_factory");
		InitialContext context = null;
		try
		{
			// Get a context for the JNDI lookup
			Properties env = new Properties();
			env.put(Context.INITIAL_CONTEXT_FACTORY, jndifactory);
			env.put(Context.PROVIDER_URL, url);
			context = new InitialContext(env);
			
			ExportHelperHome exportHome = (ExportHelperHome) context.lookup("eis.ExportHelper");	
			ExportHelper exportHelper = exportHome.create();	

			// The order of the arguments differs from this method's parameters: the event name
			// comes first, then the object id.
			exportHelper.sendModifiedRecord(eventname,objectid,operation);			
			
		}
		// If we were unable to connect, print the error message
		catch (NamingException ne)
		{
			// Failures are printed and rethrown as AXException, so the notifier sees them.
			System.out.println("We were unable to get a connection to the WebLogic server at " + url);
			throw new AXException("We were unable to get a connection to the WebLogic server at " + url);
		}
		catch (Exception e)
		{
			System.out.println(e.toString());
			throw new AXException(e.toString());
		}
		finally
		{
			// The naming context is closed after every notification.
			try
			{
				if (context != null)
					context.close();
			}
			catch (NamingException ne)
			{
			}
		}
	}

}
