/*
 * Receives JMS messages as a message-driven bean and passes the event context each one carries to
 * a new EventBroker's fireAsyncEvent. The container calls setMessageDrivenContext and the empty
 * lifecycle methods; onMessage does the work, logging under the job ID taken from the context.
 */
package com.i2.srm.eis.engine.jobcontroller;

import com.i2.srm.eis.engine.entities.EISEventContext;
import com.i2.srm.eis.engine.errorhandler.EISException;
import com.i2.srm.eis.logapi.Logger;
import com.i2.srm.eis.logservice.LoggerHelper;
import com.i2.srm.eis.utils.EISTimer;

import javax.ejb.EJBException;
import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;

/**
 * This class implements the javax.ejb.MessageDrivenBean interface.
 * Each received JMS message carries an event context, which this bean
 * hands to an EventBroker as an asynchronous event.
 */
public class EventDispatcher implements MessageDrivenBean, MessageListener {

    private MessageDrivenContext m_context;

    public EventDispatcher() {
        super();
    }

    public void ejbCreate() {
    }

    public void ejbActivate() {
    }

    public void ejbRemove() {
    }

    public void ejbPassivate() {
    }

    public void setMessageDrivenContext(MessageDrivenContext ctx) {
        m_context = ctx;
    }

    /**
     * A message that is not an ObjectMessage, or whose payload is not an EISEventContext, fails
     * the casts with a ClassCastException that is not caught here.
     */
    public void onMessage(Message msg) {
        try {
            ObjectMessage objMessage = (ObjectMessage) msg;
            EISEventContext eventCtx = (EISEventContext) objMessage.getObject();
            Logger log = LoggerHelper.getInstance().getLogger(eventCtx.getEISContext().getJobID());
            EISTimer timer = new EISTimer(log);
            timer.addTimerBookmark("EventDispatcher.onMessage");
            log.debug(timer.getElapsedTimeForBookmark("EventDispatcher:onMessage(): Received a new Event Context", "EventDispatcher.onMessage"));
            EventBroker eventBroker = new EventBroker();
            eventBroker.fireAsyncEvent(eventCtx);
            timer.removeTimerBookmark("EventDispatcher.onMessage");
        } catch (JMSException ex) {
            ex.printStackTrace();
            throw new EJBException(ex);
        } catch (EISException eisex) {
            eisex.printStackTrace();
            throw new EJBException(eisex);
        }
    }
}
