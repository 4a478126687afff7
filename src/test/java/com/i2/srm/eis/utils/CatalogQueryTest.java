package com.i2.srm.eis.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.i2.srm.eis.engine.errorhandler.EISException;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Properties;
import org.junit.Test;

/** The catalog look-up of ExploreDatabaseUtility: by a value, by an empty value, with a failed login. */
public class CatalogQueryTest
{
	/**
	 * Search criteria with a single entry, keyed "table : column"; a null code is stored as the
	 * value and passed through unchanged.
	 */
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

	/** A catalog pool that cannot log in fails the look-up with an EISException. */
	@Test
	public void wrongCatalogPassword() throws Exception
	{
		// XDConnectionHelper keeps its instance in a static field. The test saves it here and
		// clears it below so the look-up cannot reuse it.
		Field instance = XDConnectionHelper.class.getDeclaredField("instance");
		instance.setAccessible(true);
		Object kept = instance.get(null);
		Properties cfg = new Properties();
		cfg.load(getClass().getResourceAsStream("/eis.cfg"));
		// The wrong password is stored encrypted, the same way the configuration keeps passwords.
		cfg.setProperty("explore_password", EISUtils.encryptPassword("wrong"));
		PropertiesHelper.loadProperties(cfg);
		instance.set(null, null);
		try
		{
			ExploreDatabaseUtility.existsItem("Organization", null, org("M1"), false);
			fail("no error");
		}
		catch (EISException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("XDConnection Pool"));
		}
		finally
		{
			// Both the configuration and the saved instance are static and shared with later
			// tests, so they are restored even when an assertion fails.
			PropertiesHelper.reloadProperties();
			instance.set(null, kept);
		}
	}
}
