/*
 * Provides static lookups over the properties of a business data definition fetched by name from
 * BDDService, plus a shared list of data type names treated as numeric.
 */
package com.i2.srm.eis.utils;

import com.i2.srm.eis.bddservice.BDDIfc;
import com.i2.srm.eis.bddservice.BDDLeafIfc;
import com.i2.srm.eis.bddservice.BDDService;
import com.i2.srm.eis.engine.errorhandler.EISException;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * BDD Helper static class used commonly by the engine
 * and the console side.
 */

public class BDDHelper
{
  /**
   * Filled once in the static block below with four uppercase names; contains compares with
   * equals, so "float" in lowercase would not count as numeric.
   */
  public static final ArrayList NUMBER_DATA_TYPES;

  static
  {
    NUMBER_DATA_TYPES = new ArrayList();
    NUMBER_DATA_TYPES.add("FLOAT");
    NUMBER_DATA_TYPES.add("NUMBER");
    NUMBER_DATA_TYPES.add("LONG");
    NUMBER_DATA_TYPES.add("INTEGER");
  }

  /**
   * Maps each business data property ID of the given BDD to its property ID.
   */
  public static Map getBusinessIDToPropertyIDMap(String bddName)
                                          throws EISException
  {
    // Blank names are rejected before the service call. TreeMap orders the result by business ID,
    // a repeated business ID keeps the property ID seen last, and a null business ID makes put
    // throw NullPointerException.
    if(bddName == null || bddName.trim().equals(""))
        throw new EISException("BDDHelper:getBusinessIDToPropertyIDMap()= Null or empty BDD Name is provided");

    Map labelToIDMap = new TreeMap();
    BDDIfc bdd = BDDService.getBusinessDataDefinition(bddName);
    BDDLeafIfc[] bddProps = bdd.getProperties();
    for(int x=0;x<bddProps.length;x++)
    {
        String label = bddProps[x].getBusinessDataPropertyID();
        String  propertyID = bddProps[x].getPropertyID();
        labelToIDMap.put(label, propertyID);
    }
    return labelToIDMap;
  }

  /**
   * Returns the property IDs of the given BDD.
   */
  public static ArrayList getPropertyIDList(String bddName)
                                          throws EISException
  {
    if(bddName == null || bddName.trim().equals(""))
        throw new EISException("BDDHelper:getPropertyIDList()= Null or empty BDD Name is provided");

    // Entries keep the order returned by getProperties, and duplicates are kept.
    ArrayList list = new ArrayList();
    BDDIfc bdd = BDDService.getBusinessDataDefinition(bddName);
    BDDLeafIfc[] bddProps = bdd.getProperties();
    for(int x=0;x<bddProps.length;x++)
    {
        list.add(bddProps[x].getPropertyID());
    }
    return list;
  }

}
