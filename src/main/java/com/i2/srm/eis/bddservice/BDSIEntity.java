/*
 * A named node in the entity graph built by BDSI. It holds the properties it owns (leaves and
 * outgoing pointers) and, separately, the pointers from other entities that target it. Both are
 * arrays grown by one element on each add, and the BDSIProperty and BDSIPointer constructors add
 * themselves here. The root, pseudo-root and reference flags are set by BDSI.
 */
package com.i2.srm.eis.bddservice;

public class BDSIEntity {
	
	private String name = null;
	private BDSIProperty[] properties = null;
	private BDSIPointer[] pointers = null;
	
	private boolean isRoot = false;
	private boolean isPseudoRoot = false;
	private boolean isReference = false;
	
	//############################################################
	//#     Constructor
	//############################################################	
	public BDSIEntity(String name) {
		this.name = name;
		properties = new BDSIProperty[0];
		pointers = new BDSIPointer[0];
	}
	
	public void addProperty(BDSIProperty prop) {
		BDSIProperty[] temp = new BDSIProperty[properties.length + 1];
		System.arraycopy(properties, 0, temp, 0, properties.length);
		temp[properties.length] = prop;
		properties = temp;
	}
	
	public void addPointer(BDSIPointer prop) {
		BDSIPointer[] temp = new BDSIPointer[pointers.length + 1];
		System.arraycopy(pointers, 0, temp, 0, pointers.length);
		temp[pointers.length] = prop;
		pointers = temp;
	}
	
	public boolean hasProperty(String propertyName) {
		BDSIProperty p = getProperty(propertyName);
		if (p == null) {
			return false;
		}
		return true;
	}
	
	/**
	 * Linear search by name through BDSIProperty.equals(String); returns the first match, or null.
	 */
	public BDSIProperty getProperty(String propertyName) {
		for (int i = 0; i < properties.length; i++) {
			if (properties[i].equals(propertyName)) {
				return properties[i];
			}
		}
		return null;
	}
	
	public boolean isPointedToBy(String entityName, String propertyName) {
		BDSIPointer p = getPointedToBy(entityName, propertyName);
		if (p == null) {
			return false;
		}
		return true;
	}
	
	/**
	 * Finds an inbound pointer whose own name is propertyName and whose owning entity is named
	 * entityName, or returns null.
	 */
	public BDSIPointer getPointedToBy(String entityName, String propertyName) {
		for (int i = 0; i < pointers.length; i++) {
			if (pointers[i].equals(propertyName) && pointers[i].getEntity().equals(entityName)) {
				return pointers[i];
			}
		}
		return null;
	}
	
	/**
	 * An overload taking a String, not an override of equals(Object), so hash tables and
	 * collections still compare entities by identity.
	 */
	public boolean equals(String name) {
		if (this.name.equals(name)) {
			return true;
		}
		return false;
	}
	
	public String getName() {
		return name;
	}
	
	public BDSIProperty[] getProperties() {
		return properties;
	}
	
	public boolean isReference() {
		return isReference;
	}
	
	public void setReference(boolean isReference) {
		this.isReference = isReference;
	}

	public boolean isRoot() {
		return isRoot;
	}
	public void setRoot(boolean isRoot) {
		this.isRoot = isRoot;
	}
	public boolean isPseudoRoot() {
		return isPseudoRoot;
	}
	public void setPseudoRoot(boolean isPseudoRoot) {
		this.isPseudoRoot = isPseudoRoot;
	}
}
