package com.i2.srm.eis.transports;

import com.i2.srm.eis.engine.entities.EISItemSet;
import com.i2.srm.eis.engine.errorhandler.EISException;

/**
 * Transport that processes all items of the service at once and keeps the result.
 */

public class RRTransport extends Transport {

	EISItemSet _items = null;
	
	/**
	 * Constructor for RRTransport.
	 */
	public RRTransport() {
		super();
	}

	/** EIS Item Specific Functionality **/
	
	/**
	 * Returns the item set produced by the last call to process.
	 */
	
	public EISItemSet getAllEISItems() throws EISException {
		return _items;
	}

	public void process() throws EISException 
	{
		// The previous result is replaced on every call. A null or empty set is kept as is,
		// without running the services.
		_items = _service.getAllEISItems();

		/* Check if atleast one item exists before proceeding*/
		if(_items != null && _items.getItemsCount() > 0)
			_items = super.process(_items);
	}
}
