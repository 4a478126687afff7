/*
 * Builds a map from BDD header to XPath for event SyncItemMasterIn and BDD ITEM MASTER from
 * TranslationService's CIS map. It has the processor from ProcessorFactory turn a two-item
 * document into a data set, and EISItemSetCreator turns that set's buffer into items. Values are
 * then read by each header's position in the data set's header list.
 */
package com.i2.srm.eis.engine.xmlprocessor;

import static org.junit.Assert.assertEquals;

import com.i2.srm.eis.engine.entities.EISDataSet;
import com.i2.srm.eis.engine.entities.EISItemSet;
import com.i2.srm.eis.translationservice.TranslationService;
import com.i2.srm.eis.utils.EISItemSetCreator;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import org.junit.Test;

public class ElectricDOMProcessorImplTest
{
	/** Two items become two rows, each value under its header; a blank status gets the event's default. */
	@Test
	public void inboundDocumentToItemSet() throws Exception
	{
		Properties cis = TranslationService.getBDDCISMap("SyncItemMasterIn", "ITEM MASTER");
		Properties xpaths = new Properties();
		// Each map value is a list of XPaths; only the first is kept.
		for (Object key : cis.keySet())
			xpaths.put(key, ((List) cis.get(key)).get(0));
		String xml = "<CISDocument><Item><OrgCode>M1</OrgCode><ItemNumber>A-1</ItemNumber><Status>Inactive</Status></Item>"
			+ "<Item><OrgCode>W2</OrgCode><ItemNumber>A-2</ItemNumber><Status> </Status></Item></CISDocument>";
		EISDataSet data = ProcessorFactory.getInstance().createProcessor().process(xml, xpaths, "ITEM MASTER", "SyncItemMasterIn");
		EISItemSet items = EISItemSetCreator.createEISItemSet(data.getDataBuffer());
		ArrayList headers = data.getBDDHeaderList();
		// The positions are taken from the processor's header list instead of being fixed, because
		// the processor decides the column order.
		int number = headers.indexOf("CDM_ITEM : CDM_ITEM_NUMBER");
		int status = headers.indexOf("CDM_ITEM : CDM_ITEM_STATUS");
		int org = headers.indexOf("CDM_ITEM : CDM_ORGANIZATION > CDM_ORGANIZATION : CDM_ORGANIZATION_CODE");
		assertEquals(2, items.getItemsCount());
		assertEquals("A-1", items.getItem(0).getItemValue(number));
		assertEquals("Inactive", items.getItem(0).getItemValue(status));
		assertEquals("M1", items.getItem(0).getItemValue(org));
		assertEquals("A-2", items.getItem(1).getItemValue(number));
		assertEquals("Active", items.getItem(1).getItemValue(status));
		assertEquals("W2", items.getItem(1).getItemValue(org));
	}
}
