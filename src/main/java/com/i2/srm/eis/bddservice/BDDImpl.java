package com.i2.srm.eis.bddservice;

import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDProperty;
import com.i2.explore.xdapi.XDRelationPath;
import com.i2.srm.eis.engine.errorhandler.EISException;
import com.i2.srm.eis.translationservice.TranslationService;
import com.i2.srm.eis.utils.EISEngineProperties;
import com.i2.srm.eis.utils.XDConnectionHelper;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

/**
 * Implementation object for BDDIfc
 * that will always return a hierarchical view 
 * of all properties.
 * 
 */
public class BDDImpl implements BDDIfc
{
	private String bddID; 
	private String systemViewName;
	private String baseSystemEntityName;
	private String[] sAllSystemEntityNames;
	
	/**
	 * bddProperties is keyed by business data property ID after label path translation, and
	 * bddPropertiesByBDDID is keyed by property ID. A later put with the same key replaces the
	 * earlier property.
	 */
	HashMap bddProperties;
	HashMap bddPropertiesByBDDID;	
	Properties pLabelPathTranslations;
	/**
	 * This holds only pointers found directly on the view or its related views. Nested pointers
	 * are reached through each pointer's own property list.
	 */
	Vector referenceProperties;
	
	public BDDImpl(String bddID, String systemViewName, String baseSystemEntityName) throws EISException
	{
		bddProperties = new HashMap();
		bddPropertiesByBDDID = new HashMap();
		pLabelPathTranslations = new Properties();
		referenceProperties = new Vector();
		this.bddID = null;
		this.systemViewName = systemViewName;
		this.baseSystemEntityName = baseSystemEntityName;
		sAllSystemEntityNames = null;
		
		init( bddID, systemViewName, baseSystemEntityName );
	}
	
	/**
	 * This builds straight from a form. Pointers are flattened but not added to
	 * referenceProperties. No label path translations or pseudo properties are applied, because
	 * pLabelPathTranslations stays empty. The view name, base entity name and entity name list
	 * stay null.
	 */
	protected BDDImpl( String bddID, XDForm xdForm ) throws EISException
	{
		bddProperties = new HashMap();
		bddPropertiesByBDDID = new HashMap();
		pLabelPathTranslations = new Properties();
		referenceProperties = new Vector();
		XDRelationPath relPath = null;

		// extract from XDForm and populate BDD...
		this.bddID = bddID;
		
		try 
		{
			XDFormProperty xdProps[] = xdForm.getXDFormProperties();
			XDClass xdClass = xdForm.getBaseXDClass();
			for ( int i = 0; i < xdProps.length; i++ )
			{
				relPath = xdProps[i].getXDRelationPath();
				if ( xdProps[i].isPointer())
				{
					BDDPointerImpl ptr = new BDDPointerImpl( this.bddID, xdProps[i], xdClass, relPath );
					flattenPointer( ptr, xdProps[i], xdClass, relPath );
				}
				else
				{
					BDDLeafImpl bddProp = new BDDLeafImpl( this.bddID, xdProps[i], xdClass, relPath, false );
					//populate HashMap for the props..
					bddProperties.put( bddProp.getBusinessDataPropertyID(), bddProp );
					bddPropertiesByBDDID.put( bddProp.getPropertyID(), bddProp );
				}
			}
		} 
		catch (XDException e ) 
		{
			throw new EISException("Could not construct the object because of the following XDAPI exception" + e.getMessage());
		}
	}
	
