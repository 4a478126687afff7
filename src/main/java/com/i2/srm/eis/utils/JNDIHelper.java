package com.i2.srm.eis.utils;

import com.i2.srm.eis.engine.errorhandler.EISException;
import com.i2.srm.eis.engine.requesthandler.EISManager;
import com.i2.srm.eis.engine.requesthandler.EISManagerHome;
import com.i2.srm.eis.engine.service.ServiceQueue;
import com.i2.srm.eis.engine.service.ServiceQueueHome;

import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.ejb.EJBLocalHome;
import javax.jms.Queue;
import javax.jms.QueueConnectionFactory;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;
import javax.sql.DataSource;

/**
 * Class to provide helper methods for JNDI look up
 */
public class JNDIHelper
{

	private JNDIHelper()
	{
		super();
	}
	
	private static Map ctxMap= Collections.synchronizedMap(new HashMap());
	private static Context initContext = null;
	//Hashmap to store all the references
	private static Map references = Collections.synchronizedMap(new HashMap());
	/**
	 * Acquires a data source connection to the EIS database
	 * @return DataSource the data source connection to the EIS database
	 * @throws EISException
	 */
	public static DataSource getDataSource() throws EISException
	{
		return getDataSource(null);
	}
	
	/**
	 * Acquires a data source connection to the EIS database for the url specified
	 * @return DataSource the data source connection to the specified url database
	 * @throws EISException
	 */
	public static DataSource getDataSource(String url) throws EISException
	{
		DataSource ds = null;
		
		// The cache key is the property name plus the url, so each provider url caches its own
		// data source; with no url the key is the bare property name.
		String dsKey="data_source_name";
		if(url != null)
			dsKey+=url;
		
		try
		{
			// Only a successful lookup is stored, so a failed lookup is retried on the next call.
			if (references.containsKey(dsKey))
			{
				ds = (DataSource) references.get(dsKey);
			}
			else
			{
				String dsJNDIName = PropertiesHelper.getProperty(
					"data_source_name");
				if(url == null)
					ds = (javax.sql.DataSource) getInitialContext().lookup(
										dsJNDIName
				);
				else
					ds = (javax.sql.DataSource) getInitialContext(url).lookup(
										dsJNDIName
					);
				references.put(dsKey, ds);
			}

		}
		catch (Exception e)
		{
			// Any failure, including a missing property or a wrong type in JNDI, surfaces as an
			// EISException carrying only the message, not the cause.
			throw new EISException(e.getMessage());
		} 
		return ds;
	}


	/**
	 * Gets the initial context for the specified url
	 * @return Context - initial context for the specified url
	 * @throws NamingException
	 */
	public static Context getInitialContext(String url) throws NamingException
	{
		Context ctxClient = null;
		// A null url never hits the cache and always builds a new context, though that context is
		// still stored under the null key.
		if(url != null && ctxMap.containsKey(url))
			ctxClient = (Context)ctxMap.get(url);
		else
		{
			Hashtable env = new Hashtable();
	
			// The factory class comes from eis.cfg; the provider url is put as given.
			env.put(Context.INITIAL_CONTEXT_FACTORY, PropertiesHelper.getProperty("jndi_appsvr_factory"));
			env.put(Context.PROVIDER_URL, url);
            ctxClient = new InitialContext(env);
			ctxMap.put(url, ctxClient);
		}
		return ctxClient;
	}

	/** 
	 * Gets the initial context for the default setup
	 * @return Context local context
	 * @throws NamingException
	 */
	public static Context getInitialContext() throws NamingException
	{
		// Created lazily without locking, so two threads starting together may each build a
		// context; the last one assigned is kept.
		if(initContext == null)
			initContext = new InitialContext();
		return initContext;
	}

	/**
	 * Narrows a looked up remote reference to the given type
	 */
	private static Object narrow(Object ref, Class c) {
		  return PortableRemoteObject.narrow(ref, c);
	}
	
