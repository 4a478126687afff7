package com.i2.srm.eis.engine.service;

import com.i2.srm.eis.endservice.EndServiceHelper;
import com.i2.srm.eis.engine.entities.EISContext;
import com.i2.srm.eis.engine.entities.EISItemIDCollection;
import com.i2.srm.eis.engine.entities.EISItemStateENC;
import com.i2.srm.eis.engine.entities.EISJobStateENC;
import com.i2.srm.eis.engine.entities.EISServiceContext;
import com.i2.srm.eis.engine.errorhandler.EISException;
import com.i2.srm.eis.logservice.LoggerHelper;
import com.i2.srm.eis.stagingservice.StagingService;
import com.i2.srm.eis.utils.EISUtils;
import com.i2.srm.eis.utils.JNDIHelper;
import com.i2.srm.eis.utils.PropertiesHelper;
import com.i2.srm.eis.utils.UnProcessedPage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * StagingSyncHelper is a singleton class which keeps on track of all the unprocessed pages of the jobs.
 * If an update in the staging server fails, then the unprocessed pages corresponding to the jobs will be stored along with info
 * like the failed service and job ID.
 * The unprocessed pages can later be posted again to the staging server for updation.
 */

public final class StagingSyncHelper implements Serializable
{
	//Singleton class object.
	private static StagingSyncHelper instance;

	/* Maintains a key value/ pair
	 *   Key - JobID
	 *   Value - unprocessed pages and failed service
	 */
	private HashMap jobToUnprocessedMap;

	//Name of the serialized file name
	private static String FILE_NAME;

	//Maintains a inner class which helps to get info about the unprocessed pages corresponding to a JobID

	class UnSynchronizedData implements Serializable
	{
		/**
		 * Pages keep their insertion order, which processUnSynchronizedData follows when replaying
		 * them.
		 */
		ArrayList pages = new ArrayList();
		boolean isSequence;

		public UnSynchronizedData()
		{
		}

		public void addPage(String items, String failedInSvc)
		{
			pages.add(new UnProcessedPage (items , failedInSvc));
		}

		public ArrayList getPages()
		{
			return pages;
		}

		public boolean isSequence()
		{
			return isSequence;
		}

		public void setSequence(boolean sequenceFlag)
		{
			this.isSequence = sequenceFlag;
		}
	}

	/*
	 * Resolves the location of the serialized cache file.
	 */
	static
	{
		String sEisAppRoot = PropertiesHelper.getProperty("eis_application_root");
		StringBuffer sb = null;
		// With no root set, FILE_NAME stays null and every read and write of the cache file
		// becomes a no-op, so the map lives only in memory.
		if(sEisAppRoot != null)
			sb = new StringBuffer(sEisAppRoot);
		if(sb == null || sb.length() == 0)
		{
			LoggerHelper.getInstance().getGlobalLogger().info("eis_application_root in eis.cfg is not set!!!, staging sync cache will be lost if the server goes" +
					"down!");
			FILE_NAME = null;
		}
		else
		{
			// For example a root of "/opt/eis" gives
			// "/opt/eis/admin/eisrequired/stagingsync.cache".
			sb = sb.append("/admin").append("/eisrequired").append("/stagingsync.cache") ;
			FILE_NAME = sb.toString();
			LoggerHelper.getInstance().getGlobalLogger().info("stagingsync.cache is made under:" + FILE_NAME);
		}
	}

	/*
	 * Private Constructor to guarantee singleton.
	 */
	private StagingSyncHelper()
	{
		// Restores entries left from before a restart; any read failure yields null and an empty
		// map is started instead.
		jobToUnprocessedMap =  getJobToUnprocessedMap(FILE_NAME);
		if(jobToUnprocessedMap == null)
		{
			System.out.println("Created for the first time");
			jobToUnprocessedMap = new HashMap();
		}
	}

	/*
	 * This method makes sure that only one instance of this class will be used.
	 * Singleton design pattern.
	 */

