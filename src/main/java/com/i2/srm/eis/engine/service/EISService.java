package com.i2.srm.eis.engine.service;

import com.i2.srm.eis.engine.entities.EISItemSet;
import com.i2.srm.eis.engine.entities.EISServiceContext;

/**
 * EIS Service defines the interface to all Service Implementation.
 */
public interface EISService
{
	/**
	 * Process is called to get each service in chain to process
	 * @param  serviceContext Service Context instance
	 * @param itemSet EISItemSet of items to process.
	 * @return EISItemSet updated item set instance
	*/
	EISItemSet process	(EISServiceContext serviceContext, EISItemSet itemSet);
}
