package com.i2.srm.eis.engine.requesthandler;

import com.i2.srm.eis.engine.entities.EISContext;
import com.i2.srm.eis.engine.entities.EISEventContext;
import com.i2.srm.eis.engine.entities.EISItem;
import com.i2.srm.eis.engine.entities.EISItemHeader;
import com.i2.srm.eis.engine.entities.EISItemIDCollection;
import com.i2.srm.eis.engine.entities.EISItemSet;
import com.i2.srm.eis.engine.entities.EISItemStateENC;
import com.i2.srm.eis.engine.entities.EISJobStateENC;
import com.i2.srm.eis.engine.entities.EISRequestContext;
import com.i2.srm.eis.engine.entities.EISServiceContext;
import com.i2.srm.eis.engine.errorhandler.EISException;
import com.i2.srm.eis.engine.jobcontroller.EventBroker;
import com.i2.srm.eis.engine.jobcontroller.JobQueue;
import com.i2.srm.eis.engine.xmlgenerator.DocumentGenerator;
import com.i2.srm.eis.engine.xmlgenerator.GeneratorFactory;
import com.i2.srm.eis.logapi.Logger;
import com.i2.srm.eis.logservice.LoggerHelper;
import com.i2.srm.eis.stagingservice.StagingService;
import com.i2.srm.eis.translationservice.TranslationService;
import com.i2.srm.eis.transports.RRTransport;
import com.i2.srm.eis.transports.Transport;
import com.i2.srm.eis.utils.BDDHelper;
import com.i2.srm.eis.utils.EISUtils;
import com.i2.srm.eis.utils.PropertiesHelper;
import com.i2.srm.eis.validation.FormatValidationService;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * This Class is a Base class from where the whole processing starts and ends.
 * This Class basically used to dispatch the external calls to Appropriate
 * requesthandlers.
 */
public class RequestHandler {
	
	/**
	 * Constructor for the RequestHandler Class.
	 * This initializes the logger and translation manager
	 */
    public RequestHandler() {
        super();

        try {
            _logger = LoggerHelper.getInstance().getGlobalLogger();
            _translationMgr = TranslationService.getInstance();
        } catch (Exception e) {
            _logger.fatal(e);
        }
    }

