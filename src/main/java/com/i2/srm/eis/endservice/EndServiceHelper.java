/*
 * Keeps a running tally of success and error item counts and an autorun-complete flag for each job
 * key (job ID plus optional sub-job ID), shared through one lazily created instance. Every tally
 * change rewrites the whole map to a cache file with Java serialization, and the constructor reads
 * it back, so tallies outlive a restart when the file location is set. The static initializer
 * derives that location from the eis_application_root property. Without it the path is null, file
 * access is skipped and tallies live only in memory. A second, in-memory map records which
 * contexts reached the end service.
 */
package com.i2.srm.eis.endservice;

import com.i2.srm.eis.engine.entities.EISContext;
import com.i2.srm.eis.engine.entities.EISServiceContext;
import com.i2.srm.eis.logservice.LoggerHelper;
import com.i2.srm.eis.utils.PropertiesHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

public  final class EndServiceHelper implements Serializable
{
	/**
	 * volatile so the double-checked creation in getInstance publishes a fully built instance to
	 * other threads.
	 */
	private static volatile EndServiceHelper _instance = null;
	/**
	 * Maps job key to ItemCountState; this is the map written to and read from the cache file.
	 */
	private HashMap _hashMap;
	/**
	 * Maps key to Boolean end-service-reached flags; it is never written to disk, so it starts
	 * empty after a restart.
	 */
	private HashMap _serviceContextMarkup;

	private EndServiceHelper()
	{
		// A null result (no path, no file, or a failed read) leaves an empty map.
		_hashMap = getHashMap(EndServiceHelper.FILE_NAME);
		if(_hashMap == null)
			_hashMap = new HashMap();
		_serviceContextMarkup = new HashMap();
	}

    private synchronized void writeHashMap(HashMap map, String sFileName){
          ObjectOutputStream objOut = null;
          try
          {
              if (sFileName == null)
                  return;
              File file = new File(sFileName);
              // createNewFile does not create parent directories. If they are missing it throws
              // IOException, which is printed, the write is skipped and the in-memory map stays as
              // it is.
              if(!file.exists())
                 file.createNewFile();

              objOut = new ObjectOutputStream(new FileOutputStream(file));
              objOut.writeObject(map);
          }
          catch(IOException e)
          {
              e.printStackTrace();
          }
          finally{
              if (objOut != null)
              {
                  try{
                      objOut.close();
                  }
                  catch(IOException ioe){}
              }

          }
   }

    private synchronized HashMap getHashMap(String sFileName){
       ObjectInputStream objIn = null;

       try
       {
            if(sFileName == null)
                 return null;
            File file = new File(sFileName);
            if(!file.exists())
                return null;
            objIn = new ObjectInputStream(new FileInputStream(file));
            // Reads the single map object writeHashMap wrote; a failed read prints the trace and
            // returns null.
            Object obj = objIn.readObject();
            if(obj != null)
               return (HashMap) obj;
            return null;
        }
       catch (ClassNotFoundException e)
       {
            e.printStackTrace();
            return null;
       }
       catch (IOException e)
       {
            e.printStackTrace();
            return null;
       }
       finally
       {
           if(objIn != null){
               try
               {
                   objIn.close();
               }
               catch (IOException ioe){}
           }
       }
    }



    public static EndServiceHelper getInstance()
    {
        // Checks once without the lock and again inside it, so only one instance is built. The
        // lock is the class object, fetched through loadClass the first time.
        if (_instance == null)
            synchronized (endServiceHelperClass == null ? (endServiceHelperClass = loadClass("com.i2.srm.eis.endservice.EndServiceHelper")) : endServiceHelperClass)
             {
                 if (_instance == null)
                 {
                     _instance = new EndServiceHelper();
                 }
             }

        return _instance;

    }

