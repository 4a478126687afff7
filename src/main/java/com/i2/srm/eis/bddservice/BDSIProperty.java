/*
 * Base for properties owned by a BDSIEntity. The constructor adds the new property to its owner,
 * so the entity passed in must not be null.
 */
package com.i2.srm.eis.bddservice;

public abstract class BDSIProperty {
	
	private String name = null;
	private BDSIEntity owner = null;
	
	public BDSIProperty(BDSIEntity entity, String propertyName) {
		this.owner = entity;
		this.name = propertyName;
		entity.addProperty(this);
	}
	
	public String getName() {
		return name;
	}
	
	public BDSIEntity getEntity() {
		return owner;
	}
	
	public abstract boolean isPointer();
	
	/**
	 * Compares names only; this is an overload, not an override of equals(Object).
	 */
	public boolean equals(String name) {
		if (this.name.equals(name)) {
			return true;
		}
		return false;
	}

}
