/*
 * Translates header names between naming schemes through one shared translation manager, which a
 * lazily built singleton creates over a single XD connection. The static map lookups (getMapping
 * and the getBDDCISMap overloads) translate a "*" wildcard property and group the pairs that come
 * back into a Properties object whose values are ArrayLists. translateHeader(EISBaseContext)
 * builds on those maps. It fills in missing CIS and BDD headers on the item header, then
 * translates BDD names to staging column names. The manager's tool id, translation id and
 * interface category are shared state, so every call that sets them and translates does so in a
 * block synchronized on the manager.
 */
package com.i2.srm.eis.translationservice;

import com.i2.explore.xdapi.XDConnection;
import com.i2.srm.eis.engine.entities.EISBaseContext;
import com.i2.srm.eis.engine.entities.EISItemHeader;
import com.i2.srm.eis.engine.errorhandler.EISException;
import com.i2.srm.eis.engine.jobcontroller.EventConfigReader;
import com.i2.srm.eis.logapi.Logger;
import com.i2.srm.eis.logservice.LoggerHelper;
import com.i2.srm.eis.tapi.BadArgsException;
import com.i2.srm.eis.tapi.ItemData;
import com.i2.srm.eis.tapi.NotAllPropertiesTranslateException;
import com.i2.srm.eis.tapi.Property;
import com.i2.srm.eis.tapi.TranslatedPropertyInf;
import com.i2.srm.eis.tapi.TranslationException;
import com.i2.srm.eis.tapi.TranslationInf;
import com.i2.srm.eis.tapi.TranslationManagerGenerator;
import com.i2.srm.eis.utils.EISEngineProperties;
import com.i2.srm.eis.utils.XDConnectionHelper;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * This class provides methods to translate eventdata using the translation services
 * Static methods call as follows
 * <CODE>
 * 1. TranslationService ts = TranslationService.getInstance();
 * 2. ts.translateHeader(ArrayList,EISBaseContext);
 * </CODE>
 *
 */
public class TranslationService {

	/**
	 * Created only by getInstance and never reset, so the same instance is returned even after
	 * closeConnection.
	 */
	private static TranslationService _translationServiceInstance;
	/**
	 * Passed to setTranslationMode by both translateHeader methods before each translation.
	 */
	private int _iTranslationMode = 12;
	/**
	 * Obtained once in the constructor and kept only so closeConnection can close it.
	 */
	private XDConnection _xdConn;
	/**
	 * Static, yet assigned only by the constructor, so it stays null until getInstance succeeds.
	 * The static lookups call getInstance first for this reason. If that fails, synchronizing on
	 * the null manager throws a NullPointerException, which their catch blocks log before
	 * returning null.
	 */
	private static TranslationInf translationMgr;
	private static Logger _gLogger;
	
	static {
		LoggerHelper loggerhelper = LoggerHelper.getInstance();
		_gLogger = loggerhelper.getGlobalLogger();
	}

	/**
	 * Any failure is wrapped in an EISException carrying the cause's message, logged to the global
	 * logger and rethrown. The instance field then stays null, so the next getInstance call tries
	 * construction again.
	 */
	private TranslationService() throws EISException {
		try {
			_xdConn = XDConnectionHelper.getInstance().getXDConnection();	
			translationMgr = TranslationManagerGenerator.createTranslationManager(_xdConn);
		}
		catch(Exception te) {
			EISException eisException = new EISException("TranslationService C'tor,"+te.getMessage());
			_gLogger.error(eisException);
			throw eisException;
		}
	}

	/**
	 * Synchronized so that concurrent first calls cannot build two instances and overwrite the
	 * shared manager twice.
	 */
	public static synchronized TranslationService getInstance() throws EISException {
		if(_translationServiceInstance == null) {
			_translationServiceInstance = new TranslationService();
		}
		return _translationServiceInstance;
	}

