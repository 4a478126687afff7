package com.i2.srm.eis.bddservice;

import com.i2.explore.xdapi.XDForm;
import com.i2.srm.eis.engine.errorhandler.EISException;

import java.util.Hashtable;

/**
 * This is public class of the 'short-cut' static methods provided within the BDDService component that
 * will make it simple for one to access information about the Business Data Defintion objects within
 * the Engine without ever really having to touch the underlying Explore API
 */
public class BDDService {

    /**
     * Hashtable is keyed by BDD ID and kept until clearCache; methods that touch it are
     * synchronized on the class.
     */
    private static Hashtable hmCachedBDDs = new Hashtable();

    /**
     * This method returns the Business Data Definition id's as they are defined within the Explore system
     * @return the list of id's defined for the BDD's within explore
     * @throws EISException if something bad happens internally
     */
    public static String[] getBusinessDataDefinitionIDs() throws EISException {
        return BDDServiceDM.getInstance().getBusinessDataDefinitionIDs();
    }


    /**
     * This method provides an object representation of the indicated Business Data Definition object within Explore
     * @param bddID the name of the Business Data Definiton to lookup
     * @return the BDD container that represents the Business Data Definition
     * @throws EISException if something bad happens internally
     */
    public static synchronized BDDIfc getBusinessDataDefinition(String bddID) throws EISException {
    	// The cache key is only the BDD ID, so a BDD first built from a view and class is returned
    	// unchanged to a later plain lookup with the same ID, and the reverse holds too.
    	BDDIfc bdd = (BDDIfc)hmCachedBDDs.get(bddID);
    	if (bdd == null) {
    		bdd = new BDDImpl(bddID);
    		hmCachedBDDs.put(bddID, bdd);    		
    	}
    	return bdd;
    }

    /**
     * This method provides an object representation of the indicated Business Object Definition object
     * using a view name as a template
     * @param bddID the name of the Business Object Definiton to lookup
     * @param viewname the view to use for the base mapping 
     * @param classname the class to use for the base mapping
     * @return the BDD container that represents the Business Object Definition
     * @throws EISException if something bad happens internally
     */
    public static synchronized BDDIfc getBusinessDataDefinition(String bddID, String viewname, String classname) throws EISException {
    	// viewname and classname are used only when the ID is not cached yet; later calls with
    	// different values get back the first object built.
    	BDDIfc bdd = (BDDIfc)hmCachedBDDs.get(bddID);
    	if (bdd == null) {
    		bdd = new BDDImpl(bddID, viewname, classname);
    		hmCachedBDDs.put(bddID, bdd);
    	}
    	return bdd;
    }
    
    
    /**
     * This method lets one know if the id is associated with an acutal BDD object
     * @param bddID the name of the Businesss Data Definiton to validate
     * @return true if the BDD of type bddID exists in the Explore system
     * @throws EISException if something bad happens internally
     */
    public static boolean validateBusinessDataDefinition(String bddID) throws EISException {
        return BDDServiceDM.getInstance().validateBusinessDataDefinition(bddID);
    }

    /**
     * This method returns the name of the base system entity that is associated with the given Business Data Definition 
     * @param bddID the name of the bdd object to look up
     * @return the name of the physical system entity that the bdd maps to
     * @throws EISException if something bad happens internally
     */
    public static String getSystemEntityName(String bddID) throws EISException {
        return BDDServiceDM.getInstance().getBaseSystemEntityName(bddID);
    }
    
    /**
     * This method returns the name of the Explore XDForm that is the base for the view
     * @param bddID the name of the bdd object to look up
     * @return the name of the system view
     * @throws EISException if something bad happens internally
     */
    public static String getSystemViewName(String bddID) throws EISException {
    	return BDDServiceDM.getInstance().getSystemViewName(bddID);
    }

    /**
     * This method returns the name of the base system entity that is associated with the
     * given Business Data Definition for Export.
     * @param bddID the name of the bdd object to look up
     * @return the name of the physical system entity that the bdd Export maps to
     * @throws EISException if something bad happens internally
     */
    public static String getExportSystemEntityName(String bddID) throws EISException {
        return BDDServiceDM.getInstance().getExportSystemEntityName(bddID);
    }

