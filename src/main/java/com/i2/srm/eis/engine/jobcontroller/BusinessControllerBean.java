package com.i2.srm.eis.engine.jobcontroller;

import com.i2.srm.eis.engine.entities.EISEventContext;
import com.i2.srm.eis.engine.entities.EISServiceContext;
import com.i2.srm.eis.engine.entities.EISServiceOrder;
import com.i2.srm.eis.engine.errorhandler.EISException;
import com.i2.srm.eis.transports.Transport;

import java.util.ArrayList;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * Common part of the controller beans: the service context with the event's service order and
 * the event's transport, both as configured in eventconfig.xml.
 */
public abstract class BusinessControllerBean implements SessionBean
{
	/**
	 * The container lifecycle methods are empty: the bean keeps no state between calls.
	 */
	public void ejbCreate()
	{
	}

	public void ejbRemove()
	{
	}

	public void ejbActivate()
	{
	}

	public void ejbPassivate()
	{
	}

	public void setSessionContext(SessionContext ctx)
	{
	}

	/**
	 * Builds the service context of the event, with its services in the configured order.
	 */
	protected EISServiceContext getServiceContext(EISEventContext eventContext)
	{
		// Without configured services the context keeps no service order.
		EISServiceContext svcContext = new EISServiceContext(eventContext.getEISContext());
		ArrayList services = EventConfigReader.instance().getServices(eventContext);
		if (services != null)
			svcContext.setServiceOrder(new EISServiceOrder(services, EventConfigReader.instance().getServiceDetails(eventContext)));
		return svcContext;
	}

	/**
	 * Creates a new instance of the event's TransportHandler.
	 */
	protected Transport createTransport(EISEventContext eventContext) throws EISException
	{
		String eventName = eventContext.getEISContext().getEventName();
		String clsName = EventConfigReader.instance().getTransportInterface(eventName);
		// A missing entry is reported before any class is loaded.
		if (clsName == null)
			throw new EISException("No TransportHandler configured for the event " + eventName);
		try
		{
			// A new transport per call, so each run reads its own error state and error items. Any
			// failure to load or instantiate the class is wrapped with its cause.
			return (Transport) Class.forName(clsName).newInstance();
		}
		catch (Exception e)
		{
			throw new EISException("Unable to create the transport " + clsName + " for the event " + eventName, e);
		}
	}
}
