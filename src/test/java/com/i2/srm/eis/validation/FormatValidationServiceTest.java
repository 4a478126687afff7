/*
 * Runs FormatValidationService twice over a two-column item set with one reused EISContext,
 * switching only its format direction. The CIS-to-SRM run should turn true/false and ISO dates
 * into Yes/No and MM/dd/yyyy HH:mm:ss, fail an item whose date cannot exist, and leave an
 * all-empty item in state NULL. The SRM-to-CIS run should turn the values back, still converting
 * an item that is already FAILED without clearing that state.
 */
package com.i2.srm.eis.validation;

import static org.junit.Assert.assertEquals;

import com.i2.srm.eis.engine.entities.EISContext;
import com.i2.srm.eis.engine.entities.EISItem;
import com.i2.srm.eis.engine.entities.EISItemHeader;
import com.i2.srm.eis.engine.entities.EISItemSet;
import com.i2.srm.eis.engine.entities.EISItemStateENC;
import com.i2.srm.eis.engine.entities.EISServiceContext;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;

public class FormatValidationServiceTest
{
	/**
	 * Value 0 is the purchasable flag and value 1 the effective date, in the same order as the two
	 * column names in the item header.
	 */
	private static EISItem item(String purchasable, String date) throws Exception
	{
		EISItem item = new EISItem();
		item.addItemValue(0, purchasable);
		item.addItemValue(1, date);
		return item;
	}

	/** CIS true/false and ISO dates to the user's Yes/No and MM/dd/yyyy HH:mm:ss and back; a bad date fails its item, a failed item stays failed. */
	@Test
	public void booleanAndDateBothWays() throws Exception
	{
		EISContext ctx = new EISContext("SyncItemMasterIn");
		ctx.setBDDName("ITEM MASTER");
		ctx.setItemHeader(new EISItemHeader(new ArrayList(), new ArrayList(Arrays.asList("CDM_ITEM : CDM_PURCHASABLE", "CDM_ITEM : CDM_EFFECTIVE_DATE")), null));
		ctx.setFormatDirection(EISContext.FORMAT_CISTOSRM);
		EISItemSet items = new EISItemSet();
		items.addItem(item("true", "2026-05-31"));
		// Month 02 has no day 30, so this date cannot be parsed; the item should end FAILED with
		// FORMAT_ERROR_CODE while the other items are still converted.
		items.addItem(item("false", "2026-02-30"));
		// Both values empty: nothing is converted, so the state stays NULL rather than becoming
		// EDITED.
		items.addItem(item("", ""));
		new FormatValidationService().process(new EISServiceContext(ctx), items);
		EISItem good = items.getItem(0), bad = items.getItem(1);
		assertEquals("Yes", good.getItemValue(0));
		assertEquals("05/31/2026 00:00:00", good.getItemValue(1));
		assertEquals(EISItemStateENC.EDITED, good.getItemState());
		assertEquals(EISItemStateENC.FAILED, bad.getItemState());
		assertEquals(FormatValidationService.FORMAT_ERROR_CODE, bad.getErrorCode());
		assertEquals(EISItemStateENC.NULL, items.getItem(2).getItemState());

		ctx.setFormatDirection(EISContext.FORMAT_SRMTOCIS);
		EISItemSet back = new EISItemSet();
		back.addItem(item("No", "05/31/2026 00:00:00"));
		EISItem failedBefore = item("Yes", "");
		failedBefore.setItemState(EISItemStateENC.FAILED);
		back.addItem(failedBefore);
		new FormatValidationService().process(new EISServiceContext(ctx), back);
		assertEquals("true", failedBefore.getItemValue(0));
		assertEquals(EISItemStateENC.FAILED, failedBefore.getItemState());
		assertEquals("false", back.getItem(0).getItemValue(0));
		assertEquals("2026-05-31", back.getItem(0).getItemValue(1));
		// The static conversion needs no item: a TIMESTAMP value with a T separator comes out in
		// the user's date and time pattern.
		assertEquals("03/01/2026 10:30:00", FormatValidationService.convertToExploreUserFormat(ctx, "2026-03-01T10:30:00", "TIMESTAMP"));
	}
}