    /**
     * This method should be called when a call comes inside EIS for an
     * inbound operation.
     *	@param eisRequestContext - alread initialized eis request context
     * 	@param eisItemSet - EISItemSet which needs to be processed
     * 	@see com.i2.srm.eis.engine.entities.EISRequestContext
     * 	@see com.i2.srm.eis.engine.entities.EISItemSet
     */  
    public String processRequestInbound(EISRequestContext eisRequestContext, EISItemSet eisItemSet) {
        String sReturnXML = null;        
        
        try {
        	// translate the header to EIS Standards
        	_translationMgr.translateHeader(eisRequestContext);        	
        	// fire the event in a synchornous way
        	EventBroker eventBroker = new EventBroker();
        	EISEventContext eventContext = new EISEventContext(eisRequestContext.getEISContext());            
            Transport transport = eventBroker.fireSyncEvent(eventContext, eisItemSet);
                        
            // check for the failed items
            EISItemSet errorItemSet = transport.getErrorItems();
            if(null!=errorItemSet && errorItemSet.getItemsCount()!=0) {
            	// if all the items are failed, inform the whole request is declined
            	if(errorItemSet.getItemsCount() == (eisItemSet.getItemsCount()+errorItemSet.getItemsCount())) {        	        
        	        String msg = EISUtils.getLocalizedMessage(eisRequestContext.getEISContext(),"SIS-STATUS-0002");
        	        sReturnXML = prepareStatusInformation("SIS-STATUS-0002", msg, "");	
            	}
            	// If atleast one item failed
            	else {
            		// inform the user about the partial failure
            		String msg = EISUtils.getLocalizedMessage(eisRequestContext.getEISContext(),"SIS-STATUS-0003");
            		sReturnXML = prepareStatusInformation("SIS-STATUS-0003", msg, "");
            	}
            	// format back for the failed items
                eisRequestContext.getEISContext().setFormatDirection(EISContext.FORMAT_SRMTOCIS);
                // Format the items, if format conversion is not suppressed
                if(!EISUtils.isFormatConversionDisabledForEvent(eisRequestContext.getEISContext())) {
                	// create the format Service                
                    FormatValidationService fvSvc = new FormatValidationService();
                    // convert the item set
                    errorItemSet = fvSvc.process(new EISServiceContext(
                            eisRequestContext.getEISContext()), errorItemSet);
                }
                // prepare XML for the Errorrs
                String errorXML = transport.getAsXML(errorItemSet,true);
                // The error XML must contain <CISDocument> so the status can be spliced into it.
                sReturnXML = prepareFinalDocument(sReturnXML,errorXML);
            }
            // Let this request is successful
            else
            {        	        
        	        String msg = EISUtils.getLocalizedMessage(eisRequestContext.getEISContext(),"SIS-STATUS-0001");
        	        sReturnXML = prepareStatusInformation("SIS-STATUS-0001", msg, "");        	        
        	        sReturnXML = prepareFinalDocument(sReturnXML , null);
            }
                
            // The returned status is SIS-STATUS-0002 when every item failed, SIS-STATUS-0003 for a
            // partial failure and SIS-STATUS-0001 when none failed.
            return sReturnXML;
        } catch (EISException e) {        	
            _logger.error(e);            
            // send the error message back to the other side
            
            String msg = EISUtils.getLocalizedMessage(eisRequestContext.getEISContext(),"SIS-SYSTEM-0004");
            String sStatus = prepareStatusInformation("SIS-SYSTEM-0004", msg + ":" + e.getMessage(), "");
            sReturnXML = prepareFinalDocument(sStatus, null);            
            return sReturnXML;
        } 
    }

    
    /**
     * This method should be called when a call comes inside EIS for an
     * outbound operation. The method fires a synchronous event for Getting Data
     * and returns generated XML
     * This method is for the RR transport Outbound processing
     *	@param eisRequestContext - alread initialized eis request context
     * 	@see com.i2.srm.eis.engine.entities.EISRequestContext
     *  @see com.i2.srm.eis.engine.errorhandler.EISException
     */

