package com.i2.srm.eis.transports;

import com.i2.srm.eis.engine.entities.EISItem;
import com.i2.srm.eis.engine.entities.EISItemIDCollection;
import com.i2.srm.eis.engine.entities.EISItemSet;
import com.i2.srm.eis.engine.entities.EISItemStateENC;
import com.i2.srm.eis.engine.entities.EISServiceContext;
import com.i2.srm.eis.engine.entities.EISServiceOrder;
import com.i2.srm.eis.engine.errorhandler.EISException;
import com.i2.srm.eis.engine.jobcontroller.EventConfigReader;
import com.i2.srm.eis.engine.service.EISService;
import com.i2.srm.eis.engine.xmlgenerator.DocumentGenerator;
import com.i2.srm.eis.engine.xmlgenerator.GeneratorFactory;
import com.i2.srm.eis.logapi.Logger;
import com.i2.srm.eis.logservice.LoggerHelper;
import com.i2.srm.eis.translationservice.TranslationService;
import com.i2.srm.eis.utils.EISUtils;
import com.i2.srm.eis.validation.FormatValidationService;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

/** {@link com.i2.srm.eis.engine.service.EISService}
 *  {@link com.i2.srm.eis.transports.RRTransport}
 *  {@link com.i2.srm.eis.transports.OutboundTransport}
 *  {@link com.i2.srm.eis.transports.ImportEnabler}
 *
 * <pre>
 * This class is parent for other specific transport classes.
 * It provides EIS flow specific methods like getting
 * XML representation of a item set and call the services.
 * Exceptions while processing set an error state and message,
 * and items in error state are collected in an error item set.
 * </pre>
 */
public abstract class Transport {

    protected CallbackService _service;

    protected Logger _logger = null;
	protected EISServiceContext _context;

	protected boolean bIsErrorState = false;
	protected String sErrorMessage;

	/**
	 * Items removed from processing because of their error state
	 */
	protected EISItemSet errorItemSet;


    /**
	 * Transport Constructor
	 */
	public Transport() {
		LoggerHelper helper = LoggerHelper.getInstance();
		_logger = helper.getGlobalLogger();
		// Each transport collects its own error items. The set is only added to, never cleared, so
		// it keeps growing across process calls.
		errorItemSet = new EISItemSet();
	}

	/**
	 * This method stops the transport.
	 *
     * @exception EISException
	 */
	public void end() throws EISException {
		_service.end();
	}

	/**
	 * This method can be used to set the pointer to Callback service
	 *
     * @param service Callback Service
     * @param serviceContext service context
	 */
	public void setCallback(CallbackService service, EISServiceContext serviceContext) {
		_service = service;
		_context = serviceContext;
	}

	/**
	 * This methos can be used to start the transport.
	 * This method should be defined in the subclasses.
	 *
     * @exception EISException
	 */
	public abstract void process() throws EISException;

