package com.i2.srm.eis.utils;

import com.i2.srm.eis.engine.errorhandler.EISException;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Hashtable;

import javax.ejb.SessionContext;
import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.TextMessage;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * A class that provides methods to send and receive JMS messages
 */
public class MessagingInterface 
{

	protected SessionContext _context;	//Session context

	/**
	 * Creates a WebLogic initial context for the given provider url
	 */
	private static Context getInitialContext(String url) throws NamingException
	{
		// This helper always uses the WebLogic factory, unlike JNDIHelper, which reads the factory
		// from eis.cfg.
		String JNDI_FACTORY = "weblogic.jndi.WLInitialContextFactory";
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, JNDI_FACTORY);
		env.put(Context.PROVIDER_URL, url);
		return new InitialContext(env);
	}

	protected boolean _isInit ;			//true once init() has set up the 
												//queue objects

	protected QueueConnection _qCon;			//reference to Queue connection 
	protected QueueConnectionFactory _qConFactory; //Reference to Queue connecction factory
	protected QueueSession _qSession;			 //Queue Session
	protected Queue _queue;
 

	public MessagingInterface()
	{
	}
	public void close() throws EISException
	{
		try{
			// Only objects made by a successful init() are closed; the queue reference is kept so
			// a later init() replaces it.
			if(_isInit)
			{
				_qSession.close();
				_qCon.close();
				_qCon=null;
				_qSession=null;
				_qConFactory=null;
				_isInit=false;
			}
		}
		catch(JMSException jme)
		{
			throw new EISException(jme.getMessage());
		}
	}
 	/**
 	 * Method to retrieve the JMS QueueReciever for a queue
 	 * @return QueueReceiver the JMS QueueReceiver
 	 * @throws EISException
 	 */
    protected QueueReceiver getReceiver() throws EISException
	{
		try{
			// Returns null rather than throwing when init() has not completed, so callers must
			// check the result.
			if(!_isInit)
				return null;
			return _qSession.createReceiver(_queue);
		}
		catch(JMSException jme)
		{
			throw new EISException(jme.getMessage());
		}
	}
	protected QueueReceiver getReceiver(Context ctx,
										String queueFactory,
										String queueName) throws EISException
	{
		init(ctx,queueFactory,queueName);
		return getReceiver();
	}
	
	/**
	 * Get the JMS QueueSender for the queue
	 * @return QueueSender the JMS QueueSender object
	 * @throws EISException
	 */
	protected QueueSender getSender() throws EISException
	{
		try{
			if(!_isInit)
				return null;
			return _qSession.createSender(_queue);
		}
		catch(JMSException jme)
		{
			throw new EISException(jme.getMessage());
		}
	}
	protected QueueSender getSender(Context ctx,
									String queueFactory,
									String queueName) throws EISException
	{
		init(ctx,queueFactory,queueName);
		return getSender();
	}

	/**
	 * Initializes the JMS Queue objects in the application server.
	 * The queue is created and bound if it can not be looked up.
	 * @param ctx the context
	 * @param queueFactory the name of the message queue factory 
	 * @param queueName the name of the queue
	 * @throws EISException
	 */
	public void init(Context ctx,String queueFactory,String queueName) throws EISException
	{
		try{
			// The connection and session of an earlier init() are closed first. _isInit is then
			// false, so a failure partway through leaves the object marked as not initialised and
			// the finally block closes the connection this attempt opened.
			close();
			_isInit = false;
			_qConFactory = (QueueConnectionFactory)ctx.lookup(queueFactory);
			_qCon = _qConFactory.createQueueConnection();
			// Non-transacted with client acknowledgement, so receivers must acknowledge messages
			// themselves.
			_qSession =_qCon.createQueueSession(false, QueueSession.CLIENT_ACKNOWLEDGE);
			try
			{
				_queue = (Queue)ctx.lookup(queueName);
			}
			catch(NamingException ne)
			{
				// If the queue name cannot be looked up, the queue is created from the session and
				// bound under that name so later lookups find it.
				_queue=_qSession.createQueue(queueName);
				ctx.bind(queueName,_queue);
			}

			_isInit = true;
		}
		catch(JMSException jme)
		{
            throw new EISException(jme.getMessage());
		}
		catch(NamingException nme)
		{
           throw new EISException(nme.getMessage());
		}
		finally
		{
			if(!_isInit && _qCon!=null)
			{
				try{ _qCon.close(); } catch(JMSException jme) { }
				_qCon=null;
				_qSession=null;
			}
		}
	}
	
	/**
	 * Used to send an object to the queue
	 * @param obj the object to be sent
	 * @throws EISException
	 */
	public void sendObjectToQueue(java.io.Serializable obj) throws EISException
	{
		QueueSender sender;
		ObjectMessage objectMsg ;
		if(_isInit)
		{
			try
			{
				objectMsg = _qSession.createObjectMessage();
				// The connection is started on each send; starting an already started connection
				// has no effect in JMS.
				_qCon.start();
				objectMsg.setObject(obj);
				// The timestamp is the current time in milliseconds since the epoch.
				objectMsg.setJMSTimestamp(Calendar.getInstance().getTime().getTime());
				sender = getSender();
				sender.send(objectMsg);
				// A new sender is made and closed for every message; the session and connection
				// stay open until close().
				sender.close();
			}
			catch(JMSException jme)
			{
				throw new EISException(jme.getMessage());
			}
		}
		else
		{
            throw new EISException("init() Method has not been called. Invoke init method before this method");
		}
	}
	
	/**
	 * Method to send an object to the queue
	 * @param obj the object to be sent
	 * @param ctx context for which the message is to be sent
	 * @param queueFactory the queue factory
	 * @param queueName the queue name
	 * @throws EISException
	 */
	public void sendObjectToQueue(java.io.Serializable obj, 
								  Context ctx,
								  String queueFactory,
								  String queueName) throws EISException
	{
		// Each call runs init() again, which closes the connection and session of any earlier
		// init() and opens new ones.
		init(ctx,queueFactory,queueName);
		sendObjectToQueue(obj);
	}

	/**
	 * Used to send a message in text format to the queue
	 * @param message the message string content
	 * @throws EISException
	 */
	public void sendTextToQueue(String message) throws EISException
	{
		QueueSender sender;
		TextMessage txtMsg;
		if(_isInit)
		{
			try
			{
				txtMsg = _qSession.createTextMessage();
				_qCon.start();
				txtMsg.setText(message);
				txtMsg.setJMSTimestamp(Calendar.getInstance().getTime().getTime());
				sender = getSender();
				sender.send(txtMsg);
				sender.close();
			}
			catch(JMSException jme)
			{
				throw new EISException(jme.getMessage());
			}
		}
		else
		{
            throw new EISException("init() Method has not been called. Invoke init method before this method");
		}  
	}
	
	/**
	 * Used to send a message in text format to the queue
	 * @param message message string content
	 * @param ctx context for which the message is to be sent
	 * @param queueFactory the queue factory
	 * @param queueName the queue name
	 * @throws EISException
	 */
	public void sendTextToQueue(String message,
								Context ctx,
								String queueFactory,
								String queueName) throws EISException
	{
		init(ctx,queueFactory,queueName);
		sendTextToQueue(message);
	}
	
	

}
