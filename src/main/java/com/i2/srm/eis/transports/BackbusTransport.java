package com.i2.srm.eis.transports;

import com.i2.srm.eis.engine.entities.EISItem;
import com.i2.srm.eis.engine.entities.EISItemSet;
import com.i2.srm.eis.engine.errorhandler.EISException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * This class constructs the XML payload as a string
 * and makes it available for access by the backbus
 *
 */

public class BackbusTransport extends Transport 
{
	private String sXMLData = null;
	private String rootTagName = null;
	private boolean initiated = false;
	private ArrayList itemList = new ArrayList();

	/**
	 * Constructor for BackbusTransport.
	 */
	public BackbusTransport() {
		super();
	}

	/**
	 * Returns the processed items as maps of BDD header name to item value,
	 * or null if the service has no items.
	 */
	public Iterator getIterator() throws EISException
	{
		EISItemSet eisitemset = _service.getEISItems(); 
		if(eisitemset != null && eisitemset.getItemsCount() > 0)
		{
			eisitemset = super.process(eisitemset);
			ArrayList list = new ArrayList();
			ArrayList bddHeaders = _context.getEISContext().getItemHeader().getBDDHeaders();
			for (int i = 0; i < eisitemset.getItemsCount(); i++)
			{
				EISItem item = eisitemset.getItem(i);
				HashMap map = new HashMap();
				// The header order sets the value index: header j is paired with the item's value
				// at position j.
				for (int j = 0; j < bddHeaders.size(); j++)
				{
					String name = (String)bddHeaders.get(j);
					String value = item.getItemValue(j);
					map.put(name, value);
				}
				list.add(map);
			}	
			return list.iterator();
		}
		return null;
	}
		
	/**
	 * 
	 * @see com.i2.srm.eis.transports.Transport#process()
	 */
	public void process() throws EISException 
	{
		// Reset first so getData never returns the result of an earlier call.
		sXMLData = null;
		itemList.clear();

		// The first call only marks the transport as started and fetches no items, so getData
		// returns null after it. Data is produced from the second call on.
		if (initiated == false)
		{
			_logger.debug("BackbusTransport/process. Initiated..");
			initiated = true;
		} 
		else
		{
			_logger.debug("BackbusTransport/process. Starting..");

			/*Get item set from backbus service and send to the next service to process*/ 
			_logger.debug("BackbusTransport/process. Getting items from Service..");
			EISItemSet eisitemset = _service.getEISItems();
			_logger.debug("BackbusTransport/process. Items from Service : " + eisitemset);
			if(eisitemset != null && eisitemset.getItemsCount() > 0)
			{
				_logger.debug("BackbusTransport/process. Processing by other services..");
				eisitemset = super.process(eisitemset);
				_logger.debug("BackbusTransport/process. Processed by other services : " + eisitemset);

				/*The XML representation is kept for the caller of this transport*/
				_logger.debug("BackbusTransport/process. Getting XML representation of Item Set..");
				sXMLData = super.getAsXML(eisitemset);
				_logger.debug("BackbusTransport/process. Got XML representation of Item Set : \n" + sXMLData);
			}
			else
			{
				_logger.debug("BackbusTransport/process. End of exported data" + " : \n");
				// This fixed marker tells the caller that the service has no more items to export.
				sXMLData = "EIS-BACKBUS-EXPORT-END";
			}
		}
	}

	/**
	 * Returns the XML data prepared by the last call to process.
	 */
	public String getData() 
	{
		return sXMLData;
	}

}
