package com.i2.srm.eis.exportservice;

import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.srm.eis.bddservice.BDDIfc;
import com.i2.srm.eis.bddservice.BDDLeafIfc;
import com.i2.srm.eis.bddservice.BDDService;
import com.i2.srm.eis.engine.entities.EISContext;
import com.i2.srm.eis.engine.entities.EISItem;
import com.i2.srm.eis.engine.entities.EISItemHeader;
import com.i2.srm.eis.engine.entities.EISItemSet;
import com.i2.srm.eis.engine.entities.EISServiceContext;
import com.i2.srm.eis.engine.errorhandler.EISException;
import com.i2.srm.eis.logapi.Logger;
import com.i2.srm.eis.logservice.LoggerHelper;
import com.i2.srm.eis.transports.CallbackService;
import com.i2.srm.eis.transports.Transport;
import com.i2.srm.eis.utils.BDDHelper;
import com.i2.srm.eis.utils.EISEngineProperties;
import com.i2.srm.eis.utils.PropertiesHelper;
import com.i2.srm.eis.utils.XDConnectionHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class is used to export data from Explore.
 */
public class ExportService implements CallbackService {
	XDConnection _connection = null;
	Transport _transport = null;
	Logger _logger = null;

	XDItemSet _xdItemSet = null;
	EISItemSet _eisItemSet = null;
	private static final String PAGE_SIZE_KEY = "paging_size";

	/**
	 * Constructor
	 * 
	 * @param transport
	 * @throws EISException
	 */
	public ExportService(Transport transport) throws EISException {

		if (transport == null) {
			throw new EISException("ExportService can not accept null argument");
		}
		_transport = transport;
		_logger = LoggerHelper.getInstance().getGlobalLogger();

	}

	/**
	 * Calls the transport to invoke the logic of getting and setting
	 * the data. It gets the set of XDItems that need to be exported.
	 * 
	 * @param context -- the context in which the data has to be exported
	 * @param itemset -- if not null this is an EISItemSet already holding
	 *        the data to be transferred
	 * 
	 */
	public void process(EISServiceContext context, EISItemSet itemset) {
		try {
			if (context == null) {
				_logger.error("Can not have null context as argument to ExportService.process()");
				return;
			}
			if (itemset == null) {
				getXDItems(context);
				// Data always flows from SRM to CIS here, whether it comes from a query or from
				// the given set.
				context.getEISContext().setFormatDirection(EISContext.FORMAT_SRMTOCIS);

			} else {
				_eisItemSet = itemset;
				context.getEISContext().setFormatDirection(EISContext.FORMAT_SRMTOCIS);
			}
			// The transport calls back into this object to fetch items, so the item set or query
			// result must be ready before process() runs.
			_transport.setCallback(this, context);
			_transport.process();
		} catch (EISException e) {
			_logger.error("ExportService:process()::" + e.getLocalizedMessage(), e);
			// Failures are reported through the transport's error state rather than thrown to the
			// caller.
			_transport.setErrorState(true);
			_transport.setErrorMessage(e.getLocalizedMessage());
		}
	}

    /**
     * Returns all remaining items, reading every page of the query result,
     * or the item set handed to process(). Returns null if there is nothing to export.
     */
    public EISItemSet getAllEISItems() throws EISException {
        if (this._xdItemSet == null && this._eisItemSet == null) {
            return null;
        }
        
        try {
            EISItemSet temp = null;
            if (this._xdItemSet == null) {
                temp = this._eisItemSet;
                this._eisItemSet = null;
                return temp;
            }
            EISItemSet eisItemSet = new EISItemSet();
            while((temp = this.getEISItems(eisItemSet)) != null) {
                // Stops once a page holds no further page of results; the loop alone would keep
                // re-reading the current page, so this is what makes the loop end. Every page read
                // here is appended to the same set.
                if(this._xdItemSet.getNextPage() == 0) {
                    end();
                    return eisItemSet;
                }
            }
            end();
            return eisItemSet;
        } catch (XDException e) {
            e.printStackTrace();
            throw new EISException("", e);
        }
	}

