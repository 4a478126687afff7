/*
 * Holds the string settings for an EIS connection and starts or stops a JMS listener that feeds
 * the CIS push context. startPolling parses startListener and, when it is true, creates an
 * EISMessageListener from this object's JNDI factory and server host, then retries its start until
 * it reports success; stopPolling closes it again. EISOperation11Handler reads the host, bean name
 * and JNDI factory through the getters.
 */
package com.i2.srm.eis.cis;

import com.i2.cis.api.operation.OperationInitializerBasic;
import com.i2.cis.api.operation.PushContext;
import com.i2.cis.util.LogCategory;

public class EISInitializer extends OperationInitializerBasic
{
	private static LogCategory LOG = new LogCategory(EISInitializer.initializerClass == null ? (initializerClass = loadClass("com.i2.srm.eis.cis.EISInitializer")) : EISInitializer.initializerClass);
	String serverHost ;
	String beanName ;
	String queueFactory ;
	String JNDIFactory ;
	String startListener ;

	private EISMessageListener msgListener;

	public EISInitializer()
	{
		LOG.output("Creating EIS Initializer");
	}
	public void startPolling(PushContext context)
	{
		LOG.output("EISInitializer:In startPolling....");
		if (startListener == null)
			startListener = "false";

		// new Boolean(String) is true only for "true" in any letter case: "TRUE" starts the
		// listener, while "yes" or "1" does not.
		boolean needsStart = new Boolean(startListener).booleanValue();
		if (!needsStart)
		{
			LOG.output(startListener);
			LOG.info("EIS MessageListener is NOT Configured to start. " +
			"To Start, set the startListener property to 'true' in the Initializer configuration");
			return;
		}
		msgListener = new EISMessageListener(context,this);

		// Blocks the caller. Every pass sleeps 30 seconds before trying, and a failed start leaves
		// the flag false, so the loop repeats.
		while (! msgListener.isListnerStarted())
		{
			LOG.output("EISInitializer:Trying to Start Listener....");
			try
			{
				Thread.sleep(30000);
			}
			catch (InterruptedException ie)
			{
			}

			msgListener.startListener();
		}
	}

	public void stopPolling()
	{
		// Skipped when the listener was never created or never started.
		if (msgListener != null && msgListener.isListnerStarted())
		{
			try
			{
				msgListener.close();
			}
			catch (Exception e)
			{
				LOG.output("EISInitializer:stopPolling() Unable to close JMS Resources");
			}
		}
	}

	public void setServerHost(String val)
	{
		serverHost  = val;
	}

	public String getServerHost()
	{
		return serverHost;
	}

	public void setBeanName(String val)
	{
		beanName = val;
	}

	public String getBeanName()
	{
		return beanName ;
	}

	public void setJNDIFactory(String val)
	{
		JNDIFactory = val;
	}

	public String getJNDIFactory()
	{
		return JNDIFactory;
	}

	public void setStartListener(String val)
	{
		startListener = val;
	}

	public String getStartListener()
	{
		if (startListener == null)
			startListener = "false";
		return startListener;
	}

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	static Class initializerClass;
}
