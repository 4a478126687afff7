package com.i2.srm.eis.engine.errorhandler;

import com.i2.srm.eis.engine.entities.EISServiceContext;
import com.i2.srm.eis.utils.MessagingInterface;
import com.i2.srm.eis.utils.PropertiesHelper;

import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * The ErrorQueue would be used to send the Messages to the erro-queue
 */

public class ErrorQueue extends MessagingInterface {

  public ErrorQueue() {
  }

	/*
	 * this method returns the initial context built from
         * the configured JNDI factory and provider url
	 */
  private InitialContext getInitialContext() throws NamingException {

    // Both properties come from configuration; the JNDI context is built fresh on every call and
    // never closed.
    String jndiFactory = PropertiesHelper.getProperty("jndi_appsvr_factory");
    String url = PropertiesHelper.getProperty("appserver_url");
    Hashtable env = new Hashtable();
    env.put("java.naming.factory.initial", jndiFactory);
    env.put("java.naming.provider.url", url);
    return new InitialContext(env);
  }

  /**
   * Initialises the queue connection on every post, then sends the context as an object message.
   */
  public boolean postErrorMessage(EISServiceContext errorMsg) throws EISException {
    try {
      // get the initial context depending upon the implementation
      InitialContext ctx = getInitialContext();
      String queueFactory = PropertiesHelper.getProperty("jms_queue_factory");
      String queueName = PropertiesHelper.getProperty("jms_error_queue");

      super.init(ctx,queueFactory,queueName);
      super.sendObjectToQueue(errorMsg);

      // Returns true on every normal exit; a naming failure throws instead of returning false.
      return true;
    } catch (NamingException ne) {
      // Only the NamingException explanation is kept, with no cause attached.
      throw new EISException(ne.getExplanation());
    }
  }

}
