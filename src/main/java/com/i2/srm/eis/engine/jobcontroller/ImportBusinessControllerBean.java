package com.i2.srm.eis.engine.jobcontroller;

import com.i2.srm.eis.engine.entities.EISEventContext;
import com.i2.srm.eis.engine.entities.EISItemSet;
import com.i2.srm.eis.engine.errorhandler.EISException;
import com.i2.srm.eis.transports.ImportEnabler;
import com.i2.srm.eis.transports.Transport;

/**
 * Controller of inbound events: the given items go through the event's transport and services.
 */
public class ImportBusinessControllerBean extends BusinessControllerBean
{
	/**
	 * Runs the items through the transport; failed items are left in the transport's error set.
	 */
	public Transport handleSyncEvent(EISEventContext eventContext, EISItemSet itemSet) throws EISException
	{
		Transport transport = createTransport(eventContext);
		new ImportEnabler(transport).process(getServiceContext(eventContext), itemSet);
		return transport;
	}

	public void handleAsyncEvent(EISEventContext eventContext) throws EISException
	{
		throw new EISException("Asynchronous inbound jobs are not run by this controller yet: job " + eventContext.getEISContext().getJobID());
	}
}
