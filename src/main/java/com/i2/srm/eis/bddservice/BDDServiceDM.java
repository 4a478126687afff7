/*
 * Loads business data definition settings from the configuration file into four static maps keyed
 * by BDD ID. It then answers lookups of the system entity, view, export entity and export view
 * names for an ID. Callers get the single instance from getInstance, which builds and loads it on
 * first use. resetCaches empties the maps and reads the file again. All lookups and the reload are
 * synchronized on that one instance.
 */
package com.i2.srm.eis.bddservice;

import com.i2.srm.eis.engine.errorhandler.EISException;
import com.i2.srm.eis.logservice.LoggerHelper;
import com.i2.srm.eis.utils.BDDConfigFileHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

class BDDServiceDM
{
  private static HashMap _hmSystemEntities = new HashMap(); // key=bdd name, value=system entity name
  private static HashMap _hmSystemViews = new HashMap(); // key=bdd name, value=matching view name
  private static HashMap _hmExportSystemEntities = new HashMap(); // key=bdd name, value=export entity name
  private static HashMap _hmExportSystemViews = new HashMap(); // key=bdd name, value=export view name

  private static BDDServiceDM _instance = null;

  /**
   * Puts one entry per configuration into each map under its BDD ID; if two configurations share
   * an ID, the later one overwrites the earlier in every map. It does not clear the maps itself,
   * so resetCaches clears them first.
   */
  private void init() throws EISException
  {
    LoggerHelper logger = LoggerHelper.getInstance();
    logger.getGlobalLogger().debug("Initializing BDD Service");

    BDDConfiguration[] configs = BDDConfigFileHelper.readConfigurationFile();
    for (int i = 0; i < configs.length; i++)
    {
      _hmSystemEntities.put(configs[i].getBDDID(), configs[i].getSystemEntityName());
      _hmSystemViews.put(configs[i].getBDDID(), configs[i].getSystemViewName());
      _hmExportSystemEntities.put(configs[i].getBDDID(), configs[i].getExportSystemEntityName());
      _hmExportSystemViews.put(configs[i].getBDDID(), configs[i].getExportSystemViewName());
    }
    logger.getGlobalLogger().debug("Read the following from bddconfig.xml...");
    logger.getGlobalLogger().debug("System Entities Map " + _hmSystemEntities);
    logger.getGlobalLogger().debug("System Views Map " + _hmSystemViews);
    logger.getGlobalLogger().debug("Export System Entities Map " + _hmExportSystemEntities);
    logger.getGlobalLogger().debug("Export System Views Map " + _hmExportSystemViews);
  }

  /**
   * Synchronized on the class, so two first callers cannot both build an instance. The instance is
   * published only after init returns, so if reading the configuration throws, _instance stays
   * null and the next call tries again.
   */
  protected static synchronized BDDServiceDM getInstance()
    throws EISException
  {
    if (_instance == null)
    {
      BDDServiceDM dm = new BDDServiceDM();
      dm.init();
      _instance = dm;
    }
    return _instance;
  }

  /**
   * An ID counts as valid only if it has a system entity entry; the other three maps are not
   * checked.
   */
  protected synchronized boolean validateBusinessDataDefinition(String bddID)
  {
    return _hmSystemEntities.containsKey(bddID);
  }

  /**
   * Copies the keys into a new array sized from the key set; the order follows HashMap iteration
   * and is not fixed.
   */
  protected synchronized String[] getBusinessDataDefinitionIDs()
  {
    Set set = _hmSystemEntities.keySet();
    String[] keys = new String[set.size()];

    Iterator it = set.iterator();
    for (int i = 0; it.hasNext(); i++) {
      keys[i] = ((String)it.next());
    }
    return keys;
  }

  /**
   * Like the other three getters, returns null for an ID that was not loaded.
   */
  protected synchronized String getSystemViewName(String bddID)
  {
    return (String)_hmSystemViews.get(bddID);
  }

  protected synchronized String getBaseSystemEntityName(String bddID)
  {
    return (String)_hmSystemEntities.get(bddID);
  }

  protected synchronized String getExportSystemViewName(String bddID)
  {
    return (String)_hmExportSystemViews.get(bddID);
  }

  protected synchronized String getExportSystemEntityName(String bddID)
  {
    return (String)_hmExportSystemEntities.get(bddID);
  }

  /**
   * The maps are cleared and then reloaded. The readers are synchronized on the same instance, so
   * they wait for the reload to end.
   */
  protected synchronized void resetCaches()
    throws EISException
  {
    _hmSystemEntities.clear();
    _hmSystemViews.clear();
    _hmExportSystemEntities.clear();
    _hmExportSystemViews.clear();

    init();
  }

  /**
   * Prints the lookups for a made-up ID and then for every loaded ID, as a manual check of what
   * the configuration produced.
   */
  public static void main(String[] args)
  {
    try
    {
      System.out.println("false = " + getInstance().validateBusinessDataDefinition("Some Fake BDD Name"));

      String[] bddIDs = getInstance().getBusinessDataDefinitionIDs();
      for (int i = 0; i < bddIDs.length; i++) {
        System.out.println("\ntrue = " + getInstance().validateBusinessDataDefinition(bddIDs[i]));

        System.out.println("BDD ID: " + bddIDs[i]);
        System.out.println("System Entity Name: " + getInstance().getBaseSystemEntityName(bddIDs[i]));
        System.out.println("System View Name: " + getInstance().getSystemViewName(bddIDs[i]));

        System.out.println("Export System Entity Name: " + getInstance().getExportSystemEntityName(bddIDs[i]));
        System.out.println("Export System View Name: " + getInstance().getExportSystemViewName(bddIDs[i]));
      }
    }
    catch (EISException e)
    {
      System.out.println(e);
    }
  }
}
