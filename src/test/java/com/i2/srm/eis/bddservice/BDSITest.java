package com.i2.srm.eis.bddservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BDSITest
{
	/** ITEM MASTER: one root, the item, whose organization pointer leads to a reference entity. */
	@Test
	public void treeOfTheSampleBDD() throws Exception
	{
		BDSIEntity[] roots = new BDSI(BDDService.getBusinessDataDefinition("ITEM MASTER")).getRoots();
		assertEquals(1, roots.length);
		assertEquals("CDM_ITEM", roots[0].getName());
		assertEquals(9, roots[0].getProperties().length);
		BDSIEntity org = ((BDSIPointer) roots[0].getProperty("CDM_ORGANIZATION")).getPointedAtEntity();
		assertEquals("CDM_ORGANIZATION", org.getName());
		assertTrue(org.isReference());
		BDSILeaf code = (BDSILeaf) org.getProperties()[0];
		assertEquals("CDM_ITEM : CDM_ORGANIZATION > CDM_ORGANIZATION : CDM_ORGANIZATION_CODE", code.getPropertyID());
		assertEquals("CDM_ITEM : CDM_ITEM_NUMBER", ((BDSILeaf) roots[0].getProperty("CDM_ITEM_NUMBER")).getPropertyID());
	}
}
