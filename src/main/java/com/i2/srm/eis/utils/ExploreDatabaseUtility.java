package com.i2.srm.eis.utils;

import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.srm.eis.bddservice.BDDIfc;
import com.i2.srm.eis.bddservice.BDDPropertyIfc;
import com.i2.srm.eis.bddservice.BDDService;
import com.i2.srm.eis.engine.errorhandler.EISException;

import java.util.HashMap;

/**
 * This class provides some helper methods which return information from an Explore Database. Includes methods to
 * search items.
 * 
 */
public class ExploreDatabaseUtility
{
	public static boolean debug = false;

	/**
	 * This method searches and returns the item in the explore database that matches the search criteria passed. Returns
	 * a null if no item matches the search criteria otherwise returns a Map with the values of the matching item. Throws
	 * an exception if more than one item matches. The key in the Map is the Explore Property Label or DB Name of the
	 * Explore Property.
	 * 
	 * @param sClassName The label of the class being searched. Required
	 * @param sConfigName The name of the Configuration, which represents the mapping of the Interface Specification
	 * table, used to store the Properties, which are being searched. Configuration Names are case insensitive. Optional.
	 * If null, the default configuration is searched.
	 * @param queryCriteria Explore Property and search string pair. Please note that the value passed should be a regular
	 * string value eg. London without any ' signs or wild card character signs. The list of valid Properties can be
	 * obtained from Jaguar Modeller. Optional. If null, all records are returned.
	 * @param bQueryCriteriaDBNames true if PropertyDB name and not PropertyLabel is used for the search property names in
	 * the map. false if PropertyLabels are used in the map.
	 */
	public static HashMap fetchItem( String sClassName, String sConfigName, HashMap queryCriteria, boolean bQueryCriteriaDBNames ) throws EISException
	{
		HashMap returnValues = new HashMap();
		// Passing a map makes getItemCount fill it, and it throws if more than one item matches.
		int nCount = getItemCount( sClassName, sConfigName, queryCriteria, bQueryCriteriaDBNames, returnValues );

		return nCount > 0 ? returnValues : null;
	}

	/**
	 * This method returns true if a matching item is found in the Explore Database, False otherwise
	 * 
	 * @param sClassName The label of the class being searched. Required
	 * @param sConfigName The name of the Configuration, which represents the mapping of the Interface Specification
	 * table, used to store the Properties, which are being searched. Configuration Names are case insensitive. Optional.
	 * If null, the default configuration is searched.
	 * @param queryCriteria Explore Property and search string pair. Please note that the value passed should be a regular
	 * string value eg. London without any ' signs or wild card character signs.
	 * The list of valid Properties can be obtained from Jaguar Modeller. Optional. If null, all records are returned.
	 * @param bQueryCriteriaDBNames true if PropertyDB name and not PropertyLabel is used for the search property names in
	 * the map. false if PropertyLabels are used in the map.
	 * 
	 * @return if the item exists with the given parameters
	 */
	public static boolean existsItem( String sClassName, String sConfigName, HashMap queryCriteria, boolean bQueryCriteriaDBNames ) throws EISException
	{
		// A null map makes getItemCount only count matches, so several matches still return true.
		int nCount = getItemCount( sClassName, sConfigName, queryCriteria, bQueryCriteriaDBNames, null );

		if ( debug )
		{
			System.out.println("COUNT = " +	nCount );
		}
		if ( nCount > 0 )
		{
			return true;
		}

		return false;
	}

