package com.i2.srm.eis.transports;

import com.i2.srm.eis.engine.entities.EISContext;
import com.i2.srm.eis.engine.entities.EISItemSet;
import com.i2.srm.eis.engine.errorhandler.EISException;
import com.i2.srm.eis.engine.jobcontroller.EventConfigReader;
import com.i2.srm.eis.utils.JNDIHelper;
import com.i2.srm.eis.utils.PropertiesHelper;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.NamingException;

/** 
 * <pre>
 * This class is transport for Outbound module.
 * It provides the functionality to send xml messages to the JMS queue
 * </pre>
 */

public class OutboundTransport extends Transport 
{
	private QueueConnectionFactory qconFactory;
	private QueueConnection qcon;
	private QueueSession qsession;
	private QueueSender qsender;
	private Queue queue;
	private TextMessage tMessage;

	/**  
	 * Constructor 
	 * @exception EISException
	 */
	public OutboundTransport() throws EISException
	{
		try
		{
			String outQueueJndiName = PropertiesHelper.getProperty("jms_outbound_queue");
			String hostUrl = PropertiesHelper.getProperty("appserver_url");
			// The JMS connection is opened when the object is built. process closes it at the end,
			// so each instance serves a single process call.
			init(hostUrl, outQueueJndiName);
		}
		catch(Exception e)
		{
			throw new EISException("Exception in creating OutboundTransport() instance", e);
		}
	}