    /**
     * Returns the items of the current page and moves to the next page,
     * or the item set handed to process(). Returns null if there is nothing left.
     */
    public EISItemSet getEISItems() throws EISException {

        if (this._xdItemSet == null && this._eisItemSet == null) {
            return null;
        }

        // With no query result, the set handed to process() is returned once and then cleared, so
        // a second call returns null.
        if (this._xdItemSet == null) {
            EISItemSet eis = this._eisItemSet;
            this._eisItemSet = null;
            return eis;
        }

        try {
            EISItemSet eisItemSet = new EISItemSet();
            if (this.getEISItems(eisItemSet) != null) {
                // When no page follows, the connection is closed right away, so the next call sees
                // no query result and falls back to the item set handed to process(), or returns
                // null.
                if (this._xdItemSet.getNextPage() == 0) {
                    end();
                }
                return eisItemSet;
            }
            end();
            return null;
        }catch(XDException ex) {
            ex.printStackTrace();
            throw new EISException("", ex);
        }
    }
	/**
	 * This method gets set of EISItems and put them into the EISItemSet.
	 * 
	 * @return EISItemSet which contains EISItems from Explore.
	 * @throws EISException
	 */
	private EISItemSet getEISItems(EISItemSet eisItemSet) throws EISException {
	    int itemCount = 0, j = 0;

	    try {

	        itemCount = this._xdItemSet.getNumberOfRows();
	        // A page with no rows yields null rather than an empty set; callers use that null to
	        // stop reading.
	        if (itemCount <= 0)
	            return null;

	        for (int i = 0; i < itemCount; i++) {
	            XDItem item = this._xdItemSet.getXDItem(i);

	            EISItem eisItem = new EISItem();
	            eisItem.setItemID(eisItemSet.getItemsCount() + 1);
	            String value = null;

	            for (j = 0; j < this._xdItemSet.getNumberOfColumns(); j++) {
	                // Numeric columns are read in canonical form rather than display form, so the
	                // text does not depend on how the value is formatted for display; every other
	                // type uses the display string.
	                if (item.getXDFormProperty(j).getDisplayType().toString().equals("INTEGER") ||
	                    item.getXDFormProperty(j).getDisplayType().toString().equals("FLOAT")
	                ) {
	                    value = item.getCanonicalStringValue(j);
	                } else {
	                    value = item.getStringValue(j);
	                }
	                // Values are keyed by column position, so they line up with the header built
	                // in initHeaders() from the same column order.
	                eisItem.addItemValue(j, value);
	            }
	            eisItemSet.addItem(eisItem);
	        }
	        return eisItemSet;

	    } catch(XDException ex){
	        ex.printStackTrace();
	        throw new EISException("", ex);
	    } catch(Exception ex) {
	        ex.printStackTrace();
	        throw new EISException("", ex);
	    }
	}

	/**
	 * This method gets set of XDItems from Explore and initializes the headers.
	 * 
	 * @throws EISException
	 */
	private void getXDItems(EISServiceContext context) throws EISException {
		try {

			EISContext ctx = context.getEISContext();

			_xdItemSet = getXDItems(ctx);

			// An empty or missing result closes the connection at once and leaves no headers;
			// later reads then find no query result.
			if (_xdItemSet == null || _xdItemSet.getNumberOfRows() == 0) {
				end();
				return;
			}

			initHeaders(ctx);
			return;
		} catch (XDException xde) {
			end();
			throw new EISException(xde.getMessage(), xde);
		} catch (EISException e) {
			end();
			throw e;
		}
	}

	public void end() throws EISException {
		try {

			// The query result is cleared only together with the connection, so end() called
			// without an open connection leaves both item fields as they are.
			if (_connection != null) {
				_connection.close();

				_connection = null;
				_xdItemSet = null;
			}

		} catch (XDException e) {
			// A failed close is logged and swallowed, and in that case the connection and query
			// result references are not cleared.
			_logger.error("Unable to close XDConnection in ExportService", e);
			return;
		}
	}

