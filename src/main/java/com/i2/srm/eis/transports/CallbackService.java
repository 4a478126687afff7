package com.i2.srm.eis.transports;

import com.i2.srm.eis.engine.entities.EISItemSet;
import com.i2.srm.eis.engine.entities.EISServiceContext;
import com.i2.srm.eis.engine.errorhandler.EISException;

/**
 * Service used by a transport to obtain the EIS items it processes.
 */

public interface CallbackService {

	/** EIS Item Specific Functionality **/
	
	void process(EISServiceContext eisservicecontext, EISItemSet eisitemset);

	/**
	 * Returns every item in one set; RRTransport reads its input this way.
	 */
	EISItemSet getAllEISItems() throws EISException;

	/**
	 * Returns the next set of items. OutboundTransport keeps calling this until it gets null or an
	 * empty set.
	 */
	EISItemSet getEISItems() throws EISException;

	void end() throws EISException;
}
