package com.i2.srm.eis.engine.service;

import com.i2.srm.eis.engine.entities.EISItemSet;
import com.i2.srm.eis.engine.entities.EISItemStateENC;
import com.i2.srm.eis.engine.entities.EISServiceContext;
import com.i2.srm.eis.logapi.Logger;
import com.i2.srm.eis.logservice.LoggerHelper;

/**
 * This is a Multiplexer service that can be used to distribute the processing to other services.
 * Subclasses decide which service handles the item set.
 */
public abstract class MultiplexerService implements EISService
{
	protected Logger LOGGER = LoggerHelper.getInstance().getGlobalLogger();
	private static final String RESOURCE_ERROR = "I2-SRM-SVC300-0001";

	/**
	 * Service must implement pick service and return the service object.
	 * @param serviceContext
	 * @param itemSet
	 * @return EISService
	 */
	protected abstract EISService pickService(EISServiceContext serviceContext, EISItemSet itemSet);

	/**
	 * @return EISItemSet
	 * @param  serviceContext Service Context instance
	 * @param itemSet EISItemSet of items to process.
	 */
	public EISItemSet process(EISServiceContext serviceContext, EISItemSet itemSet)
	{
		// A null pick means no service handles this set, so the set is marked SUSPENDED and handed
		// back as-is rather than passed on.
		EISService actualService = pickService(serviceContext , itemSet);
		if(actualService != null)
			return actualService.process(serviceContext , itemSet);
		try
		{
			// A failure while suspending is only logged; the set is still returned, so callers
			// cannot tell it was not suspended.
			itemSet.setItemState(EISItemStateENC.SUSPENDED);
		}
		catch (Exception ex)
		{
			LOGGER.error ("Error setting values into itemset in Multiplexer Service: " , ex);
		}
		//processing for this item is over.
		return itemSet ;
	}
}
