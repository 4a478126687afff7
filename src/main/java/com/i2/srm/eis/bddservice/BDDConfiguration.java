package com.i2.srm.eis.bddservice;

/**
 * This class encapsulates various configurations corresponding to BDD ID.
 */
public final class BDDConfiguration
{
	/**
	 * All six fields start as null and stay null until their setter runs. Nothing checks the
	 * fields, so callers must not assume any of them is set.
	 */
	private String sBDDID					= null;
	private String sBDDDescription			= null;
	private String sSystemEntityName		= null;
	private String sSystemViewName			= null;
	private String sExportSystemEntityName	= null;
	private String sExportSystemViewName	= null;

	/**
	 * Returns the BDD description associated with this configuration.
	 * @return Business Data Definition associated with this configuration.
	 */
	public String getBDDDescription()
	{
		return sBDDDescription;
	}

	/**
	 * Returns the ID for the BDD configuration.
	 * @return ID for the BDD configuration.
	 */
	public String getBDDID()
	{
		return sBDDID;
	}

	/**
	 * Returns the external system entity name used for exporting data.
	 * @return External system entity name used for exporting data.
	 */
	public String getExportSystemEntityName()
	{
		return sExportSystemEntityName;
	}

	/**
	 * Returns the external system view name used for exporting data.
	 * @return External system view name used for exporting data.
	 */
	public String getExportSystemViewName()
	{
		return sExportSystemViewName;
	}

	/**
	 * Returns the system entity name used to publish data.
	 * @return System entity name used to publish data.
	 */
	public String getSystemEntityName()
	{
		return sSystemEntityName;
	}

	/**
	 * Returns the system view name used to publish data.
	 * @return System view name used to publish data.
	 */
	public String getSystemViewName()
	{
		return sSystemViewName;
	}

	/**
	 * Sets the description for this BDD configuration.
	 * @param value which sets the BDD description.
	 */
	public void setBDDDescription(String value)
	{
		sBDDDescription = value;
	}

	/**
	 * Sets the Id for this BDD configuration.
	 * @param value which sets the Id of the BDD configuration.
	 */
	public void setBDDID(String value)
	{
		sBDDID = value;
	}

	/**
	 * Sets the external system entity name used for exporting data.
	 * @param value the external system entity name used for exporting data.
	 */
	public void setExportSystemEntityName(String value)
	{
		sExportSystemEntityName = value;
	}

	/**
	 * Sets the external system view name used for exporting data.
	 * @param value the external system view name used for exporting data.
	 */
	public void setExportSystemViewName(String value)
	{
		sExportSystemViewName = value;
	}

	/**
	 * Sets the system entity name used to publish data.
	 * @param value the system entity name used to publish data.
	 */
	public void setSystemEntityName(String value)
	{
		sSystemEntityName = value;
	}

	/**
	 * Sets the system view name used to publish data.
	 * @param value the system view name used to publish data.
	 */
	public void setSystemViewName(String value)
	{
		sSystemViewName = value;
	}

    /**
     * @see java.lang.Object#toString()
     * @return String representing object state.
     */
    public java.lang.String toString()
    {
    	// The output has two bracketed groups: first Object's identity string, then the field
    	// values. An unset field prints as "null", for example "[...][ID: null, Description: null,
    	// ...]".
    	StringBuffer sb = new StringBuffer();
    	sb.append( "[" );
    	sb.append( super.toString() );
    	sb.append( "]" );

    	// The fields always print in this order, so anything that reads this text depends on the
    	// order.
    	sb.append( "[" );
    	sb.append( "ID: " );
    	sb.append( sBDDID );
    	sb.append( ", " );
    	sb.append( "Description: " );
    	sb.append( sBDDDescription );
    	sb.append( ", " );
    	sb.append( "System Entity Name: ");
    	sb.append( sSystemEntityName );
    	sb.append( ", " );
    	sb.append( "System View Name: ");
    	sb.append( sSystemViewName );
    	sb.append( ", " );
    	sb.append( "Export System Entity Name: ");
    	sb.append( sExportSystemEntityName );
    	sb.append( ", " );
    	sb.append( "Export System View Name: ");
    	sb.append( sExportSystemViewName );
    	sb.append( "]" );

    	return sb.toString();
    }
}
