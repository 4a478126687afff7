/*
 * Exposes an EIS data export as an iterator of pages for the backbus. configure stores the JNDI
 * factory, server URL and bean name, and configureResource maps each resource ID to an event name;
 * both must run before getIterator. getIterator uses these to reach a remote EISManager, checks
 * that the event is of type DataExport, and strips the CDATA wrapper from the queryCriteria
 * parameter. It then starts an export job and returns an inner iterator that pulls pages for that
 * job ID until the manager sends its end marker.
 */
package com.i2.srm.eis.cis;

import com.i2.cis.api.backbus.AbstractSource;
import com.i2.cis.api.backbus.DataDescriptor;
import com.i2.cis.api.backbus.ParametersHolder;
import com.i2.cis.api.backbus.SessionObject;
import com.i2.cis.api.operation.OperationException;
import com.i2.cis.util.LogCategory;
import com.i2.srm.eis.engine.entities.EISContext;
import com.i2.srm.eis.engine.entities.EISRequestContext;
import com.i2.srm.eis.engine.errorhandler.EISException;
import com.i2.srm.eis.engine.requesthandler.EISManager;
import com.i2.srm.eis.engine.requesthandler.EISManagerHome;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

public class EISExportSource extends AbstractSource{

    /**
     * Holds resource ID to event name, filled by configureResource and read by getIterator; a
     * resource whose event has no name gets no entry, so getIterator rejects it.
     */
    private Hashtable hResourceIDToEventNameMap = new Hashtable();
    /**
     * Set by configure and read by getEISManager on each call; they stay null if configure got a
     * null config.
     */
    private String sAppServerURL = null;
    private String sBeanName = null;
    private String sJNDIFactory = null;
  
    /**
     * Resolves the class through loadClass and caches it in exportSourceClass the first time it is
     * needed.
     */
    private static LogCategory LOG = new LogCategory(EISExportSource.exportSourceClass == null ? EISExportSource.exportSourceClass = loadClass("com.i2.srm.eis.cis.EISExportSource") : EISExportSource.exportSourceClass);

    public EISExportSource() {
	super();
    }

    public void configure(Object config, SessionObject session){
	LOG.output("In configure of EISExportSource");
	// A config of another type fails this cast with a ClassCastException; a null config leaves all
	// three settings unchanged.
	EISBackbusInitialization initializer = (EISBackbusInitialization)config;
	if(initializer != null){
	    sAppServerURL = initializer.getAppServerURL();
	    sBeanName = initializer.getBeanName();
	    sJNDIFactory = initializer.getJNDIFactory();
	}
	LOG.output("Appserver URL in EIS Export Source : " + sAppServerURL);
	LOG.output("Bean Name in EIS Export Source : " + sBeanName);
	LOG.output("JNDI Factory in EIS Export Source : " + sJNDIFactory);
    }

    public void configureResource(String sResourceID, Object config, Map parameterTypes)
    {
		LOG.output("In configureResource of EISExportSource");
																																																				  String sEventName = null;
																																																				  // A later call with the same resource ID replaces
																																																				  // the mapped event name; a null config or name
																																																				  // leaves any earlier mapping in place.
																																																				  EISBackBusEvent event = (EISBackBusEvent)config;
																																																				  if(event != null){
																																																			      	sEventName = event.getEventName();
					if(sEventName != null){
					    hResourceIDToEventNameMap.put(sResourceID, sEventName);
					}
				    }

		LOG.output("Event Names in EIS Export Source : " + hResourceIDToEventNameMap);


    }

    public Iterator getIterator(DataDescriptor sourceID)
    throws OperationException
    {
	LOG.output("In getIterator of EISExportSource");
	String sResourceID = sourceID.getResourceID();
	LOG.output("Resource ID in EISExportSource : " + sResourceID);
	String sEventName = (String)hResourceIDToEventNameMap.get(sResourceID);
	if(sEventName == null){
	    throw new OperationException("No Event specified for Resource ID : " + sResourceID + ". Please contact your System Administrator.");
	}
	try{
	    // A new JNDI lookup and remote create run on every getIterator call.
	    EISManager eisManager = getEISManager();
      String sEventType = eisManager.getEventType(sEventName);
      LOG.output("EIS Export Source. Processing Event : " + sEventName + " of type : " + sEventType);
      // The check ignores case, so "dataexport" also passes.
      if(!sEventType.equalsIgnoreCase("DataExport")){
      throw new OperationException("Cannot process Event. Event '" + sEventName + "' of type '" + sEventType + "' cannot be processed by EIS Export Source. Only Events of Type " + "DataExport" + " are processed in EIS Export Source. Please contact your System Administrator");
      }
           
            ParametersHolder pHold = sourceID.getParameters();
            
            String sQueryCriteria = null;
            
            // Each missing step of the parameter chain throws a plain Exception, which the catch
            // below wraps in an OperationException.
            if (pHold == null ){
                    throw new Exception("Query Criteria not provided3.");
             }
                
          Map params = pHold.getParametersAsMap();
          LOG.output("Params : " + params );
           
            if (params == null) {
                throw new Exception("Query Criteria not provided1.");
             }
            
        if (params.get("queryCriteria") == null) {
            throw new Exception("Query Criteria not provided2.");
        }
        
        // The value must be a String, or this cast fails and is wrapped the same way.
        sQueryCriteria = (String)params.get("queryCriteria");
	
	    if(sQueryCriteria == null || sQueryCriteria.length() == 0){
		throw new Exception("Query Criteria not provided4.");
	    }

	    EISContext context = new EISContext(sEventName);
	    context.setTransactionType(EISContext.OUTBOUND);
	    // The query criteria arrive wrapped in a CDATA section, which is stripped here
	    sQueryCriteria = removeCDATASection(sQueryCriteria);
	    LOG.output("New Code in Place");
	    LOG.output("Query Criteria passed to EIS Manager : " + sQueryCriteria);
	    StringBuffer sbResultXML = new StringBuffer("<CISDocument>\n");
	    EISRequestContext requestContext = new EISRequestContext(context);
	    // Starts the remote export; the returned job ID is what the iterator passes back to fetch
	    // each page.
	    String sJobID = eisManager.initiateDataExport(requestContext, sQueryCriteria);
	    LOG.output("Job ID from EIS Manager : " + sJobID);
	    if(sJobID == null){
		throw new OperationException("EIS Backbus Export. Unable to create job indicating a problem with " + 
			"supplied search criteria, please check EIS log files for details");
	    }
	    return new EISExportIterator(eisManager, requestContext, sJobID);
	}
	catch(Exception e){
	    throw new OperationException("EIS Backbus Export. Problem in getIterator.", e);
	}
    }