	/**
	 * This method gets set of XDItems and returns the query result.
	 * 
	 * @return XDItemSet which contains XDItems from Explore.
	 * @throws EISException
	 */
	private XDItemSet getXDItems(EISContext ctx) throws EISException {
		String configName = null;
		String ownerClassName = null;
		String pattern = ctx.getExportSearchPattern();
		HashMap searchCriteria = ctx.getSearchCriteria();
		String bddID = ctx.getBDDName();

		/* Retrieves BDD Name from context */
		if (bddID == null)
			throw new EISException("No BDD name specified in EISContext");

		/* Retrieves Explore Configuration from BDDService. */
		configName = BDDService.getExportSystemViewName(bddID);

		if (configName == null)
			throw new EISException(
					"Could not construct the object because of the following exception: The System View name for the BDD ID "
							+ "\"" + bddID + "\"" + " was not found");

		/*
		 * Retrieves Explore Class name from BDDService. Explore Configuration
		 * belongs to Explore Class.
		 */
		ownerClassName = BDDService.getExportSystemEntityName(bddID);
		if (ownerClassName == null)
			throw new EISException(
					"Could not construct the object because of the following exception: The System Entity name for the BDD ID "
							+ "\"" + bddID + "\"" + " was not found");

		// The connection is kept in a field so end() can close it after all pages are read.
		_connection = XDConnectionHelper.getInstance().getXDConnection(ctx);

		return getXDItems(ctx, _connection, configName, ownerClassName, pattern, searchCriteria);
	}

	/**
	 * This method gets set of XDItems from Explore Configuration and returns
	 * the query result.
	 * 
	 * @return XDItemSet which contains XDItems from Explore.
	 * @throws EISException
	 */
	private XDItemSet getXDItems(EISContext ctx, XDConnection connection, String configName, String ownerClassName, String searchPattern, HashMap searchCriteria) throws EISException {
		XDForm searchXDForm = null;
		XDForm xdForm = null;
		XDItemSet itemSet = null;

		if (connection == null)
			throw new EISException("Null connection passed to getXDItems()");

		try {
			// Looks the class up on the stored field connection, not the argument; both are the
			// same object when called from getXDItems(EISContext).
			XDClass xdClass = this._connection.getXDClassByName(ownerClassName);
			if (xdClass == null) {

				throw new EISException(
						"Could not construct the object because of the following exception: The Explore class with DBName = "
								+ "\"" + ownerClassName + "\"" + " was not found");
			}
			xdForm = xdClass.getXDFormByName(configName);

			if (xdForm == null) {

				throw new EISException(
						"Could not construct the object because of the following exception: The Explore configuration with the name = "
								+ "\"" + configName + "\"" + " was not found on the Explore class with the DBName = "
								+ "\"" + ownerClassName + "\"");

			} 
			// The search pattern and criteria are set on the helper search form; the main form's
			// item set reflects them when the query runs.
			searchXDForm = xdForm.getHelperXDForm();
			if (searchXDForm == null) {
				throw new EISException("Could not get Search form for the main form " + xdForm);
			}

			// Set search pattern and search criteria on the associated search
			// form object

			if ((searchPattern != null) && (!searchPattern.equals(""))) {
				searchXDForm.loadPattern(searchPattern);
			}

			setSearchValues(ctx, searchCriteria, searchXDForm, connection);

			itemSet = xdForm.getXDItemSet();

            // The property must be present and numeric, or parsing throws and is not converted to
            // EISException. Zero or a negative size keeps the default batch size.
            int pageSize = Integer.parseInt(PropertiesHelper.getProperty(PAGE_SIZE_KEY));
            if (pageSize > 0) {
                itemSet.setBatchSize(pageSize);
            }
            // The query runs only after the batch size is set, so the first page already has the
            // configured size.
            itemSet.executeQuery();
			return itemSet;
		}catch(XDException e){
		    e.printStackTrace();
			throw new EISException("", e);
		}
	}