	public String processRequestOutbound(EISRequestContext eisRequestContext) throws EISException {

		// Get the Event Broker, that broadcasts the event
        EventBroker eventBroker = new EventBroker();
        // Create an event context from EISContext
        EISEventContext eventContext = new EISEventContext(eisRequestContext.getEISContext());
        // Let's start the Event Broadcast
        Transport transport = eventBroker.fireSyncEvent(eventContext,null);
        // Check for errors from by the listerners, if any
        EISItemSet items = ((RRTransport)transport).getAllEISItems();
        String sReturnXML;
        // The transport's error state takes priority over any items it returned. Status code 501
        // is a literal here, not a localized SIS code.
        if(transport.isErrorState())        { //If the status is error
            sReturnXML = prepareStatusInformation("501", transport.getErrorMessage(), "");
            sReturnXML = prepareFinalDocument(sReturnXML, null);
        }
        else{
            // The null check makes the inner items==null always false, so this reduces to "items
            // present and non-empty". An empty result reports SIS-STATUS-0004 instead of data.
            if(null!=items && (items==null || items.getItemsCount()!=0))
            {              
              String xmldata = transport.getAsXML(items);
             // Returned from this routine is the XML representation with the status information.
              String msg = EISUtils.getLocalizedMessage(eisRequestContext.getEISContext(),"SIS-STATUS-0001");
              sReturnXML = prepareStatusInformation("SIS-STATUS-0001", msg, "");              
              sReturnXML = prepareFinalDocument(sReturnXML,xmldata);
            }
            else{          
          		String msg = EISUtils.getLocalizedMessage(eisRequestContext.getEISContext(),"SIS-STATUS-0004");
                sReturnXML = prepareStatusInformation("SIS-STATUS-0004", msg, "");
                sReturnXML = prepareFinalDocument(sReturnXML, null);
            }
        }
        return sReturnXML;
	}

	
	/**
	 * This method has to be called when the data needs to be egress 
	 * from the external application to EIS.
	 * @param eisRequestContext - should be the intialized EISRequestContext
	 * @param sData - Data string
	 * @see com.i2.srm.eis.engine.entities.EISRequestContext
	 */
    public String processApplicationInbound(EISRequestContext eisRequestContext, String sData)
    {
    	String sStatus = new String();
    	String sFailedItemsData = null;
    	try {
            
            boolean initilizationSuccess = initializeForApplicationEvent(eisRequestContext);
            if(!initilizationSuccess)
            {
              throw new EISException("Application Event Initialization Failed. Check logs for more information.");
            }
            
            _logger.debug("RequestHandler:processApplicationInbound(): Processing data for + " + _jobId);
            // Ok, now do the translation
            _translationMgr.translateHeader(eisRequestContext);
       
            
            // Write String to File
            String filename = _stagingService.createStageDataFile(eisRequestContext.getEISContext(),sData.toString(), "data_"+_jobId+".txt");
            
            // Insert items from File to Staging Data Base table
            EISItemIDCollection items = _stagingService.insertItems(eisRequestContext.getEISContext(),new File(filename),FILE_SEPARATOR);
            // An empty or null insert result counts as a staging failure, so nothing is queued for
            // a job with no items.
            if(items==null || items.getItemIDsInCollection()==null || items.getItemIDsInCollection().length==0){
                 throw new EISException("Inserting items into the Staging Area failed. Make sure the Weblogic connection pool and TNS name point to the same database. Items = " +  items);
            }
            int totalItemCount = items.getItemIDsInCollection().length;
            eisRequestContext.getEISContext().setTotalItemCount(totalItemCount);
            
            // debugging code
            _logger.debug("Requesthandler:processApplicationInbound(): Data stagged for " + _jobId);
            
            sFailedItemsData=getFormatErrorData(eisRequestContext.getEISContext(), items);
           
            //Job is done. Wind up things
            
            boolean finalizationSuccess = finalizeForApplicationEvent(eisRequestContext);
            if(!finalizationSuccess)
            {
               throw new EISException("Application Event Finalization Failed. Check logs for more information.");
            }           
             
            // A non-zero count of format failures gives SIS-STATUS-0005 with the count in the
            // message. The job is still queued in that case.
            if (_errorItemsCount > 0) {
                String msg = EISUtils.getLocalizedMessage(eisRequestContext.getEISContext(), "SIS-STATUS-0005","" +
                        _errorItemsCount);
                sStatus =
                    prepareStatusInformation("SIS-STATUS-0005", msg, _jobId);
            } else {
                String msg = EISUtils.getLocalizedMessage(eisRequestContext.getEISContext(),"SIS-STATUS-0001");
                sStatus = prepareStatusInformation("SIS-STATUS-0001", msg, _jobId);    
            }
            
        }
        catch( EISException e ){
            _logger.fatal(e);
            String msg = EISUtils.getLocalizedMessage(eisRequestContext.getEISContext(),"SIS-SYSTEM-0003");
            sStatus = prepareStatusInformation("SIS-SYSTEM-0003", msg + ":" + e.getMessage(), "");
        }
    	// The final document is built even after an exception. The failed-items data, if already
    	// produced, is still attached.
    	sStatus = prepareFinalDocument(sStatus, sFailedItemsData);
    	return sStatus;
    	
    }
    
    
    /**
     * This method has to be called when the event is fired from whithin the
     * application. It creates the job and posts the event context to the
     * job queue.
     * @param eisRequestContext - should be the intialized EISRequestContext
     */
    public String processApplicationPublish(EISRequestContext eisRequestContext) {
        String sStatus = new String();
        try {
            
            boolean initilizationSuccess = initializeForApplicationEvent(eisRequestContext);
            if(!initilizationSuccess)
            {
              throw new EISException("Application Event Initialization Failed. Check logs for more information.");
            }
            
            _logger.debug("RequestHandler:processApplicationPublish(): Processing data for + " + _jobId);
            
            //Job is done. Wind up things
            boolean finalizationSuccess = finalizeForApplicationEvent(eisRequestContext);
            if(!finalizationSuccess)
            {
               throw new EISException("Application Event Finalization Failed. Check logs for more information.");
            }
           
            String msg = EISUtils.getLocalizedMessage(eisRequestContext.getEISContext(), "SIS-STATUS-0001");
            sStatus = prepareStatusInformation("SIS-STATUS-0001", msg, _jobId);
            
        } catch( EISException e) {
            _logger.fatal(e);
             String msg = EISUtils.getLocalizedMessage(eisRequestContext.getEISContext(), "SIS-SYSTEM-0002");         
             sStatus = prepareStatusInformation("SIS-SYSTEM-0002", msg + ":"+ e.getMessage(), "");
        } 
        
        sStatus = prepareFinalDocument(sStatus, null);
        return sStatus;
    }

