/*
 * Keeps one service context per job ID in a static map shared by all callers. addServiceContext
 * stores a context under its job ID, and removeServiceContext drops it. getServiceContext returns
 * the cached context. On a miss it loads the job's event context from the staging store, gives it
 * a new item header, translates the header, and builds a service order from the event
 * configuration. It then caches the result.
 */
package com.i2.srm.eis.engine.service;

import com.i2.srm.eis.engine.entities.EISEventContext;
import com.i2.srm.eis.engine.entities.EISItemHeader;
import com.i2.srm.eis.engine.entities.EISServiceContext;
import com.i2.srm.eis.engine.entities.EISServiceOrder;
import com.i2.srm.eis.engine.errorhandler.EISException;
import com.i2.srm.eis.engine.jobcontroller.EventConfigReader;
import com.i2.srm.eis.logapi.Logger;
import com.i2.srm.eis.logservice.LoggerHelper;
import com.i2.srm.eis.stagingservice.StagingService;
import com.i2.srm.eis.translationservice.TranslationService;
import com.i2.srm.eis.utils.EISUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

	/**
	 * This class is used to maintain a cache of the corresponding JOB objects.
	 */
	public class ServiceHelper
	{
		/**
		 * Keyed by job ID string; shared across threads, so every access is synchronized, and
		 * entries stay until removeServiceContext is called.
		 */
		static Map jobCache = Collections.synchronizedMap(new HashMap());
		private static Logger gLogger;

		static
		{
			gLogger = LoggerHelper.getInstance().getGlobalLogger();
		}

		/**
		 * Adding a context for a job ID that is already cached replaces the earlier entry.
		 */
		public static void addServiceContext(EISServiceContext ctx)
		{
			String jobid = ctx.getEISContext().getJobID();
			jobCache.put(jobid, ctx);
			gLogger.info("ServiceHelper::New job cache for jobid " + jobid + " added." );
		}

		/**
		 * Removing an ID that is not cached only writes the log line.
		 */
		public static void removeServiceContext(String jobid) throws EISException
		{
			if(jobCache.containsKey(jobid))
				jobCache.remove(jobid);
			gLogger.info("ServiceHelper::job cache for jobid " + jobid + " cleared from cache." );
		}

		public static EISServiceContext getServiceContext(String jobid) throws EISException
		{
			EISServiceContext svcContext = null;
			if(jobCache.containsKey(jobid))
			{
				svcContext = (EISServiceContext)jobCache.get(jobid);
				gLogger.info("ServiceHelper::Service context cache for jobid " + jobid + " is found." );
			}
			else
			{
				//get the event context from the persistent store
				StagingService stgSvc = EISUtils.getStagingService();
				// On a cache miss, jobid must parse as an integer, or Integer.parseInt throws an
				// unchecked NumberFormatException instead of EISException.
				EISEventContext eventContext = stgSvc.getJobEventContext(Integer.parseInt(jobid));
				if(eventContext == null || eventContext.getEISContext() == null)
				{
					// Nothing is cached when this is thrown, so the next call for the same job
					// tries the store again.
					throw new EISException("ServiceHelper:EISContext is null in the EISEventContext object got from persistent store for the JobId " + jobid);
				}
				eventContext.getEISContext().setItemHeader(new EISItemHeader());
				/* Load the header config into the context and add to jobcache */
				TranslationService.getInstance().translateHeader(eventContext);
				HashMap serviceDetails = EventConfigReader.instance().getServiceDetails(eventContext);
				ArrayList services = EventConfigReader.instance().getServices(eventContext);
				// The order pairs the configured list of services with the detail map for each
				// service.
				EISServiceOrder svcOrder = new EISServiceOrder(services,serviceDetails);
				svcContext = new EISServiceContext(eventContext.getEISContext());
				svcContext.setServiceOrder(svcOrder);
				// Later lookups for this job are served from the cache until the entry is removed.
				jobCache.put(jobid, svcContext);
			}
			return svcContext;
		}
	}