	//Class objects of the home interfaces, loaded once and then reused
	static Class serviceQueueHomeClass;
	static Class eisManagerHomeClass;

	/**
	 * Creates a service queue bean from the home found at the given host url.
	 * The home is cached per host url.
	 */
	public static ServiceQueue getServiceQueue(String hosturl) throws EISException
	{
		ServiceQueue svcQueue=null;
		ServiceQueueHome svcQueueHome=null;

		try
		{
			// Homes are cached per host url, but a new bean is created from the home on every
			// call.
			if(references.containsKey("jndi_service_queue_bean"+hosturl))
			{
				svcQueueHome=(ServiceQueueHome) references.get("jndi_service_queue_bean"+hosturl);
			}
			else
			{
				String svcQJndiName=PropertiesHelper.getProperty("jndi_service_queue_bean");
				Object home=JNDIHelper.getInitialContext(hosturl).lookup(svcQJndiName);
				// The home class is loaded on first use and kept in a static field; narrowing is
				// needed because the home is looked up remotely.
				svcQueueHome= (ServiceQueueHome)narrow(home,
							(serviceQueueHomeClass == null) ? 
								(serviceQueueHomeClass = loadClass("com.i2.srm.eis.engine.service.ServiceQueueHome")) : serviceQueueHomeClass);
				references.put("jndi_service_queue_bean"+hosturl,svcQueueHome);
			}
			svcQueue = svcQueueHome.create();
		}
		catch(NamingException ne)
		{
			throw new EISException(
				"JNDIHelper:getServiceQueue:Unable to get Service Queue",ne);
		}
		catch(Exception e)
		{
			throw new EISException(
				"JNDIHelper:getServiceQueue:Unable to get Service Queue",e);
		}
		return svcQueue;
	}


	/**
	 * Creates an EIS manager bean from the locally looked up home, which is cached.
	 */
	public static EISManager getEISManager() throws EISException
	{
		EISManager eisManager=null;
		EISManagerHome eisMgrHome=null;
		try
		{
			if(references.containsKey("eis.EISManager"))
			{
				eisMgrHome=(EISManagerHome) references.get("eis.EISManager");
			}
			else
			{
				// The JNDI name is fixed here rather than read from eis.cfg, unlike the other
				// lookups.
				Object home=JNDIHelper.getInitialContext().lookup("eis.EISManager");
				eisMgrHome= (EISManagerHome) narrow(home,
								(eisManagerHomeClass == null) ? 
									(eisManagerHomeClass = loadClass("com.i2.srm.eis.engine.requesthandler.EISManagerHome")) : eisManagerHomeClass);
				references.put("eis.EISManager",eisMgrHome);
			}
			eisManager = eisMgrHome.create();
		}
		catch(NamingException ne)
		{
			throw new EISException(
				"JNDIHelper:getEISManager:Unable to get EIS Manager " , ne);
		}
		catch(Exception e)
		{
			throw new EISException(
				"JNDIHelper:getEISManager:Unable to get EIS Manager " , e);
		}
		return eisManager;
	}



	/**
	 * Acquires the JMS reference for the Queue connection Factory
	 * @return QueueConnectionFactory connecction factory for JMS
	 * @throws EISException
	 */
	public static QueueConnectionFactory getQueueConnectionFactory() 
                                                   throws EISException
	{
		return getQueueConnectionFactory(null);
	}
	
