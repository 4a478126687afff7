package com.i2.srm.eis.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.HashMap;
import org.junit.Test;

/** The catalog look-up of ExploreDatabaseUtility: by a value, and by an empty value. */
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
}
