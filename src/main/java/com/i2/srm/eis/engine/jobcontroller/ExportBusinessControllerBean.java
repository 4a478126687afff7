package com.i2.srm.eis.engine.jobcontroller;

import com.i2.srm.eis.engine.entities.EISEventContext;
import com.i2.srm.eis.engine.entities.EISItemSet;
import com.i2.srm.eis.engine.entities.EISServiceContext;
import com.i2.srm.eis.engine.errorhandler.EISException;
import com.i2.srm.eis.engine.service.ServiceHelper;
import com.i2.srm.eis.engine.service.ServiceQueueBean;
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
		// The transport is returned so that the caller can read its error state and error items.
		Transport transport = createTransport(eventContext);
		new ExportService(transport).process(getServiceContext(eventContext), itemSet);
		return transport;
	}

	/**
	 * Runs a publish job: the items the job's criteria select go through the event's transport
	 * and services; then the job gets the state PROCESSED, or INCOMPLETE when the transport failed
	 * or items failed, and its cached context is removed.
	 */
	public void handleAsyncEvent(EISEventContext eventContext) throws EISException
	{
		String jobID = eventContext.getEISContext().getJobID();
		// The job's cached context; endJob removes it at the end.
		EISServiceContext svcContext = ServiceHelper.getServiceContext(jobID);
		// No staged items: the end service counts none.
		svcContext.setItemIdsCollection("");
		Transport transport = createTransport(eventContext);
		// With no item set, the items come from the context's criteria.
		new ExportService(transport).process(svcContext, null);
		// The job is INCOMPLETE when the transport failed as a whole or any item failed. If
		// process throws, endJob is not reached and the job keeps its state and its cached
		// context.
		ServiceQueueBean.endJob(jobID, transport.isErrorState() || transport.getErrorItems().getItemsCount() > 0);
	}
}
