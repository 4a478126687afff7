/*
 * Renders item sets to XML through the generator that GeneratorFactory creates. One path gives
 * convertItemSetToXML a context naming the event, the BDD and the header list. The other path
 * gives generateTransactionalData an explicit template and a mapping from header to element. Items
 * hold their values by column index, matching the order of HEADERS.
 */
package com.i2.srm.eis.engine.xmlgenerator;

import static org.junit.Assert.assertEquals;

import com.i2.srm.eis.engine.entities.EISContext;
import com.i2.srm.eis.engine.entities.EISItem;
import com.i2.srm.eis.engine.entities.EISItemHeader;
import com.i2.srm.eis.engine.entities.EISItemSet;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;
import org.junit.Test;

public class ElectricDocumentGeneratorImplTest
{
	/**
	 * The order fixes the column indexes: 0 holds the item number and 1 the description, as item()
	 * fills them.
	 */
	private static final ArrayList HEADERS = new ArrayList(Arrays.asList("CDM_ITEM : CDM_ITEM_NUMBER", "CDM_ITEM : CDM_ITEM_DESCRIPTION"));

	private static EISItem item(String number, String description) throws Exception
	{
		EISItem item = new EISItem();
		item.addItemValue(0, number);
		item.addItemValue(1, description);
		return item;
	}

	private static String toXML(EISItemSet items) throws Exception
	{
		EISContext ctx = new EISContext("SyncItemMasterOut");
		ctx.setBDDName("ITEM MASTER");
		// HEADERS is the second constructor argument; the first list is empty and the third
		// argument is null.
		ctx.setItemHeader(new EISItemHeader(new ArrayList(), HEADERS, null));
		return GeneratorFactory.getInstance().createGenerator().convertItemSetToXML(ctx, items, true);
	}

	/** No items give a document without rows; more matches than items leave the extra elements empty. */
	@Test
	public void fewerItemsThanMatches() throws Exception
	{
		// Whitespace between tags is stripped, so the comparison ignores the generator's
		// indentation.
		String xml = toXML(new EISItemSet()).replaceAll(">\\s+<", "><");
		assertEquals("<CISDocument></CISDocument>", xml.trim());
		EISItemSet one = new EISItemSet();
		one.addItem(item("A-1", "Bolt"));
		Properties mapping = new Properties();
		// Only the number header is mapped, so only ItemNumber elements are filled.
		mapping.put("CDM_ITEM : CDM_ITEM_NUMBER", "ItemNumber");
		String template = "<CISDocument><Item><ItemNumber/></Item><Trailer><ItemNumber/></Trailer></CISDocument>";
		DocumentGenerator generator = GeneratorFactory.getInstance().createGenerator();
		// The template has two ItemNumber elements but there is one item: the one under Item gets
		// A-1 and the one under Trailer stays empty.
		generator.generateTransactionalData(HEADERS, one, new ByteArrayInputStream(template.getBytes()), mapping, "Item");
		assertEquals("<CISDocument><Item><ItemNumber>A-1</ItemNumber></Item><Trailer><ItemNumber/></Trailer></CISDocument>", generator.getXMLAsString());
	}
}
