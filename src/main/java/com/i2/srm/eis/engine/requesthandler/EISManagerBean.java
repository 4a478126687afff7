package com.i2.srm.eis.engine.requesthandler;

import com.i2.srm.eis.engine.entities.EISContext;
import com.i2.srm.eis.engine.entities.EISDataSet;
import com.i2.srm.eis.engine.entities.EISEventTypeENC;
import com.i2.srm.eis.engine.entities.EISItemOperationENC;
import com.i2.srm.eis.engine.entities.EISItemSet;
import com.i2.srm.eis.engine.entities.EISRequestContext;
import com.i2.srm.eis.engine.errorhandler.EISException;
import com.i2.srm.eis.engine.jobcontroller.EventConfigReader;
import com.i2.srm.eis.engine.xmlprocessor.ProcessorFactory;
import com.i2.srm.eis.stagingservice.StagingService;
import com.i2.srm.eis.transports.BackbusTransport;
import com.i2.srm.eis.transports.Transport;
import com.i2.srm.eis.translationservice.TranslationService;
import com.i2.srm.eis.utils.EISItemSetCreator;
import com.i2.srm.eis.utils.EISUtils;
import com.i2.srm.eis.utils.PermissionService;
import com.i2.srm.eis.utils.PropertiesHelper;
import com.i2.srm.eis.validation.QueryValidationHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * Session bean behind EISManager: the entry of the integration host's requests. It prepares the
 * request context (BDD name, item operation, format direction, item header and criteria from the
 * request XML) and hands the work to RequestHandler.
 */
public class EISManagerBean implements SessionBean
{
	/**
	 * Marker the back-bus source stops at.
	 */
	private static final String EXPORT_END = "EIS-BACKBUS-EXPORT-END";

	/**
	 * Running back-bus exports: job ID to the transport that gives the next page.
	 */
	private static final Map exports = Collections.synchronizedMap(new HashMap());

	public void ejbCreate()
	{
	}

	public void ejbRemove()
	{
	}

	public void ejbActivate()
	{
	}

	public void ejbPassivate()
	{
	}

	public void setSessionContext(SessionContext ctx)
	{
	}

	public String getEventType(String eventName)
	{
		return EventConfigReader.instance().getEventType(eventName);
	}

	public boolean checkPermission(EISContext ctx) throws EISException
	{
		// The context is prepared first, so that the permission check sees the event's BDD name.
		prepareContext(ctx);
		return PermissionService.hasPermission(ctx);
	}

	public String processRequestInbound(EISRequestContext ctx, String eventName, String eventXML) throws EISException
	{
		EISContext context = prepareContext(ctx.getEISContext());
		EISDataSet dataSet = parse(context, eventXML);
		EISItemSet itemSet = EISItemSetCreator.createEISItemSet(dataSet.getDataBuffer());
		// The operation is taken after prepareContext, which may have set INSERTORMODIFY.
		itemSet.setOperation(context.getOperation());
		// The item header comes from the parsed document, not from the client.
		context.setItemHeader(dataSet.getEISItemHeader());
		return new RequestHandler().processRequestInbound(ctx, itemSet);
	}

	public String processRequestOutbound(EISRequestContext ctx, String eventName, String eventXML) throws EISException
	{
		// The search criteria land in the context before RequestHandler reads them.
		prepareQuery(prepareContext(ctx.getEISContext()), eventXML);
		return new RequestHandler().processRequestOutbound(ctx);
	}

	public String processApplicationInbound(EISRequestContext ctx, String eventName, String eventXML) throws EISException
	{
		EISContext context = prepareContext(ctx.getEISContext());
		EISDataSet dataSet = parse(context, eventXML);
		context.setItemHeader(dataSet.getEISItemHeader());
		// Only the parsed data buffer, as text, is handed on.
		return new RequestHandler().processApplicationInbound(ctx, dataSet.getDataBuffer().toString());
	}

	public String processApplicationPublish(EISRequestContext ctx, String eventName, String eventXML) throws EISException
	{
		prepareQuery(prepareContext(ctx.getEISContext()), eventXML);
		return new RequestHandler().processApplicationPublish(ctx);
	}

	/**
	 * Appends the page's items to the job's staged data file; the first page (no job ID) creates
	 * the job.
	 */
	public String appendDataImportPage(EISRequestContext ctx, String eventName, String pageXML, String jobID) throws EISException
	{
		EISContext context = prepareContext(ctx.getEISContext());
		StagingService stagingService = EISUtils.getStagingService();
		try
		{
			// A null job ID marks the first page, which creates the job.
			if (jobID == null)
				jobID = stagingService.generateJobID();
			context.setJobID(jobID);
			EISDataSet dataSet = parse(context, pageXML);
			// The file name carries the job ID, so every page of one job goes to one file: job 42
			// writes to data_42.txt.
			stagingService.createOrAppendStageDataFile(context, dataSet.getDataBuffer().toString(), "data_" + jobID + ".txt");
		}
		finally
		{
			// Released also when parsing or appending fails.
			stagingService.cleanup();
		}
		return jobID;
	}

	/**
	 * Stages the job's data file and posts the job to the job queue.
	 */
	public String processDataImport(EISRequestContext ctx, String eventName, String jobID) throws EISException
	{
		EISContext context = prepareContext(ctx.getEISContext());
		context.setJobID(jobID);
		// The header is the one the pages were parsed with.
		context.setItemHeader(parse(context, "<CISDocument/>").getEISItemHeader());
		// The same file name that appendDataImportPage writes the pages to.
		String fileName = PropertiesHelper.getProperty("staging_directory") + File.separator + "data_" + jobID + ".txt";
		return new RequestHandler().processDataImport(ctx, fileName);
	}

