/*
 * Receives imported elements from the backbus and forwards them to a remote EISManager in batches.
 * configure supplies the JNDI settings and batch size, and configureResource maps each resource to
 * an event name and a sequence-process flag. A run is begin, then process for each element, then
 * end. begin checks that the event is of type DataImport and resets the buffer. process appends
 * element XML and sends a <CISDocument> page each time pageSize elements have built up. Each send
 * returns a job ID that is passed into the next one. end sends any remainder and asks the manager
 * to process the whole job.
 */
package com.i2.srm.eis.cis;

import com.i2.cis.api.backbus.DataDescriptor;
import com.i2.cis.api.backbus.DataElement;
import com.i2.cis.api.backbus.SessionObject;
import com.i2.cis.api.backbus.Target;
import com.i2.cis.api.backbus.exceptions.ResourceNotFoundException;
import com.i2.cis.api.operation.OperationException;
import com.i2.cis.util.LogCategory;
import com.i2.srm.eis.engine.entities.EISContext;
import com.i2.srm.eis.engine.entities.EISRequestContext;
import com.i2.srm.eis.engine.errorhandler.EISException;
import com.i2.srm.eis.engine.requesthandler.EISManager;
import com.i2.srm.eis.engine.requesthandler.EISManagerHome;

import java.io.File;
import java.io.FileWriter;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

/**
 * Backbus target that passes imported data to the EIS manager in pages.
 */
public class EISImportTarget implements Target
{
	/**
	 * Both maps are filled by configureResource and read in begin; the flag map gets an entry even
	 * when the event name is null.
	 */
	private Hashtable hResourceIDToEventNameMap = new Hashtable();
	private Hashtable hResourceIDToSequenceProcessMap = new Hashtable();
	/**
	 * Per-run state set in begin (the job ID and page count start afresh there) and used by
	 * process and end, so one instance handles one import at a time.
	 */
	private String sEventName = null;
	private String sSequenceProcess = null;
	private StringBuffer sbEventXML = null;
	private String sJobID = null;
	private String sAppServerURL = null;
	private String sBeanName = null;
	private String sJNDIFactory = null;
	/**
	 * Number of elements per page; used when configure gives no page size.
	 */
	private int pageSize = 200;
	/**
	 * Counts elements in the current buffer, not pages sent.
	 */
	private int pageCount = 0;
	
	/**
	 * Resolves the class through loadClass and caches it in importTargetClass on first use.
	 */
	private static LogCategory LOG = new LogCategory(EISImportTarget.importTargetClass == null ? EISImportTarget.importTargetClass = loadClass("com.i2.srm.eis.cis.EISImportTarget") : EISImportTarget.importTargetClass);
    
	public EISImportTarget()
	{
		super();
	}

    public void configure(Object config,
			  SessionObject session){
		LOG.output("In configure of EISImportTarget");
		EISBackbusInitialization initializer = (EISBackbusInitialization)config;
		if(initializer != null){
	    	sAppServerURL = initializer.getAppServerURL();
	    	sBeanName = initializer.getBeanName();
	    	sJNDIFactory = initializer.getJNDIFactory();
			Integer psize = initializer.getPageSize();
			// A null page size keeps the 200 default, as does a null config.
			if(psize != null){
				pageSize = psize.intValue();
			}
		}
	    LOG.output("Appserver URL in EIS Import Target : " + sAppServerURL);
	    LOG.output("Bean Name in EIS Import Target : " + sBeanName);
	    LOG.output("JNDI Factory in EIS Import Target : " + sJNDIFactory);
		LOG.output("Paging size in EIS Import Target : " + pageSize);
    }
	
	  /**
       * Maps the resource to the configured event name and sequence-process flag.
       */
	public void configureResource(String sResourceID, Object config, Map parameterTypes)
    {
    	LOG.output("In configureResource of EISImportTarget");

		LOG.output("config = "+config);
		LOG.output("parameterTypes = "+parameterTypes);
		String sEventName = null;
		EISBackBusEvent event = (EISBackBusEvent)config;
		if(event != null){
	    	sEventName = event.getEventName();
	    	if(sEventName != null){
				hResourceIDToEventNameMap.put(sResourceID, sEventName);
	    	}
			// A missing flag is stored as "false", so begin always finds a string for configured
			// resources.
			String sSequenceProcess = event.getSequenceProcess();
			if(sSequenceProcess == null){
				sSequenceProcess = "false";
			}
			hResourceIDToSequenceProcessMap.put(sResourceID, sSequenceProcess);
		}
		LOG.output("Event Names in EIS Export Source : " + hResourceIDToEventNameMap);
		LOG.output("Sequence Processes in EIS Export Source : " + hResourceIDToSequenceProcessMap);
	}

