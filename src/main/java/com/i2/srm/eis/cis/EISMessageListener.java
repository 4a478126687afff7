/*
 * Receives text messages from the outbound JMS queue and republishes each one as an output event
 * in the CIS push context. startListener builds a JNDI context from the host and factory copied
 * out of the initializer. init then looks up the connection factory and queue, registers this
 * object as the asynchronous receiver and starts the connection. From then on the JMS provider
 * calls onMessage, which hands off to pushMessageToFrontBus, and close releases receiver, session
 * and connection in the reverse order of their creation.
 */
package com.i2.srm.eis.cis;

import com.i2.cis.api.operation.OperationEvent;
import com.i2.cis.api.operation.PushContext;
import com.i2.cis.util.LogCategory;

import java.util.Hashtable;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class EISMessageListener implements MessageListener
{
	private static String JMS_QUEUE_FACTORY = "EISJMSQueueConnectionFactory";
	private static String QUEUE_OUT         = "EISOutboundQueue";
	/**
	 * These two are static, so they are shared by every instance and hold whatever the most
	 * recently constructed listener copied from its initializer.
	 */
	private static String JNDI_FACTORY ;
	private static String SERVER_HOST;

	private QueueConnectionFactory qconFactory;
	private QueueConnection qcon;
	private QueueSession qsession;
	private QueueReceiver qreceiver;
	private Queue queue;
	private String messageType = null;

	private PushContext               pushcontext;
	protected boolean                 isListenerStarted = false;
	private static LogCategory LOG = new LogCategory(EISMessageListener.messageListenerClass == null ? (messageListenerClass = loadClass("com.i2.srm.eis.cis.EISMessageListener")) : EISMessageListener.messageListenerClass);

	public EISMessageListener(PushContext ctx, EISInitializer config)
	{
		pushcontext           = ctx;
		JNDI_FACTORY = config.getJNDIFactory();
		SERVER_HOST  = config.getServerHost();
	}

	public void startListener()
	{
		try
		{
			// If the lookup or connection fails, the exception is only printed and the flag stays
			// false, which is what makes the initializer's loop try again.
			init(getInitialContext(SERVER_HOST), QUEUE_OUT);
			isListenerStarted = true;
			LOG.output("EISMessageListener : Listener on EISOutboundQueue Started successfully");
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public boolean isListnerStarted()
	{
		return isListenerStarted;
	}

	public void onMessage(Message msg)
	{
		LOG.output("EISMessageListener:onMessage() - Message received from JMS Server") ;
		try
		{
			pushMessageToFrontBus(msg);
		}
		catch (Exception e)
		{
			LOG.error("Exception while pushing the message to CIS frontBus....");
			e.printStackTrace();
			// Thrown back so that the JMS provider delivers the message again instead of losing it.
			throw new RuntimeException(e);
		}
	}


	public void pushMessageToFrontBus(Message msg) throws Exception
	{
		// Retrieve the message content
		String msgText = ((TextMessage) msg).getText();
		String operation = msg.getStringProperty("CIS_OPERATION_NAME");

		// A message without an operation name is dropped. Returning normally under
		// AUTO_ACKNOWLEDGE acknowledges it, so it is not delivered again.
		if ((operation == null) || (operation.equals("")))
		{
			LOG.output("EISMessageListener:: OperationName not set in the JMS Message");
			return;
		}

		LOG.output("EISMessageListener:pushMessagesToFrontBus():: OperationName is " + operation);

		// Create an OperationEvent and push it to CIS FrontBus
		OperationEvent event = pushcontext.createOutputEvent(operation);
		event.setBody(msgText);
		pushcontext.push(event);

		LOG.output("EISMessageListener:pushMessagesToFrontBus():: Event pushed to  CIS Frontbus Successfully");
	}

	/**
	 * *********************************************************
	 * *************************JMS Related Code****************
	 * ********************************************************
	 */

	private static Context  getInitialContext(String url) throws NamingException
	{
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, JNDI_FACTORY);
		env.put(Context.PROVIDER_URL, url);
		return new InitialContext(env);
	}


	public void init(Context ctx, String queueName) throws NamingException, JMSException
	{
		qconFactory = (QueueConnectionFactory) ctx.lookup(JMS_QUEUE_FACTORY);
		qcon = qconFactory.createQueueConnection();
		// The session is not transacted, and the provider acknowledges each message once onMessage
		// returns normally.
		qsession = qcon.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);

		queue = (Queue) ctx.lookup(queueName);
		qreceiver = qsession.createReceiver(queue);
		// The handler is registered before the connection starts, so delivery begins only after
		// this object is in place.
		qreceiver.setMessageListener(this);

		qcon.start();
	}

	public void close() throws JMSException
	{
		// Needs the objects created by a successful init; the initializer calls close only when
		// the started flag is set.
		qreceiver.close();
		qsession.close();
		qcon.close();
	}

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	static Class messageListenerClass;
}
