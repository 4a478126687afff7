package com.i2.srm.eis.engine.jobcontroller;

import com.i2.srm.eis.engine.entities.EISEventContext;
import com.i2.srm.eis.engine.entities.EISItemSet;
import com.i2.srm.eis.engine.errorhandler.EISException;
import com.i2.srm.eis.exportservice.ExportService;
import com.i2.srm.eis.transports.Transport;

/**
 * Controller of outbound events: the given items, or the catalog items the context's criteria
 * select, go through the event's transport and services.
 */
public class ExportBusinessControllerBean extends BusinessControllerBean
{
	/**
	 * Failures are reported through the transport's error state.
	 */
	public Transport handleSyncEvent(EISEventContext eventContext, EISItemSet itemSet) throws EISException
	{
		Transport transport = createTransport(eventContext);
		new ExportService(transport).process(getServiceContext(eventContext), itemSet);
		return transport;
	}

	public void handleAsyncEvent(EISEventContext eventContext) throws EISException
	{
		throw new EISException("Asynchronous outbound jobs are not run by this controller yet: job " + eventContext.getEISContext().getJobID());
	}
}
