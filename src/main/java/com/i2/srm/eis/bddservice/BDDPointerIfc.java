package com.i2.srm.eis.bddservice;

/**
 * This interface represents the methods implemented by property pointers within BDDs
 */
public interface BDDPointerIfc extends BDDPropertyIfc {
    /**
     * This method returns an array of all of the leaf properties and pointers that are within this pointer
     * The leaves will be of type BDDLeafIfc and the pointers will be of type BDDPointerIfc
     * @return The array of leaf and pointer properties within this pointer
     */
    BDDPropertyIfc[] getPropertiesUnderPointer();
}
