package com.i2.srm.eis.engine.jobcontroller;

import com.i2.srm.eis.endservice.EndServiceHelper;
import com.i2.srm.eis.engine.entities.EISContext;
import com.i2.srm.eis.engine.entities.EISEventContext;
import com.i2.srm.eis.engine.entities.EISItemIDCollection;
import com.i2.srm.eis.engine.entities.EISItemSet;
import com.i2.srm.eis.engine.entities.EISItemStateENC;
import com.i2.srm.eis.engine.entities.EISServiceContext;
import com.i2.srm.eis.engine.errorhandler.EISException;
import com.i2.srm.eis.engine.errorhandler.ErrorHandler;
import com.i2.srm.eis.engine.service.ServiceHelper;
import com.i2.srm.eis.engine.service.ServiceQueue;
import com.i2.srm.eis.engine.service.StagingSyncHelper;
import com.i2.srm.eis.logservice.LoggerHelper;
import com.i2.srm.eis.stagingservice.StagingService;
import com.i2.srm.eis.transports.ImportEnabler;
import com.i2.srm.eis.transports.Transport;
import com.i2.srm.eis.utils.EISUtils;
import com.i2.srm.eis.utils.JNDIHelper;
import com.i2.srm.eis.utils.PropertiesHelper;

import java.rmi.RemoteException;
import java.util.Hashtable;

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
		// A fresh transport, returned so that the caller can read its error items.
		Transport transport = createTransport(eventContext);
		new ImportEnabler(transport).process(getServiceContext(eventContext), itemSet);
		return transport;
	}

	/**
	 * Runs a staged job: its items page by page (paging_size) through the event's transport and
	 * services, leaving out the items that failed at format time. Item states and the last service
	 * go back to staging (a failed update is kept for StagingSyncHelper to replay), error items go
	 * to the ErrorHandler, and the service queue's end service counts the page's items that got
	 * through; it sets the job's final state once all items are counted. Pages of earlier jobs
	 * left for StagingSyncHelper are replayed before the job runs.
	 */
	public void handleAsyncEvent(EISEventContext eventContext) throws EISException
	{
		String jobID = eventContext.getEISContext().getJobID();
		try
		{
			// Pages that earlier jobs could not write back to staging are replayed first.
			StagingSyncHelper.getInstance().processUnSynchronizedData();
		}
		catch (EISException e)
		{
			// Only logged, so that the current job still runs when the replay fails.
			LoggerHelper.getInstance().getLogger(jobID).error("Replaying the unsynchronized pages failed", e);
		}
		EISServiceContext svcContext = ServiceHelper.getServiceContext(jobID);
		EISContext context = svcContext.getEISContext();
		// The values were converted to the catalog's formats when they were staged.
		context.setFormatDirection(null);
		String lastService = null;
		// Walks the service order to its end: lastService is the last configured service, or null
		// when the order has none.
		for (String s = svcContext.getServiceOrder().getFirstService(); s != null; s = svcContext.getServiceOrder().getNextServiceName(s))
			lastService = s;
		// A job's tally starts empty, also when a recreated staging area gives out its ID again.
		EndServiceHelper.getInstance().cleanUp(jobID);
		StagingService staging = EISUtils.getStagingService();
		try
		{
			Hashtable criteria = new Hashtable();
			// Job IDs are numeric; a non-numeric ID throws NumberFormatException here.
			criteria.put(StagingService.JOB_ID, Integer.valueOf(jobID));
			String[][] rows = staging.executeQuery(new String[] { StagingService.ITEM_ID }, criteria);
			EISItemIDCollection ids = new EISItemIDCollection();
			for (int i = 0; i < rows.length; i++)
				ids.addItemID(Integer.parseInt(rows[i][0]));
			EISItemIDCollection skipped = context.getNoProcessRequiredItems();
			if (skipped != null)
			{
				// Items that failed at format time are dropped from the run and counted at once as
				// error items, so that the tally can still reach the job's total.
				ids.removeItemIDCollection(skipped);
				EndServiceHelper.getInstance().setErrorItemsCount(context, skipped.getItemIDsInCollection().length);
			}
			ServiceQueue serviceQueue = JNDIHelper.getServiceQueue(PropertiesHelper.getProperty("service_queue_host"));
			EISItemIDCollection[] pages = ids.getItemIdsAsPages(Integer.parseInt(PropertiesHelper.getProperty("paging_size")));
			for (int p = 0; p < pages.length; p++)
			{
				// A separate copy of the page: removing IDs from it below leaves pages[p] intact
				// for the staging reads.
				EISItemIDCollection done = new EISItemIDCollection(pages[p].toString());
				// Only a job whose items all failed at format time has an empty page: it just ends.
				if (done.getItemIDsInCollection().length > 0)
				{
					// A new transport per page, so that one page's error state does not carry over
					// to the next.
					Transport transport = createTransport(eventContext);
					new ImportEnabler(transport).process(svcContext, staging.getItems(context, pages[p]));
					EISItemSet errors = transport.getErrorItems();
					if (transport.isErrorState())
					{
						// The page did not get through its services: all its items are errors.
						errors = staging.getItems(context, pages[p]);
						// The page's items are re-read from staging and marked SUSPENDED with the
						// transport's message before they go to the ErrorHandler.
						for (int i = 0; i < errors.getItemsCount(); i++)
						{
							errors.getItem(i).setItemState(EISItemStateENC.SUSPENDED);
							errors.getItem(i).setItemErrorMessage(transport.getErrorMessage());
						}
					}
					// Only the items that got through remain, to be marked COMPLETED and counted.
					done.removeItemIDCollection(errors.getItemIDCollection());
					if (done.getItemIDsInCollection().length > 0 && !update(staging, context, done, lastService))
					{
						// Left for StagingSyncHelper, which counts them when it replays the page.
						StagingSyncHelper.getInstance().setUnSynchronizedPage(jobID, done.toString(), lastService);
						// Emptied so that this run's end service does not count the items that the
						// replay will count.
						done = new EISItemIDCollection();
					}
					// Error items go to the ErrorHandler after the staging update, with the last
					// service.
					if (errors.getItemsCount() > 0)
						new ErrorHandler().handleError(svcContext, errors, lastService);
				}
				// The end service runs for every page, empty ones too, so that the job can reach
				// its final state.
				svcContext.setItemIdsCollection(done.toString());
				// With no item set, the end service counts the IDs set on the context.
				serviceQueue.processEndService(svcContext, null);
			}
		}
		catch (RemoteException e)
		{
			// Failures of the remote service queue surface as EISException.
			throw new EISException("The end service of job " + jobID + " failed", e);
		}
		finally
		{
			// The staging service is released on every path, failures included.
			staging.cleanup();
		}
	}

	/**
	 * Marks the items COMPLETED with the service they went through last; false when staging was
	 * not updated.
	 */
	private static boolean update(StagingService staging, EISContext context, EISItemIDCollection ids, String lastService)
	{
		// A staging failure becomes false, so that the caller can leave the page for replay
		// instead of failing the job.
		try
		{
			return staging.updateItemStateAndService(context, ids, EISItemStateENC.COMPLETED, lastService);
		}
		catch (EISException e)
		{
			return false;
		}
	}
}
