/*
 * Sends an HKEvent to the housekeeping JMS queue. Each postMessage call builds a JNDI context from
 * properties, initializes the inherited sender with the queue factory and queue name, and sends
 * the event as an object. Naming failures come back to the caller as EISException.
 */
package com.i2.srm.eis.housekeep;

import com.i2.srm.eis.engine.errorhandler.EISException;
import com.i2.srm.eis.utils.MessagingInterface;
import com.i2.srm.eis.utils.PropertiesHelper;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class HouseKeepQ extends MessagingInterface {

    /**
     * This method establishes an initial context.
     * @return InitialContext
     */
    
    private InitialContext getInitialContext() throws NamingException {
        // Both the factory class and the provider URL come from properties, so the server to
        // connect to is chosen by configuration.
        String JNDI_FACTORY = PropertiesHelper.getProperty("jndi_appsvr_factory");
        String url = PropertiesHelper.getProperty("appserver_url");
    
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, JNDI_FACTORY);
        env.put(Context.PROVIDER_URL, url);
        return new InitialContext(env);
    }

    /**
     * Returns true whenever no exception is thrown; a NamingException is rethrown as EISException
     * carrying its explanation.
     */
    public boolean postMessage (HKEvent hkEvent) throws EISException{

        try{
         
                InitialContext ctx = getInitialContext();
        
                String queueFactory = PropertiesHelper.getProperty("jms_queue_factory");
                String queueName = PropertiesHelper.getProperty("jms_housekeep_queue");
                //Init jndi and bind QueueSender
                super.init(ctx,queueFactory,queueName);
                
                super.sendObjectToQueue(hkEvent);
                return true;
        }catch(NamingException ne){
    
            throw new EISException(ne.getExplanation());
        }
    }
}
