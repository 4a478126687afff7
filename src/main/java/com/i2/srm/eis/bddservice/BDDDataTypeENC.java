/*
 * Turns a data type name, matched ignoring case, into one of the canonical upper-case constants
 * declared here. getDataTypeENC tests the constants one by one and returns the first match; a name
 * matching none of them becomes UNKNOWN. For example, "varchar2" returns VARCHAR2.
 */
package com.i2.srm.eis.bddservice;

/**
 * Data Type enumeration.
 */
public final class BDDDataTypeENC
{
	/**
	 * The returned value is always one of these constants, so callers can compare it with equals
	 * against them.
	 */
	public static final String CHAR         = "CHAR";
	public static final String LONG         = "LONG";
	public static final String LONGRAW		= "LONGRAW";
	public static final String NUMBER	 	= "NUMBER";
	public static final String RAW          = "RAW";
	public static final String UNKNOWN 		= "UNKNOWN";
	public static final String VARCHAR2		= "VARCHAR2";

	// XDAPI data types
	public static final String DATE 		= "DATE";
	public static final String BOOLEAN 		= "BOOLEAN";
	public static final String FLOAT 		= "FLOAT";
	public static final String INTEGER 		= "INTEGER";
	public static final String POINTER 		= "POINTER";
	public static final String STRING 		= "STRING";
	public static final String TIMESTAMP	= "TIMESTAMP";

	/**
	 * Returns the Data Type for the XDField.
	 * @return Data Type for the XDField.
	 * @param sDataType the data type name, matched ignoring case.
	 */
	public static String getDataTypeENC( String sDataType )
	{
		// sDataType must not be null, because equalsIgnoreCase is called on it and a null argument
		// throws NullPointerException before any branch is reached. The order of the tests does
		// not change the result, since no two constants are equal ignoring case.
		if( sDataType.equalsIgnoreCase( BDDDataTypeENC.CHAR ) )
	    {
	    	return BDDDataTypeENC.CHAR;
		}
		else if( sDataType.equalsIgnoreCase( BDDDataTypeENC.LONG ) )
	    {
	    	return BDDDataTypeENC.LONG;
		}
		else if( sDataType.equalsIgnoreCase( BDDDataTypeENC.LONGRAW ) )
	    {
	    	return BDDDataTypeENC.LONGRAW;
		}
		else if( sDataType.equalsIgnoreCase( BDDDataTypeENC.NUMBER ) )
	    {
	    	return BDDDataTypeENC.NUMBER;
		}
		else if( sDataType.equalsIgnoreCase( BDDDataTypeENC.RAW ) )
	    {
	    	return BDDDataTypeENC.RAW;
		}
		else if( sDataType.equalsIgnoreCase( BDDDataTypeENC.UNKNOWN ) )
	    {
	    	// An explicit "unknown" reaches this branch and returns the same value as the fallback
	    	// below.
	    	return BDDDataTypeENC.UNKNOWN;
		}
		else if( sDataType.equalsIgnoreCase( BDDDataTypeENC.VARCHAR2 ) )
	    {
	    	return BDDDataTypeENC.VARCHAR2;
		}
		else if( sDataType.equalsIgnoreCase( BDDDataTypeENC.DATE ) )
	    {
	    	return BDDDataTypeENC.DATE;
		}
		else if ( sDataType.equalsIgnoreCase( BDDDataTypeENC.BOOLEAN ) )
	    {
	    	return BDDDataTypeENC.BOOLEAN;
		}
		else if ( sDataType.equalsIgnoreCase( BDDDataTypeENC.FLOAT ) )
	    {
	    	return BDDDataTypeENC.FLOAT;
		}
		else if ( sDataType.equalsIgnoreCase( BDDDataTypeENC.INTEGER ) )
	    {
	    	return BDDDataTypeENC.INTEGER;
		}
		else if ( sDataType.equalsIgnoreCase( BDDDataTypeENC.POINTER ) )
	    {
	    	return BDDDataTypeENC.POINTER;
		}
		else if ( sDataType.equalsIgnoreCase( BDDDataTypeENC.STRING ) )
	    {
	    	return BDDDataTypeENC.STRING;
		}
		else if ( sDataType.equalsIgnoreCase( BDDDataTypeENC.TIMESTAMP ) )
	    {
	    	return BDDDataTypeENC.TIMESTAMP;
		}
		else
		{
	    	// Any name not listed above, such as "CLOB" or an empty string, lands here and returns
	    	// UNKNOWN instead of throwing.
	    	return BDDDataTypeENC.UNKNOWN;
	    }
	}
}
