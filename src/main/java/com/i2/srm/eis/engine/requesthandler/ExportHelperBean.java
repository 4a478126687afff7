/*
 * Turns a client's delimited or zipped text into an ApplicationInbound request through
 * RequestHandler, and sends catalog records read through BDDExport out through
 * processApplicationOutbound. Each send clears and then fills the two result strings that the
 * getters return, so on this stateful instance the getters hold only what the latest send left.
 * The export path opens an XD connection and closes it in a finally block.
 */
package com.i2.srm.eis.engine.requesthandler;

import com.i2.explore.xdapi.XDConnection;
import com.i2.srm.eis.bddservice.BDDService;
import com.i2.srm.eis.engine.entities.EISContext;
import com.i2.srm.eis.engine.entities.EISItemHeader;
import com.i2.srm.eis.engine.entities.EISItemSet;
import com.i2.srm.eis.engine.entities.EISRequestContext;
import com.i2.srm.eis.engine.errorhandler.EISException;
import com.i2.srm.eis.engine.jobcontroller.EventConfigReader;
import com.i2.srm.eis.logservice.LoggerHelper;
import com.i2.srm.eis.triggers.BDDExport;
import com.i2.srm.eis.utils.BDDHelper;
import com.i2.srm.eis.utils.PropertiesHelper;
import com.i2.srm.eis.utils.XDConnectionHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.zip.ZipInputStream;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * Stateful session bean behind ExportHelper (eis.ExportHelper).
 * send: the first line of the data names the columns (BDD labels or property IDs), each
 * further line is one item with tab-separated values; '#' lines are comments. The lines go
 * to the event as staged data; the lines that were not taken and those that failed are kept
 * for this client, after the header line, so that they can be corrected and resubmitted.
 * sendAllModifiedData / sendModifiedRecord: the changed records of the event's BDD are read
 * through BDDExport and exported through the event (ApplicationOutbound).
 */
public class ExportHelperBean implements SessionBean
{
	/**
	 * Records that were not taken, under the header line; null when there are none or before any
	 * send.
	 */
	private String _unProcessedData;
	/**
	 * Records whose items were marked no-process-required, under the header line; null when there
	 * are none.
	 */
	private String _failedData;

	public boolean send(String data, String eventName, String lineSeparator) throws EISException
	{
		// Cleared first, so a send that throws does not leave the results of an earlier send.
		_unProcessedData = null;
		_failedData = null;
		// The separator is quoted so it matches literally; for example "|" splits on bars rather
		// than acting as a regex alternation.
		String[] lines = data.split(Pattern.quote(lineSeparator));
		ArrayList records = new ArrayList();
		// Starting at 1 skips the header, and blank and '#' lines are left out: for the lines
		// header, '#c', 'a', 'b', records holds 'a' at 0 and 'b' at 1.
		for (int i = 1; i < lines.length; i++)
			if (lines[i].length() > 0 && !lines[i].startsWith("#"))
				records.add(lines[i]);
		if (records.isEmpty())
			throw new EISException("No data lines to send after the header line");

		// Sets the BDD name and, for inbound event types, INSERTORMODIFY and the CIS-to-catalog
		// format direction.
		EISContext ctx = EISManagerBean.prepareContext(new EISContext(eventName));
		Map labelToID = BDDHelper.getBusinessIDToPropertyIDMap(ctx.getBDDName());
		ArrayList bddHeaders = new ArrayList();
		String[] columns = lines[0].split("\t");
		// A column that matches a business label becomes its property ID; any other column is
		// taken unchanged as a property ID.
		for (int i = 0; i < columns.length; i++)
			bddHeaders.add(labelToID.containsKey(columns[i]) ? labelToID.get(columns[i]) : columns[i]);
		EISItemHeader header = new EISItemHeader(new ArrayList());
		header.setBDDHeaders(bddHeaders);
		ctx.setItemHeader(header);

		// Records are joined with "\n" whatever lineSeparator was, and a newline follows the last
		// record.
		String status = new RequestHandler().processApplicationInbound(new EISRequestContext(ctx), String.join("\n", records) + "\n");
		LoggerHelper.getInstance().getGlobalLogger().info("ExportHelper: " + eventName + " " + status);
		// 12 is the length of "<StatusCode>", so this takes the text between the opening and
		// closing tags.
		String code = status.substring(status.indexOf("<StatusCode>") + 12, status.indexOf("</StatusCode>"));
		StringBuffer failed = new StringBuffer();
		StringBuffer unprocessed = new StringBuffer();
		// When the code does not start with SIS-STATUS, the whole request counts as not taken and
		// every record goes to the unprocessed data.
		if (!code.startsWith("SIS-STATUS"))
		{
			for (int i = 0; i < records.size(); i++)
				unprocessed.append(records.get(i)).append(lineSeparator);
		}
		else
		{
			if (ctx.getNoProcessRequiredItems() != null)
			{
				// Item IDs are used as 1-based positions in records: ID 1 is the first data
				// record, not the header.
				int[] ids = ctx.getNoProcessRequiredItems().getItemIDsInCollection();
				for (int i = 0; i < ids.length; i++)
					failed.append(records.get(ids[i] - 1)).append(lineSeparator);
			}
			// records the loader rejected are in the bad file beside the staged data file
			File[] bad = new File(PropertiesHelper.getProperty("staging_directory")).listFiles((dir, name) -> name.startsWith("data_" + ctx.getJobID() + ".txt_") && name.endsWith(".bad"));
			// listFiles returns null when the directory is missing, which the loop condition
			// covers.
			for (int f = 0; bad != null && f < bad.length; f++)
			{
				try
				{
					for (String line : Files.readAllLines(bad[f].toPath()))
						unprocessed.append(line).append(lineSeparator);
				}
				catch (IOException e)
				{
					// A read failure ends the send with both results still null.
					throw new EISException("Cannot read " + bad[f], e);
				}
			}
		}
		// Each kept block starts with the original header line, so it can be resent as it is.
		if (failed.length() > 0)
			_failedData = lines[0] + lineSeparator + failed;
		if (unprocessed.length() > 0)
			_unProcessedData = lines[0] + lineSeparator + unprocessed;
		// True only when no record failed and none was left unprocessed.
		return _failedData == null && _unProcessedData == null;
	}