    /**
     * Exports the given item set and returns the items that failed.
     * @param eisRequestContext - should be the intialized EISRequestContext
     * @param eisItemSet - items to be exported
     * @return the error items of the transport
     */
    public EISItemSet processApplicationOutbound(EISRequestContext eisRequestContext,EISItemSet eisItemSet) throws EISException
    {
    	// This maps the headers to BDD properties before firing the event, unlike the no-item
    	// overload.
    	Transport  transport = getExportTransport(eisRequestContext,eisItemSet);
    	_logger.debug("RequestHandler:processApplicationOutbound (itemset): Exported successfully");
    	return transport.getErrorItems();
    	
    	
    }

    /**
     * Imports the data of the given file into the staging area and posts the
     * job to the job queue.
     * @param eisRequestContext - should be the intialized EISRequestContext
     * @param sFileName - name of the file holding the data
     */
    public String processDataImport(EISRequestContext eisRequestContext, String sFileName)
    {
    	String sStatus = new String();
    	String sFailedItemsData = null;
        
        try {
          
          boolean initilizationSuccess = initializeForApplicationEvent(eisRequestContext);
          if(!initilizationSuccess)
          {
            throw new EISException("Application Event Initialization Failed. Check logs for more information.");
          }
          
          _logger.debug("RequestHandler:processDataImport(): Processing data for + " + _jobId);
          
          
          // Ok, now do the translation
          _translationMgr.translateHeader(eisRequestContext);
         
          // Insert items from File to Staging Data Base table
          EISItemIDCollection items = _stagingService.insertItems(eisRequestContext.getEISContext(),new File(sFileName),FILE_SEPARATOR);
          if(items==null || items.getItemIDsInCollection()==null || items.getItemIDsInCollection().length==0){
              throw new EISException(
                  "Inserting items into the Staging Area failed. Make sure the Weblogic connection pool and TNS name point to the same database. Items = " +
                  items);
          }
          int totalItemCount = items.getItemIDsInCollection().length;
          eisRequestContext.getEISContext().setTotalItemCount(totalItemCount);
          
          
          _logger.debug("Requesthandler:processDataImport(): Data stagged for " + _jobId);
          
          sFailedItemsData=getFormatErrorData( eisRequestContext.getEISContext(), items);
          
          //Job is done. Wind up things
          
          boolean finalizationSuccess = finalizeForApplicationEvent(eisRequestContext);
          if(!finalizationSuccess)
          {
             throw new EISException("Application Event Finalization Failed. Check logs for more information.");
          }
                   
          if (_errorItemsCount > 0) {
              String msg = EISUtils.getLocalizedMessage(eisRequestContext.getEISContext(), "SIS-STATUS-0005","" +
                      _errorItemsCount);
              sStatus =
                  prepareStatusInformation("SIS-STATUS-0005", msg, _jobId);
          } else {
             String msg = EISUtils.getLocalizedMessage(eisRequestContext.getEISContext(),"SIS-STATUS-0001");
              sStatus = prepareStatusInformation("SIS-STATUS-0001", msg, _jobId);    
          }
          
      }
      catch( EISException e ){
          _logger.fatal(e);
          String msg = EISUtils.getLocalizedMessage(eisRequestContext.getEISContext(),"SIS-SYSTEM-0001");
          sStatus = prepareStatusInformation("SIS-SYSTEM-0001", msg + ":" + e.getMessage(), "");
      }
    	sStatus = prepareFinalDocument(sStatus, sFailedItemsData);
    	return sStatus;
    	
    }
    
    
    /**
     * Fires a synchronous export event and returns the resulting transport.
     * @param request - should be the intialized EISRequestContext
     * @return the transport of the export
     */
    public Transport processDataExport(EISRequestContext request) throws EISException
    {
       return getExportTransport(request);       
        
    }
    /**
     * Fires a synchronous event without items for the given request.
     * 
     * @param request - the request context
     * @return the transport of the event
     */
    private Transport getExportTransport(EISRequestContext request)throws EISException{
        
        EventBroker eventBroker = new EventBroker();
        EISEventContext eventContext = new EISEventContext(request.getEISContext()); 
       return eventBroker.fireSyncEvent(eventContext,null);
    }