	public static synchronized StagingSyncHelper getInstance()
	{
		if(instance == null)
		{
			instance = new StagingSyncHelper();
		}
		return instance;
	}
	/*
	 * Whenever the server goes down abruptly, we may loose the cache.
	 * This method puts the cache into a serialized file which can be deserialized beyond the
	 * server restarting also.
	 * @param map  jobToUnprocessedMap Cache which tracks of job id and unprocessed data
	 * @param sFileName which the cache is to be serialized.
	 */
	private synchronized void writejobToUnprocessedMap(HashMap map, String sFileName)
	{
		ObjectOutputStream objOut = null;
		try
		{
			if(sFileName == null)
				return;
			File file = new File(sFileName);
			if(!file.exists())
			{
				file.createNewFile();
			}
			// The whole map is rewritten each time, replacing the earlier file contents.
			objOut = new ObjectOutputStream(new FileOutputStream(file));
			objOut.writeObject(map);

		}
		catch(IOException e)
		{
			// Write failures are only printed; the in-memory map still holds the change.
			System.out.println(e.getMessage());
		}
		finally
		{
			if(objOut != null)
			{
				try
				{
					objOut.close();
				}
				catch(IOException e)
				{
				}
			}
		}
	}
	/*
	 * Upon server restart, we can get the cache from the serialized file and
	 * keep on adding the unprocessed data corresponding to the jobs.
	 * @param sFileName Name of the serialized file, where the cache is contained
	 */
	private synchronized HashMap getJobToUnprocessedMap(String sFileName)
	{
		ObjectInputStream objIn = null;
		try
		{
			if(sFileName == null)
				return null;
			File file = new File(sFileName);
			if(!file.exists())
			{
				return null;
			}
			// The file must hold a HashMap whose values are this class's UnSynchronizedData, or
			// the cast and later casts fail.
			objIn = new ObjectInputStream(new FileInputStream(file));
			Object obj = objIn.readObject();
			if(obj != null)
				return (HashMap)obj ;
		}
		catch(ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(objIn != null)
			{
				try
				{
					objIn.close();
				}
				catch(IOException e)
				{
				}
			}
		}
		return null;
	}

	/**
	 * Pages for one job accumulate; each call appends and then rewrites the file so the failure
	 * survives a restart.
	 */
	public synchronized void setUnSynchronizedPage(String jobID, String items, String failedInService)
	{
		UnSynchronizedData unprData = null;
		if(!jobToUnprocessedMap.containsKey(jobID))
		{
			unprData = new UnSynchronizedData();
		}
		else
		{
			unprData = (UnSynchronizedData)jobToUnprocessedMap.get(jobID);
		}
		unprData.addPage(items , failedInService);
		jobToUnprocessedMap.put(jobID , unprData);
                //For Fault Tolerance, whenever a update for the corresponding job fails,
                //the items failed, the service in which it failed will write to a file
                writejobToUnprocessedMap(jobToUnprocessedMap, FILE_NAME);
		LoggerHelper.getInstance().getGlobalLogger().info("Unprocessed Items " + items + " in service " + failedInService + " added to StagingSync Cache for jobId:" + jobID);
	}
	/*
	 * Returns all the unprocessed pages corresponding to the job.
	 */

	public synchronized ArrayList getUnSynchronizedPages(String jobID)
	{
		if(!jobToUnprocessedMap.isEmpty())
		{
			if(jobToUnprocessedMap.containsKey(jobID))
			{
				UnSynchronizedData unprData = (UnSynchronizedData)jobToUnprocessedMap.get(jobID);
				return unprData.getPages();
			}
		}
		return null;
	}
	/*
	 * Cleans up the corresponding job info and updates the serialized file.
	 */
	public synchronized void cleanUp(String jobID)
	{
		if(!jobToUnprocessedMap.isEmpty())
		{
			if(jobToUnprocessedMap.containsKey(jobID))
			{
				jobToUnprocessedMap.remove(jobID);
				writejobToUnprocessedMap(jobToUnprocessedMap, FILE_NAME);
			}
		}
	}
	/*
	 * Return true, if the cache is empty or false.
	 */
	public synchronized boolean isEmpty()
	{
		return jobToUnprocessedMap.isEmpty();
	}
	/*
	 * Returns all the jobs having unprocessed pages, or null if there are none.
	 */
	public synchronized Iterator getAllJobs()
	{
		// Returns null, not an empty iterator, when nothing is pending; callers must check. The
		// iterator runs over a copy of the job IDs, so it stays valid when jobs change.
		if(!jobToUnprocessedMap.isEmpty())
		{
			return new ArrayList(jobToUnprocessedMap.keySet()).iterator();
		}
		return null;
	}
	/*
	 * Collects all the unprocessed items, corresponding to those failed during
	 * the item state and service update in staging server.
	 * This is used to complete the updation of all those items in staging server.
	 */

