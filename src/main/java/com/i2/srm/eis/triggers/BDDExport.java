/*
 * Turns records of a named class into EISItemSet rows of strings, with one EISItem per record and
 * one value per expanded property of a named form. getHeaders reads the same property list,
 * getExpandedXDFormProperties(false), so header label p matches item value p. exportData exports
 * one object by id. exportAllModifiedData first collects the objects whose S_ROT_TIME_STAMP is
 * later than a given date, then exports those. Both export paths go through updateEISItemSet, and
 * both return null when the query finds no rows.
 */
package com.i2.srm.eis.triggers;

import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDObject;
import com.i2.srm.eis.engine.entities.EISItem;
import com.i2.srm.eis.engine.entities.EISItemSet;
import com.i2.srm.eis.engine.errorhandler.EISException;

import java.util.ArrayList;

/**
 *    This class provides methods to export data. Given
 *    the classname and configuration name
 *    it returns an EISItemSet object.
*/

public final class BDDExport
{
	private XDConnection _xdConnection;

	public BDDExport(XDConnection connection)
	{
		_xdConnection = connection;
	}

	/** Returns the list of fields exported to the external system.
	 */
	public ArrayList getHeaders(String classname, String configurationname) throws EISException
	{
		try
		{
			XDClass basecls = _xdConnection.getXDClassByName(classname);
			XDForm baseform = basecls.getXDFormByName(configurationname);
			XDFormProperty[] propList = baseform.getExpandedXDFormProperties(false);
			ArrayList headers = new ArrayList(propList.length);
			for (int p = 0; p < propList.length; p++)
				headers.add(propList[p].getLabel());
			return headers;
		}
		catch (XDException e)
		{
			// Errors here carry the XDException's toString text, while the export methods below
			// pass only getMessage.
			throw new EISException(e.toString());
		}
	}

	/** Retrieves all those records that were modified after
	 * the specified date, i.e. exportLastDate.
	 */
	public EISItemSet exportAllModifiedData(String classname, String configurationname, String exportLastDate) throws EISException
	{
		try
		{
			XDObject[] objects = getAllModifiedObject(classname, exportLastDate);
			EISItemSet eisItemSet = null;
			// A null result covers both the case where no objects were modified and the case where
			// the form query returns no rows.
			if (objects != null && objects.length > 0)
			{
				eisItemSet = updateEISItemSet(classname, configurationname, objects);		
			}
			return eisItemSet;
		}
		catch (XDException e)
		{
			throw new EISException(e.getMessage());
		}
	}

	/** Retrieves the specified record.
	 */
	public EISItemSet exportData(String classname, String configurationname, String objectid) throws EISException
	{
		try
		{
			// The single object is wrapped in an array so it can use the same path as a
			// multi-object export.
			XDObject[] objlist={_xdConnection.getXDObject(objectid)};
			return updateEISItemSet(classname, configurationname, objlist);
		}
		catch (XDException e)
		{
			throw new EISException(e.getMessage());
		}
	}
	
	//Returns an EISItemSet object containing the specified records. 
	private EISItemSet updateEISItemSet(String classname, String configurationname,XDObject[] objectids) throws XDException, EISException
	{
		XDClass basecls = _xdConnection.getXDClassByName(classname);
		XDForm baseform = basecls.getXDFormByName(configurationname);

		// Restricting the form to the given objects must happen before executeQuery below, so the
		// query returns only those records.
		baseform.setObjectIDProperty(objectids);

		XDItemSet baseItemSet = baseform.getXDItemSet();

		XDFormProperty[] propList = baseform.getExpandedXDFormProperties(false);

		int count = baseItemSet.executeQuery();
		if (count == 0)
			return null;
			
		EISItemSet eisItemSet = new EISItemSet();
		do
		{
			// executeQuery and getNextPage each return the row count of the current page, and 0
			// ends the loop. The index i restarts at 0 for every page. Item ids keep counting
			// across pages: 3 rows and then 2 rows give ids 1, 2, 3, 4 and 5.
			for (int i = 0; i < count; i++)
			{
				EISItem item = new EISItem();
				item.setItemID(eisItemSet.getItemsCount() + 1);
				for (int p = 0; p < propList.length; p++)
				{
					item.addItemValue(p, baseItemSet.getStringValue(i, propList[p]));
				}
				eisItemSet.addItem(item);
			}
		}
		while ((count = baseItemSet.getNextPage()) > 0);
		
		return eisItemSet;
	}
	
	//Returns all objects that satisfy the passed parameters.
	private XDObject[] getAllModifiedObject(String classname, String lastModifiedDate) throws XDException
	{
		XDClass cls = _xdConnection.getXDClassByName(classname);
		XDForm form = cls.getDetailXDForm();
		
		XDFormProperty lmDateProp =  form.getHelperXDForm().getXDFormPropertyByDBName( "S_ROT_TIME_STAMP" );
		XDItemSet itemset = form.getXDItemSet();
		// The criterion is built as the text > "D" for a lastModifiedDate of D. It is set on the
		// helper form's property before the query runs.
		lmDateProp.setStringValue("> \"" + lastModifiedDate + "\"");
		
		int count = itemset.executeQuery();
		if (count == 0) return null;
		
		ArrayList objectidlist = new ArrayList();
		do
		{
			for (int i = 0; i < count; i++)
				objectidlist.add( itemset.getXDObject(i) );
		}
		while ((count = itemset.getNextPage()) > 0);
		
		// Objects gathered across all pages are copied into a typed array for updateEISItemSet.
		XDObject[] objectids = new XDObject[objectidlist.size()];
		for(int i=0;i<objectidlist.size();i++)
			objectids[i] = (XDObject)objectidlist.get(i);
		return objectids;
	}
}