	/**
	 * Creates a BDDImpl based on the corresponding information from the BDD service datamodel.
	 * @param bddID String the ID for the BDDImpl
	 * @exception EISException if the BDD cannot be constructed
	 */
	public BDDImpl(String bddID) throws EISException
	{
		bddProperties = new HashMap();
		bddPropertiesByBDDID = new HashMap();
		pLabelPathTranslations = new Properties();
		referenceProperties = new Vector();
		this.bddID = null;
		this.systemViewName = null;
		this.baseSystemEntityName = null;
		sAllSystemEntityNames = null;

		// Both names come from the data model and either may be null. init rejects a null name
		// with an EISException.
		this.systemViewName = BDDServiceDM.getInstance().getSystemViewName(bddID);
		this.baseSystemEntityName = BDDServiceDM.getInstance().getBaseSystemEntityName(bddID);

		init( bddID, this.systemViewName, this.baseSystemEntityName );
	}
	
	/**
	 * Initializes the BDDImpl based on the information passed.
	 * @param bddID String the ID for the BDDImpl
	 * @exception EISException if the BDD cannot be constructed
	 */
	private void init( String bddID, String systemViewName, String baseSystemEntityName ) throws EISException
	{
		XDClass xdClass = null;
		XDForm xdForm = null;
		XDConnection conn = null;

		// extract from explore configuration and populate BDD...
		this.bddID = bddID;

		// Both names are checked before a connection is obtained, so a missing name never opens
		// one.
		if ( systemViewName == null )
			throw new EISException("Could not construct the object because of the following exception: The System View name for the BDD ID \""
						  + bddID + "\" was not found");
		if ( baseSystemEntityName == null )
			throw new EISException("Could not construct the object because of the following exception: The System Entity name for the BDD ID \""
						  + bddID + "\" was not found");
		
		conn = XDConnectionHelper.getInstance().getXDConnection();
		try
		{		
			xdClass = conn.getXDClassByDBName( baseSystemEntityName );
			if ( xdClass == null )
				throw new EISException("Could not construct the object because of the following exception: The Explore class with DBName = \""
											 + baseSystemEntityName + "\" was not found");
			
			xdForm = xdClass.getXDFormByName( systemViewName );
			if ( xdForm == null )
				throw new EISException("Could not construct the object because of the following exception: The Explore configuration with the name = \""
												+ systemViewName + "\" was not found on the Explore class with the DBName = \"" + 
												baseSystemEntityName + "\"");
			
			// Translations must be loaded before setProperties and setPseudoProperties run,
			// because both look up this map for every leaf.
			getLabelPathTranslations( bddID );
			setProperties ( xdForm, xdClass, null );	
			
			// process all the related subviews as well (at only one level below baseview)
			XDForm relForms[] = xdForm.getRelatedXDForms();
			
			// Slot 0 is always the base entity, and slot i+1 is the owning class of related form
			// i. For example, two related forms give an array of length 3.
			sAllSystemEntityNames = new String[ relForms.length + 1 ];		// Base System Entity Name + Related System Entity names
			sAllSystemEntityNames[ 0 ] = baseSystemEntityName;
			for ( int i = 0; i < relForms.length; i++ )
			{
				// Each related form passes its own relation path, so its properties resolve
				// relative to the base class.
				setProperties( relForms[i], xdClass, relForms[i].getXDRelationPath() );
				sAllSystemEntityNames[ i + 1 ] = relForms[ i ].getOwningXDClass().getDBName();
			}

			// Now assign the pseudo properties if any.
			setPseudoProperties( bddID );
			
			// The connection is closed on success and on both failure paths. A failure in close
			// during error handling is swallowed so the original error is what surfaces.
			conn.close();			
		} 
		catch (XDException e ) 
		{
			try { conn.close(); } catch ( Exception ex ) { }

			// Only the XDException's message is kept; the exception itself is not attached as the
			// cause.
			throw new EISException("Could not construct the object because of the following XDAPI exception" + e.getMessage());
		}
		catch ( EISException e )
		{
			try { conn.close(); } catch ( Exception ex ) { }

			throw e;
		}
	}
	
	
	private void getLabelPathTranslations( String bddID )
	{
		// Method to check and retrieve all the label path translation mapping that may exist.
		// Firstly, get the Tool ID for label translation.
		String sToolID = EISEngineProperties.getProperty( "label_toolid" );
		
		// Intialize the translation ID to null.
		String sTranslationID = null;

		// Get the mapping and populate the pLabelPathTranslations..
		pLabelPathTranslations = TranslationService.getMapping( sToolID, sTranslationID, bddID );
		
		// Incase no label translations retrieved, just initialize to an empty properties object, so no more null checks.
		if ( pLabelPathTranslations == null )
			pLabelPathTranslations = new Properties();
	}
	