    /**
     * Gets the staging service, if needed, and sets up the job ID of the
     * request context.
     * 
     * @param eisRequestContext - the request context
     * @return false if the staging service could not be obtained
     */
    private boolean initializeForApplicationEvent(EISRequestContext eisRequestContext) throws EISException{
        _logger.debug("RequestHandler:initializeForApplicationEvent: Received request..");
        
        // The staging service is fetched lazily. A failure is logged and reported as false rather
        // than thrown, so callers raise their own initialization error.
        if(_stagingService == null) 
          {
              try{
                  _stagingService = EISUtils.getStagingService();
              }catch(EISException e) {
                  _logger.fatal(e);
                  return false;
              }
          }          
          _logger.debug("RequestHandler:initializeForApplicationEvent(): Got reference to the Staging Implementaion");
            // Ok, generate the job Id
          EISContext context = eisRequestContext.getEISContext();
          // An existing job ID on the context is reused. A new one is generated only when none is
          // set, and _jobId always mirrors the context afterwards.
          if (context.getJobID() == null) {
              _jobId = _stagingService.generateJobID();              
              context.setJobID(_jobId);
          }  else
          {
            _jobId = context.getJobID();
          }           
            _logger.debug("RequestHandler:initializeForApplicationEvent(): Job ID Generated : " + _jobId);
            return true;
          
    }
    
    
    /**
     * Maps the CIS headers of the request to BDD property IDs and fires a
     * synchronous event with the given item set.
     * 
     * @param request - the request context
     * @param itemset - items to be exported
     * @return the transport of the event
     */
    private Transport getExportTransport(EISRequestContext request, EISItemSet itemset)
        throws  EISException {
       
        EISItemHeader eisheader = request.getEISContext().getItemHeader();
        ArrayList bddheader = new ArrayList();
        ArrayList header = eisheader.getCISHeaders();

        _logger.debug("RequestHandler:getExportTransport(): CISHeaders : " +header.toString());
        Map labelToIDMap =
            BDDHelper.getBusinessIDToPropertyIDMap(request.getEISContext().getBDDName());
        // BDD headers stay positionally aligned with the CIS headers. An unmapped label gets an
        // empty string instead of being skipped, so column order is kept.
        for (int i = 0; i < header.size(); i++) {
            String key = (String)header.get(i);
            if (labelToIDMap.containsKey(key)) {                
                bddheader.add((String)labelToIDMap.get(key));
            }  else {
                _logger.warn("RequestHandler:: No matching BDD property is found for the label " +
                             key +
                             ". Please verify the configuration / EISLABELALIAS Translations for the BDD " +
                             request.getEISContext().getBDDName());
               //Put an empty value for labels without a BDD property
               bddheader.add("");
            }
        }
        
        _logger.debug("RequestHandler: BDD Headers : " +bddheader.toString());
        
        eisheader.setBDDHeaders(bddheader);
        
        EISEventContext eventContext = new EISEventContext(request.getEISContext());
        EventBroker eventBroker = new EventBroker();
        return eventBroker.fireSyncEvent(eventContext,itemset);      
    }