    /**
     * This method returns the name of the system view that is the base for the view for Export.
     * @param bddID the name of the bdd object to look up
     * @return the name of the export system view
     * @throws EISException if something bad happens internally
     */
    public static String getExportSystemViewName(String bddID) throws EISException {
        return BDDServiceDM.getInstance().getExportSystemViewName(bddID);

    }
    /**
     * This method returns a hashtable mapping the property id to the default value
     * @param bddID the name of the bdd object to look up
     * @return hashtable of property id as key and Default Value as the value
     * @throws EISException if something bad happens internally
     */
    public static Hashtable getDefaultValueMap(String bddID) throws EISException {
        // Goes through the cache, so the map reflects the cached BDD. Properties with a null
        // default are skipped, and a null property array gives an empty map.
        BDDIfc bdd = getBusinessDataDefinition(bddID);
        BDDLeafIfc bddProperties[] = bdd.getProperties();
        Hashtable hDefaultValueMap = new Hashtable();

        // The null check is part of the loop condition, so a BDD without properties ends the loop
        // straight away.
        for (int nCounter = 0; ((bddProperties != null) && (nCounter < bddProperties.length)); nCounter ++)
        {
            if (bddProperties[nCounter].getDefaultValue() != null)
               hDefaultValueMap.put(bddProperties[nCounter].getPropertyID(), bddProperties[nCounter].getDefaultValue());
        }

        return hDefaultValueMap;
    }

    /**
     * Clears this cache and the data manager caches together so that stale BDD objects and
     * lower-level data are not mixed after a reload.
     */
    public static synchronized void clearCache() throws EISException {
        hmCachedBDDs.clear();
        BDDServiceDM.getInstance().resetCaches();
    	  
    }

    /**
     * This method constructs a BDD from an already loaded xdform
     * @param bddID the name of the bdd
     * @param xdForm the loaded form to build the bdd from
     * @return BDD
     * @throws EISException if something bad happens internally
     */
    public static BDDImpl getBDDFromXDForm(String bddID, XDForm xdForm) throws EISException {
        // Always builds a new object and never reads or fills the cache.
        return new BDDImpl(bddID, xdForm);
    }

    /**
     * This main method is simply used to test the functionality of the components.
     * It is meant for testing purposes only
     * @param args none needed
     */
    public static void main(String[] args) {
        // Runs against a live Explore system and prints results for every defined BDD, then for
        // one BDD looked up by name.
        try {
            System.out.println("false = "+validateBusinessDataDefinition("Some Fake BDD Name"));
            String bddIDs[] = getBusinessDataDefinitionIDs();
            for (int i=0; i<bddIDs.length; i++) {
                System.out.println("\ntrue = "+validateBusinessDataDefinition(bddIDs[i]));
                System.out.println("BDD ID: "+bddIDs[i]);
                System.out.println("System Entity Name: "+getBusinessDataDefinition(bddIDs[i]).getBaseSystemEntityName());
                System.out.println("System View Name: "+getBusinessDataDefinition(bddIDs[i]).getSystemViewName());
                System.out.println("Export System Entity Name: "+getExportSystemEntityName(bddIDs[i]));
                System.out.println("Export System View Name: "+getExportSystemViewName(bddIDs[i]));
                System.out.println("Default Value Map: "+getDefaultValueMap(bddIDs[i]));
            }
            BDDIfc bdd = getBusinessDataDefinition("ITEM MASTER");
            BDDLeafIfc properties[] = bdd.getProperties();
            for (int i=0; i<properties.length; i++) {
                System.out.println(properties[i].getBusinessDataPropertyID()+" : "+properties[i].isPseudo());
            }
            BDDLeafIfc property = bdd.getPropertyByLabelPath("Org Code");
            System.out.println(property.getPropertyID());
        }
        catch (EISException e) {
            System.out.println(e);
        }
    }
}
