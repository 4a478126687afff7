package com.i2.srm.eis.triggers;

import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.srm.eis.engine.requesthandler.ExportHelper;
import com.i2.srm.eis.engine.requesthandler.ExportHelperHome;
import com.i2.srm.eis.logapi.Logger;
import com.i2.srm.eis.logservice.LoggerHelper;
import com.i2.srm.eis.utils.XDConnectionHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * This class will connect to our WebLogic server and get the Export
 * Helper bean and establish a remote connection. That bean will
 * be responsible for relaying the modified records data.
*/

public final class EISTimerAgent
{
	private Logger _logger;
	private XDConnection _xdConnection;

	/**
	 * First argument is the Timer Name and the second argument is
	 * the app server URL that we want to connect to.
	 * The third argument is the event name. As the arguments are passed
	 * from an external agent, the same expects the arguments to be
	 * passed in this order.
	 */
	public static void main(String[] args)
	{
		// The agent is created before the arguments are checked, so writeError can use its logger.
		EISTimerAgent agent = new EISTimerAgent();
		String timername;
		String url;
		String eventname;
		try
		{
			timername = args[0];
			url = args[1];
			eventname = args[2];
			System.out.println("Timer Name : "+timername);
			System.out.println("URL : "+url);
			System.out.println("Event Name : "+eventname);
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			// Any of the three arguments missing ends the run after logging the usage.
			agent.writeError("Usage for Timer Agent: java com.i2.srm.eis.triggers.EISTimerAgent <timer name> <appserver_url> <event name>");
			return;
		}
		agent.process(timername, url, eventname);
	}

	public EISTimerAgent()
	{
		LoggerHelper helper = LoggerHelper.getInstance();
		_logger = helper.getGlobalLogger();
	}

	private void process(String timername, String url, String eventname)
	{
		// Fetch the jndi factory from the properties file.
		Properties eisconfigs = new Properties();
		try
		{
			// The resource is loaded through EISNotificationHandler's class, so both share the
			// same eis_triggers.cfg on the classpath.
			InputStream is = EISNotificationHandler.class.getResourceAsStream("/eis_triggers.cfg");
			eisconfigs.load(is);
		}
		catch (IOException e)
		{
			_logger.fatal(e);
			return;
		}
		try
		{
			String jndifactory = eisconfigs.getProperty("jndi_appsvr_factory");
			// Only the factory is read from the file; the URL comes from the command line.
			if (jndifactory == null)
			{
				_logger.error("Jndi name is null.");
				return;
			}

			// The XD connection must be set before getLastRunDate, which uses it.
			_xdConnection = XDConnectionHelper.getInstance().getXDConnection();

			// Get the last run date
			String lastrundate = getLastRunDate(timername);
			System.out.println("Exporting data with date greater than : "+lastrundate);
			// A timer that has never run has no last date, so the first run only logs and exports
			// nothing.
			if (lastrundate == null)
			{
				_logger.info("EIS Timer Agent: Initialization - No Data is send as the Agent's Last Run Date is NULL.");
				return;
			}

			// Get a context for the JNDI lookup,This is to lookup the bean lying
			// in the app server
			Properties env = new Properties();
			env.put(Context.INITIAL_CONTEXT_FACTORY, jndifactory);
			env.put(Context.PROVIDER_URL, url);
			InitialContext context = new InitialContext(env);

			// Lookup the bean deployed as eis.ExportHelper
			ExportHelperHome exportHome = (ExportHelperHome) context.lookup("eis.ExportHelper");

			// Create the actual bean
			ExportHelper exportHelper = exportHome.create();
			System.out.println("Invoking the Expore Helper Bean");
			// Call the bean to send all data modified after lastrundate
			exportHelper.sendAllModifiedData(eventname, lastrundate);
			System.out.println("Done, Export");
			return;
		}

		// If we were unable to connect, print the error message
		catch (NamingException e)
		{
			_logger.fatal("We were unable to get a connection to the WebLogic server at " + url, e);
			return;
		}
		catch (Exception e)
		{
			_logger.fatal(e);
			return;
		}
	}

	/** This is a utility method to get the last run date of the timername
	 * passed to the main method.
	 */
	private String getLastRunDate(String timername) throws XDException
	{
		// Query for the last run date of the timername
		// in the S_TMA_CLASS class
		XDClass cls = _xdConnection.getXDClassByDBName("S_TMA_CLASS");
		XDForm form = cls.getDefaultXDForm();

		// The name filter goes on the helper form as a search criterion, while the date is read
		// from the default form property.
		XDFormProperty timernameProp = form.getHelperXDForm().getXDFormPropertyByDBName("S_TMA_NAME");
		XDFormProperty lmDateProp = form.getXDFormPropertyByDBName("S_TMA_LAST_TIME");

		XDItemSet itemset = form.getXDItemSet();

		timernameProp.setStringValue(timername);

		int count = itemset.executeQuery();
		if (count == 0)
			throw new XDException("Cannot find the Agent '" + timername + "'");

		// Only the first matching row is used if several timers share the name.
		return itemset.getStringValue(0, lmDateProp);
	}

	private void writeError(String message)
	{
		_logger.fatal(message);
	}

}
