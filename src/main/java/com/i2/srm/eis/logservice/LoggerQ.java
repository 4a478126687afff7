package com.i2.srm.eis.logservice;

import com.i2.srm.eis.engine.errorhandler.EISException;
import com.i2.srm.eis.utils.MessagingInterface;
import com.i2.srm.eis.utils.PropertiesHelper;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * this file should be used to queue a serializeable Loggerevent
 * object into the Q, so that the logger which is registered to the
 * queue shall pick it up and log it to the appropriate error log
 *
 */
 public class LoggerQ extends MessagingInterface 
 {

	private InitialContext getInitialContext() throws NamingException 
	{
		String JNDI_FACTORY = PropertiesHelper.getProperty("jndi_appsvr_factory");
		String url = PropertiesHelper.getProperty("appserver_url");

		// Specify properties of directory service you want to use
		Hashtable env = new Hashtable(); 
		env.put(Context.INITIAL_CONTEXT_FACTORY,JNDI_FACTORY);
		env.put(Context.PROVIDER_URL,url);    
		return new InitialContext(env);
	}


	/**
	 * A new JNDI context and queue setup are made for every message. The factory, URL and queue
	 * names are read from PropertiesHelper each time. Naming failures become an EISException;
	 * otherwise the method returns true.
	 */
	public boolean logMessage(LoggerEvent logEvent) throws EISException
	{

		try
		{
			InitialContext ctx = getInitialContext();
			String queueFactory = PropertiesHelper.getProperty("jms_queue_factory");
			String queueName = PropertiesHelper.getProperty("jms_logger_queue"); 
			super.init(ctx, queueFactory, queueName);
			super.sendObjectToQueue(logEvent);
		}catch(NamingException ne)
		{
			throw new EISException(ne.getExplanation());
		}

		return true;

	}

}