    /**
     * Builds the JNDI environment from the configured factory and URL, looks up the home by bean
     * name, creates a manager and narrows it to EISManager; any failure becomes an EISException
     * carrying only the cause's text.
     */
    private EISManager getEISManager() throws EISException {
	try {
	    Properties env = new Properties();
	    env.put(Context.INITIAL_CONTEXT_FACTORY, sJNDIFactory);
	    env.put(Context.PROVIDER_URL, sAppServerURL);
	    InitialContext jndiContext = new InitialContext(env); 
	    EISManagerHome eisMgrHome = (EISManagerHome)jndiContext.lookup(sBeanName);
	    return (EISManager)PortableRemoteObject.narrow(eisMgrHome.create(), managerClass == null ? managerClass = loadClass("com.i2.srm.eis.engine.requesthandler.EISManager") : managerClass);
	}
	catch(Exception e) {
	    throw new EISException(e.toString());
	}
    }


    /**
     * Removes the first "<![CDATA[" (9 characters) and then the first "]]>" (3 characters),
     * keeping everything else. For example, "<![CDATA[a>1]]>" becomes "a>1". Input lacking either
     * marker makes substring get -1 and fails with EISException.
     */
    private String removeCDATASection(String queryWithCData)
    throws EISException
    {	
        String out = queryWithCData;
	try
	{	
		int begin = out.indexOf("<![CDATA[");
		String pref = out.substring(0,begin);
		String suff = out.substring(begin+9);
		out = pref + suff;
		begin = out.indexOf("]]>");
		pref = out.substring(0,begin);
		suff = out.substring(begin+3);
		out = pref + suff;
		return out;		
	}
	catch(Exception e)
	{
		throw new EISException("Invalid Query Criteria provided");
	}
    }

    static Class exportSourceClass;

    static Class managerClass;

    static Class exportIteratorClass;

    /**
     * A missing class becomes a NoClassDefFoundError, so the static LOG initializers fail at class
     * load rather than later.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Lazily pulls one page per step; nextPageAvailable marks a page fetched by hasNext that next
     * has not yet returned.
     */
    private class EISExportIterator implements Iterator{

	private String sData;
	private String sJobID = null;
	private EISRequestContext requestContext;
	private boolean nextPageAvailable = false;
	private EISManager eisManager;

private LogCategory LOG = new LogCategory(EISExportSource.exportIteratorClass == null ? EISExportSource.exportIteratorClass = loadClass("com.i2.srm.eis.cis.EISExportSource$EISExportIterator") : EISExportSource.exportIteratorClass);

	EISExportIterator(EISManager manager, EISRequestContext context, String jobID){
	    this.sJobID = jobID;
	    this.requestContext = context;
	    this.eisManager = manager;
	}

	/**
	 * Fetches a page remotely unless the page fetched before has not been taken by next yet. A
	 * remote failure is thrown, so it does not read as the end of data.
	 */
	public boolean hasNext(){
	    if(nextPageAvailable){
		// A buffered page is reported without a new remote call; after the end marker sData is
		// null, so later calls keep returning false.
		return sData != null;
	    }
	    boolean dataExists = false;
	    try{
		// A null reply would fail on the equals call below and be thrown as a RuntimeException.
		sData = eisManager.getDataExportNextPage(requestContext, sJobID);
		nextPageAvailable = true;
		// The end marker is turned into a null sData. For example: hasNext fetches page A and
		// returns true, a second hasNext returns true again without fetching, and next returns A;
		// the following hasNext gets the marker and returns false.
		if(!sData.equals("EIS-BACKBUS-EXPORT-END")){
		    dataExists = true;
		}
		else{
		    sData = null;
		}
	    }
	    catch(Exception e){
		LOG.output("EIS Backbus Export. Problem in EISExportIterator.hasNext() : " + e.getMessage());
		throw new RuntimeException("EIS Backbus Export. Problem in EISExportIterator.hasNext()", e);
	    }
	    return dataExists;
	}

	public Object next(){
	    // Lets callers use next without hasNext; at the end it returns null rather than throwing
	    // NoSuchElementException.
	    if(!nextPageAvailable){
		hasNext();
	    }
	    // Clearing the flag makes the following hasNext fetch a new page.
	    nextPageAvailable = false;
	    return sData;
	}

	public void remove(){
	    throw new UnsupportedOperationException("The remove operation is not supported by the EIS Export Iterator");
	}
    }


}
