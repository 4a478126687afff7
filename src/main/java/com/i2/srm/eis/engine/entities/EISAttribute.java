package com.i2.srm.eis.engine.entities;

/**
 * This class contains the internal representation of the attribute collection in
 * BDD, Staging, and CIS formats. Containing three string members - name, value
 * and UOM represents each Attribute.
 */
public class EISAttribute {

	/**
	 * All four fields start as null, and no setter rejects null, so every getter can return null.
	 */
	private String sName = null;
	private String sValue = null;
	private String sUOM = null;
	private String sErrorMessage = null;

	/**
	 * Sets the property name. This method is called by the DataConversionAgent
	 * while converting the property again the response from the translation
	 * service.
	 * 
	 * @param sName Name of the property.
	 **/
	public void setName(String sName) {
		// Stored as given, with no trimming or null check.
		this.sName = sName;
	}

	/**
	 * Sets the property value. This method is called by the DataConversionAgent
	 * while converting the property again the response from the translation
	 * service.
	 * 
	 * @param sValue Value of the property.
	 **/
	public void setValue(String sValue) {
		this.sValue = sValue;
	}

	/**
	 * Sets the property unit of measure. This method is called by the
	 * DataConversionAgent while converting the property again the response from
	 * the translation service.
	 * 
	 * @param sUOM Property's unit of measure.
	 **/
	public void setUOM(String sUOM) {
		this.sUOM = sUOM;
	}

	/**
	 * Returns the Property Name.
	 * 
	 * @return name    Name of the property.
	 **/
	public String getName() {
		return sName;
	}

	/**
	 * Returns the Property Value.
	 * 
	 * @return value    Value of the property.
	 **/
	public String getValue() {
		return sValue;
	}

	/**
	 * Returns the property Unit of Measure.
	 * 
	 * @return UOM    Unit of measure of the property.
	 **/
	public String getUOM() {
		return sUOM;
	}

	/**
	 * Sets the property specific error message.
	 * 
	 * @param sErrorMessage Property specific error message.
	 **/
	public void setErrorMessage(String sErrorMessage) {
		// Kept apart from name, value and UOM, so an attribute can carry an error message
		// alongside its value.
		this.sErrorMessage = sErrorMessage;
	}

	/**
	 * Returns the property specific error message.
	 * 
	 * @return sErrorMessage    Property specific error message.
	 **/
	public String getErrorMessage() {
		return sErrorMessage;
	}

}