	private void setProperties( XDForm xdForm, XDClass xdClass, XDRelationPath relPath ) throws XDException, EISException
	{
		// Create BDD properties and attach to the corresponding pointer properties.
		XDFormProperty[] xdProps = xdForm.getXDFormProperties();

		for ( int i = 0; i < xdProps.length; i++ )
		{
			// Fields labelled "DUMMY" are skipped entirely and never become properties.
			if ( !xdProps[i].getLabel().equals( "DUMMY" ) )
			{
				if ( xdProps[i].isPointer() )
				{
					BDDPointerImpl ptr = new BDDPointerImpl( bddID, xdProps[i], xdClass, relPath );
					// Only pointers directly on a form become reference properties. Nested
					// pointers are attached under their parent pointer instead.
					referenceProperties.add( ptr );
					flattenPointer( ptr, xdProps[i], xdClass, relPath );
				}
				else
				{
					BDDLeafImpl bddProp = new BDDLeafImpl( bddID, xdProps[i], xdClass, relPath, false );
	
					ArrayList alLabelPathTranslation = null;
					String sLabelPathTranslation = null;
		
					// Translation values are lists, and only the first element is used. An empty
					// list or a null first entry keeps the original ID.
					alLabelPathTranslation = ( ArrayList )pLabelPathTranslations.get( bddProp.getBusinessDataPropertyID() );
					if ( alLabelPathTranslation != null )
					{
						if( alLabelPathTranslation.size() > 0 )
						{
							sLabelPathTranslation = ( String )alLabelPathTranslation.get( 0 );
							if ( sLabelPathTranslation != null )
								bddProp.setBusinessDataPropertyID( sLabelPathTranslation );
						}
					}
					// The key is taken after translation, so getPropertyByLabelPath finds the
					// translated path, not the original one.
					bddProperties.put( bddProp.getBusinessDataPropertyID(), bddProp );
					bddPropertiesByBDDID.put( bddProp.getPropertyID(), bddProp );
				}
			}
		}
	}

