package com.i2.srm.eis.bddservice;

/**
 * This is the interface that represents the behaviour all properties and pointers to within the Business Data Definition
 */
public interface BDDPropertyIfc {

    /**
     * This method returns the idenfication string associated with this property. Note that multiple labels could be mapped to it.
     * @return The label property identifier
     */
    String getPropertyID();

    /**
     * For the given property, this method returns the name of the system entity associated with it
     * @return The System entity owning the property
     */
    String getSystemEntityName();

    /**
     * For the given property, this method returns the name of the system property associated with it
     * @return The System property name for the label
     */
	String getSystemPropertyName();

    /**
     * This mehod returns the friendly label that represents the physical name associtated with the properrty
     * @return The friendly label of the system property
     */
    String getSystemPropertyLabel();

    /**
     * This mehod returns the unique ID that represents the physical name associtated with the properrty
     * @return The unique ID of the system property
     */
    String getSystemPropertyID();

    /**
     * For the given property, this method returns the system path from the base entity to the system entity associated with it
     * @return The System Relation Path
     */
    String getSystemRelationPath();

    /**
     * This method lets one know whether the current property is a pointer
     * @return true if the current property is a pointer
     */
    boolean isPointerProperty();

    /**
     * Returns the BDD to which the property belongs 
     * @return the name of the bdd which owns this property
     */
    String getBDDName();
    
}
