package com.i2.srm.eis.bddservice;

/**
 * Navigation interface for the BDD objects
 * that represents the data model for the 
 * BDD entries.
 * 
 */
public interface BDDIfc 
{
	/**
	 * Returns the business data definition ID for this
	 * BDD object 
	 * @return java.lang.String
	 */
	public String getBusinessDataDefinitionID();
	/**
	 * Returns a string array of IDs for all BDDs that
	 * are dependent on this one.
	 * @return java.lang.String[] 
	 */
	public String[] getBDDsDependentOnThis();
	/**
	 * Returns a string array of IDs for all BDDs that
	 * this one is dependent on
	 * @return java.lang.String[]
	 */
	
	public String[] getBDDsThisIsDependentOn();
	/**
	 * Gets all the non pointer properties for
	 * the entity and all related system entities
	 * as scalars. The pointers in context to these
	 * entities enable the remaining properties to be retrieved
	 * The caller can then cast to BDDProp interface to
	 * get the specifics of each property as needed.
	 * @return BDDLeafIfc[] properties
	 */
	public BDDLeafIfc[] getProperties();
	
	/**
	 * Returns a list of all pointer properties underneath this view. External relationships are not included.
	 * @return BDDPointerIfc[] Array of pointer properties
	 */
	public BDDPointerIfc[] getReferencePointerProperties();
	
	/**
	 * Returns the property given the business data property label path.
	 * Could return a null object if does not exist.
	 * @return BDDLeafIfc
	 */
	public BDDLeafIfc getPropertyByLabelPath(String businessDataPropertyLabelPath);
	
	/**
	 * Returns the property given the property ID.
	 * Could return a null object if does not exist.
	 * @return BDDLeafIfc
	 */
	public BDDLeafIfc getPropertyByID(String propertyId);
	
	
	/**
	 * Returns the base system entity name for the BDD.
	 * @return java.lang.String
	 */
	public String getBaseSystemEntityName();
	
	/**
	 * Returns the System view name for the BDD.
	 * @return java.lang.String
	 */
	public String getSystemViewName();
	
	/**
	 * Returns all system entity names associated with the BDD.
	 * @return String[]
	 */
	public String[] getAllSystemEntityNames();
}
