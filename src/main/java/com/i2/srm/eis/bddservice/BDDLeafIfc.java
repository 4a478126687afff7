package com.i2.srm.eis.bddservice;

/**
 * BDD scalar property interface for all BDD properties from an explore config
 * 
 */
public interface BDDLeafIfc extends BDDPropertyIfc
{
	/**
	 * Returns the unique ID for the business data property.
	 * Note - ensure this is unique across systems for the same scalar 
	 * property across systems (compatibility of mappings)
	 * @return java.lang.String
	 */
	public String getBusinessDataPropertyID();

	/**
	 * Returns the non aliasized ID for the field.
	 * @return java.lang.String
	 */
	public String getNonAliasBusinessDataPropertyID();

	/**
	 * Returns true if this is a scalar property or derived from underlying 
	 * scalars under pointer(s).
	 * @return Returns true this is a scalar property or derived from underlying 
	 * scalars under pointer(s).
	 */
	public boolean isReferenceProperty();
	
	/**
	 * Returns true if view def is required.
	 * @return true if view def is required.
	 */
	public boolean isRequired();
	
	/**
	 * Returns true if this field is a primary key.
	 * @return true if this field is a primary key.
	 */
	public boolean isPrimaryKey();
	/**
	 * Returns the comment about the BDDProperty.
	 * For a pseudo property, it returns the explore property name. I.e. the property must be derived from underlying properties.
	 * @return java.lang.String
	 */
	public String getComment();
	
	/**
	 * Returns the storage data type of the field.
	 * @return java.lang.String Integer, Number, Logical, Char,...
	 */
	public String getStorageType();
	
	/**
	 * Returns the display data type of the field.
	 * @return java.lang.String String, BigNumber, Boolean, TextArea,...
	 */
	public String getDisplayType();	

	/**
	 * Returns the length, in bytes, that is stored (if the data is cached locally).
 	 * @return int, 0 if length is undefined
	 */
	public int getByteLength();
	
	/**
	 * Returns the length, in total chars, that is stored (if the data is cached locally).
 	 * @return int, 0 if length is undefined
	 */
	public int getCharacterLength();
	/**
	 * Returns the length that is to be displayed (size of textbox).
	 * @return int, 0 if length is undefined
	 */
	public int getDisplayLength();
	
	/**
	 * Returns the number of valid digits after the decimal point
	 * @return int, 0 if it is undefined or not a number display type
	 */
	public int getPrecision();
	
	/**
	 * Returns the case style of the field.
	 * @return java.lang.String
	 */
	public String getCaseStyle();
	
	/**
	 * Default value of the field; null if default value is not defined.
	 * @return java.lang.String null if nulldefault exists; otherwise returns default value string.
	 */
	public java.lang.String getDefaultValue();
	
	
	/** 
	 * Returns the valid values types if they exist (enumeration, fixed list, no values)
	 * @return java.lang.String
	 */
	public String getValidValueType();
	
	/** 
	 * From the validvalues object, returns the string array of the values
	 * @return java.lang.String[]
	 */
	public String[] getValidValues();
	
	/** 
	 * From the validvalues (range) object, returns the minimum value
	 * @return java.lang.String
	 */
	public String getMinRangeValue();
	
	/** 
	 * From the validvalues (range) object, returns the maximum value
	 * @return java.lang.String
	 */
	public String getMaxRangeValue();
	
	/**
	 * Returns true if this field is to be displayed to user, or should be hidden.
	 * @return true/false 
	 */
	public boolean isDisplayHidden();
	
	
	/**
	 * Returns unit of measure for storage..
	 * @return java.lang.String
	 */
	public String getStorageUOM();
	
	/**
	 * Returns unit of measure for display..
	 * @return java.lang.String
	 */
	public String getDisplayUOM();
	
	/**
	 * Returns true if the BDD Leaf is a Pseudo property, else False.
	 * @return (True/False)
	 */
	public boolean isPseudo();
	
	/**
	 * Sets true if the BDD Leaf is a Pseudo property, setting false for others.
	 */
	public void setPseudo( boolean flag );
}
