/*
 * A property that links its owning entity to another entity. Its constructor adds it to the
 * owner's properties and to the target's pointers, so the link can be followed in either
 * direction.
 */
package com.i2.srm.eis.bddservice;

public class BDSIPointer extends BDSIProperty {
	
	private BDSIEntity pointsTo = null;
	private String objectID = null;
	
	public BDSIPointer(BDSIEntity entity, String propertyName, BDSIEntity pointsTo) {
		super(entity, propertyName);
		this.pointsTo = pointsTo;
		this.pointsTo.addPointer(this);
	}
	
	public BDSIEntity getPointedAtEntity() {
		return pointsTo;
	}
	
	public boolean isPointer() {
		return true;
	}
	

}
