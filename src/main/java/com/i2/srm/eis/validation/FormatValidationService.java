package com.i2.srm.eis.validation;

import com.i2.srm.eis.bddservice.BDDDataTypeENC;
import com.i2.srm.eis.bddservice.BDDIfc;
import com.i2.srm.eis.bddservice.BDDLeafIfc;
import com.i2.srm.eis.bddservice.BDDService;
import com.i2.srm.eis.engine.entities.EISContext;
import com.i2.srm.eis.engine.entities.EISItem;
import com.i2.srm.eis.engine.entities.EISItemSet;
import com.i2.srm.eis.engine.entities.EISItemStateENC;
import com.i2.srm.eis.engine.entities.EISServiceContext;
import com.i2.srm.eis.engine.errorhandler.EISException;
import com.i2.srm.eis.utils.EISUtils;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Converts the BOOLEAN, DATE and TIMESTAMP values of the BDD's properties between the CIS form
 * (true/false, ISO 8601 yyyy-MM-dd and yyyy-MM-dd'T'HH:mm:ss) and the catalog user's form (the
 * locale's true/false words and Java date format). The direction is the context's: SRMTOCIS
 * gives the CIS form, anything else the user's form. The given set is changed in place: an item
 * with changed values becomes EDITED, one with a value that cannot be converted FAILED with
 * FORMAT_ERROR_CODE.
 */
public class FormatValidationService
{
	public static final String CIS_TRUE = "true";
	public static final String CIS_FALSE = "false";
	public static final String CIS_DATE = "yyyy-MM-dd";
	public static final String CIS_TIMESTAMP = "yyyy-MM-dd'T'HH:mm:ss";
	public static final String FORMAT_ERROR_CODE = "I2-SRM-FMT300-0001";

	public EISItemSet process(EISServiceContext svcContext, EISItemSet itemSet) throws EISException
	{
		EISContext context = svcContext.getEISContext();
		// A null or any other direction converts to the user's form.
		boolean toCIS = EISContext.FORMAT_SRMTOCIS.equals(context.getFormatDirection());
		ArrayList headers = context.getItemHeader().getBDDHeaders();
		BDDIfc bdd = BDDService.getBusinessDataDefinition(context.getBDDName());
		// types[i] belongs to item value i. A header the BDD does not know gets null, and its
		// values are left alone.
		String[] types = new String[headers.size()];
		for (int i = 0; i < types.length; i++)
		{
			BDDLeafIfc prop = bdd.getPropertyByID((String) headers.get(i));
			types[i] = prop == null ? null : prop.getDisplayType();
		}
		// Read once for the whole set, not per item.
		String trueWord = EISUtils.getTrueWord(context);
		String falseWord = EISUtils.getFalseWord(context);
		String userFormat = EISUtils.getDateFormat(context);
		for (int n = 0; n < itemSet.getItemsCount(); n++)
		{
			EISItem item = itemSet.getItem(n);
			boolean edited = false;
			for (int i = 0; i < types.length; i++)
			{
				String value = item.getItemValue(i);
				// Blank values are neither converted nor reported as errors.
				if (types[i] == null || value == null || value.trim().equals(""))
					continue;
				try
				{
					// The value is trimmed before conversion. So " abc " of a type that is not
					// converted comes back as "abc", is written and marks the item EDITED.
					String converted = convert(value.trim(), types[i], toCIS, trueWord, falseWord, userFormat);
					if (!converted.equals(value))
					{
						item.addItemValue(i, converted);
						edited = true;
					}
				}
				catch (ParseException pe)
				{
					item.setItemState(EISItemStateENC.FAILED);
					item.setErrorCode(FORMAT_ERROR_CODE);
					item.setItemErrorMessage("Invalid " + types[i] + " value '" + value + "' for " + headers.get(i));
					// The first bad value stops this item's remaining values. Values converted
					// before it stay written.
					break;
				}
			}
			// An item in an error state (failed here or by an earlier service) keeps it.
			if (edited && !item.getItemState().isErrorState())
				item.setItemState(EISItemStateENC.EDITED);
		}
		return itemSet;
	}

	/**
	 * Turns a CIS value of the given data type into the catalog user's form.
	 */
	public static String convertToExploreUserFormat(EISContext context, String value, String dataType) throws EISException
	{
		try
		{
			return convert(value.trim(), dataType, false, EISUtils.getTrueWord(context), EISUtils.getFalseWord(context), EISUtils.getDateFormat(context));
		}
		catch (ParseException pe)
		{
			throw new EISException("Invalid " + dataType + " value '" + value + "': " + pe.getMessage());
		}
	}

	private static String convert(String value, String type, boolean toCIS, String trueWord, String falseWord, String userFormat) throws ParseException
	{
		if (BDDDataTypeENC.BOOLEAN.equals(type))
		{
			String t = toCIS ? trueWord : CIS_TRUE;
			String f = toCIS ? falseWord : CIS_FALSE;
			// Input case is ignored: "TRUE" toward the user's form gives the true word.
			if (value.equalsIgnoreCase(t))
				return toCIS ? CIS_TRUE : trueWord;
			if (value.equalsIgnoreCase(f))
				return toCIS ? CIS_FALSE : falseWord;
			// The error offset is always 0 here.
			throw new ParseException("not " + t + " or " + f, 0);
		}
		if (BDDDataTypeENC.DATE.equals(type) || BDDDataTypeENC.TIMESTAMP.equals(type))
		{
			// DATE uses yyyy-MM-dd and TIMESTAMP uses yyyy-MM-dd'T'HH:mm:ss on the CIS side.
			String cisFormat = BDDDataTypeENC.DATE.equals(type) ? CIS_DATE : CIS_TIMESTAMP;
			if (toCIS)
				return new SimpleDateFormat(cisFormat).format(parse(value, userFormat));
			// A CIS timestamp may also be given as a date alone.
			return new SimpleDateFormat(userFormat).format(parse(value, value.length() <= 10 ? CIS_DATE : CIS_TIMESTAMP));
		}
		// Any other type passes through, only trimmed.
		return value;
	}

	private static Date parse(String value, String pattern) throws ParseException
	{
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		// Strict parsing, so out-of-range fields such as month 13 fail instead of rolling over.
		format.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		Date date = format.parse(value, pos);
		// The whole value must be consumed. When a valid prefix is followed by extra text, the
		// error offset is -1.
		if (date == null || pos.getIndex() != value.length())
			throw new ParseException("not in the form " + pattern, pos.getErrorIndex());
		return date;
	}
}