	private void flattenPointer( BDDPointerImpl ptr, XDFormProperty xdProp, 
								 XDClass xdClass, XDRelationPath relPath )
						  throws XDException, EISException
	{
		// Flatten out the pointer and create properties
		if ( relPath == null )
			relPath = xdClass.getInitialXDRelationPath();

		// The path is extended through this pointer so nested keys are addressed relative to the
		// pointed class.
		relPath = relPath.getXDRelationPathOut( xdProp );
		XDProperty pks[] = xdProp.getPointedPrimaryKeys(false);
		Vector propsUnderPtr = new Vector();
		
		for ( int j = 0; j < pks.length; j++ )
		{
			if ( pks[j].isPointer())
			{
				// Pointer keys recurse, so the depth follows the chain of pointed primary keys.
				BDDPointerImpl ptr2 = new BDDPointerImpl( bddID, (XDFormProperty) pks[j], xdClass, relPath );
				flattenPointer( ptr2, (XDFormProperty) pks[j], xdClass, relPath );
				propsUnderPtr.add( ptr2 );
			}
			else
			{
				// Passing true marks the leaf as derived from a key under a pointer.
				BDDLeafImpl bddProp = new BDDLeafImpl( bddID, (XDFormProperty) pks[j], xdClass, relPath, true );
				ArrayList alLabelPathTranslation = null;
				String sLabelPathTranslation = null;
	
				alLabelPathTranslation = ( ArrayList )pLabelPathTranslations.get( bddProp.getBusinessDataPropertyID() );
	
				if( alLabelPathTranslation != null )
				{
					if( alLabelPathTranslation.size() > 0 )
					{
						sLabelPathTranslation = ( String )alLabelPathTranslation.get( 0 );
						if ( sLabelPathTranslation != null )
							bddProp.setBusinessDataPropertyID( sLabelPathTranslation );
					}
				}
				//populate HashMap for the keyprops..
				bddProperties.put(bddProp.getBusinessDataPropertyID(), bddProp);
				bddPropertiesByBDDID.put(bddProp.getPropertyID(),bddProp);
				// Leaves and nested pointers are both recorded, in order, for the pointer, but
				// only leaves go into the two maps.
				propsUnderPtr.add( bddProp );
			}
		}
		// copy the flattened properties to the pointer object
		BDDPropertyIfc propsUnderPtrArray[] = new BDDPropertyImpl[propsUnderPtr.size()];
		propsUnderPtr.toArray( propsUnderPtrArray );
		ptr.setPropsUnderPtr( propsUnderPtrArray );
	}

	
	private void setPseudoProperties( String sBDDID )
	{
		// Method to check and retrieve the pseudo property mapping that may exist.
		// Firstly, get the Tool ID for pseudo properties.
		String sToolID = EISEngineProperties.getProperty( "pseudo_bdd_toolid" );
		
		// Intialize the translation ID to null.
		String sTranslationID = null;

		// Get the pseudo HashMap for the BDD.
		Properties pPseudoProperties = TranslationService.getMapping( sToolID, sTranslationID, sBDDID );
		
		// If no pesudo properties found, just return.
		if ( pPseudoProperties == null || pPseudoProperties.size() == 0 )
			return;
		
		Enumeration keys = pPseudoProperties.keys();
		while ( keys.hasMoreElements() )
		{
			String sBDDPropertyID = ( String )keys.nextElement();
			// Each pseudo entry maps a property ID to a list whose first element is the label. An
			// empty list throws IndexOutOfBoundsException.
			ArrayList alValues = ( ArrayList )pPseudoProperties.get( sBDDPropertyID );
			// First element in the list will be the Business Data Definition Property Label.
			String sBDDPropertyLabel = ( String )alValues.get( 0 );

			ArrayList alLabelPathTranslation = null;
			String sLabelPathTranslation = null;
			
			// The label is translated, not the ID. The resulting label keys bddProperties, while
			// the ID keys the ID map.
			alLabelPathTranslation = ( ArrayList )pLabelPathTranslations.get( sBDDPropertyLabel );
			if ( alLabelPathTranslation != null ){
				if ( alLabelPathTranslation.size() > 0 ) {
					sLabelPathTranslation = ( String )alLabelPathTranslation.get( 0 );
					if ( sLabelPathTranslation != null )
						sBDDPropertyLabel = sLabelPathTranslation;
				}
			}
			
			BDDLeafIfc bddProp = new BDDLeafImpl( sBDDID, sBDDPropertyID, sBDDPropertyLabel );
			
			//populate HashMap for the keyprops..
			bddProperties.put( sBDDPropertyLabel, bddProp );
			bddPropertiesByBDDID.put( sBDDPropertyID, bddProp );
		}
	}

	/**
	 * @see BDDIfc#getBusinessDataDefinitionID()
	 */
	public String getBusinessDataDefinitionID()
	{
		return bddID;
	}

	/**
	 * @return Returns the bDDsDependentOnThis.
	 */
	public String[] getBDDsDependentOnThis()
	{
		// TODO: IMPLEMENT THIS CODE		
		return null;
	}
	
	/**
	 * @return Returns the bDDsThisIsDependentOn.
	 */
	public String[] getBDDsThisIsDependentOn()
	{
		// TODO: IMPLEMENT THIS CODE		
		return null;
	}	

