package com.i2.srm.eis.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.srm.eis.engine.entities.EISItemSet;
import com.i2.srm.eis.triggers.BDDExport;
import java.util.HashMap;
import java.util.HashSet;
import org.junit.Test;

/** The search criteria in each form the callers pass them. */
public class CatalogQueryTest
{
	private static HashMap<String, String> org(String code)
	{
		HashMap<String, String> crit = new HashMap<String, String>();
		crit.put("CDM_ORGANIZATION : CDM_ORGANIZATION_CODE", code);
		return crit;
	}

	@Test
	public void exactValueAndEmptyValue() throws Exception
	{
		assertEquals("Central Warehouse", ExploreDatabaseUtility.fetchItem("Organization", null, org("W2"), false).get("Org Name"));
		assertFalse(ExploreDatabaseUtility.existsItem("Organization", null, org("X9"), false));
		// a null value searches for an empty code ("@")
		assertFalse(ExploreDatabaseUtility.existsItem("Organization", null, org(null), false));
	}

	@Test
	public void laterThanADateAndADateRange() throws Exception
	{
		XDConnection conn = XDConnectionHelper.getInstance().getXDConnection();
		// S_ROT_TIME_STAMP > "date", in the user's date format
		EISItemSet changed = new BDDExport(conn).exportAllModifiedData("Item", "EIS_ITEM_OUT", "03/01/2026 00:00:00");
		HashSet<String> numbers = new HashSet<String>();
		for (int i = 0; i < changed.getItemsCount(); i++)
			numbers.add(changed.getItem(i).getItemValue(1));
		assertTrue(numbers.contains("B-300"));
		assertFalse(numbers.contains("A-200"));

		XDClass item = conn.getXDClassByName("Item");
		XDForm form = item.getXDFormByName("EIS_ITEM_OUT");
		form.getHelperXDForm().getXDFormPropertyByLabel("Last Modified Date").setStringValue(">=01/01/2026 00:00:00 & <=02/28/2026 00:00:00");
		XDItemSet set = form.getXDItemSet();
		set.setBatchSize(1);
		assertEquals(1, set.executeQuery());
		assertEquals("A-100", set.getXDItem(0).getStringValue(1));
		assertEquals(1, set.getNextPage());
		assertEquals("A-200", set.getXDItem(0).getStringValue(1));
		assertEquals(0, set.getNextPage());
		conn.close();
	}
}
