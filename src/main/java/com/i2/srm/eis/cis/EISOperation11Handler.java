/*
 * Handles a synchronous CIS operation by forwarding the event's XML body to a remote EISManager
 * bean and returning its XML reply as a new event. execute reads the host, bean name and JNDI
 * factory from the EISInitializer attached to the operation context, opens a naming context, looks
 * up the bean's home and creates the manager. It then asks the manager for the event's type,
 * checks the caller's permission when a Subject is present, and dispatches on the type to one of
 * four processing calls. The setters hold per-instance settings, and sSequenceProcess is copied
 * into the EISContext on each call.
 */
package com.i2.srm.eis.cis;

import com.i2.cis.api.operation.Operation11;
import com.i2.cis.api.operation.OperationContext;
import com.i2.cis.api.operation.OperationEvent;
import com.i2.cis.api.operation.OperationException;
import com.i2.cis.util.LogCategory;
import com.i2.srm.eis.engine.entities.EISContext;
import com.i2.srm.eis.engine.entities.EISRequestContext;
import com.i2.srm.eis.engine.requesthandler.EISManager;
import com.i2.srm.eis.engine.requesthandler.EISManagerHome;

import java.security.Principal;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.security.auth.Subject;

public class EISOperation11Handler implements Operation11
{
	private String sTransaction = null;
	private String sSender = null;
	private String sSequenceProcess = "false";