    private synchronized void setCount(String pServiceContext, int pNoProcessedRecords, boolean successFlag)
    {
        ItemCountState clsState = null;
		// A key with no tally yet gets a fresh state with zero counts.
		if(_hashMap.get(pServiceContext) == null)
               clsState = new ItemCountState();
		else
		   clsState =  (ItemCountState)_hashMap.get(pServiceContext);

		if(successFlag)
		  clsState.setSuccessItemsCount(pNoProcessedRecords);
		else
		  clsState.setErrorItemsCount(pNoProcessedRecords);

		// Putting the state back covers the new-key case; the file write happens while still
		// holding the instance lock.
		_hashMap.put(pServiceContext, clsState);
		writeHashMap(_hashMap, FILE_NAME);
    }

    public void setSuccessItemsCount(String pServiceContext, int pNoProcessedRecords)
    {
          setCount(pServiceContext, pNoProcessedRecords, true);
    }

    public void setErrorItemsCount(String pServiceContext, int pNoProcessedRecords)
    {
          setCount(pServiceContext, pNoProcessedRecords, false);
    }

    public void setErrorItemsCount(EISContext context, int pNoProcessedRecords)
    {
        // Once the job's autorun is complete, further error counts are ignored, so items that fail
        // again on a rerun are not counted twice.
        if(!isAutorunComplete(getServiceContextKey(context)))
            setCount(getServiceContextKey(context), pNoProcessedRecords, false);
    }

    public void setCount(EISContext context, int pNoProcessedRecords)
    {
        setSuccessItemsCount(getServiceContextKey(context), pNoProcessedRecords);
    }


    /**
     * Job ID followed by the sub-job ID with no separator; for example job "J1" with sub-job "S2"
     * gives "J1S2".
     */
    private String getServiceContextKey(EISContext context){
        StringBuffer serviceContextKey=null;
        if (context.getSubJobID()!= null)
             serviceContextKey = new StringBuffer(context.getJobID()).append(context.getSubJobID());
        else
             serviceContextKey = new StringBuffer(context.getJobID());
        return serviceContextKey.toString();

    }


    public synchronized int getTotalCount(String pServiceContext)
    {
        // An unknown key reports 0, the same as a key whose counts are zero.
        if (!_hashMap.isEmpty() && _hashMap.containsKey(pServiceContext))
        {
                 ItemCountState clsState = (ItemCountState)_hashMap.get(pServiceContext);
                 return clsState.getTotalCount();
        }

       return 0;
    }

    public synchronized int getSuccessItemsCount(String pServiceContext)
    {
        if (!_hashMap.isEmpty() && _hashMap.containsKey(pServiceContext))
         {
                 ItemCountState clsState = (ItemCountState)_hashMap.get(pServiceContext);
                 return clsState.getSuccessItemsCount();
         }

        return 0;
    }

    public synchronized int getErrorItemsCount(String pServiceContext)
    {
         if (!_hashMap.isEmpty() && _hashMap.containsKey(pServiceContext))
         {
                 ItemCountState clsState = (ItemCountState)_hashMap.get(pServiceContext);
                 return clsState.getErrorItemsCount();
         }

         return 0;
    }
    public synchronized boolean isAutorunComplete(String pServiceContext)
    {
        if (!_hashMap.isEmpty() && _hashMap.containsKey(pServiceContext))
        {
                ItemCountState clsState = (ItemCountState)_hashMap.get(pServiceContext);
                return clsState.isAutorunComplete();
        }
        // An unknown key reads as not complete.
        return false;
    }

    /**
     * Has no effect for a job with no tally yet.
     */
    public synchronized void setAutorunComplete(String pServiceContext, boolean completeFlag){
        if (!_hashMap.isEmpty() && _hashMap.containsKey(pServiceContext))
        {
                ItemCountState clsState = (ItemCountState)_hashMap.get(pServiceContext);
                clsState.setAutorunComplete(completeFlag);
                // The flag is written to the file so that after a restart a rerun is still told
                // apart from the first pass.
                writeHashMap(_hashMap, FILE_NAME);
        }
    }


    public synchronized void cleanUp(String pServiceContext)
    {
        // The file is rewritten only when a tally was actually removed.
        if (!_hashMap.isEmpty() && _hashMap.containsKey(pServiceContext))
        {
              _hashMap.remove(pServiceContext);
               writeHashMap(_hashMap, FILE_NAME);
        }
    }