	/**
	 * Starts a back-bus export of the items the criteria select and returns its job ID.
	 */
	public String initiateDataExport(EISRequestContext ctx, String queryCriteria) throws EISException
	{
		EISContext context = prepareContext(ctx.getEISContext());
		prepareQuery(context, queryCriteria);
		StagingService stagingService = EISUtils.getStagingService();
		String jobID;
		try
		{
			// The job ID exists before the export starts, so that the transport and the map entry
			// share it.
			jobID = stagingService.generateJobID();
		}
		finally
		{
			stagingService.cleanup();
		}
		context.setJobID(jobID);
		Transport transport = new RequestHandler().processDataExport(ctx);
		// A failed start throws and leaves no entry in the map.
		if (transport.isErrorState())
			throw new EISException("Data export of event " + context.getEventName() + " failed: " + transport.getErrorMessage());
		// Registered only after a successful start. The map is static, so any bean instance can
		// serve the later page calls.
		exports.put(jobID, transport);
		return jobID;
	}

	/**
	 * Returns the next page of the export as XML, or the end marker after the last page.
	 */
	public String getDataExportNextPage(EISRequestContext ctx, String jobID) throws EISException
	{
		// The cast holds only while processDataExport returns a BackbusTransport.
		BackbusTransport transport = (BackbusTransport) exports.get(jobID);
		// An unknown or finished job answers the end marker, so a call after the end gets the
		// marker again.
		if (transport == null)
			return EXPORT_END;
		try
		{
			transport.process();
		}
		catch (EISException e)
		{
			// A failed page drops the export; later calls then get the end marker.
			exports.remove(jobID);
			throw e;
		}
		String page = transport.getData();
		if (EXPORT_END.equals(page))
			exports.remove(jobID);
		return page;
	}

	/**
	 * Sets what the request's event implies on the context: its BDD name, and for inbound events
	 * the item operation INSERTORMODIFY (while the context has none) and the CIS to catalog
	 * format direction. ExportHelperBean prepares the contexts of its sends here too.
	 */
	static EISContext prepareContext(EISContext context)
	{
		String eventName = context.getEventName();
		context.setBDDName(EventConfigReader.instance().getBDDName(eventName));
		String eventType = EventConfigReader.instance().getEventType(eventName);
		if (eventType.equals(EISEventTypeENC.RequestInbound) || eventType.equals(EISEventTypeENC.ApplicationInbound)
			|| eventType.equals(EISEventTypeENC.DataImport))
		{
			// Only a NOOP operation is replaced; an operation given in the request is kept.
			if (EISItemOperationENC.NOOP.equals(context.getOperation()))
				context.setOperation(EISItemOperationENC.INSERTORMODIFY);
			// Inbound values are converted from CIS to catalog formats.
			context.setFormatDirection(EISContext.FORMAT_CISTOSRM);
		}
		return context;
	}

	/**
	 * Reads the items of a request document, with the event's BDD-to-CIS translations giving
	 * the element of each BDD property.
	 */
	private EISDataSet parse(EISContext context, String xml) throws EISException
	{
		return parse(context, xml, TranslationService.getBDDCISMap(context.getEventName(), context.getBDDName()));
	}

	private EISDataSet parse(EISContext context, String xml, Properties bddToCIS) throws EISException
	{
		Properties xpaths = new Properties();
		if (bddToCIS != null)
		{
			Enumeration keys = bddToCIS.keys();
			while (keys.hasMoreElements())
			{
				String key = (String) keys.nextElement();
				// Only the first CIS element of each BDD property is used; a property mapped to
				// two elements is read from the first.
				xpaths.put(key, ((ArrayList) bddToCIS.get(key)).get(0));
			}
		}
		return ProcessorFactory.getInstance().createProcessor().process(xml, xpaths, context.getBDDName(), context.getEventName());
	}

	/**
	 * Puts the search values of the criteria document into the context (the BDD's search
	 * translations give the element of each value) and runs the event's query handler on them.
	 */
	private void prepareQuery(EISContext context, String criteriaXML) throws EISException
	{
		// Blank criteria skip the parsing, but the query handler below still runs.
		if (criteriaXML != null && criteriaXML.trim().length() > 0)
		{
			EISDataSet dataSet = parse(context, criteriaXML, TranslationService.getSearchBDDCISMap(context.getBDDName()));
			ArrayList headers = dataSet.getBDDHeaderList();
			EISItemSet criteria = EISItemSetCreator.createEISItemSet(dataSet.getDataBuffer());
			// Only the first item's values are read, header i pairing with value i; empty values
			// add no criterion.
			for (int i = 0; criteria.getItemsCount() > 0 && i < headers.size(); i++)
			{
				String value = criteria.getItem(0).getItemValue(i);
				if (value != null && value.length() > 0)
					context.addSearchCriteria((String) headers.get(i), value);
			}
		}
		String handler = EventConfigReader.instance().getQueryHandler(context.getEventName());
		if (handler != null)
		{
			try
			{
				((QueryValidationHandler) Class.forName(handler).newInstance()).validate(context);
			}
			catch (EISException e)
			{
				// The handler's own EISException passes unchanged. Any other failure, such as a
				// missing class or one that is no QueryValidationHandler, is wrapped.
				throw e;
			}
			catch (Exception e)
			{
				throw new EISException("Unable to run the query handler " + handler, e);
			}
		}
	}
}