	/**
	 * Close errors are ignored, and neither the connection field nor the singleton is cleared.
	 */
	public void closeConnection() {
		if(_xdConn != null) {
			try {
				_xdConn.close();
			}
			catch(Exception _xdE) {
			}
		}
	}

	// this function performs the data translation in synchronized mode
	public static Properties getMapping(String toolid, String translationid, String interfaceCategory) {
		if(_translationServiceInstance == null) {
			try {
				getInstance();
			} catch (EISException eisE) {
				_gLogger.error("getMapping in TranslationService, ...",eisE);
			}
		}
		
		// A null translation id is sent to the manager as "", while the tool id and interface
		// category are passed as given.
		if(translationid == null) {
			translationid = "";
		}
		
		String key = null;
		String value = null;
		Properties props = new Properties();
		try { 	
			synchronized(translationMgr) {
				translationMgr.setToolId(toolid);
				translationMgr.setTranslationId(translationid);
				translationMgr.setInterfaceCategory(interfaceCategory);
				// A single property named "*" is the only input; the manager's translated and
				// source vectors then supply every pair that is read below.
				Property prop = new Property(); 
				prop.setName("*");
				Vector pvect = new Vector(); 
				pvect.addElement(prop); 
				ItemData itemData = new ItemData();
				itemData.setProperties(pvect);
				translationMgr.translate(itemData, 23);
				Vector source = itemData.getProperties();
				Vector target = itemData.getTranslatedProperties();
				// Source and target are paired by index, and the target must hold at least as many
				// entries as the source. Example: source [A, A, B] with target [x, y, z] yields
				// A→[x, y] and B→[z].
				int countSource = source.size();
				for(int i = 0; i < countSource; i++) {
					key = ((Property)source.elementAt(i)).getName();
					value = ((Property)target.elementAt(i)).getName();
					ArrayList alValue = null;
					if(props.get(key) == null) {
						alValue = new ArrayList();
						alValue.add(value);
						props.put(key,alValue);
					} else {
						// The list is changed in place, so this put stores the same reference
						// again.
						alValue = (ArrayList)props.get(key);
						alValue.add(value);
						props.put(key,alValue);
					}
				}
				// A new Properties object is built on every call, so the caller owns the returned
				// map.
				return props;
			}
		} catch(Exception e) {
			_gLogger.error(e.getMessage());
			return null;
		}
	}

	/**
	 * Uses the tool id from the "search_toolid" engine property, with no event name.
	 */
	public static Properties getSearchBDDCISMap(String bddName){
		String toolid = EISEngineProperties.getProperty("search_toolid");
		return getBDDCISMap(null, bddName, toolid);
	}
	
	
	/**
	 * Delegates with a null event name, which the three-argument form turns into "".
	 */
	public static Properties getBDDCISMap(String bddName){
		return getBDDCISMap(null, bddName);
	}

	/**
	 * Uses the tool id from the "bdd_toolid" engine property.
	 */
	public static Properties getBDDCISMap(String eventName, String bddName) {
		String toolid = EISEngineProperties.getProperty("bdd_toolid");
		return getBDDCISMap(eventName, bddName, toolid);
	}
	
