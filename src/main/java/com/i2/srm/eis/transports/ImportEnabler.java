package com.i2.srm.eis.transports;

import com.i2.srm.eis.engine.entities.EISItemSet;
import com.i2.srm.eis.engine.entities.EISServiceContext;
import com.i2.srm.eis.engine.errorhandler.EISException;
import com.i2.srm.eis.logapi.Logger;
import com.i2.srm.eis.logservice.LoggerHelper;

/**
 * Callback service that hands a given item set to a transport.
 */

public class ImportEnabler implements CallbackService 
{

	Transport _transport = null;
	
	Logger _logger = null;
	
	EISItemSet _eisItemSet = null;

	/**
	 * ImportEnabler Constructor
	 * 
	 * @param transport transport to run; must not be null
	 * @exception EISException if transport is null
	 */
	public ImportEnabler(Transport transport) throws EISException {
		if (transport == null) {
			throw new EISException("ImportEnabler can not accept null argument");
		}
		_transport = transport;
		
		LoggerHelper helper = LoggerHelper.getInstance();
		_logger = helper.getGlobalLogger();
	}

	/** EIS Item Specific Functionality **/
	
	/**
	 * Stores the item set and runs the transport with this object as its callback.
	 */
	
	public void process(EISServiceContext eisservicecontext, EISItemSet eisitemset) 
	{
		try
		{
			// Stored before the transport runs, because the transport reads it back through
			// getEISItems on this callback.
			_eisItemSet = eisitemset;

			_transport.setCallback(this, eisservicecontext);
			_transport.process();
		}
		catch(EISException e)
		{
			// The failure reaches the caller through the transport's error state, with the message
			// the transport may have set already.
			e.printStackTrace();
			_transport.setErrorState(true);
			if(_transport.getErrorMessage() == null)
				_transport.setErrorMessage(e.getMessage());
		}
	}

	/**
	 * Returns the stored item set once; later calls return null.
	 */
	
	public EISItemSet getAllEISItems() throws EISException 
	{
		// Clearing the field makes every later call return null. Transports that loop until null
		// or empty therefore stop after one set.
		EISItemSet temp = _eisItemSet;
		_eisItemSet = null;
		return temp;
	}

	/**
	 * Shares the one-shot behaviour of getAllEISItems.
	 */
	public EISItemSet getEISItems() throws EISException 
	{
		return getAllEISItems();
	}

	public void end() throws EISException {}
}