	/**
	 * This method sets search criterias on Explore Search Form.
	 * 
	 * @throws EISException
	 */
	private void setSearchValues(EISContext ctx, HashMap propvaluesMap, XDForm searchForm, XDConnection conn) throws EISException {

		// A null map means no criteria are applied; the query then returns what the form and
		// pattern select.
		if (propvaluesMap == null) {
			// no search values to be set
			return;
		}
		_logger.debug("------> Entering Set Search Values");

		// propvaluesMap is a map indexed on BDD property / search field and the
		// value is the search value string

		_logger.debug("propvaluesMap: " + propvaluesMap);

		try {

			EISEngineProperties.getProperty("txln-toolid");
			String bddID = ctx.getBDDName();

			BDDIfc bdd = BDDService.getBusinessDataDefinition(bddID);
			bdd.getProperties();

			Iterator it = propvaluesMap.keySet().iterator();

			while (it.hasNext()) {
				String bddPropName = (String) it.next();
				_logger.debug("###Search Property Key::" + bddPropName);
				String value = (String) propvaluesMap.get(bddPropName);
				_logger.debug("###Search Property Key::Value" + bddPropName + "::" + value);
				// Entries with a null value are skipped instead of clearing the search field.
				if (value == null) {
					continue;
				}

				// Keys are BDD property IDs; each is mapped to its business property ID, which
				// must match a label on the search form.
				BDDLeafIfc bddProp = bdd.getPropertyByID(bddPropName);

				// An unknown BDD property aborts the whole search instead of being ignored.
				if (bddProp == null) {
					_logger.error("ExportService:setSearchValues: BDD property '" + bddPropName
							+ "' as configured for EISSRCH toolId for the BDD" + bddID
							+ " not VALID, Please check the translations");
					throw new EISException("BDD Property configured in EISSRCH translations is not valid");
				}
				String xdPropName = bddProp.getBusinessDataPropertyID();
				_logger.debug("###bddProp.getBusinessDataPropertyID()" + xdPropName);
				_logger.debug(" ExportService:setSearchValues:BDD prop name: " + bddPropName + ", xdPropName : "
						+ xdPropName + ", value = " + value);
				XDFormProperty xdfpProperty = searchForm.getXDFormPropertyByLabel(xdPropName);
				_logger.debug("ExportService:setSearchValues xdproperty object for label '" + xdPropName + "' is "
						+ xdfpProperty);

				if (xdfpProperty == null) {
					_logger.error("ExportService:setSearchValues: unable to get XDProperty for '" + xdPropName
							+ "' in the search form. Please check traslations");
					throw new EISException(
							"Property not found in Search Form. Translation not configured property to match the BDDBusinessID with Explore property label");
				}
				xdfpProperty.setStringValue(value);
			}

		} catch (XDException e) {
			throw new EISException("", e);
		}
		_logger.debug("------> Leaving Set Search Values");
	}

	/**
	 * This method sets EISItemHeader in EISContext.
	 * 
	 * @throws EISException
	 */
	private void initHeaders(EISContext ctx) throws EISException {
		ArrayList header = new ArrayList();

		try {
			// Header labels come from the query's columns in column order, matching the positions
			// used for item values.
			for (int i = 0; i < this._xdItemSet.getNumberOfColumns(); i++) {
				String label = this._xdItemSet.getXDFormProperty(i).getLabel();
				header.add(label);
			}

			EISItemHeader eisheader = ctx.getItemHeader();

			if (eisheader == null) {
				eisheader = new EISItemHeader();
				ctx.setItemHeader(eisheader);
			}

			// Maps column labels to BDD property IDs.
			Map labelToIDMap = BDDHelper.getBusinessIDToPropertyIDMap(ctx.getBDDName());

			ArrayList bddheader = new ArrayList();
			for (int i = 0; i < header.size(); i++) {
				String key = (String) header.get(i);
				if (labelToIDMap.containsKey(key)) {
					bddheader.add((String) labelToIDMap.get(key));
				} else {
					_logger.warn("ExportService:: No matching BDD property is found for the label " + key
							+ ". Please verify the configuration / EISLABELALIAS Translations for the BDD " + ctx.getBDDName());
					bddheader.add("");

				}
			}

			_logger.debug("ExportService: BDD Headers : " + bddheader.toString());
			eisheader.setBDDHeaders(bddheader);
		} catch(XDException e){
		    e.printStackTrace();
			throw new EISException("", e);
	    } catch(Exception e) {
	        e.printStackTrace();
            throw new EISException("", e);
	    }
    }
}
