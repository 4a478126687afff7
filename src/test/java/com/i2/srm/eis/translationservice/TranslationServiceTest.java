/*
 * Reads mapping tables through TranslationService's static lookups, and translates a context's
 * header into staging column names through its instance.
 */
package com.i2.srm.eis.translationservice;

import static org.junit.Assert.assertEquals;

import com.i2.srm.eis.engine.entities.EISContext;
import com.i2.srm.eis.engine.entities.EISItemHeader;
import com.i2.srm.eis.engine.entities.EISServiceContext;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;
import org.junit.Test;

public class TranslationServiceTest
{
	/** "*" asks for every row of a set: here the one label alias of ITEM MASTER. */
	@Test
	public void wholeSet() throws Exception
	{
		// The table name is "EISLABELALIAS", the second argument is null and the set is ITEM
		// MASTER; each value is a list.
		Properties aliases = TranslationService.getMapping("EISLABELALIAS", null, "ITEM MASTER");
		assertEquals(1, aliases.size());
		assertEquals(Arrays.asList("Org Code"), aliases.get("Organization : Org Code"));
		Properties cis = TranslationService.getBDDCISMap("SyncItemMasterIn", "ITEM MASTER");
		assertEquals(Arrays.asList("Item/ItemNumber"), cis.get("CDM_ITEM : CDM_ITEM_NUMBER"));
	}

	/** Named properties come back in order; one without a row becomes DUMMY. */
	@Test
	public void listOfNames() throws Exception
	{
		EISContext ctx = new EISContext("ASyncItemMasterIn");
		ctx.setJobID("0");
		// The two XPaths pair with two CDM names, and CDM_COLOUR has no mapping row.
		ctx.setItemHeader(new EISItemHeader(new ArrayList<String>(Arrays.asList("Item/ItemNumber", "Item/Colour")),
			new ArrayList<String>(Arrays.asList("CDM_ITEM : CDM_ITEM_NUMBER", "CDM_ITEM : CDM_COLOUR")), null));
		TranslationService.getInstance().translateHeader(new EISServiceContext(ctx));
		assertEquals(Arrays.asList("ITEM_NUMBER", "DUMMY"), ctx.getItemHeader().getStagingHeaders());
	}
}