	/**
	 * This method process the eis items and passes them to the JMS queue
	 *
	 * @exception EISException
	 * @usage process:
 	 *            Each item set obtained from the service is processed,
 	 *            converted to XML and sent with a success status
 	 *            information. If the service has no items, a document
 	 *            containing only a "NO ITEMS FOUND" status is sent.
 	 *            The JMS objects are closed afterwards.
	 *
	 */
	public void process() throws EISException
	{
		try
		{
			String sJobID = _context.getEISContext().getJobID();

			EISItemSet eisitemset = _service.getEISItems();
			if(eisitemset == null || eisitemset.getItemsCount() == 0)
			{
				// Status code 201 with "NO ITEMS FOUND" is sent instead of data when the first
				// fetch returns nothing.
				String sStatusInformation = prepareStatusInformation("201", "NO ITEMS FOUND", sJobID);
				String sFinalXMLDoc = prepareFinalDocument(sStatusInformation, null);

				_logger.debug("CIS StatusInfo message for JMS Outbound Queue:\n" +
					sFinalXMLDoc);

				this.send(sFinalXMLDoc);
			}
			else
			{
				// Each set is processed, converted, wrapped with status "0"/"SUCCESS" and sent.
				// The loop ends when the service returns null or an empty set.
				while(eisitemset != null && eisitemset.getItemsCount() > 0)
				{
					eisitemset = super.process(eisitemset);

					String sOutputXML = super.getAsXML(eisitemset);

					String sStatusInformation = prepareStatusInformation("0", "SUCCESS", sJobID);
					sOutputXML = prepareFinalDocument(sStatusInformation, sOutputXML);

					_logger.trace("CIS message for JMS Outbound Queue:\n" +
					        sOutputXML);

					send(sOutputXML);
					_logger.debug("CISDocument for JMS Outbound Queue was sent successfully");
					// Fetch the next set. With ImportEnabler as the service this returns null, so
					// only one set is sent.
					eisitemset = _service.getEISItems();
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new EISException("", e);
		}
		finally
		{
			// The JMS objects are closed also when an exception ended the sends.
			this.close();
		}
	}

	/**  
	 * closes all the objects associated with JMS
	 *
	 * @exception EISException
	 */
	private void close() throws EISException
	{
		try
		{
			this.qsender.close();
			this.qsession.close();
			this.qcon.close();
		}
		catch(JMSException e)
		{
			throw new EISException("", e);
		}
	}

	/**  
	 * initializes the JMS objects
	 *
	 * @param hostUrl URL of server
	 * @param queueJNDIName JNDI name of the queue
	 * @exception EISException, JMSException
	 */
	private void init(String hostUrl, String queueJNDIName) throws EISException, JMSException
	{
		qconFactory = JNDIHelper.getQueueConnectionFactory(hostUrl);
		qcon = qconFactory.createQueueConnection();
		qsession = qcon.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
		queue = JNDIHelper.getQueue(queueJNDIName, hostUrl);
		qsender = qsession.createSender(queue);
		tMessage = qsession.createTextMessage();
		qcon.start();
	}

	/**
	 * This method sends the given string to the JMS queue
	 *
	 * @param sText Message to send
	 * @exception JMSException, NamingException
	 */
	private void send(String sText) throws JMSException, NamingException
	{
		/*Get the event name from the EIS Context*/
		EISContext ctx = _context.getEISContext();
		String sEventName = ctx.getEventName();

		/**
		 * Obtain the EventType for the event.
		 * In case of ApplicationPublish, affix "Notification" to the event.
		 */
		String sEventType = EventConfigReader.instance().getEventType(sEventName);
		// For an event configured as ApplicationPublish the operation name gets a suffix, e.g.
		// "OrderUpdate" becomes "OrderUpdateNotification".
		if (null != sEventType && sEventType.equals("ApplicationPublish"))
		{
			sEventName = sEventName + "Notification";
		}
		
		// One TextMessage is reused for every send; its property and text are overwritten each
		// time.
		tMessage.setStringProperty("CIS_OPERATION_NAME", sEventName);
		tMessage.setText(sText);
		qsender.send(tMessage);
	}

	/**
	 * This method prepares the statusInformation
	 *
	 * @param sStatusCode status code
	 * @param sStatusMessage status message
	 * @param sJobID Identifier for Job
	 * @return String
	 * @usage prepareStatusInformation:
	 *           This method prepares status information with
	 *           the status code, status message and jobid and returns the
	 *           prepared information in the form of string document.
	 *
	 */
	private String prepareStatusInformation(String sStatusCode, String sStatusMessage, String sJobID)
	{
		StringBuffer sbStatus = new StringBuffer();

		sbStatus.append("<StatusInfo>\n");
		sbStatus.append("\t<StatusCode>");
		sbStatus.append(sStatusCode);
		sbStatus.append("</StatusCode>\n");
		sbStatus.append("\t<StatusMessage>");
		sbStatus.append(sStatusMessage);
		sbStatus.append("</StatusMessage>\n");
		sbStatus.append("\t<JobID>");
		sbStatus.append(sJobID);
		sbStatus.append("</JobID>\n");
		sbStatus.append("</StatusInfo>\n");

		return sbStatus.toString();
	}


	/**
	 * This method appends status information to the xml document
	 *
	 * @param sStatus Status information string
	 * @param sXMLdata xml document (the final output)
	 * @return String
	 * @usage prepareFinalDocument:
	 *          This method inserts the status information right after the
	 *          &lt;CISDocument&gt; tag of the given XML document. If no document
	 *          is given, a CISDocument containing only the status information is built.
	 */
	private String prepareFinalDocument(String sStatus, String sXMLdata)
	{
		StringBuffer sbFinalDoc = new StringBuffer();

		if(sXMLdata != null)
		{
			int index = sXMLdata.indexOf("<CISDocument>");
			// Splits right after the opening tag. For "<x><CISDocument><a/>" index is 3, so the
			// status is inserted at offset 16, before "<a/>".
			sbFinalDoc.append(sXMLdata.substring(0, index + 13)); //13 is the length of "<CISDocument>"
			sbFinalDoc.append(sStatus);
			sbFinalDoc.append(sXMLdata.substring(index + 13));
		}
		else
		{
			sbFinalDoc.append("<CISDocument>\n");
			sbFinalDoc.append(sStatus);
			sbFinalDoc.append("</CISDocument>\n");
		}

		return sbFinalDoc.toString();
	}
}