	/**
	 * Acquires the JMS reference for the Queue Connection factory for a
	 * specified URL
	 * @return QueueConnectionFactory Queue Connection factory for the URL specified
	 * @throws EISException
	 */
	public static QueueConnectionFactory getQueueConnectionFactory(String hostURL) 
                                                   throws EISException
	{
		String qcfJndiName = "";
		QueueConnectionFactory qcf = null;
		// Keyed like the data source: property name plus host url, or the bare name when the url
		// is null.
		String qcfKey="jms_queue_factory";
		if(hostURL != null)
			qcfKey+=hostURL;
		try
		{
			if(references.containsKey(qcfKey))
			{
				qcf = (QueueConnectionFactory) references.get(qcfKey);
			}
			else
			{
				qcfJndiName = PropertiesHelper.getProperty("jms_queue_factory");
				if(hostURL == null)
					qcf = (QueueConnectionFactory) 
						getInitialContext().lookup(qcfJndiName);
				else
					qcf = (QueueConnectionFactory) 
						getInitialContext(hostURL).lookup(qcfJndiName);
				references.put(qcfKey, qcf);
			}
		}
		catch(NamingException ne)
		{
			throw new EISException(
				"JNDIHelper:getQueueConnectionFactory:" +
					"Unable to get Queue Connection Factory",ne);
		}
		catch (Exception e)
		{
			throw new EISException(
				"JNDIHelper:getQueueConnectionFactory:" +
					"Unable to get Queue Connection Factory",e);
		} 
		return qcf;
	}


	/**
	 * Acquires the Queue object dependinng on the JNDI name of the Queue
	 * @param queueJndiName jndi name of the queue to be looked up
	 * @return Queue JMS queue object for the queue name specified
	 * @throws EISException
	 */
	public static Queue getQueue(String queueJndiName) throws EISException
	{
		return getQueue(queueJndiName,null);
	}


	/**
	 * Acquires the Queue object dependinng on the JNDI name of the Queue
	 * at the specified URL 
	 * @param queueJndiName jndi name of the queue to be looked up
	 * @param hostURL		the URL of the Queue Server
	 * @return Queue JMS queue object for the queue name specified
	 * @exception EISException
	 */
	public static Queue getQueue(String queueJndiName, String hostURL) throws EISException
	{
		Queue queue = null;
		// The key is the queue name joined directly to the url, so a name and url pair with the
		// same concatenation shares one entry.
		String queueKey = queueJndiName;
		if(hostURL != null)
			queueKey+=hostURL;
		try
		{
			if(references.containsKey(queueKey))
			{
				queue = (Queue) references.get(queueKey);
			}
			else
			{
				if(hostURL == null)
					queue = (Queue) getInitialContext().lookup(queueJndiName);
				else
					queue = (Queue) getInitialContext(hostURL).lookup(queueJndiName);

				references.put(queueKey, queue);
			}
		}
		catch (NamingException ne)
		{
			throw new EISException("JNDIHelper:getQueue:Unable to get Queue ",ne);
		}
		catch (Exception e)
		{
			throw new EISException("JNDIHelper:getQueue:Unable to get Queue ",e);
		} 

		return queue;
	}


	/**
	 * Acquires the local home for the Business Controller
	 * @param bcJNDIName jndi name of the Business Controller
	 * @return EJBLocalHome Local home of the Business Controller
	 * @throws EISException
	 */
	public static EJBLocalHome getBusinessControllerHome(String bcJNDIName) throws EISException
	{
		EJBLocalHome bchome = null;
		try
		{
			String bcKey=bcJNDIName;
			// The cache is read here but this method never stores into it, so every miss does a
			// fresh local lookup.
			if (references.containsKey(bcKey))
			{
				bchome = (EJBLocalHome) references.get(bcKey);
			}
			else
			{
				bchome = (EJBLocalHome) getInitialContext().lookup(bcJNDIName);
			}
		}
		catch (NamingException ne)
		{
			throw new EISException("JNDIHelper:getBusinessControllerHome:Unable to get LocalHome Object ",ne);
		}
		catch (Exception e)
		{
			throw new EISException("JNDIHelper:getBusinessControllerHome:Unable to get LocalHome Object ",e);
		} 
		return bchome;
	}
	
   /**
	* Loads the named class, rethrowing a missing class as NoClassDefFoundError
	*/
	static Class loadClass(String className) {
		 try {
				return Class.forName(className);	
		 } catch (ClassNotFoundException e) {
				 // A missing home class is treated as a deployment error and raised as an Error,
				 // which the callers' catch of Exception does not turn into an EISException.
				 throw new NoClassDefFoundError(e.getMessage());
		 }
	}
}
