package com.i2.srm.eis.engine.jobcontroller;

import com.i2.srm.eis.engine.entities.EISEventContext;
import com.i2.srm.eis.engine.entities.EISJobStateENC;
import com.i2.srm.eis.engine.errorhandler.EISException;
import com.i2.srm.eis.logapi.Logger;
import com.i2.srm.eis.logservice.LoggerHelper;
import com.i2.srm.eis.stagingservice.StagingService;
import com.i2.srm.eis.utils.EISTimer;
import com.i2.srm.eis.utils.EISUtils;
import com.i2.srm.eis.utils.JNDIHelper;
import com.i2.srm.eis.utils.PropertiesHelper;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueSender;
import javax.jms.QueueSession;

/**
 * Posts a job's event context to the job controller JMS queue and then marks the job IN_PROCESS in
 * staging.
 */
public class JobQueue {
    private Logger log = LoggerHelper.getInstance().getGlobalLogger();

    
    /**
     * 
     * Posts the event context to the job controller queue and sets the job state to IN_PROCESS in staging.
     * @param  eventContext the event context to post
     * @return true once the context has been posted
     * @throws EISException if the context is null or posting fails
     */
    public boolean postEventContext(EISEventContext eventContext) throws EISException {
        if(eventContext == null){
            throw new EISException("JobQueue:postEventContext()::Null EISContext Object Passed");
        }		
        
        QueueConnection connection = null;
        
        
        try {
            String jobID = eventContext.getEISContext().getJobID();
            log = LoggerHelper.getInstance().getLogger(jobID);		
            EISTimer timer = new EISTimer(log);
            timer.addTimerBookmark("JobQueue.postEventContext");            
            String jcHostURL = PropertiesHelper.getProperty("queue_job_controller_host");        	
            connection = JNDIHelper.getQueueConnectionFactory(jcHostURL).createQueueConnection();
            connection.start();
            // A transacted session: the message goes out at the commit, after the job is set
            // IN_PROCESS, so a job the controller has already finished keeps its final state.
            QueueSession session = connection.createQueueSession(true , QueueSession.AUTO_ACKNOWLEDGE);            	                        
            String jcQJNDIName = PropertiesHelper.getProperty("queue_job_controller");                        
            Queue queue = JNDIHelper.getQueue(jcQJNDIName, jcHostURL);
            QueueSender senderObj = session.createSender(queue);
            ObjectMessage objMessage = session.createObjectMessage();
            objMessage.setObject(eventContext);
            senderObj.send(objMessage);
            log.debug("JobQueue::postEventContext(): EventContext Posted in JobQueue for "+jobID);
            timer.getElapsedTimeForBookmark("JobQueue::postEventContext(): EventContext Posted in JobQueue for "+jobID, "JobQueue.postEventContext");
            
            
            StagingService stagingSvc = EISUtils.getStagingService();
            // Runs only after the send succeeds; a failure here (also a job ID that is not a
            // decimal integer) leaves the message uncommitted, so it is never delivered.
            stagingSvc.setJobState(Integer.parseInt(jobID),EISJobStateENC.IN_PROCESS);
            session.commit();
            log.debug("JobQueue::postEventContext(): Job State set to IN_PROCESS in staging for "+jobID);    
            
            timer.removeTimerBookmark("JobQueue.postEventContext");
            
        } catch(Exception ex) {
            log.error(ex.getMessage(),ex);
            throw new EISException("JobQueue:postEventContext()"+ex.getMessage());
        } finally{
		    // The connection is closed whether or not posting succeeded; a close failure is only
		    // logged and does not replace the result or the original exception.
		    try{
		        if(connection != null){
		            connection.close();
		        }
	        }catch(JMSException jex){
	            log.error("JobQueue:postEventContext():: Unable to close the JMS Connection...",jex);
	        }
        }
        // Reached only on success; every failure path throws instead of returning false.
        return true;
    }
}