	/**
	 * This method counts the number of items in the Explore Database that match the search criteria passed. Returns 0 if
	 * no item matches the search criteria
	 * 
	 * @param sClassName The label of the class being searched. Required
	 * @param sConfigName The name of the Configuration, which represents the mapping of the Interface Specification
	 * table, used to store the Properties, which are being searched. Configuration Names are case insensitive. Optional.
	 * If null, the default configuration is searched.
	 * @param queryCriteria Explore Property and search string pair. Please note that the value passed should be a regular
	 * string value eg. London without any ' signs or wild card character signs.
	 * The list of valid Properties can be obtained from Jaguar Modeller. Optional. If null, all records are returned.
	 * @param bQueryCriteriaDBNames true if PropertyDB name and not PropertyLabel is used for the search property names in
	 * the map. false if PropertyLabels are used in the map.
	 * @param returnValues map filled with the values of the single matching item; null if only the count is needed
	 * 
	 */
	private static int getItemCount( String sClassName, String sConfigName, HashMap queryCriteria, boolean bQueryCriteriaDBNames, HashMap returnValues ) throws EISException
	{
		int nReturnCount = 0;
		XDConnection xdConnection = null;

		if ( debug )
		{
			System.out.println("Class Name = " + sClassName );
			System.out.println("Config Name = " + sConfigName );
			System.out.println("Query Criteria = " + queryCriteria );
			System.out.println("Are DB Names? = " + bQueryCriteriaDBNames );
		}

		try
		{
			// Uses the context-free connection, unlike EISUtils, which passes an EISContext.
			xdConnection = XDConnectionHelper.getInstance().getXDConnection();
			XDClass xdClass = null;

			if ( bQueryCriteriaDBNames )
			{
				xdClass = xdConnection.getXDClassByDBName( sClassName );
			}
			else
			{
				xdClass = xdConnection.getXDClassByName( sClassName );
			}

			if ( xdClass == null )
			{
				throw new EISException( sClassName + " not found in the Explore Database. Please make sure you pass a valid Explore Class Label or DB Name" );
			}

			if ( debug )
			{
				System.out.println("Obtained XD Class" );
			}

			XDForm xdForm = null;
			if ( sConfigName == null )
			{
				// Renamed only so the error messages below name the configuration that was
				// searched.
				sConfigName = "DEFAULT";
				xdForm = xdClass.getDefaultXDForm();
			}
			else
			{
				xdForm = xdClass.getXDFormByName( sConfigName );
			}

			if ( xdForm == null )
			{
				throw new EISException( sClassName + " does not contain any configuration named " + sConfigName + ". Please make sure you pass a value Explore Configuration Name for this class." );
			}

			if ( xdForm.isCompound() )
			{
				throw new EISException( sConfigName + " Configuration of Explore Class " + sClassName + " is a Compound Configuration. Compound Configuration Search is not supported by this utility at this time." );
			}

			if ( debug )
			{
				System.out.println("Obtained XD Form" );
			}

			// The search values are set on the helper form's properties. The query and the result
			// read below go through the form itself.
			XDForm xdHelperForm = xdForm.getHelperXDForm();
			XDFormProperty[] xdFormProperties = xdHelperForm.getExpandedXDFormProperties( false );

			if ( queryCriteria != null )
			{
				// Criteria keys are matched against the BDD property IDs. A form property gets the
				// value only when both its label and its unique identification string match that
				// BDD property. Criteria keys that match no property are ignored.
				BDDIfc bddexp = BDDService.getBDDFromXDForm( "dummy", xdHelperForm );

				if ( bddexp != null )
				{
					BDDPropertyIfc[] bddProperties = bddexp.getProperties();
					for (int i = 0; bddProperties != null && i < bddProperties.length; i++)
					{
						if ( queryCriteria.containsKey( bddProperties[i].getPropertyID() ) )
						{
							String value = (String) queryCriteria.get( bddProperties[i].getPropertyID() );
							String label = bddProperties[i].getSystemPropertyLabel();
							String id = bddProperties[i].getSystemPropertyID();

							for (int j = 0; j < xdFormProperties.length; j++)
							{
								if ( xdFormProperties[j].getLabel().equals( label ) && id.equals(xdFormProperties[j].getUniqueIdentificationString() ) )
								{
									if ( value != null )
									{
										xdFormProperties[j].setStringValue( value );
									}
									else
									{
										// search for an empty value
										xdFormProperties[j].setStringValue( "@" );
									}
									// Only the first form property that matches is set for each
									// criterion.
									break;
								}
							}
						}
					}
				}
			}

			XDItemSet xdItemSet = xdForm.getXDItemSet();
			nReturnCount = xdItemSet.executeQuery();

			if ( debug )
			{
				System.out.println("Query Returned " + nReturnCount + " records." );
			}

			if ( returnValues != null )
			{
				if ( nReturnCount == 0 )
				{
					return 0;
				}

				// Only a single match can be returned as a map. More than one is an error, even
				// though existsItem would accept it.
				if ( nReturnCount > 1 )
				{
					throw new EISException( "Search on " + sClassName + " using Configuration " + sConfigName + " returned more than one records using the following Search Criteria.. " + queryCriteria );
				}

				// Values are read from the form's own properties, not the expanded helper
				// properties used for the search. Pointer properties are skipped.
				xdFormProperties = xdForm.getXDFormProperties();

				if ( debug )
				{
					System.out.println("Return Values..." );
				}

				XDItem xdItem = xdItemSet.getXDItem( 0 );

				for (int i = 0; xdFormProperties != null && i < xdFormProperties.length; i++)
				{
					if ( !xdFormProperties[i].isPointer() )
					{
						String sValue = xdItem.getStringValue( xdFormProperties[i] );
						if ( bQueryCriteriaDBNames )
						{
							if ( debug )
							{
								System.out.println( xdFormProperties[i].getDBName() + " = " + sValue );
							}
							// Map keys follow the same naming choice as the criteria: DB names
							// when bQueryCriteriaDBNames is true, labels otherwise.
							returnValues.put( xdFormProperties[i].getDBName(), sValue );
						}
						else
						{
							if ( debug )
							{
								System.out.println( xdFormProperties[i].getLabel() + " = " + sValue );
							}
							returnValues.put( xdFormProperties[i].getLabel(), sValue );
						}
					}
				}

				if ( debug )
				{
					System.out.println("Returning Final HashMap : " + returnValues );
				}
			}
		}
		catch (XDException xde)
		{
			// Only the message of the XDException is kept. Its cause is dropped.
			throw new EISException( "Error occured when fetching the item. " + xde.getMessage() );
		}
		finally
		{
			try
			{
				// If getting the connection failed, xdConnection is null. The NullPointerException
				// is swallowed here, so the original exception still propagates.
				xdConnection.close();
				xdConnection = null;
			}
			catch(Exception e)
			{

			}
		}
		return nReturnCount;
	}

	public static void main( String[] args ) throws Exception
	{
		HashMap searchCriteria = new HashMap();

		// args[0] is the organization code to search for. Running this without an argument throws
		// ArrayIndexOutOfBoundsException.
		searchCriteria.put(	"CDM_ORGANIZATION : CDM_ORGANIZATION_CODE", args[0] );

		System.out.println("-------- Running existsItem --------" );

		debug = true;
		boolean val = existsItem( "Organization", null, searchCriteria, false );
		System.out.println("Values returned by call=" + val );

		System.out.println("-------- Running fetchItem --------" );

		HashMap map = fetchItem( "Organization", null, searchCriteria, false );
		System.out.println("Values returned by call=" + map );

		if ( map != null )
		{
			System.out.println( map.toString() );
		}
	}
}
