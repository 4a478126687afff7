/*
 * Declares the EJB local interface that EventBroker calls to process an event, either
 * asynchronously with no result or synchronously over an item set, returning a Transport.
 */
package com.i2.srm.eis.engine.jobcontroller;

import com.i2.srm.eis.engine.entities.EISEventContext;
import com.i2.srm.eis.engine.entities.EISItemSet;
import com.i2.srm.eis.engine.errorhandler.EISException;
import com.i2.srm.eis.transports.Transport;

import javax.ejb.EJBLocalObject;

/**
 * <p>Title: I2 Content Integrator - Engine </p>
 *
 */

public interface BusinessController extends EJBLocalObject
{
        public void handleAsyncEvent(EISEventContext eventContext) throws EISException;

	public Transport handleSyncEvent(EISEventContext eventContext, EISItemSet itemSet) throws
	EISException;
}