    /**
     * This method should be called after the processing is done. It persists
     * the event context in the staging area, posts the context to the job
     * queue and cleans up the staging service.
     */
    private boolean finalizeForApplicationEvent(EISRequestContext eisRequestContext) throws EISException {
          
        EISEventContext eventContext = new
        EISEventContext(eisRequestContext.getEISContext());
        
          //We have to persist the event context
          _stagingService.persistJobEventContext(eventContext,EISJobStateENC.NOT_PROCESSED);
          
          _logger.debug("RequestHandler:finalizeForApplicationEvent(): event context persisted in the Staging for : " + _jobId );
          _logger.debug("RequestHandler:finalizeForApplicationEvent(): Posting the context for : " + _jobId );
          JobQueue jobQueue = new JobQueue();
          jobQueue.postEventContext(eventContext);
          
          
        _logger.debug("RequestHandler:enc(): Done with " + _jobId);
                
        // Cleanup the staging area
        _stagingService.cleanup();
        // Clearing the reference makes the next initializeForApplicationEvent fetch a fresh
        // staging service. The cleanup must run before the reference is dropped.
        _stagingService = null;
        return true;
    }

    /**
     * This method prepares the status Information.
     * @param sStatusCode
     * @param sStatusMessage
     * @param sJobID
     * @return
     */
    private String prepareStatusInformation(String sStatusCode, String sStatusMessage, String sJobID) {
        // Values are appended without XML escaping, so a message containing < or & makes the
        // document malformed.
        StringBuffer sbStatus = new StringBuffer();
        sbStatus.append("<StatusInfo>\n");
        sbStatus.append("\t<StatusCode>");
        sbStatus.append(sStatusCode);
        sbStatus.append("</StatusCode>\n");
        sbStatus.append("\t<StatusMessage>");
        sbStatus.append(sStatusMessage);
        sbStatus.append("</StatusMessage>\n");
        sbStatus.append("\t<JobID>");
        sbStatus.append(sJobID);
        sbStatus.append("</JobID>\n");
        sbStatus.append("</StatusInfo>\n");
        return sbStatus.toString();
    }

    // Inserts the status right after the opening CISDocument tag of the data
    private String prepareFinalDocument(String sStatus, String sXMLdata) {
        StringBuffer sbFinalDoc = new StringBuffer();
        if(sXMLdata != null) {
            // The status is spliced in after the 13 characters of "<CISDocument>". If the tag is
            // absent, indexOf gives -1 and the split lands at 12, so the status goes after the
            // twelfth character of the data.
            int index = sXMLdata.indexOf("<CISDocument>");
            sbFinalDoc.append(sXMLdata.substring(0, index+13));
            sbFinalDoc.append(sStatus);
            sbFinalDoc.append(sXMLdata.substring(index+13));
        } else {
            sbFinalDoc.append("<CISDocument>\n");
            sbFinalDoc.append(sStatus);
            sbFinalDoc.append("</CISDocument>\n");
        }
        return sbFinalDoc.toString();
    }