	/**
	 * @return Returns the sAllSystemEntityNames.
	 */
	public String[] getAllSystemEntityNames()
	{
		return sAllSystemEntityNames;
	}

	/**
	 * @see BDDIfc#getProperties()
	 */
	public BDDLeafIfc[] getProperties()
	{
		// The order follows HashMap iteration, which is unspecified and can change as entries are
		// added.
		Set set = bddProperties.keySet();
		BDDLeafIfc[] props = new BDDLeafIfc[set.size()];
		Iterator it = set.iterator();
		int i = 0;
		while (it.hasNext())
		{
			props[i] = (BDDLeafIfc)bddProperties.get((String)it.next());
			i++;
		}
		return props;
	}
	

	/**
	 * @return Returns the reference pointer properties.
	 */
	public BDDPointerIfc[] getReferencePointerProperties()
	{
		int totCount = referenceProperties.size();
		BDDPointerImpl[] props = new BDDPointerImpl[totCount];
		for (int i = 0; i < totCount; i++)
		{
			props[i] = ( BDDPointerImpl )referenceProperties.get( i );
		}
		
		return props;
	}
	
	/**
	 * Method to get a BDDPropertyIfc type of object by corresponding Label PAth.
	 * Null if not found.
	 *
	 */
	public BDDLeafIfc getPropertyByLabelPath(String businessDataPropertyLabelPath)
	{
		return (BDDLeafIfc)bddProperties.get(businessDataPropertyLabelPath);
	}

	/**
	 * Method to get a BDDPropertyIfc type of object by corresponding BDD ID.
	 * Null if not found.
	 */
	public BDDLeafIfc getPropertyByID(String businessDataPropBDDID)
	{
		return (BDDLeafIfc)bddPropertiesByBDDID.get(businessDataPropBDDID);
	}
	
	/**
	 * Returns the base system entity name for the BDD.
	 * @return java.lang.String
	 */
	public String getBaseSystemEntityName()
	{
		return baseSystemEntityName;
	}

	/**
	 * Returns the system view name for the BDD.
	 * @return java.lang.String
	 */
	public String getSystemViewName()
	{
		return systemViewName;
	}
	
	/**
	 * Returns an XML representation of this BDD.
	 */
	public String toXML()
	{
		StringBuffer sb = new StringBuffer();
		
		sb.append( "<BDD ID=\"" );
		sb.append( BDDPropertyImpl.escape( getBusinessDataDefinitionID() ) );
		sb.append( "\" >\n" );

		sb.append( "<BASE_SYSTEM_ENTITY>" );
		sb.append( BDDPropertyImpl.escape( getBaseSystemEntityName() ) );
		sb.append( "</BASE_SYSTEM_ENTITY>\n" );

		sb.append( "<SYSTEM_VIEW>" );
		sb.append( BDDPropertyImpl.escape( getSystemViewName() ) );
		sb.append( "</SYSTEM_VIEW>\n" );
		
		sb.append( "\n<BDD_PROPS>\n" );
		BDDLeafIfc bddProps[] = getProperties();
		for ( int i = 0; i < bddProps.length; i++ )
		{
			
			// Every leaf must be a BDDLeafImpl, otherwise this throws ClassCastException.
			sb.append( ( (BDDLeafImpl) bddProps[i]).toXML() );
		}
		sb.append( "</BDD_PROPS>\n" );
		
		sb.append( "\n<REF_PROPS>\n" );
		BDDPointerIfc ptrs[] = getReferencePointerProperties();
		for ( int i = 0; i < ptrs.length; i++ )
		{
			sb.append( ((BDDPointerImpl) ptrs[i]).toXML() );
		}
		sb.append( "</REF_PROPS>\n" );

		sb.append( "</BDD>\n" );
		
		return sb.toString();
	}
	
}