	/**
	 * This method returns the XML representation of a item set.
	 *
     * @param eisitemset EIS Item set which needs to be converted to xml
     * @return String
     * @exception EISException
	 */
	public String getAsXML(EISItemSet eisitemset) throws EISException
	{
		try{
			String eventName = _context.getEISContext().getEventName();

			String bddName = _context.getEISContext().getBDDName();

			/* Get Tag Name for the current event */
			String txnRootName = EventConfigReader.instance().getRootTagName(eventName);

			String templateFile = EventConfigReader.instance().getTemplateFileName(eventName);
			// A null or blank template name is rejected as not configured.
			if (null!=templateFile && !templateFile.trim().equals("") )
			{
				// The leading slash resolves the template name from the classpath root, not from
				// this class's package.
				InputStream templateXMLStream = this.getClass().getResourceAsStream("/"+templateFile);
				if(null != templateXMLStream )
				{
					DocumentGenerator generator = GeneratorFactory.getInstance().createGenerator();
					ArrayList bddHeaders = _context.getEISContext().getItemHeader().getBDDHeaders();

					Properties typeMap = TranslationService.getBDDCISMap(eventName, bddName);

					if(typeMap == null || typeMap.size() == 0)
					{
						throw new EISException("Transport/getAsXML(itemset) Translation Maps is empty. Check Translations. Translation ID (Event Name) : "+eventName+", Interface Category (BDD Name) : "+bddName);
					}
					else
					{
					//Only the first mapped value of each key is used
					Properties mappings = new Properties();
					// Each translation value is a list, and only its first entry becomes the
					// mapping for that key.
					Enumeration enumKeys = typeMap.keys();
					while(enumKeys.hasMoreElements())
					{
						String key = (String) enumKeys.nextElement();
						ArrayList mappedValues = (ArrayList) typeMap.get(key);
						String newKey = (String) mappedValues.get(0);
						mappings.put(key, newKey);
					}
					generator.generateTransactionalData(bddHeaders,eisitemset,templateXMLStream,mappings, txnRootName);

					return generator.getXMLAsString();
					}
				}
				else
				{
					throw new EISException("TemplateFile "+templateFile+" for the event "+eventName+" is not available in templates folder");
				}
			}
			else
			{
				throw new EISException("TemplateFile "+templateFile+" for the event "+eventName+" is not configured in eventconfig.xml");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new EISException("", e);
		}
	}

	/**
	 * This method returns the XML representation of a item set,
	 * passing the error data flag to the document generator.
	 *
     * @param eisitemset EIS Item set which needs to be converted to xml
     * @param bIsError whether the items are error data
     * @return String
     * @exception EISException
	 */
	public String getAsXML(EISItemSet eisitemset, boolean bIsError) throws EISException
	{
			// Unlike the one-argument version, this variant does not wrap exceptions and does not
			// print them; they reach the caller as thrown.
			String eventName = _context.getEISContext().getEventName();
			String bddName = _context.getEISContext().getBDDName();

			/* Get Tag Name for the current event */
			String txnRootName = EventConfigReader.instance().getRootTagName(eventName);

			String templateFile = EventConfigReader.instance().getTemplateFileName(eventName);
			if (null!=templateFile && !templateFile.trim().equals("") )
			{
				InputStream templateXMLStream = this.getClass().getResourceAsStream("/"+templateFile);
				if(null != templateXMLStream )
				{
					DocumentGenerator generator = GeneratorFactory.getInstance().createGenerator();
					ArrayList bddHeaders = _context.getEISContext().getItemHeader().getBDDHeaders();
					Properties typeMap = TranslationService.getBDDCISMap(eventName, bddName);
					if(typeMap == null || typeMap.size() == 0)
					{
						throw new EISException("Transport/getAsXML (itemset, isError) Translation Maps is empty. Check Translations. Translation ID (Event Name) : "+eventName+", Interface Category (BDD Name) : "+bddName);
					}
					else
					{
					//Only the first mapped value of each key is used
					Properties mappings = new Properties();
					Enumeration enumKeys = typeMap.keys();
					while(enumKeys.hasMoreElements())
					{
						String key = (String) enumKeys.nextElement();
						ArrayList mappedValues = (ArrayList) typeMap.get(key);
						String newKey = (String) mappedValues.get(0);
						mappings.put(key, newKey);
					}
					generator.generateTransactionalData(bddHeaders, eisitemset, templateXMLStream, mappings, txnRootName, bIsError);
					return generator.getXMLAsString();
					}					
				}
				else
				{
					throw new EISException("TemplateFile "+templateFile+" for the event "+eventName+" is not available in templates folder");
				}
			}
			else
			{
				throw new EISException("TemplateFile "+templateFile+" for the event "+eventName+" is not configured in eventconfig.xml");
			}
	}
	/**
	 * This method process the eis items for requested service.
	 * The service is determined from the service order set in the
	 * context specified
	 * @param eisitemset EIS Item set which needs to be processed
     * @return EISItemSet
     * @exception EISException
	 */
	protected EISItemSet process(EISItemSet eisitemset) throws EISException
	{
	    String format_direction;

		try{
		    //Before starting any other transport service, check the Format Direction
		    format_direction =_context.getEISContext().getFormatDirection();
		    _logger.info("1-Format Direction Set in the context is " + format_direction);
			// CISTOSRM data is format-checked before the services run; SRMTOCIS data is checked
			// after them.
			if(null != format_direction && (format_direction.equals("CISTOSRM")))
			{
			    _logger.info("About to convert the formats of boolean and date values from CISTOSRM");
				performDataFormat(eisitemset);
			}
			EISServiceOrder svcOrder = _context.getServiceOrder();
			if(svcOrder != null)
			{
				String svcName = svcOrder.getFirstService();
				while(svcName != null)
				{
					String svcCls = svcOrder.getServiceHandler(svcName);
					if(svcCls != null)
					{
						// A new service instance is created by class name for every call, so the
						// class needs a public no-argument constructor.
						Class serviceClass = Class.forName(svcCls);
						EISService service = (EISService) serviceClass.newInstance();
						eisitemset = service.process(_context, eisitemset);
						// Items in error state are moved out after each service, so later services
						// see only valid items.
						eisitemset = removeErrorItems(eisitemset,false);
					}
					// Services run in the order defined by the service order, starting from its
					// first service.
					svcName = svcOrder.getNextServiceName(svcName);
				}
			}

		    //After processing transport service , check the Format Direction
			if(null != format_direction && (format_direction.equals("SRMTOCIS")))
			{
				_logger.info("2-About to convert the formats of boolean and date values from  SRMTOCIS");
				performDataFormat(eisitemset);
			}
		}catch(ClassNotFoundException cnf){
			// The error state and message are recorded before throwing, so callers can query them
			// with isErrorState and getErrorMessage.
			bIsErrorState = true;
			sErrorMessage = "Unable to find the class ::" + cnf.getMessage();
			throw new EISException("In Transport:process()::Unable to find the class,Please check the classpath. " + cnf.getMessage(),cnf);
		}catch(Exception e){
			bIsErrorState = true;
			sErrorMessage = e.getMessage();
			throw new EISException("In Transport:process()::" + e.getMessage(),e);
		}
		return eisitemset;
	}

	/**
	 * This method returns the error state
	 *
     * @return boolean
	 */
	public boolean isErrorState() {
		return bIsErrorState;
	}

	/**
	 * This method returns the Error
	 *
     * @return String
	 */
	public String getErrorMessage(){
		return sErrorMessage;
	}

	/**
	 * This method sets whether the error state
	 * @param bState state of Error
	 */
	public void setErrorState(boolean bState){
		bIsErrorState = bState;
	}

	/**
	 * This method sets the Error.
	 *
	 * @param sMessage error message
	 */
	public void setErrorMessage(String sMessage){
		sErrorMessage = sMessage;
	}
	/**
	 * This method moves items in error state to the error item set
	 * and removes them from the given item set
	 *
     * @return EISItemSet
	 */
	private EISItemSet removeErrorItems(EISItemSet eisItemSet,boolean bIsFormatException) throws EISException{

	    int iEISItemSetCnt = eisItemSet.getItemsCount();
	    EISItemIDCollection errorItemIDCollection = new EISItemIDCollection();
	    EISItemStateENC eisItemStateENC = null;
	    EISItem eisItem = null;

	    // Error items are collected first and removed after the loop, so indices stay valid while
	    // iterating.
	    for(int iIndex=0; iIndex < iEISItemSetCnt ; iIndex++ ){
	        eisItem = eisItemSet.getItem(iIndex);
	        eisItemStateENC = eisItem.getItemState();
	        if(eisItemStateENC.isErrorState()){
			    // Error items are kept in errorItemSet so callers can read them through
			    // getErrorItems.
			    this.errorItemSet.addItem(eisItem);
			    errorItemIDCollection.addItemID(eisItem.getItemID());

			    _logger.debug("Transport::Item added to errorItemSet whose itenID  is :: "+ eisItem.getItemID());
	        }
	    }

	    eisItemSet.removeItems(errorItemIDCollection);
	    return eisItemSet;
	}

	 /**
	 * This method returns ErrorItemSet
	 *
     * @return EISItemSet
	 */
	public EISItemSet getErrorItems() {
		return this.errorItemSet;
	}

   private EISItemSet performDataFormat(EISItemSet eisitemset) throws EISException
	{
		//Format validation is skipped when format conversion is disabled for the event

		if(EISUtils.isFormatConversionDisabledForEvent(_context.getEISContext()) == false)
		{
			    	FormatValidationService fvSvc = new FormatValidationService();
					eisitemset = fvSvc.process(_context,eisitemset);

					//removing items with format failures
					eisitemset = removeErrorItems(eisitemset, true);
		}
		return eisitemset;


	}


}