	public boolean send(byte[] zipped, String eventName, String lineSeparator) throws EISException
	{
		// Only the first zip entry is read; any further entries are ignored.
		try (ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(zipped)))
		{
			if (zis.getNextEntry() == null)
				throw new EISException("The zipped data holds no entry");
			// The bytes are decoded with the platform's default charset.
			return send(new String(zis.readAllBytes()), eventName, lineSeparator);
		}
		catch (IOException e)
		{
			throw new EISException("Cannot unzip the data", e);
		}
	}

	public String getUnProcessedData()
	{
		return _unProcessedData;
	}

	public String getFailedData()
	{
		return _failedData;
	}

	public void sendAllModifiedData(String eventName, String lastRunDate) throws EISException
	{
		export(eventName, null, lastRunDate, null);
	}

	public void sendModifiedRecord(String eventName, String objectID, String editOperation) throws EISException
	{
		export(eventName, objectID, null, editOperation);
	}

	// Exports the record objectID, or else those changed after lastRunDate; nothing is sent when
	// there is no such record.
	private void export(String eventName, String objectID, String lastRunDate, String editOperation) throws EISException
	{
		// Unlike send, this context does not go through prepareContext; only its BDD name is set.
		EISContext ctx = new EISContext(eventName);
		String bddName = EventConfigReader.instance().getBDDName(eventName);
		ctx.setBDDName(bddName);
		String className = BDDService.getExportSystemEntityName(bddName);
		String configName = BDDService.getExportSystemViewName(bddName);
		XDConnection connection = XDConnectionHelper.getInstance().getXDConnection();
		try
		{
			BDDExport export = new BDDExport(connection);
			EISItemSet items = objectID == null ? export.exportAllModifiedData(className, configName, lastRunDate)
					: export.exportData(className, configName, objectID);
			if (items == null)
			{
				LoggerHelper.getInstance().getGlobalLogger().info("ExportHelper: no modified records for " + eventName);
				return;
			}
			// A given edit operation replaces the operation that the export set on the items.
			if (editOperation != null)
				items.setOperation(editOperation);
			// The header comes from the same entity and view the items were read with, so its
			// columns match the item values.
			ctx.setItemHeader(new EISItemHeader(export.getHeaders(className, configName)));
			EISItemSet failed = new RequestHandler().processApplicationOutbound(new EISRequestContext(ctx), items);
			// Any failed item raises an EISException with the count of failures; a null result
			// counts as success.
			if (failed != null && failed.getItemsCount() > 0)
				throw new EISException(failed.getItemsCount() + " of the records of " + eventName + " failed to export");
		}
		finally
		{
			XDConnectionHelper.getInstance().closeConnection(connection);
		}
	}

	public void ejbCreate()
	{
	}

	public void setSessionContext(SessionContext context)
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
}
