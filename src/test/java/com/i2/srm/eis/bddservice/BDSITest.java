/*
 * Tests on business data definitions. One checks the entity tree that BDSI builds for ITEM MASTER,
 * with its root, its property count, and a pointer to a reference entity. One checks that
 * BDDConfigFileHelper can update an entry of bddconfig.xml whose Description element is empty. One
 * checks that BDDImpl.toXML of ITEM SUPPLIER parses and keeps its relation paths.
 */
package com.i2.srm.eis.bddservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.i2.srm.eis.utils.BDDConfigFileHelper;
import com.i2.srm.eis.utils.PropertiesHelper;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Properties;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;
import org.junit.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class BDSITest
{
	/** ITEM MASTER: one root, the item, whose organization pointer leads to a reference entity. */
	@Test
	public void treeOfTheSampleBDD() throws Exception
	{
		BDSIEntity[] roots = new BDSI(BDDService.getBusinessDataDefinition("ITEM MASTER")).getRoots();
		assertEquals(1, roots.length);
		assertEquals("CDM_ITEM", roots[0].getName());
		// Nine properties are expected on the root, and the pointer to the organization counts
		// among them.
		assertEquals(9, roots[0].getProperties().length);
		BDSIEntity org = ((BDSIPointer) roots[0].getProperty("CDM_ORGANIZATION")).getPointedAtEntity();
		assertEquals("CDM_ORGANIZATION", org.getName());
		assertTrue(org.isReference());
		BDSILeaf code = (BDSILeaf) org.getProperties()[0];
		// The ID of a property reached through a pointer chains the steps: the root entity and
		// pointer, ">", then the pointed-at entity and its property.
		assertEquals("CDM_ITEM : CDM_ORGANIZATION > CDM_ORGANIZATION : CDM_ORGANIZATION_CODE", code.getPropertyID());
		assertEquals("CDM_ITEM : CDM_ITEM_NUMBER", ((BDSILeaf) roots[0].getProperty("CDM_ITEM_NUMBER")).getPropertyID());
	}

	/** An entry of bddconfig.xml whose optional description is empty takes the one given on update. */
	@Test
	public void updateOfAnEntryWithEmptyDescription() throws Exception
	{
		File configs = new File("target/bdsi-app/admin/configs");
		configs.mkdirs();
		// The configuration holds a single entry, so readConfigurationFile()[0] below is that
		// entry.
		Files.write(new File(configs, "bddconfig.xml").toPath(), ("<BDDConfigurations><BusinessDataDefinition><ID>ITEM MASTER</ID>"
				+ "<Description/><SystemEntityName>CDM_ITEM</SystemEntityName><SystemViewName>EIS_ITEM</SystemViewName>"
				+ "<ExportSystemViewName>EIS_ITEM_OUT</ExportSystemViewName></BusinessDataDefinition></BDDConfigurations>").getBytes("UTF-8"));
		Properties cfg = new Properties();
		cfg.load(getClass().getResourceAsStream("/eis.cfg"));
		// Points the application root at target/bdsi-app, the folder where the file above was
		// written, so the config helper works on this copy.
		cfg.setProperty("eis_application_root", "target/bdsi-app");
		PropertiesHelper.loadProperties(cfg);
		try
		{
			BDDConfiguration config = BDDConfigFileHelper.readConfigurationFile()[0];
			config.setBDDDescription("Item master");
			BDDConfigFileHelper.updateBDDConfiguration(config);
			assertEquals("Item master", BDDConfigFileHelper.readConfigurationFile()[0].getBDDDescription());
		}
		finally
		{
			// Puts the normal settings back even when an assertion fails, so later tests see the
			// usual application root.
			PropertiesHelper.reloadProperties();
		}
	}

	/** The XML of ITEM SUPPLIER parses; a path through an incoming relation and no path read back as they are. */
	@Test
	public void xmlOfTheSupplierBDD() throws Exception
	{
		String xml = ((BDDImpl) BDDService.getBusinessDataDefinition("ITEM SUPPLIER")).toXML();
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		XPath xpath = XPathFactory.newInstance().newXPath();
		// An incoming relation is written with a trailing "<" in the relation path.
		assertEquals("CDM_ITEM : CDM_ITEM <", xpath.evaluate("//PROPERTY[@SYSTEM_PROPERTY='CDM_SUPPLIER_PART']/@SYSTEM_RELATION_PATH", doc));
		// Exactly one CDM_ITEM_NUMBER property has an empty relation path, which the XML keeps as
		// the empty attribute.
		assertEquals("1", xpath.evaluate("count(//PROPERTY[@SYSTEM_PROPERTY='CDM_ITEM_NUMBER' and @SYSTEM_RELATION_PATH=''])", doc));
	}
}