	// this function performs the data translation in synchronized mode
	public static Properties getBDDCISMap(String eventName, String bddName, String toolid) {
		
		if(_translationServiceInstance == null) {
			try {
				getInstance();
			} catch (EISException eisE) {
				_gLogger.error("getMapping in TranslationService, ...",eisE);
			}
		}
		// Null tool id, event name and BDD name are each sent to the manager as "", and a null BDD
		// name is also logged.
		if(toolid == null) {
			toolid = "";
		}
		
		String key = null;
		String value = null;
		Properties props = new Properties();
		try { 	
			synchronized(translationMgr) {
				translationMgr.setToolId(toolid);
				if( eventName == null) {
					eventName = "";
				}
				translationMgr.setTranslationId(eventName);
				
				if(bddName == null) {
					_gLogger.info("The BDDName for eventname "+eventName+" is NULL");
					bddName = "";
				}
				translationMgr.setInterfaceCategory(bddName);
				Property prop = new Property(); 
				prop.setName("*");
				Vector pvect = new Vector(); 
				pvect.addElement(prop); 
				ItemData itemData = new ItemData();
				itemData.setProperties(pvect);
				translationMgr.translate(itemData, 23);
				Vector source = itemData.getProperties();
				Vector target = itemData.getTranslatedProperties();
				int countSource = source.size();
				// Reverses getMapping's direction: the translated name is the key and the source
				// name is the value. Example: source [c1, c2] with target [B, B] yields B→[c1,
				// c2]. translateHeader(EISBaseContext) reads this map as BDD names keyed to CIS
				// headers.
				for(int i = 0; i < countSource; i++) {
					value = ((Property)source.elementAt(i)).getName();
					key = ((Property)target.elementAt(i)).getName();
					ArrayList alValue = null;
					if(props.get(key) == null) {
						alValue = new ArrayList();
						alValue.add(value);
						props.put(key,alValue);
					} else {
						alValue = (ArrayList)props.get(key);
						alValue.add(value);
						props.put(key,alValue);
					}
				}
				return props;
			}
		} catch(Exception e) {
			_gLogger.error(e.getMessage());
			return null;
		}
	}

	/**
	 * Translates the given headers; headers that translate to themselves come back as "DUMMY".
	 */
	public ArrayList translateHeader(ArrayList alHeaderList, EISBaseContext eisBaseContext) throws EISException {
		ItemData idItemData = new ItemData();
		LoggerHelper loggerHelper = LoggerHelper.getInstance();
		Logger logger = loggerHelper.getLogger(eisBaseContext.getEISContext().getJobID());
		logger.info("TranslationService::translateHeader(ArrayList,EISBaseContext), checking for args passed ...");
		// A null header list is rejected with an EISException that is logged to the job's logger.
		if(alHeaderList == null || eisBaseContext == null) {
			EISException eisException = new EISException("TranslationService: alHeaderList = null OR eisBaseContext = null");
			logger.error("Translation Service: argument passed exception:",eisException);	
			throw eisException;
		}

		logger.info("TranslationService::translateHeader(ArrayList,EISBaseContext), checking for args passed ... successful");
		logger.info("TranslationService::translateHeader(ArrayList,EISRequestHandler),create vector of passed arrayListHeaders");
		
		Vector vEisStartHeader = new Vector();
		ArrayList alTranslated = new ArrayList();
		
		try {
			// Header order is kept, so position j of the result matches position j of
			// alHeaderList.
			for( int i = 0 ; i < alHeaderList.size(); i++) {
				Property aProp = new Property();	
				aProp.setName(alHeaderList.get(i).toString());
				vEisStartHeader.add(aProp);			
			}

			logger.info("TranslationService::translateHeader(ArrayList,EISRequestHandler), create translationmanager...");
		
			synchronized(translationMgr) {
				translationMgr.setTranslationMode(this._iTranslationMode);
				logger.info("Translation mode is set to:"+this._iTranslationMode);
				translationMgr.disableValueTranslation(true);
				logger.info("TranslationService::translateData(ArrayList,EISRequestHandler), set the require toolid using the translationmanager...");
				logger.info("Tool id is set to :"+eisBaseContext.getEISContext().getReferenceID());
				translationMgr.setToolId("");
				logger.info("Translation id is set to :");
				translationMgr.setTranslationId(eisBaseContext.getEISContext().getEventName());
				
				// The event's BDD name is used as the interface category, and "" is used when
				// there is none.
				String bddName = EventConfigReader.instance().getBDDName(eisBaseContext.getEISContext().getEventName());
				if(bddName == null) {
					_gLogger.info("The BDDName for eventname "+eisBaseContext.getEISContext().getEventName()+" is NULL");
				} else {
					_gLogger.info("The BDDName for eventname "+eisBaseContext.getEISContext().getEventName()+" is "+bddName);
				}

				if(bddName == null) {
					logger.info("interface category is set to: ");
					translationMgr.setInterfaceCategory("");
				} else {
					logger.info("interface category is set to:"+eisBaseContext.getEISContext().getEventName());
					translationMgr.setInterfaceCategory(bddName);
				}
				idItemData.setProperties(vEisStartHeader);
				logger.info("translate sourceHeaders to targetHeaders, using translations ...");
				translationMgr.translate(idItemData,23);
				logger.info("translated sourceHeaders to targetHeaders.");
				Vector vTranslateProperties = idItemData.getTranslatedProperties();
				// Relies on the translated properties coming back in input order, because they are
				// compared by index with alHeaderList. Example: headers [a, b] translated to [a,
				// X] give ["DUMMY", "X"].
				for( int j = 0 ; j < vTranslateProperties.size(); j++) {
					TranslatedPropertyInf translatedInfProp = (TranslatedPropertyInf)vTranslateProperties.get(j);
					if(translatedInfProp.getName().equals(alHeaderList.get(j).toString())) {
						alTranslated.add("DUMMY");
					}
					else {
						alTranslated.add(translatedInfProp.getName());
					}
				}
			
				return alTranslated;
			}
		}	catch (NotAllPropertiesTranslateException napte) {
			EISException eisException = new EISException("NotAllPropertiesTranslateException, "+napte.getMessage());
			logger.error(eisException);
			throw eisException;
		} catch (BadArgsException bae) {
			EISException eisException = new EISException("BadArgsException, "+bae.getMessage());
			logger.error(eisException);
			throw eisException;
		} catch (TranslationException te) {
			EISException eisException = new EISException("TranslationException, "+te.getMessage());
			logger.error(eisException);
			throw eisException;
		}
	}

