/*
 * A non-pointer property of an entity that keeps the system property name, through BDSIProperty,
 * and the full qualified property ID it was built from.
 */
package com.i2.srm.eis.bddservice;

public class BDSILeaf extends BDSIProperty {
	
	private String value = null;
	private String sPropertyID = null;
	
	public BDSILeaf(BDSIEntity entity, String propertyName, String sPropertyID) {
		super(entity, propertyName);
		this.sPropertyID = sPropertyID;
	}
	
	public boolean isPointer() {
		return false;
	}
	
	public String getPropertyID()
	{
	  return sPropertyID;
	}

}
