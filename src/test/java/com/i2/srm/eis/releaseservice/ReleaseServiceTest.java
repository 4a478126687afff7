/*
 * Runs ReleaseService over an in-memory item set for BDD ITEM SUPPLIER, in which each row carries
 * an item and the name of one supplier. It then checks the state of each returned item and asks
 * the catalog through ExploreDatabaseUtility which items and suppliers exist. The expectations
 * rely on catalog data that already holds organizations M1 and W2 and items A-100 and B-300.
 */
package com.i2.srm.eis.releaseservice;

import static org.junit.Assert.assertEquals;

import com.i2.srm.eis.engine.entities.EISContext;
import com.i2.srm.eis.engine.entities.EISItem;
import com.i2.srm.eis.engine.entities.EISItemHeader;
import com.i2.srm.eis.engine.entities.EISItemSet;
import com.i2.srm.eis.engine.entities.EISItemStateENC;
import com.i2.srm.eis.engine.entities.EISServiceContext;
import com.i2.srm.eis.utils.ExploreDatabaseUtility;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import org.junit.Test;

public class ReleaseServiceTest
{
	/**
	 * Values go to indexes 0, 1, 2 and so on, in argument order, so each position matches the
	 * header list built in the test.
	 */
	private static EISItem item(String op, String... values) throws Exception
	{
		EISItem item = new EISItem();
		item.setOperation(op);
		for (int i = 0; i < values.length; i++)
			item.addItemValue(i, values[i]);
		return item;
	}

	private static HashMap<String, String> key(String id, String value)
	{
		HashMap<String, String> crit = new HashMap<String, String>();
		crit.put(id, value);
		return crit;
	}

	/**
	 * With one String argument Java picks this non-varargs overload, so item("T-1") checks the
	 * catalog instead of building an EISItem.
	 */
	private static boolean item(String number) throws Exception
	{
		return ExploreDatabaseUtility.existsItem("Item", "EIS_ITEM", key("CDM_ITEM : CDM_ITEM_NUMBER", number), false);
	}

	private static boolean supplier(String name) throws Exception
	{
		// Suppliers are looked up with null as the second argument, unlike items, which use
		// "EIS_ITEM".
		return ExploreDatabaseUtility.existsItem("Item Supplier", null, key("CDM_ITEM_SUPPLIER : CDM_SUPPLIER_NAME", name), false);
	}

	/**
	 * Items with their supplier rows (BDD ITEM SUPPLIER): each item is saved with its supplier or
	 * not at all, and each failure has its own reason.
	 */
	@Test
	public void editSavesTheGoodItemsAndFailsTheOthers() throws Exception
	{
		EISContext ctx = new EISContext("SyncItemMasterIn");
		ctx.setBDDName("ITEM SUPPLIER");
		ctx.setUserName("admin");
		ctx.setJobID("0");
		// Five headers, so positions 0 to 4 hold the organization code, number, status, unit price
		// and supplier name; the last header uses "<" to reach the item's supplier rows.
		ctx.setItemHeader(new EISItemHeader(null, new ArrayList<String>(Arrays.asList(
			"CDM_ITEM : CDM_ORGANIZATION > CDM_ORGANIZATION : CDM_ORGANIZATION_CODE", "CDM_ITEM : CDM_ITEM_NUMBER",
			"CDM_ITEM : CDM_ITEM_STATUS", "CDM_ITEM : CDM_UNIT_PRICE",
			"CDM_ITEM : CDM_ITEM < CDM_ITEM_SUPPLIER : CDM_SUPPLIER_NAME")), null));
		EISItemSet set = new EISItemSet();
		set.addItem(item("INSERT", "M1", "T-1", "Active", "1.5", "Bolt Co"));       // saved with its supplier
		set.addItem(item("INSERT", "M1", "A-100", "Active", "2", "Acme"));          // key exists
		set.addItem(item("INSERT", "X9", "T-2", "Active", "3", "Nut Co"));          // no such organization
		set.addItem(item("INSERT", "M1", "T-3", "Retired", "4", "Nut Co"));         // not a valid status
		set.addItem(item("MODIFY", "W2", "T-4", "Active", "5", "Nut Co"));          // nothing to modify
		set.addItem(item("INSERT", "W2", "T-5", "Active", "6", null));              // the supplier has no name
		set.addItem(item("INSERTORMODIFY", "W2", "B-300", null, "44", "Steel AG")); // modified, supplier added
		// "Supplier".repeat(11) gives a name of 8 × 11 = 88 characters.
		set.addItem(item("INSERT", "M1", "T-6", "Active", "7", "Supplier".repeat(11))); // supplier name too long
		// The set that process returns replaces the input set, and the states are read from it.
		set = new ReleaseService().process(new EISServiceContext(ctx), set);

		EISItemStateENC[] states = new EISItemStateENC[set.getItemsCount()];
		for (int i = 0; i < states.length; i++)
			states[i] = set.getItem(i).getItemState();
		EISItemStateENC ok = EISItemStateENC.SUCCESS, failed = EISItemStateENC.FAILED;
		// States follow the order in which items were added: only the first item (T-1) and the
		// seventh (B-300) succeed.
		assertEquals(Arrays.asList(ok, failed, failed, failed, failed, failed, ok, failed), Arrays.asList(states));
		// No failed item leaves a row, not even T-5, whose only fault is its supplier.
		assertEquals(Arrays.asList(true, false, false, false, false),
			Arrays.asList(item("T-1"), item("T-2"), item("T-3"), item("T-5"), item("T-6")));
		// Nut Co is on four items, all of which failed, so it must not exist.
		assertEquals(Arrays.asList(true, true, false), Arrays.asList(supplier("Bolt Co"), supplier("Steel AG"), supplier("Nut Co")));
		// The fetched row is keyed by labels such as "Unit Price", not by CDM names.
		HashMap row = ExploreDatabaseUtility.fetchItem("Item", "EIS_ITEM", key("CDM_ITEM : CDM_ITEM_NUMBER", "B-300"), false);
		assertEquals("44", row.get("Unit Price"));
		// The status is Inactive afterwards, although the input sent null for it.
		assertEquals("Inactive", row.get("Item Status"));
	}
}