    private String getFormatErrorData(EISContext context, EISItemIDCollection itemsCollection) throws EISException{
        String errorItemsData = null;
        // Each request counts its own format failures.
        _errorItemsCount = 0;
        
        // paging_size must be set to a positive integer. A missing or non-numeric value makes
        // parseInt throw NumberFormatException, which is not an EISException, so callers do not
        // turn it into a status document.
        int pageSize = Integer.parseInt(PropertiesHelper.getProperty("paging_size"));
              
              context.getTotalItemCount();
              // If Format Conversion is not turned off, then convert the items to CIS
               if(!EISUtils.isFormatConversionDisabledForEvent(context))
               {
                   //convert it to CIS
                   FormatValidationService fvSvc = new FormatValidationService();
                   int startID=1;
                   int endID=pageSize;
                   
                   // errorItemSet is an instance field, so it is replaced on each call. Results
                   // leak between concurrent requests on a shared handler.
                   errorItemSet = new EISItemSet();
                    
                      
                    // The loop ends only when every ID has been removed page by page. It assumes
                    // the staged IDs run from 1 up without gaps: ranges [1, pageSize], then
                    // [pageSize+1, 2*pageSize], and so on. With a paging_size of 100 and 250
                    // items, that is three pages: 1-100, 101-200 and 201-300.
                    while(itemsCollection.getItemIDsInCollection().length>0){
                     
                       EISItemIDCollection tempCollection = new  EISItemIDCollection();
                    
                       tempCollection.addItemIDRange(startID,endID);
                       _logger.trace("Requesthandler:getFormatErrorData(): getting items from staging:" + tempCollection.toString());
                      //get the items from staging for the page
                      EISItemSet eisitemset = _stagingService.getItems(context,tempCollection);
             
                       //Convert to a CIS
                       eisitemset = fvSvc.process(new EISServiceContext(context), eisitemset);
                       
                    
                       EISItemIDCollection editedItems = eisitemset.getItemsInState(EISItemStateENC.EDITED);
                       int editedItemsCount = editedItems.getItemIDsInCollection().length;
                       if(editedItemsCount>0) {
                           //Updation of Items
                           EISItemSet editedItemSet = eisitemset.getSubItemSet(editedItems);
                           // Update Item values, no headers are updates.
                           _stagingService.updateItemSetValuesOnly(context, editedItemSet);
                           _logger.debug("Requesthandler:getFormatErrorData(): Values of Edited Items for Format were updated in staging for jobId " + _jobId);
                       }
                       //Separate the FAILED items, since these items are not to be pushed
                       EISItemIDCollection failedItemsCol = eisitemset.getItemsInState(EISItemStateENC.FAILED);
                       _errorItemsCount = _errorItemsCount + failedItemsCol.getItemIDsInCollection().length;
                       _logger.debug("Requesthandler:getFormatErrorData(): Failed Items in format Validation  are ::" + failedItemsCol);
                       if(failedItemsCol.getItemIDsInCollection().length>0) {
                           //Update state in staging
                           _stagingService.updateItemState(context, failedItemsCol, EISItemStateENC.COMPLETED);
                           _logger.debug("RequestHandler:getFormatErrorData(): Items status set to COMPLETED for those items failed in FormatValidation in staging for jobId " + _jobId);
                           
                           // From the collection, take all FAILED items as
                           // a sub item set and add them to the error Item Set
                           
                           EISItemSet failedItems = eisitemset.getSubItemSet(failedItemsCol);
                                 
                           addToErrorItemSet(failedItems);
                       }
                       itemsCollection.removeItemIDRange(startID,endID);
                       _logger.debug("RequestHandler:getFormatErrorData(): itemCollectionlength:" +itemsCollection.getItemIDsInCollection().length);
                       startID=endID+1;
                       endID=endID+pageSize;
                       _logger.debug("RequestHandler:getFormatErrorData(): New stardID::EndId->" +startID + "::" +endID);
                   }   //end while
                   
                   
                   if(errorItemSet.getItemsCount()>0){
                       DocumentGenerator generator = GeneratorFactory.getInstance().createGenerator();
                       //We get the error file for export. 
                       // So prepare the doc
                       generator.convertItemSetToXML(context, errorItemSet, true);
                       errorItemsData = generator.getXMLAsString();
                       // Also put the error value into the EISConext
                        context.setNoProcessRequiredItems(errorItemSet.getItemIDCollection());                           
                   }
               }          
        return errorItemsData;
        
    }
    
    private void addToErrorItemSet(EISItemSet itemSet)throws EISException{
    
        //Now get the failed items,
        int count = itemSet.getItemsCount();
        for(int i=0;i<count;i++) {
            EISItem item = itemSet.getItem(i);
            // Only items whose state reports an error are collected, even though the caller passes
            // the FAILED subset.
            EISItemStateENC itemStatus = item.getItemState();
            if(itemStatus.isErrorState()) {
                errorItemSet.addItem(item);
            }
        }
    
    }
    
    private TranslationService _translationMgr  = null;
    private StagingService _stagingService;
    private String _jobId;
    private int _errorItemsCount;
    private EISItemSet errorItemSet;
    private Logger _logger = null;
    /**
     * Staged data files are split into columns on tab characters.
     */
    private static char FILE_SEPARATOR = '\t';
   
}
