package com.i2.srm.eis.utils;

import com.i2.srm.eis.engine.entities.EISItem;
import com.i2.srm.eis.engine.entities.EISItemSet;
import com.i2.srm.eis.engine.errorhandler.EISException;

import java.util.StringTokenizer;

/**
 *   Class that creates an EISItemSet using a StringBuffer 
 */
public class EISItemSetCreator {
	
	/**
	 * One line in the input is one item, and items are numbered from 1. Tabs separate the fields
	 * of a line, and an empty field is kept as "".
	 */
	public static EISItemSet createEISItemSet(StringBuffer data) throws EISException {
        EISItemSet itemset = new EISItemSet();
		EISItem item;
		StringTokenizer recordTokenizer,dataTokenizer;
		int itemID = 0;
		int tokenIndex,nDataPointer;
		// StringTokenizer drops empty tokens, so blank lines are skipped and produce no item.
		recordTokenizer = new StringTokenizer(data.toString(), "\n");
		while (recordTokenizer.hasMoreTokens()) {
            String sRecord = recordTokenizer.nextToken();
            item = new EISItem();
			itemID++;
			item.setItemID(itemID);
			nDataPointer = 0;
            // Tabs are returned as tokens so that empty fields can be told apart. Example:
            // "a\t\tb" yields "a", "", "b", and "a\t" yields "a", "" (see after the loop).
            dataTokenizer = new StringTokenizer(sRecord,"\t",true);
            String prevToken = "", sData = "";
			tokenIndex = 0;
            while (dataTokenizer.hasMoreElements()) {
				sData = dataTokenizer.nextToken();
				// A leading tab or two tabs in a row stand for an empty value
				if (sData.equals("\t") && tokenIndex == 0) {
					item.addItemValue(nDataPointer,"");
					nDataPointer++;
				}
				else if (sData.equals("\t") && prevToken.equals("\t")) {
					item.addItemValue(nDataPointer,"");
					nDataPointer++;
				}
				else if (!sData.equals("\t")){
					item.addItemValue(nDataPointer,sData);
					nDataPointer++;
				}
                prevToken = sData;
				tokenIndex++;
			}
			// A trailing tab is followed by an empty last value
			if (prevToken.equals("\t"))
				item.addItemValue(nDataPointer,"");
            itemset.addItem(item);
        }
        return itemset;
	}
}