	public synchronized void processUnSynchronizedData() throws EISException
	{
		Iterator it = getAllJobs();
		if(it == null)
		{
			LoggerHelper.getInstance().getGlobalLogger().info("StagingSyncHelper:processUnSynchronizedData():No Jobs at this Point of time");
			return;
		}
		try
		{
			StagingService stagingSvc = EISUtils.getStagingService();
  			ServiceQueue svcQ = JNDIHelper.getServiceQueue(PropertiesHelper.getProperty("service_queue_host"));
			while(it.hasNext())
			{
				String jobID = (String)it.next();
				EISServiceContext sctx = svcQ.getServiceContxt(jobID);
				EISJobStateENC jobStateENC = stagingSvc.getJobState(Integer.parseInt(jobID));

				/* Mark the unprocessed items as suspended; if the job is still
				 * in process, also run the end service for them
				 */
				UnSynchronizedData unprData = (UnSynchronizedData)jobToUnprocessedMap.get(jobID);
				ArrayList pages = unprData.getPages();
				for(int x = 0; pages != null && x < pages.size();x ++)
				{
					UnProcessedPage unprPage = (UnProcessedPage)pages.get(x);
					EISItemIDCollection unprItems = convertToItemIDCollection(sctx.getEISContext() , unprPage.getItems());
					stagingSvc.updateItemStateAndService(sctx.getEISContext() , unprItems , EISItemStateENC.SUSPENDED ,
						unprPage.getFailedService());
					// The end service runs only for jobs still IN_PROCESS; for other states the
					// items are just marked SUSPENDED.
					if(jobStateENC.equals(EISJobStateENC.IN_PROCESS))
					{
						EndServiceHelper.getInstance().setErrorItemsCount(sctx.getEISContext() , unprItems.getItemIDsInCollection().length);
						// Item IDs are cleared so the end service works from the error count set
						// just above.
						sctx.setItemIdsCollection("");
						//Set the error item count and process the endservice.
						svcQ.processEndService(sctx ,null);
					}
				}
			}
			/*Entire processing is done. So set the cache to empty and update the file also.
			 */
			jobToUnprocessedMap.clear();
			//Update the serialized file also
			writejobToUnprocessedMap(jobToUnprocessedMap, FILE_NAME);
		}
		catch(Exception ex)
		{
			// Any failure, including a non-numeric job ID or a missing service context, surfaces
			// as a single EISException.
			throw new EISException("Exception while processing the unsyncronized jobs ",ex);
		}
	}

	private EISItemIDCollection convertToItemIDCollection(EISContext ctx , String strItemIDs)
		throws EISException
	{
		EISItemIDCollection unprItems = new EISItemIDCollection();
		// In sequence processing the string holds several pages joined by "|", for example "a,b|c"
		// gives two entries "a,b" and "c"; otherwise the whole string is one entry.
		if(ctx.isSequenceProcess())
		{
			StringTokenizer st = new StringTokenizer(strItemIDs , "|");
			while(st.hasMoreTokens())
			{
				String itemsInPage = st.nextToken();
				unprItems.addItemIDCollection(itemsInPage);
			}
		}
		else
		{
			unprItems.addItemIDCollection(strItemIDs);
			return unprItems;
		}
		return unprItems;
	}
}
