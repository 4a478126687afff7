package com.i2.srm.eis.utils;

import static org.junit.Assert.assertEquals;

import com.i2.srm.eis.bddservice.BDDService;
import com.i2.srm.eis.engine.entities.EISItem;

import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

/** A file read against a BDD's property list: each value under its own column, empty ones too. */
public class FileToItemSetCreatorTest
{
	@Test
	public void valuesKeepTheirColumns() throws Exception
	{
		File file = File.createTempFile("items", ".txt");
		file.deleteOnExit();
		// The two pipes have nothing between them, so the middle value is empty. It must still
		// take a column and not shift Washer into the second one.
		Files.write(file.toPath(), "M1||Washer\n".getBytes("UTF-8"));
		FileToItemSetCreator creator = new FileToItemSetCreator("CDM_ITEM", file.getPath(),
				BDDService.getBusinessDataDefinition("ITEM MASTER").getProperties());
		EISItem item = creator.createItemSet().getItem(0);
		assertEquals("M1", item.getItemValue(0));
		assertEquals("", item.getItemValue(1));
		assertEquals("Washer", item.getItemValue(2));
	}
}