    /**
     * Resolves the event for this resource and checks it remotely before any element is buffered;
     * an unconfigured resource fails at once.
     */
    public void begin(DataDescriptor targetDataID)
    throws ResourceNotFoundException, OperationException
    {
    	String sResourceID = targetDataID.getResourceID();
		LOG.output("Resource ID in EISImportTarget : " + sResourceID);
    	sEventName = (String)hResourceIDToEventNameMap.get(sResourceID);
    	if(sEventName == null){
			throw new OperationException("No Event specified for Resource ID : " + sResourceID + ". Please contact your System Administrator.");
    	}
		sSequenceProcess = (String)hResourceIDToSequenceProcessMap.get(sResourceID);
		if(sSequenceProcess == null){
			sSequenceProcess = "false";
		}
		try{
	    	EISManager eisManager = getEISManager();
	    	String sEventType = eisManager.getEventType(sEventName);
	    	LOG.output("EIS Import Target. Processing Event : " + sEventName + " of type : " + sEventType + " with Sequence Process = " + sSequenceProcess);
	    	// Compared ignoring case; a null type from the manager would fail here and reach the
	    	// generic catch.
	    	if(!sEventType.equalsIgnoreCase("DataImport")){
        		throw new OperationException("Cannot process Event. Event '" + sEventName + "' of type '" + sEventType + "' cannot be processed by EIS Import Target. Only Events of Type " + "DataImport" + " are processed in EIS Import Target. Please contact your System Administrator");
	    	}
		}
		catch(OperationException oe){
			// Type mismatch stops the import, and so does any other failure, such as a failed
			// lookup.
			throw (OperationException)oe.fillInStackTrace();
		}
		catch(Exception e){
			LOG.output(e.toString());
			throw new OperationException("EIS Backbus Import. Problem in begin.", e);
		}


		// Writing an empty string overwrites the reply left in the debug file by a previous run.
		writeToDebugFile("");

		// Resets per-run state, so a job ID from an earlier import is never reused.
		sbEventXML = new StringBuffer();
		sbEventXML.append("<CISDocument>");
		sJobID = null;
		pageCount = 0;
	}
	
	public void process(DataElement data)
    throws OperationException
    {
		try{
	    	String sEventXML = data.getBodyAsXML();
		LOG.output("EISImportTarget:process():Received Message : " + sEventXML);

			// With pageSize 200 and 450 elements, pages go out after the 200th and 400th element
			// and end sends the last 50. A page size of zero or less never matches, so every
			// element waits for end.
			pageCount++;
			sbEventXML.append(sEventXML);
			sbEventXML.append("\n");

			if(pageCount == pageSize){
		   		appendImportPage();
                pageCount = 0;
				sbEventXML = new StringBuffer();
				sbEventXML.append("<CISDocument>");
			}
		}
		catch(OperationException oe){
			throw (OperationException)oe.fillInStackTrace();
		}
		catch(Exception e){
			// Failures other than OperationException, such as reading the body, are only logged,
			// and the run goes on.
			LOG.output(e.toString());
		}

	}

    public void end(Exception ex)
    throws OperationException
    {
		// A run aborted by the exception given is neither sent on nor finalized.
		if(ex != null){
			return;
		}
		try{
			// A partial page is sent only if elements remain; if no element arrived at all, sJobID
			// is still null when passed on below.
			if(pageCount > 0){
		   		appendImportPage();
			}
			EISContext context = new EISContext(sEventName);
        	context.setTransactionType(EISContext.INBOUND);
			// Boolean's String constructor gives true only for "true" in any case; every other
			// value gives false.
			context.setSequenceProcess(new Boolean(sSequenceProcess));
	    	EISRequestContext requestContext = new EISRequestContext(context);

	    	//Process imported data
	    	EISManager eisManager = getEISManager();
			LOG.output("EISImportTarget:process().. Processing Data..");
	    	// Runs the import for the job built up by appendImportPage calls and writes the
	    	// manager's reply to the debug file.
	    	String sReply = eisManager.processDataImport(requestContext, sEventName, sJobID);
			writeToDebugFile(sReply);
			LOG.output("EISImportTarget:process().. Return Value : " + sReply);
		}
		catch(OperationException oe){
			throw (OperationException)oe.fillInStackTrace();
		}
		catch(Exception e){
			LOG.output(e.toString());
			throw new OperationException("EIS Backbus Import. Problem in end.", e);
		}
	}

    /**
     * Delegates to the three-argument configureResource; the resource type
     * and class are not used.
     */
    public void configureResource(String sResourceID, Object config, Map parameterTypes,
                                  String resourceType, Class resourceClass)
    {
        LOG.output("Calling configureResource");
        configureResource(sResourceID, config, parameterTypes);
    }

	/**
	 * Looks up the home by bean name through a JNDI context built from the configured factory and
	 * URL, then creates and narrows a manager; each call does a fresh lookup and any failure
	 * becomes an EISException.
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
	 * Closes the document and sends it; the returned job ID is carried into the next page call.
	 * A failure stops the import.
	 */
	private void appendImportPage() throws OperationException{
		try{
			EISContext context = new EISContext(sEventName);
            EISRequestContext requestContext = new EISRequestContext(context);

            //Process imported data
            EISManager eisManager = getEISManager();
			// The closing tag matches the opening one written in begin or process; callers reset
			// the buffer only after this returns.
			sbEventXML.append("</CISDocument>");
			LOG.output("EIS Import Target. Processing Event XML : " + sbEventXML);
            LOG.output("EISImportTarget:process().. Processing Data..");
            // A null sJobID on the first page lets the manager create the job; later pages pass
            // the ID it returned.
            sJobID = eisManager.appendDataImportPage(requestContext, sEventName, sbEventXML.toString(), sJobID);
		}
		catch(Exception e){
			LOG.output(e.toString());
			throw new OperationException("EIS Backbus Import. Problem in appendImportPage.", e);
		}
	}

	private void writeToDebugFile(String contents){
		try{
			// Writes to BackbusImportResponse.xml in the user's home directory, replacing its
			// contents; any I/O failure is ignored.
			String sApplicationRoot = System.getProperty("user.home");
			String sFilePath = sApplicationRoot + File.separator + "BackbusImportResponse.xml";
			FileWriter fw = new FileWriter(sFilePath);
			fw.write(contents);
			fw.flush();
			fw.close();
		}
		catch(Exception e){
		}
	}

    static Class importTargetClass;

    static Class managerClass;

    /**
     * Turns a missing class into NoClassDefFoundError, so a failure surfaces while the class
     * initializes LOG.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