    /**
     * Flags that an EISServiceContext has traversed the end service.
     */
    public synchronized void markEndServiceReached(EISServiceContext pServiceContext)
    {
        // This always appends the sub-job ID, and a null one is written as the text "null", so the
        // key then differs from the one getServiceContextKey builds.
        StringBuffer serviceContextKey = new StringBuffer(pServiceContext.getEISContext().getJobID()).append(pServiceContext.getEISContext().getSubJobID());
        _serviceContextMarkup.put(serviceContextKey.toString(), new Boolean(true));
    }

    public synchronized boolean isEndServiceReached(EISServiceContext pServiceContext)
    {
        StringBuffer serviceContextKey = new StringBuffer(pServiceContext.getEISContext().getJobID()).append(pServiceContext.getEISContext().getSubJobID());
        if (!_serviceContextMarkup.isEmpty() && _serviceContextMarkup.containsKey(serviceContextKey.toString()))
        {
            // Only true is ever stored, so a present key reads true and an absent one false.
            return ((Boolean)_serviceContextMarkup.get(serviceContextKey.toString())).booleanValue();
        }
        return false;

    }
    public synchronized void markEndServiceReached(String pServiceContextKey)
    {
        _serviceContextMarkup.put(pServiceContextKey, new Boolean(true));
    }

    public synchronized boolean isEndServiceReached(String pServiceContextKey)
    {
        if (!_serviceContextMarkup.isEmpty() && _serviceContextMarkup.containsKey(pServiceContextKey))
        {
            return ((Boolean)_serviceContextMarkup.get(pServiceContextKey)).booleanValue();
        }
        return false;

    }

    private static String FILE_NAME;
    static Class endServiceHelperClass;
    
    static {
    	
    	// Resolved once at class load, before getInstance can run the constructor that reads the
    	// file.
    	String sEisAppRoot = PropertiesHelper.getProperty("eis_application_root");
    	StringBuffer sb = null;

    	if(sEisAppRoot != null)
    		sb = new StringBuffer(sEisAppRoot);

    	if(sb == null || sb.length() == 0)
    	{
    		LoggerHelper.getInstance().getGlobalLogger().info("eis_application_root in EIS.CFG is not set!!!, endservice cache will be lost if the server goesdown!");
    		FILE_NAME = null;
    	}
    	else
    	{
    		// Example: root "/opt/eis" gives "/opt/eis/admin/eisrequired/endservice.cache".
    		sb = sb.append("/admin").append("/eisrequired").append("/endservice.cache");
    		FILE_NAME = sb.toString();
    		LoggerHelper.getInstance().getGlobalLogger().info(new StringBuffer().append("endservice.cache is made under:").append(FILE_NAME).toString());
    	}

    }
    
    static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// A missing class is rethrown as an error, so getInstance fails rather than returning
			// null.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	/**
	 * Per-job counts; success plus error is the total that EndService compares against the job's
	 * expected item count.
	 */
	class ItemCountState implements Serializable
	{
		int successItems;
		int errorItems;
		boolean isAutorunComplete;


		public void setSuccessItemsCount(int nCount){
                      // After autorun completion, new successes are rerun items, so they leave the
                      // error count. For example, errors 3 and success 7 followed by a call with 3
                      // gives errors 0 and success 10, with the total unchanged at 10.
                      if(isAutorunComplete){
                         errorItems=errorItems-nCount;
                      }
                       successItems =successItems+ nCount;
                }

		public void setErrorItemsCount(int nCount){
                       errorItems=errorItems+ nCount;
                }


		public int getSuccessItemsCount(){
			return successItems;
                 }

                 public int getErrorItemsCount(){
			return errorItems;
                 }

		public int getTotalCount(){
		       return errorItems+successItems;
                }

                 public boolean isAutorunComplete(){
			return isAutorunComplete;
                }

		public void setAutorunComplete(boolean completeFlag){
	                isAutorunComplete=completeFlag;
                }
	}



}