	public void translateHeader(EISBaseContext eisBaseContext) throws EISException {
		EISItemHeader eisItemHeader = eisBaseContext.getEISContext().getItemHeader();
		LoggerHelper loggerHelper = LoggerHelper.getInstance();
		Logger logger = loggerHelper.getLogger(eisBaseContext.getEISContext().getJobID());
		logger.info("TranslationService::translateHeader(EISBaseContext), checking for args passed ...");

		if(eisItemHeader == null || eisBaseContext == null) {
			EISException eisException = new EISException("TranslationService: eisItemHeader = null OR eisBaseContext = null");
			logger.error("Translation Service: argument passes exception:",eisException);	
			throw eisException;
		}

		logger.info("TranslationService::translateHeader(EISBaseContext), checking for args passed ... successful");
		logger.info("TranslationService::translateHeader(EISBaseContext),create vector of cisheaders using eisItemHeader");

		Vector vEisStartHeader = new Vector();
		
		// The caller may have set CIS headers already; in that case the derivation block is
		// skipped.
		ArrayList alCisHeaders = eisItemHeader.getCISHeaders();

		// Derives the CIS and BDD headers from the BDD-to-CIS map for the event's BDD name.
		if(alCisHeaders == null) {
			logger.info("EISContext's EISItemHeader does not have CISHEADERS set. Trying to set the CISHEADERS!");

			String bddName = EventConfigReader.instance().getBDDName(eisBaseContext.getEISContext().getEventName());
			// getBDDCISMap returns null when the translation fails; its cause is in the global log.
			Properties hBddCis = TranslationService.getBDDCISMap(eisBaseContext.getEISContext().getEventName(),  bddName);	
			if(hBddCis == null) {
				throw new EISException("TranslationService: the BDD to CIS translations of the event " + eisBaseContext.getEISContext().getEventName() + " could not be read");
			}
			Enumeration enumBDDHeaders = hBddCis.keys();
			
			ArrayList alBddHeaders = new ArrayList();
			ArrayList alCISXpaths = null;
			// Repeats each BDD key once for every CIS header mapped to it, so the list runs
			// parallel to the CIS list built below. Example: {B1→[c1, c2], B2→[c3]} gives [B1, B1,
			// B2].
			while( enumBDDHeaders.hasMoreElements()) {
				String key = (String)enumBDDHeaders.nextElement();
				alCISXpaths = (ArrayList)hBddCis.get(key);
				for( int i = 0 ; i < alCISXpaths.size(); i++) {
					alBddHeaders.add(key);	
				}
				alCISXpaths = null;
			}
	
			eisItemHeader.setBDDHeaders(alBddHeaders);
			
			ArrayList alCisBdd = new ArrayList();
			ArrayList alUniqBddList = new ArrayList();
			
			// Keeps each key once, in first-seen order. Walking the keys in the same order as the
			// repeated list keeps CIS position i aligned with BDD position i, e.g. [c1, c2, c3]
			// against [B1, B1, B2].
			for( int k = 0; k < alBddHeaders.size(); k++){
				String key =  alBddHeaders.get(k).toString();
				if (!alUniqBddList.contains(key)) {
					alUniqBddList.add(key);
				}
			}

			for( int i = 0 ; i < alUniqBddList.size(); i++) {
				ArrayList alCisXpath = (ArrayList)hBddCis.get(alUniqBddList.get(i));
				for( int j = 0; j < alCisXpath.size(); j++) {
					alCisBdd.add(alCisXpath.get(j));
				}
			}
			// The local variable is updated as well, so the translation below uses the derived CIS
			// list.
			eisItemHeader.setCISHeaders(alCisBdd);
			alCisHeaders = alCisBdd;
			logger.info("EISContext's EISItemHeader CISHEADERS set.");
			logger.info("EISContext's EISItemHeader BDDHEADERPROPS set.");
		}

		try {
			for( int i = 0 ; i < alCisHeaders.size(); i++) {
				Property aProp = new Property();	
				aProp.setName(alCisHeaders.get(i).toString());
				vEisStartHeader.add(aProp);			
			}

			logger.info("TranslationService::translateHeader(EISBaseContext), create translationmanager...");

			synchronized(translationMgr) {
							
				// Configures the manager for the staging translation: the "staging_toolid"
				// property is the tool id, the event name is the translation id, and the BDD name
				// (or "") is the interface category.
				translationMgr.setTranslationMode(this._iTranslationMode);
				translationMgr.disableValueTranslation(true);
				logger.info("TranslationService::translateData(EISBaseContext), set the require toolid using the translationmanager...");
				logger.info("Tool id is set to :"+eisBaseContext.getEISContext().getReferenceID());
				EISEngineProperties.instance();
				String toolid = EISEngineProperties.getProperty("staging_toolid");
				translationMgr.setToolId(toolid);
	
				logger.info("Translation id is set to :");
				translationMgr.setTranslationId(eisBaseContext.getEISContext().getEventName());
				String bddName = EventConfigReader.instance().getBDDName(eisBaseContext.getEISContext().getEventName());

				if(bddName == null) {
					logger.info("interface category is set to: ");
					translationMgr.setInterfaceCategory("");
				} else {
					logger.info("interface category is set to:"+bddName);
					translationMgr.setInterfaceCategory(bddName);
				}

				ArrayList alTranslatedBDDProperties = null;
				
				// Translating CIS headers to BDD names happens only when no BDD headers exist.
				// After the derivation block they are always set, so that path takes the map's BDD
				// names instead.
				if(eisBaseContext.getEISContext().getItemHeader().getBDDHeaders() == null ) {
					ItemData idItemData = new ItemData();
					idItemData.setProperties(vEisStartHeader);
					logger.info("bddheaders are not available from eiscontext passed, getting it from translation datamodel...");
					logger.info("translate cisheaders to bddname, using translations ...");
					translationMgr.translate(idItemData,23);
					logger.info("translated cisheader to bddnames.");
					Vector vBDDNames = idItemData.getTranslatedProperties();
					logger.info("SetBDDHeaders in EISItemHeader object passed to translateHeader.");
					alTranslatedBDDProperties = new ArrayList();
					
					for(int i = 0 ; i < vBDDNames.size(); i++) {
						TranslatedPropertyInf translatedPropInf = (TranslatedPropertyInf)vBDDNames.get(i);
		
						// Index i of the translated vector is matched with index i of the CIS
						// list. A name that comes back unchanged is stored as "DUMMY", which keeps
						// the lists the same length.
						if(translatedPropInf.getName().equals(alCisHeaders.get(i))) {
							alTranslatedBDDProperties.add("DUMMY");
						}
						else {
							alTranslatedBDDProperties.add(translatedPropInf.getName());
						}
					}
					eisItemHeader.setBDDHeaders(alTranslatedBDDProperties);
				} else {
					alTranslatedBDDProperties = eisBaseContext.getEISContext().getItemHeader().getBDDHeaders();
					logger.info("GOT BDDHEADER properties from the EISBaseContext, EISItemHeader object reference.");
				}

				// The vector is reused as the input of the second translation stage.
				vEisStartHeader.clear(); // remove the Header taken from CIS

				// Every BDD header, including any "DUMMY" placeholder, is sent on as a name to
				// translate.
				for (int i = 0; i < alTranslatedBDDProperties.size(); i++) {
					Property aProp = new Property();	
					aProp.setName(alTranslatedBDDProperties.get(i).toString());
					vEisStartHeader.add(aProp);			
				}

				ItemData idItemDataBDDS = new ItemData();
				idItemDataBDDS.setProperties(vEisStartHeader);
				logger.info("translate bddname to staging collumn name, using translations ...");
				translationMgr.translate(idItemDataBDDS,23);
				logger.info("translated bddname to staging column names.");
				Vector vStagingColumns = idItemDataBDDS.getTranslatedProperties();
				
				ArrayList alTranslatedColumnNames = new ArrayList();
				for(int i = 0 ; i < vStagingColumns.size(); i++) {
					TranslatedPropertyInf translatedPropInf = (TranslatedPropertyInf)vStagingColumns.get(i);
					// Applies the same rule against the BDD list, so the staging headers stay
					// parallel to the BDD and CIS headers.
					if(translatedPropInf.getName().equals(alTranslatedBDDProperties.get(i))) {
						alTranslatedColumnNames.add("DUMMY");
					}
					else {
						alTranslatedColumnNames.add(translatedPropInf.getName());
					}
				}
				logger.info("SetStagingHeaders in EISItemHeader obect passed to translateHeader");
				eisItemHeader.setStagingHeaders(alTranslatedColumnNames);
				logger.info("setTranslated to true in EISItemHeader passed as object to translateHeader");
				// Reached only after the staging headers are stored; if a translation exception is
				// thrown, the item header is not marked translated.
				eisItemHeader.setTranslated(true);
			
			}
		} catch (NotAllPropertiesTranslateException napte) {
			// Uses the same wrapping as the list-based translateHeader, except that
			// NotAllPropertiesTranslateException is labelled "TranslationDataModelException" in
			// the message.
			EISException eisException = new EISException("TranslationDataModelException, "+napte.getMessage());
			logger.error(eisException);
			throw eisException;
		} catch (BadArgsException bae) {
			EISException eisException = new EISException("BadArgsException, "+bae.getMessage());
			logger.error(eisException);
			throw eisException;
		} catch (TranslationException te) {
			EISException eisException = new EISException("TranslationException, "+te.getMessage());
			logger.error(eisException);
			throw eisException;
		}
	}


	/**
	 * Does nothing before the singleton has created the manager. Reload failures are logged to the
	 * global logger and not thrown to the caller.
	 */
	public void reload() {
		if(translationMgr != null) {
				try {
					synchronized(translationMgr) {
						translationMgr.reloadCaches();
					}
				}
				catch(Exception e) {
					_gLogger.error(e.getMessage());			
				}
		} 
	}	


}
