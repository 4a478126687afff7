/*
 * Routes events to business controllers. Each fire method looks up the controller name configured
 * for the event context, creates that bean through BCFactory and forwards the context to it.
 */
package com.i2.srm.eis.engine.jobcontroller;

import com.i2.srm.eis.engine.entities.EISEventContext;
import com.i2.srm.eis.engine.entities.EISItemSet;
import com.i2.srm.eis.engine.errorhandler.EISException;
import com.i2.srm.eis.transports.Transport;

public class EventBroker {

    public void fireAsyncEvent(EISEventContext eventContext) throws EISException
    {
        BusinessController controller = getControllerBean(eventContext);
        controller.handleAsyncEvent(eventContext);

    }

    public Transport fireSyncEvent(EISEventContext eventContext,
                                   EISItemSet itemset) throws
            EISException{
        BusinessController controller = getControllerBean(eventContext);
        // Returns the controller's Transport; BCFactory wraps any failure to create the bean in an
        // EISException.
        return controller.handleSyncEvent(eventContext, itemset);
    }
    /**
     * Returns the BusinessController configured for the event
     * of the given context
     *
     * @param eventContext
     * @return the BusinessController for the event
     */
    private BusinessController getControllerBean(EISEventContext eventContext) throws EISException{
        // BCFactory treats this name as a JNDI name and resolves it to the bean's local home.
        String controllerName = EventConfigReader.instance().
                getControllerName(eventContext);
        return BCFactory.instance().getController(controllerName);

    }
}