	private static LogCategory LOG = new LogCategory(EISOperation11Handler.operation11HandlerClass == null ? (operation11HandlerClass = loadClass("com.i2.srm.eis.cis.EISOperation11Handler")) : EISOperation11Handler.operation11HandlerClass);
	public OperationEvent execute(OperationContext operationContext, OperationEvent operationEvent) throws OperationException
	{
		LOG.output("EISOperation 11 Handler. Starting execute method");
		// Expects EISInitializer as the operation initializer; any other type throws
		// ClassCastException here, before the try block, so it is not wrapped.
		EISInitializer eisInitializer = (EISInitializer) operationContext.getOperationInitializer();


		String sServerHost = eisInitializer.getServerHost();
		LOG.output("EIS Operation 11 Handler. J2EE Server Host = ", sServerHost);
		String sBeanName = eisInitializer.getBeanName();
		LOG.output("EIS Operation 11 Handler. Bean Name   = ", sBeanName);
		String sJNDIFactoryName = eisInitializer.getJNDIFactory();
		LOG.output("EIS Operation 11 Handler. JNDI Factory Name = ", sJNDIFactoryName);


		String sEventName = operationEvent.getOperationName();
		LOG.output("EIS Operation 11 Handler. Operation Name = ", sEventName);
		LOG.output("EIS Operation 11 Handler. Origin ID : " + operationEvent.getOriginId());
		LOG.output("EIS Operation 11 Handler. Sender ID : " + this.getSender());
		LOG.output("EIS Operation 11 Handler. Testing retrieval as XML:");
		// The body is read once as XML, and the same string is passed to whichever processing call
		// the event type selects.
		String sEventXML = operationEvent.getBodyAsXML();

		LOG.output("EIS Operation 11 Handler. Event XML = ", sEventXML);

		Properties contextProperties = new Properties();
		contextProperties.put(Context.INITIAL_CONTEXT_FACTORY, sJNDIFactoryName);
		contextProperties.put(Context.PROVIDER_URL, sServerHost);

		InitialContext initialContext = null;
		try
		{
			LOG.output("EIS Operation 11 Handler. About to get Initial Context..");
			initialContext = new InitialContext(contextProperties);
			LOG.output("EIS Operation 11 Handler. Obtained Initial Context.");

			LOG.output("EIS Operation 11 Handler. About to get EIS Manager Home. Bean Name = " + sBeanName);
			EISManagerHome eisManagerHome = (EISManagerHome) initialContext.lookup(sBeanName);
			LOG.output("EIS Operation 11 Handler. Obtained EIS Manager Home.");

			LOG.output("EIS Operation 11 Handler. About to create EIS Manager.");
			EISManager eisManager = eisManagerHome.create();
			LOG.output("EIS Operation 11 Handler. Created EIS Manager.");

			String sEventType = eisManager.getEventType(sEventName);
			LOG.output("EIS Operation 11 Handler. Processing Event : " + sEventName + " of type : " + sEventType);

			String sReturnXML = "" ;
			OperationEvent returnOperationEvent;

			EISContext eisContext = new EISContext(sEventName);
			// Parsed like the initializer's flag: only "true" in any letter case gives true, so
			// the default "false" or any other text turns sequence processing off.
			eisContext.setSequenceProcess(new Boolean(sSequenceProcess));

			Subject subject = operationContext.getSubject();
			// When no Subject is supplied, no user name is set and checkPermission is not called.
			if(subject != null)
			{
				LOG.output("EIS Operation 11 Handler. User got authenticated by Security in CIS... checking User authorizations in SRM...");
				eisContext.setUserName(getAuthenicatedUserName(subject));
				boolean hasPermission = eisManager.checkPermission(eisContext);

				if(!hasPermission)
				{
					throw new OperationException("You are not Authorized to invoke the Event '" + sEventName + "' of type '" + sEventType + "' . Please contact your System Administrator");
				}
				LOG.output("EIS Operation 11 Handler. User got Authorized to invoke the Event in SIS");
			}

			EISRequestContext eisRequestContext = new EISRequestContext(eisContext);

			// Types are matched ignoring case, so "requestinbound" selects this branch; a null
			// type makes this call throw, and the catch below wraps that exception.
			if(sEventType.equalsIgnoreCase("RequestInbound"))
			{
				sReturnXML = eisManager.processRequestInbound(eisRequestContext, sEventName, sEventXML);
			}
			else if(sEventType.equalsIgnoreCase("RequestOutbound"))
			{
				// Both export-style types mark the context's operation as EXPORT before calling
				// the manager; the inbound types do not set it here.
				eisContext.setOperation("EXPORT");
				sReturnXML = eisManager.processRequestOutbound(eisRequestContext, sEventName, sEventXML);
			}
			else if(sEventType.equalsIgnoreCase("ApplicationInbound"))
			{
				sReturnXML = eisManager.processApplicationInbound(eisRequestContext, sEventName, sEventXML);
			}
			else if(sEventType.equalsIgnoreCase("ApplicationPublish"))
			{
				eisContext.setOperation("EXPORT");
				sReturnXML = eisManager.processApplicationPublish(eisRequestContext, sEventName, sEventXML);
			}
			else
			{
				throw new OperationException("Cannot process Event. Event '" + sEventName + "' of type '" + sEventType + "' is not recognized. Please contact your System Administrator");
			}


			LOG.output("Return XML from EIS Manager.", sReturnXML);
			// The manager's reply must be XML that the context can turn into an event.
			returnOperationEvent = operationContext.createEventFromXML(sReturnXML);

			LOG.output("Return Event : ");
			LOG.output(returnOperationEvent);
			return returnOperationEvent;
		}
		catch (Exception e)
		{
			// Every failure, including the authorization and unknown-type OperationExceptions
			// thrown above, is wrapped again here. Callers see the original exception's toString
			// as the message and the original exception as the cause.
			throw new OperationException(e.toString(), e);
		}
		finally
		{
			// The naming context is closed after every call, also a failing one.
			try
			{
				if (initialContext != null)
					initialContext.close();
			}
			catch (NamingException ne)
			{
			}
		}
	}

	/**
	 * Returns the name of the first principal the Set's iterator yields, or null when the subject
	 * is null or has no principals; with several principals, the choice follows the Set's
	 * iteration order.
	 */
	private String getAuthenicatedUserName(Subject subject)
	{
		String userName = null;
		if(subject==null)
			return userName;
		Set principals = subject.getPrincipals();
		if(principals.isEmpty())
			return userName;
		for (Iterator ite = principals.iterator(); ite.hasNext();)
		{
			Principal principal = (Principal)ite.next();
			userName = principal.getName();
			break;
		}
		return userName;
	}

	public void setTransaction(String sTransaction)
	{
		this.sTransaction = sTransaction;
	}

	public String getTransaction()
	{
		return sTransaction;
	}

	public void setSender(String sSender)
	{
		this.sSender = sSender;
	}

	public String getSender()
	{
		return sSender;
	}

	public void setSequenceProcess(String sSequenceProcess)
	{
		this.sSequenceProcess = sSequenceProcess;
	}

	public String getSequenceProcess()
	{
		return sSequenceProcess;
	}

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	static Class operation11HandlerClass;
}
