package com.i2.srm.eis.engine.service;

import com.i2.srm.eis.endservice.EndService;
import com.i2.srm.eis.engine.entities.EISItemSet;
import com.i2.srm.eis.engine.entities.EISJobStateENC;
import com.i2.srm.eis.engine.entities.EISServiceContext;
import com.i2.srm.eis.engine.errorhandler.EISException;
import com.i2.srm.eis.stagingservice.StagingService;
import com.i2.srm.eis.utils.EISUtils;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * Session bean behind ServiceQueue: the service context of a job, and the end service run on the
 * items of a job that got through its services.
 */
public class ServiceQueueBean implements SessionBean
{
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

	public EISServiceContext getServiceContxt(String jobID) throws EISException
	{
		return ServiceHelper.getServiceContext(jobID);
	}

	/**
	 * Adds the context's item IDs to the job's tally; once every item of the job is counted, the
	 * job gets the state PROCESSED, or INCOMPLETE when items failed, and its cached context is
	 * removed.
	 */
	public void processEndService(EISServiceContext ctx, EISItemSet items) throws EISException
	{
		// The context's items are added to the tally before completeness is checked.
		new EndService().process(ctx, items);
		// Only the call that completes the tally ends the job; earlier pages just add to it.
		if (ctx.isProcessComplete())
			endJob(ctx.getEISContext().getJobID(), ctx.IsJobInCompleteState());
	}

	/**
	 * Gives the job its final state, INCOMPLETE or else PROCESSED, and removes its cached context.
	 */
	public static void endJob(String jobID, boolean incomplete) throws EISException
	{
		StagingService stagingService = EISUtils.getStagingService();
		try
		{
			// The job ID must be numeric; otherwise NumberFormatException is thrown before the
			// state is set.
			stagingService.setJobState(Integer.parseInt(jobID), incomplete ? EISJobStateENC.INCOMPLETE : EISJobStateENC.PROCESSED);
		}
		finally
		{
			// Released even when setJobState throws. The cached context is then not removed.
			stagingService.cleanup();
		}
		// Removed only after the final state is stored.
		ServiceHelper.removeServiceContext(jobID);
	}
}
