package com.i2.srm.eis.releaseservice;

import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDEditFailureModeENC;
import com.i2.explore.xdapi.XDEditOperationENC;
import com.i2.explore.xdapi.XDEditStatusENC;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.explore.xdapi.XDObject;
import com.i2.explore.xdapi.XDRelationPath;
import com.i2.explore.xdapi.XDVirtualPointer;
import com.i2.srm.eis.bddservice.BDDIfc;
import com.i2.srm.eis.bddservice.BDDService;
import com.i2.srm.eis.bddservice.BDSI;
import com.i2.srm.eis.bddservice.BDSIEntity;
import com.i2.srm.eis.bddservice.BDSIEntityHelper;
import com.i2.srm.eis.bddservice.BDSIFactory;
import com.i2.srm.eis.bddservice.BDSILeaf;
import com.i2.srm.eis.bddservice.BDSIPointer;
import com.i2.srm.eis.bddservice.BDSIProperty;
import com.i2.srm.eis.engine.entities.EISContext;
import com.i2.srm.eis.engine.entities.EISItem;
import com.i2.srm.eis.engine.entities.EISItemHeader;
import com.i2.srm.eis.engine.entities.EISItemIDCollection;
import com.i2.srm.eis.engine.entities.EISItemSet;
import com.i2.srm.eis.engine.entities.EISItemStateENC;
import com.i2.srm.eis.engine.entities.EISServiceContext;
import com.i2.srm.eis.engine.errorhandler.EISException;
import com.i2.srm.eis.engine.service.EISService;
import com.i2.srm.eis.logapi.Logger;
import com.i2.srm.eis.logservice.LoggerHelper;
import com.i2.srm.eis.utils.BDDHelper;
import com.i2.srm.eis.utils.EISTimer;
import com.i2.srm.eis.utils.EISUtils;
import com.i2.srm.eis.utils.XDConnectionHelper;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

public class ReleaseService implements EISService
{
	private Logger jobLogger = null;
	private Locale userLocale;

	private Hashtable hEntityToHelper = new Hashtable();
	
	// BDD headers of the item set, used to find the value index of a property
	private ArrayList alBDDHeaders = new ArrayList();
	
	// Error Codes
	private static final String XDAPI_ERROR = "I2-SRM-XD300-0006";
	private static final String RESOURCE_ERROR = "I2-SRM-XD300-0007";

	/**
	* Method name: process
	* Description: This method is responsible for publishing the EISItemSet into EXPLORE database.
	* 			   This services, builds an Explore XDForm for the business data definition,
	* 			   gets an XDItemSet out of it and populates each XDItem using the values in
	* 			   the EISItem and then issues an edit on the XDItemSet.
	* Arguments:
	*   - service context
	*   - eisitemset
	* Return Value: modified EISItemSet
	* Throws: None
	*/

	public EISItemSet process(EISServiceContext serviceContext, EISItemSet itemset)
	{

		// Holds the error items removed before the edit and added back afterwards
		EISItemSet errorItemSet = new EISItemSet();

		//XDAPI connection Object
		XDConnection xdConn = null;

		//Timer for logging elapsed times
		EISTimer timer = null;

		try
		{
			//getting the EISContext and Locale of the user for XDAPI error localization
			EISContext context = serviceContext.getEISContext();
			userLocale = EISUtils.getUserLocale(context);
			
			//removing error items from item set
			errorItemSet = extractErrorItems(itemset);
			itemset = removeErrorItems(itemset);

			LoggerHelper loggerHelper = LoggerHelper.getInstance();
			jobLogger = loggerHelper.getLogger(context.getJobID());


			//Starting the timer
			timer = new EISTimer(jobLogger);
			// The matching removal is at the end of the try block, or in the catch block if any
			// step throws.
			timer.addTimerBookmark("ReleaseService.process");

			// Getting the Item Header from the context
			EISItemHeader itemHeader = context.getItemHeader();

			// Getting the BDDHeaders from the item header
			alBDDHeaders = itemHeader.getBDDHeaders();

			//Getting BDDName from the context
			String sBDDName = context.getBDDName();

		    //Getting a XDConnection to connect to the Explore database
			xdConn = XDConnectionHelper.getInstance().getXDConnection(context);
			timer.getElapsedTimeForBookmark("Obtained XDConnection.","ReleaseService.process");
			
			// Getting the Business Data Definition object from BDDService using the BDDName
			BDDIfc bdd = BDDService.getBusinessDataDefinition(sBDDName);
			timer.getElapsedTimeForBookmark("Obtained Business Data Definition : " + sBDDName,"ReleaseService.process");

			// Builds the BDSI tree from the business data definition object
			jobLogger.debug("Building BDD Tree...");
			BDSI bdsiTree = BDSIFactory.getBDSI(bdd);
			BDSIEntity[] bdsiRoots = bdsiTree.getRoots();

			// For each entity reachable from the roots, an entry is created in the
			// hashtable of BDSIEntities to an object called BDSIEntityHelper. This
			// helper caches the visited state, relation path and virtual pointer of
			// each entity so that the same XDAPI calls are not repeated.
			for (int i = 0; i < bdsiRoots.length; i++)
			{
				// Helpers must exist for every reachable entity before any build or populate step,
				// because those steps look up helpers without checking for null.
				createBDSIEntityHelpers(bdsiRoots[i]);
			}
			timer.getElapsedTimeForBookmark("BDD Tree building complete." ,"ReleaseService.process");

			// Getting the name of the owner class from BDD and using it to obtain the
			// base system XDClass object from XDConnection
			String sExploreClassName = bdd.getBaseSystemEntityName();
			XDClass xdOwnerClass = xdConn.getXDClassByDBName(sExploreClassName);


			// Obtaining the default and details XDForms of the owner class. The
			// default form is used to build the dynamic form and for getting an
			// XDItemSet out of it. XDItemSet is used to create the XDItems.
			// The details XDForm is used to get the properties which are not
			// found in the default form.

			XDForm xdfOwnerForm = xdOwnerClass.getDefaultXDForm();
			// CONTINUE lets one failing row leave the other rows in the edit, which is why each
			// row's status is read separately afterwards.
			xdfOwnerForm.setEditFailureMode(XDEditFailureModeENC.CONTINUE);
			XDForm xdfDetailForm = xdOwnerClass.getDetailXDForm();

			// Dynamic form building starts from here. If a property, either leaf or pointer,
			// is not found in the dynamic form, we need to search for it in
			// the details form and add it to the dynamic form.
			jobLogger.debug("Creating Dynamic XD Form...");

			timer.addTimerBookmark("Dynamic XD Form");

			// Removes all existing XDFormProperties from the dynamic form so that
			// the properties can be inserted in the order we want them to be, using
			// insertXDFormPropertyAt.
			xdfOwnerForm.removeXDFormProperties();

			// The main branch of the tree is built first, starting at the first root,
			// by recursively calling buildMainPathFromTree. Entities already visited are
			// skipped. Since we are at the root of the tree, no relation path is passed
			// and the initial relation path of the base class is used.
			timer.addTimerBookmark("Build Main Path");
			// The first root is the owner entity and builds on the owner form itself. The other
			// roots can only attach to entities that this call has already visited.
			buildMainPathFromTree(xdfOwnerForm, xdfOwnerForm, xdfDetailForm, bdsiRoots[0], null);
			timer.removeTimerBookmark("Build Main Path");

			// For each other root, a branch is built by following its pointer properties
			// to an already built entity and inserting a related XDForm reached through
			// the incoming relation path.
			timer.addTimerBookmark("Build Sub Path");
			for (int i = 1; i < bdsiRoots.length; i++)
			{
				// If a root cannot reach any visited entity through its pointers,
				// buildSubPathFromTree returns null and adds nothing to the form.
				buildSubPathFromTree(xdfOwnerForm, xdfOwnerForm, bdsiRoots[i]);
			}
			timer.removeTimerBookmark("Build Sub Path");
			timer.removeTimerBookmark("Dynamic XD Form");
			// Getting the XDItemSet from the form
			XDItemSet xdisItemSet = xdfOwnerForm.getXDItemSet();

			// Removing all rows from the item set.
			xdisItemSet.removeAllRows();

			// Populating the dynamic form with the items in the EISItemSet.
			// Each EISItem is added as a row in the XDItemSet.
			timer.addTimerBookmark("Building Itemset");
			jobLogger.debug("Building the Itemset...");
			// Each row is inserted at the beginning while walking the items backwards. This keeps
			// row i matched to item i (for example, with 3 items, item 2 is inserted first and
			// ends up as row 2). The status loop below depends on that match.
			for (int i = itemset.getItemsCount() - 1; i >= 0; i--)
			{

				// Before we start populating each row, we need to clear all
				// BDSI element visited flags so that we do not ignore them
				// while navigating the tree for each edit.
				for(int j = 0; j < bdsiRoots.length; j++)
				{
					// The build steps left every entity marked visited, and each populate step
					// sets the flags again. Without this reset, every row after the first would
					// skip all entities.
					clearAllVisitedFlags(bdsiRoots[j]);
				}

				// Adding a row at the beginning. This is because this loop
				// runs backwards and to account for that, we are inserting this way.
				xdisItemSet.insertRowAtBeginning();

				// Obtaining the current row entry from the EISItemSet
				EISItem item = itemset.getItem(i);

				// populateMainPathFromTree writes into row 0 of the item set, which is the row
				// just inserted.
				populateMainPathFromTree(xdfOwnerForm, xdfOwnerForm, item, xdisItemSet, bdsiRoots[0], null);

				// Populating the tree form...

				if(!item.hasError())
				{
					// The sub paths are skipped once a value has failed for this item, because
					// that row's edit is already set to NOOP.
					for (int j = 1; j < bdsiRoots.length; j++)
					{
						populateSubPathFromTree(xdfOwnerForm, xdfOwnerForm, item, xdisItemSet, bdsiRoots[j]);
						if(item.hasError())
							break;
					}
				}
				// A failed value, in the item's own row or in a related one, drops the item's own
				// row from the edit.
				if(item.hasError())
					xdisItemSet.getXDItem(0).setEditOperation(getXDEditOperation("NOOP"));
			}
			timer.removeTimerBookmark("Building Itemset");

			// XDAPI area begins with calling executeEdit
			jobLogger.debug("About to execute edit..");
			timer.addTimerBookmark("Execute Edit");
			// A false result means at least one row failed. Per-row results are read below.
			boolean success = xdisItemSet.executeEdit();
			timer.removeTimerBookmark("Execute Edit");
			if(success)
			{
				jobLogger.info("Edit Success = " + success);
				jobLogger.info("Individual Edit Messages...");
			}
			else
			{
				jobLogger.warn("Edit Success = " + success);
              	jobLogger.warn("Individual Edit Messages...");

			}

			//Update the status for each EISItem
			for (int i = 0; i < xdisItemSet.getNumberOfRows(); i++)
			{
			    // Row i maps to item i because the rows were inserted in reverse. The error items
			    // were already removed, so they do not shift the indexes.
			    EISItem item = itemset.getItem(i);
			    EISItemStateENC itemStatus = item.getItemState();
			    if(!itemStatus.isErrorState())
			    {
					// Items flagged while values were being set are already in an error state and
					// keep that state and message.
					if (xdisItemSet.getEditStatus(i) == XDEditStatusENC.FAILED)
					{
						item.setItemState(EISItemStateENC.FAILED);

						// Failures of related items edited through this row are appended to the
						// row's message, one per line.
						XDVirtualPointer[] failedItems = xdisItemSet.getCascadeEditFailedItems(i);
						StringBuffer sbErrorMessage = new StringBuffer(xdisItemSet.getEditMessage(i));
						for (int nCounter = 0; failedItems != null && nCounter < failedItems.length; nCounter++)
						{
						 	XDItem cascadeItem= failedItems[nCounter].getXDItem();
						 	if (cascadeItem != null)
						 	{
						     	sbErrorMessage.append("\n");
                                sbErrorMessage.append(cascadeItem.getEditMessage());
						 	}
						}

						jobLogger.warn("Edit Message [" + i + "]: " + sbErrorMessage.toString());

						//Adding XDAPI errors to EISItems
						XDException xde = xdisItemSet.getEditXDException(i);
						// A failed row may have no exception. In that case the item is marked
						// FAILED but no error fields are set.
						if(xde != null)
						{
							jobLogger.warn("Edit Stack Trace [" + i + "]: " + xde.getStackTraceString());

							item.setError(true);
							item.setItemErrorMessage(xde.getLocalizedMessage(userLocale));
							item.setErrorStackTrace(xde.getStackTraceString());
							item.setErrorCode(XDAPI_ERROR);
						}
					}
					else
					{
						item.setItemState(EISItemStateENC.SUCCESS);
						jobLogger.info("Edit Message [" + i + "]: " + xdisItemSet.getEditMessage(i));
					}
				}

			}

			timer.removeTimerBookmark("ReleaseService.process");
		}
		catch (Exception e)
		{
			// This catch covers any failure before or during the edit. It marks the whole set
			// SUSPENDED instead of individual items.
			try
			{
				if(jobLogger != null)
					jobLogger.error("Error publishing the Item Set into Explore Database.", e);
				itemset.setItemState(EISItemStateENC.SUSPENDED);

				StringWriter sw = new StringWriter();
				e.printStackTrace( new PrintWriter( sw ) );

				//Errors as thrown by the releaseservice
				itemset.setItemErrorMessage(e.getLocalizedMessage());
				itemset.setError(true);
				itemset.setErrorStackTrace(sw.getBuffer().toString());
				itemset.setErrorCode(RESOURCE_ERROR);

				// If the failure happened before the timer was created, this call throws into the
				// inner catch below.
				timer.removeTimerBookmark("ReleaseService.process");
			}
			catch (Exception ee)
			{
				// Failures while recording the error are ignored.
			}
		}

		finally
		{
			// ensure the connection is closed
			if (xdConn != null)	{
				// The connection is closed whether or not the edit succeeded. Errors from closing
				// are ignored.
				try {xdConn.close();} catch (Throwable ne){}
				}
		}

		// Adding the error items back at the end of the item set.
		try
		{
			int errorCount = errorItemSet.getItemsCount();
			for (int i=0; i<errorCount; i++)
			{
				//get the error item and add it back to the main item set
				EISItem item = errorItemSet.getItem(i);
				// Error items go back at the end, after the items that took part in the edit.
				itemset.addItem(item);
			}
			return itemset;
		}
		catch (Exception e)
		{
			// The set is still returned, possibly without some of its error items.
			jobLogger.error("Could not add back the Error Items to main itemset!", e);
		}

		return itemset;
	}


/**
 * Method name: buildMainPathFromTree
 * Description: Recursive method which builds the main tree path starting
 * 				from the root. It adds all the elements for each roots to this
 *  			path before it hits a pointer.
 * Arguments:
 * 	 - the root of the path in this form
 *   - current xdform we are working with
 *   - xdform of the details.
 *   - the current root bdsi entity
 *   - the current xdrelationshippath
 * Return Value: None
 * Throws: XDException
 */
	private void buildMainPathFromTree(XDForm xdfRootForm, XDForm xdfOwnerForm, XDForm xdfDetailForm, BDSIEntity root, XDRelationPath relationPath) throws XDException
	{
		// Recursively adds the entity's properties to the form. Leaf properties missing from the
		// form are taken from the detail form. Each non-reference pointer gets a related form
		// reached by extending the relation path out through that pointer. The relation path is
		// stored in the entity's helper for buildSubPathFromTree.
		BDSIProperty[] rootProperties = root.getProperties();
		// Missing leaf properties are inserted at increasing positions, so they keep the BDD order
		// among themselves. Pointer properties go to position 0, ahead of them.
		int nPropertyCounter = 0;

		//If this is the first property we are calling this method with, we need
		//to make it the base form relationship path as well.

		if(relationPath == null)
		{
			// A null path means this call is at the owner class, so the path starts from that
			// class.
			relationPath = xdfOwnerForm.getOwningXDClass().getInitialXDRelationPath();
		}

		//Figuring out if the current entity has been visted before.
		BDSIEntityHelper entityHelper = (BDSIEntityHelper) hEntityToHelper.get(root);
		// Reached when several pointers lead to the same entity. The first traversal has already
		// built its branch, so it is not built twice.
		if(entityHelper.visited())
		{
			return;
		}

		for (int i = 0; i < rootProperties.length; i++)
		{
			BDSIProperty currentProperty = rootProperties[i];
			if(currentProperty.isPointer() == false)
			{
				BDSILeaf leafProperty = (BDSILeaf)currentProperty;
				XDFormProperty xdfpProperty = xdfOwnerForm.getXDFormPropertyByDBName(leafProperty.getName());
				if(xdfpProperty == null)
				{
					xdfpProperty = xdfDetailForm.getXDFormPropertyByDBName(leafProperty.getName());
					//Adding all the properties found here to this.
					xdfOwnerForm.insertXDFormPropertyAt(nPropertyCounter, xdfpProperty);
					nPropertyCounter++;

				}
			}
			else
			{
				BDSIPointer pointerProperty = (BDSIPointer)currentProperty;
				String sPointedClass = pointerProperty.getPointedAtEntity().getName();
				XDClass xdcPointedClass = xdfOwnerForm.getOwningXDClass().getConnection().getXDClassByDBName(sPointedClass);

				XDFormProperty xdfpPointerProperty = xdfOwnerForm.getXDFormPropertyByDBName(pointerProperty.getName());
				if(xdfpPointerProperty == null)
				{
					xdfpPointerProperty = xdfDetailForm.getXDFormPropertyByDBName(pointerProperty.getName());
					xdfOwnerForm.insertXDFormPropertyAt(0, xdfpPointerProperty);
				}

				// Testing to verify that we have a reference to something. If we do have a
				// reference role, we just add the pointer property which will automatically
				// cause the value of the target to be populated since it's a virtual pointer.

				if(pointerProperty.getPointedAtEntity().isReference())
				{
					// A reference entity gets no related form. Its values are set through the
					// pointer's primary key properties in populateReferenceProperty.
					continue;
				}

				// Extending the current relation path out through the pointer property
				// to reach the pointed entity.
				String sPointerPointedClass = xdfpPointerProperty.getPointedAtXDClass().getDBName();
				XDRelationPath pointerRelationPath = relationPath.getXDRelationPathOut(xdfpPointerProperty);

				//Verifying that we have indeed reached the appropriate subclass.
				if(!sPointedClass.equalsIgnoreCase(sPointerPointedClass))
				{
					// The pointer can lead to a superclass of the BDD entity's class. The path is
					// then narrowed to the subclass so the related form is built on the class the
					// BDD names.
					if(xdcPointedClass.isSubclassOf(xdfpPointerProperty.getPointedAtXDClass()))
					{
						pointerRelationPath = pointerRelationPath.getXDRelationPathAtSubclass(xdcPointedClass);
					}
				}

				// Inserting related XDForm
				XDForm xdfRelatedOwnerForm = xdfRootForm.insertRelatedXDFormAt(0
																			, "DEFAULT"
																			, pointerRelationPath.getTerminalXDRelationNode().getXDClass()
																			, pointerRelationPath
																			);
				xdfRelatedOwnerForm.setEditFailureMode(XDEditFailureModeENC.CONTINUE);

				// Getting the detailed form of the class at the end of the relation path.
				XDForm xdfRelatedDetailForm = pointerRelationPath.getTerminalXDRelationNode().getXDClass().getDetailXDForm();

				// The related form starts empty, so that the recursive call below adds only the
				// pointed entity's properties.
				xdfRelatedOwnerForm.removeXDFormProperties();

				// Building the branch of the pointed entity in the newly related xdform,
				// passing in the extended xdrelationpath so that new properties can be built off of it.
				buildMainPathFromTree(xdfRootForm, xdfRelatedOwnerForm, xdfRelatedDetailForm, pointerProperty.getPointedAtEntity(), pointerRelationPath);


			}
		}

		// Finished iterating over all the properties of this entity so marking as visited.
		entityHelper.setRelationPath(relationPath);
		entityHelper.setVisited(true);
	}

/**
 * Method name: buildSubPathFromTree
 * Description: Method called after building the main branch of the tree.
 * 				This generates all other branches from subclassing.
 * Arguments:
 *   - the root of the path in this form
 *   - current xdform we are working with
 *   - the current root bdsi entity
 * Return: the xdrelationpath to the root entity passed in, or null if none was found.
 * Throws: XDException.
 */
	private XDRelationPath buildSubPathFromTree(XDForm xdfRootForm, XDForm xdfOwnerForm, BDSIEntity root) throws XDException
	{
		// Finds the first pointer of this root that leads, directly or through unvisited entities,
		// to an already built entity. It then extends that entity's path back in through the
		// pointer to reach this root's class, and builds this root's properties on the new related
		// form.
		BDSIProperty[] rootProperties = root.getProperties();
		XDRelationPath xdrpRelationPath = null;
		BDSIPointer pointerProperty = null;

		for (int i = 0; i < rootProperties.length; i++)
		{
			BDSIProperty currentProperty = rootProperties[i];
			if(currentProperty.isPointer() == true)
			{
				pointerProperty = (BDSIPointer)currentProperty;

				// We check to see if the cached value of the current entity we are populating
				// exists or not.
				BDSIEntity pointedEntity = pointerProperty.getPointedAtEntity();
				BDSIEntityHelper pointedEntityHelper = (BDSIEntityHelper) hEntityToHelper.get(pointedEntity);
				if(pointedEntityHelper.visited())
				{
					xdrpRelationPath = pointedEntityHelper.getRelationPath();
				}
				else
				{
					// This recursion builds the path for an unvisited intermediate entity first.
					// That entity is then marked visited by the buildMainPathFromTree call at the
					// end of the recursion.
					xdrpRelationPath = buildSubPathFromTree(xdfRootForm,xdfOwnerForm, pointedEntity);
				}

				//Breaking the loop as we only want the first relationship path found.
				if(xdrpRelationPath != null)
				{
					break;
				}
			}

		}

		// The root has no pointer at all, or none of its pointers reach a built entity.
		if(xdrpRelationPath == null)
		{
			return null;
		}

		//Here's where we add the next relation path retrieved from the details objects.
		XDClass xdcIncomingClass = xdfOwnerForm.getOwningXDClass().getConnection().getXDClassByDBName(root.getName());
		XDForm xdfDetailIncomingForm = xdcIncomingClass.getDetailXDForm();
		// pointerProperty is the pointer that produced the path, because the loop breaks as soon
		// as a path is found.
		XDFormProperty xdfpIncomingProperty = xdfDetailIncomingForm.getXDFormPropertyByDBName(pointerProperty.getName());
		// The path goes "in" because the pointer belongs to this root's class and points at the
		// entity already on the path.
		xdrpRelationPath = xdrpRelationPath.getXDRelationPathIn(xdfpIncomingProperty);

		// Inserting related XDForm
		XDForm xdfRelatedOwnerForm = xdfRootForm.insertRelatedXDFormAt(0
																			, "DEFAULT"
																			, xdrpRelationPath.getTerminalXDRelationNode().getXDClass()
																			, xdrpRelationPath);
		xdfRelatedOwnerForm.setEditFailureMode(XDEditFailureModeENC.CONTINUE);

		//Inserting the pointer property at the first location.
		xdfpIncomingProperty = xdfRelatedOwnerForm.getXDFormPropertyByDBName(pointerProperty.getName());
		if(xdfpIncomingProperty == null)
		{
			xdfpIncomingProperty = xdfDetailIncomingForm.getXDFormPropertyByDBName(pointerProperty.getName());
			// The incoming pointer is placed first so the new form is joined to the entity it
			// points at.
			xdfRelatedOwnerForm.insertXDFormPropertyAt(0, xdfpIncomingProperty);
		}


		buildMainPathFromTree(xdfRootForm, xdfRelatedOwnerForm, xdfDetailIncomingForm, root, xdrpRelationPath);


		return xdrpRelationPath;
	}

/**
 * Method name: populateMainPathFromTree
 * Description: Method that adds values to based on the business data tree.
 * Arguments:
 * 	 - the root of the path in this form
 *   - current xdform we are working with
 *   - EISItem
 * Return Value: None
 * Throws: XDException, EISException
 */

	private void populateMainPathFromTree(XDForm xdfRootForm, XDForm xdfOwnerForm, EISItem item, XDItemSet xdisItemSet, BDSIEntity root, XDRelationPath relationPath) throws XDException, EISException
	{
		// Fills the current row with values from the item, mirroring buildMainPathFromTree. Values
		// are looked up through the BDD headers. Each pointed entity gets a new row in its related
		// form, linked by a virtual pointer. Row 0 is always the row that the caller inserted
		// last.
		XDItem xdiItem = xdisItemSet.getXDItem(0);
		BDSIProperty[] rootProperties = root.getProperties();

		//If this this the first property we are calling this method with, we need
		//to make it the base form relationship path as well.

		if(relationPath == null)
		{
			relationPath = xdfOwnerForm.getOwningXDClass().getInitialXDRelationPath();
		}

		//Figuring out if the current entity has been visted before.
		BDSIEntityHelper entityHelper = (BDSIEntityHelper) hEntityToHelper.get(root);
		// A visited entity has already been filled for this item through another pointer.
		if(entityHelper.visited())
		{
			return;
		}

		for (int i = 0; i < rootProperties.length; i++)
		{
			BDSIProperty currentProperty = rootProperties[i];
			if(currentProperty.isPointer() == false)
			{
				String sPropertyID = ((BDSILeaf)currentProperty).getPropertyID();
				XDFormProperty xdfpProperty = xdfOwnerForm.getXDFormPropertyByDBName(rootProperties[i].getName());

				//We need to match up the header to the property value here.
				int nPropertyIndex = alBDDHeaders.indexOf(sPropertyID);

				jobLogger.trace("Setting " + xdfpProperty.getLabel() + " = " + item.getItemValue(nPropertyIndex) + " for Entity " + root.getName());

				try
				{
					// Verifying if it is a number property
					if (BDDHelper.NUMBER_DATA_TYPES.contains(xdfpProperty.getDisplayType().toString()))
						xdiItem.setCanonicalStringValue(xdfpProperty, item.getItemValue(nPropertyIndex));
					else
						xdiItem.setStringValue(xdfpProperty, item.getItemValue(nPropertyIndex));
				}
				catch (Exception xde)
				{
					jobLogger.error("Problem setting Value = " + item.getItemValue(nPropertyIndex) + " for Property = " + xdfpProperty.getLabel());

					// The row is changed to NOOP so that the failed item is left out of the edit.
					// The item carries its own error, so its state is not read from the edit
					// result.
					xdiItem.setEditOperation(getXDEditOperation("NOOP"));
					item.setItemState(EISItemStateENC.FAILED);
					item.setItemErrorMessage(xde.getLocalizedMessage());

					StringWriter sw = new StringWriter();
					xde.printStackTrace( new PrintWriter( sw ) );
					item.setErrorStackTrace(sw.getBuffer().toString());

					jobLogger.error("Error Stack Trace : " + sw.getBuffer().toString());

					item.setErrorCode(XDAPI_ERROR);
					item.setError(true);

					// Marking the entity visited here makes later traversals for this item skip
					// it.
					entityHelper.setVisited(true);
				}
				if(item.hasError())
				{
					return;
				}
			}
			else
			{
				BDSIPointer pointerProperty = (BDSIPointer)currentProperty;
				BDSIEntityHelper pointedEntityHelper = (BDSIEntityHelper) hEntityToHelper.get(pointerProperty.getPointedAtEntity());
				// Skipped so that an entity already filled for this item is not given a second
				// row.
				if(pointedEntityHelper.visited())
				{
					continue;
				}

				String sPointedClass = pointerProperty.getPointedAtEntity().getName();
				XDClass xdcPointedClass = xdfOwnerForm.getOwningXDClass().getConnection().getXDClassByDBName(sPointedClass);

				XDFormProperty xdfpPointerProperty = xdfOwnerForm.getXDFormPropertyByDBName(pointerProperty.getName());

				// Testing to verify that we have a reference to something. If we do have a
				// reference role, we add references from other property in the pointer class
				// by looping over the leaf properties of the pointer property and checking
				// if they are also reference properties.

				if(pointerProperty.getPointedAtEntity().isReference())
				{
					BDSIEntity pointedEntity = pointerProperty.getPointedAtEntity();
					// Reference values are written onto the pointer property of this row, not into
					// a related form.
					populateReferenceProperty(xdiItem, xdfpPointerProperty, item, pointedEntity);
					if(item.hasError())
					{
						return;
					}
					continue;
				}

				// Extending the current relation path out through the pointer property
				// to reach the related form of the pointed entity.
				String sPointerPointedClass = xdfpPointerProperty.getPointedAtXDClass().getDBName();
				XDRelationPath pointerRelationPath = relationPath.getXDRelationPathOut(xdfpPointerProperty);

				//Verifying that we have indeed reached the appropriate subclass.
				if(!sPointedClass.equalsIgnoreCase(sPointerPointedClass))
				{
					if(xdcPointedClass.isSubclassOf(xdfpPointerProperty.getPointedAtXDClass()))
					{
						pointerRelationPath = pointerRelationPath.getXDRelationPathAtSubclass(xdcPointedClass);
					}
				}


				// Getting the related XDForm
				XDForm xdfRelatedOwnerForm = xdfRootForm.getRelatedXDForm("DEFAULT", pointerRelationPath );
				XDObject[] relatedObjects = new XDObject[1];
				relatedObjects[0] = xdiItem;
				// Cascade mode ties the related form's rows to this owner row, so that related
				// edits are reported as cascade results of the owner.
				xdfRelatedOwnerForm.setCascadeResultMode(relatedObjects, xdfOwnerForm);

				XDItemSet xdisRelatedXDItemSet = xdfRelatedOwnerForm.getXDItemSet();
				xdisRelatedXDItemSet.insertRowAtBeginning();

				XDItem xdiRelatedItem = xdisRelatedXDItemSet.getXDItem(0);
				XDVirtualPointer xdvpVirtualPointer = xdiRelatedItem.getXDVirtualPointer();

				jobLogger.trace("(populateMainPathFromTree) Setting Virtual Pointer for " + xdfpPointerProperty.getLabel() + " in " + root.getName());
				// The owner row points at the new related row, so the two are edited together.
				xdiItem.setVirtualPointerValue(xdfpPointerProperty, xdvpVirtualPointer);

				populateMainPathFromTree(xdfRootForm, xdfRelatedOwnerForm, item, xdisRelatedXDItemSet, pointerProperty.getPointedAtEntity(), pointerRelationPath);
				if(item.hasError())
				{
					return;
				}
			}
		}

		// Setting the edit operation of the item from the EISItem operation.
		xdiItem.setEditOperation(getXDEditOperation(item.getOperation()));

		// Finished iterating over all the properties of this entity so marking as visited.
		entityHelper.setVirtualPointer(xdiItem.getXDVirtualPointer());
		entityHelper.setVisited(true);
	}
/**
 * Method name: populateSubPathFromTree
 * Description: Method that adds values using subform information from the business data tree.
 * Arguments:
 *   - XDItemSet
 *   - current xdform we are working with
 *   - EISItem
 * Return Value: the xdrelationpath to the root entity passed in, or null if none was found.
 * Throws: XDException, EISException
 */
	private XDRelationPath populateSubPathFromTree(XDForm xdfRootForm, XDForm xdfOwnerForm, EISItem item, XDItemSet xdisItemSet, BDSIEntity root) throws XDException, EISException
	{
		// Mirrors buildSubPathFromTree for one item. It follows the same first pointer that leads
		// to a visited entity, adds a row to the related form found by the same path, and points
		// that row at the visited entity's row.
		BDSIProperty[] rootProperties = root.getProperties();
		XDRelationPath xdrpRelationPath = null;
		XDVirtualPointer xdvpVirtualPointer = null;
		BDSIPointer pointerProperty = null;

		for (int i = 0; i < rootProperties.length; i++)
		{
			BDSIProperty currentProperty = rootProperties[i];
			if(currentProperty.isPointer())
			{
				pointerProperty = (BDSIPointer)currentProperty;

				// We check to see if the cached value of the current entity we are populating
				// exists or not.
				BDSIEntity pointedEntity = pointerProperty.getPointedAtEntity();
				BDSIEntityHelper pointedEntityHelper = (BDSIEntityHelper) hEntityToHelper.get(pointedEntity);
				if(pointedEntityHelper.visited())
				{
					xdrpRelationPath = pointedEntityHelper.getRelationPath();
				}
				else
				{
					// The recursive call populates the intermediate entity, so its helper holds a
					// virtual pointer by the time it is read below.
					xdrpRelationPath = populateSubPathFromTree(xdfRootForm, xdfOwnerForm, item, xdisItemSet, pointedEntity);
				}

				// This is read for each pointer tried. The value kept is the one from the pointer
				// that produced the path.
				xdvpVirtualPointer = pointedEntityHelper.getVirtualPointer();

				//Since we need to stop at the first xdrelationshippath. We need to
				//get the very first xdrelationshippath, we will break from here.
				if(xdrpRelationPath != null)
				{
					break;
				}
			}

		}

		if(xdrpRelationPath == null)
		{
			return null;
		}

		//Here's where we add the next relation path retrieved from the details objects.
		XDClass xdcIncomingClass = xdfOwnerForm.getOwningXDClass().getConnection().getXDClassByDBName(root.getName());
		XDForm xdfDetailIncomingForm = xdcIncomingClass.getDetailXDForm();
		XDFormProperty xdfpIncomingProperty = xdfDetailIncomingForm.getXDFormPropertyByDBName(pointerProperty.getName());
		xdrpRelationPath = xdrpRelationPath.getXDRelationPathIn(xdfpIncomingProperty);

		// Getting the related XDForm
		XDForm xdfRelatedOwnerForm = xdfRootForm.getRelatedXDForm("DEFAULT", xdrpRelationPath );
		XDObject[] relatedObjects = new XDObject[1];
		// The new row cascades from the row it points at, not from the owner row.
		relatedObjects[0] = xdvpVirtualPointer.getXDItem();
		xdfRelatedOwnerForm.setCascadeResultMode(relatedObjects, xdvpVirtualPointer.getXDItem().getXDForm());
		xdfpIncomingProperty = xdfRelatedOwnerForm.getXDFormPropertyByDBName(pointerProperty.getName());


		XDItemSet xdisRelatedItemSet = xdfRelatedOwnerForm.getXDItemSet();
		xdisRelatedItemSet.insertRowAtBeginning();

		XDItem xdiItem = xdisRelatedItemSet.getXDItem(0);

		jobLogger.trace("(populateSubPathFromTree) Setting Virtual Pointer for " + xdfpIncomingProperty.getLabel() + " in " + root.getName());
		xdiItem.setVirtualPointerValue(xdfpIncomingProperty, xdvpVirtualPointer);

		// Setting the property for which we need to create the subform from here.
		populateMainPathFromTree(xdfRootForm, xdfRelatedOwnerForm, item, xdisRelatedItemSet, root, xdrpRelationPath);



		return xdrpRelationPath;
	}

/**
 * Method name: populateReferenceProperty
 * Description: Method that adds values for each reference property within the pointed entity.
 * 				The reason we have this separate function is because the process for adding
 * 				values for a reference property is different from other properties from within
 * 				its owner entity.
 * Arguments:
 *   - XDItem
 *   - pointer property of the reference
 *   - EISItem
 *   - the pointed bdsi entity
 * Return Value: None
 * Throws: XDException, EISException
 */

	private void populateReferenceProperty(XDItem xdiItem, XDFormProperty xdfpPointerProperty, EISItem item, BDSIEntity pointedEntity) throws XDException, EISException
	{
		// Sets the pointed entity's leaf values as primary key values of the pointer property.
		// This recurses through nested pointers, each level using that pointer's key properties.
		BDSIProperty[] pointedProperties = pointedEntity.getProperties();
		for(int i = 0 ; i < pointedProperties.length; i++)
		{
			XDFormProperty xdfpProperty = (XDFormProperty)xdfpPointerProperty.getPointedPrimaryKeyByDBName(pointedProperties[i].getName());
			if(!pointedProperties[i].isPointer())
			{
				String sPropertyID = ((BDSILeaf)pointedProperties[i]).getPropertyID();
				int nPropertyIndex = alBDDHeaders.indexOf(sPropertyID);


				try
				{
					if (BDDHelper.NUMBER_DATA_TYPES.contains(xdfpProperty.getDisplayType().toString()))
						xdiItem.setCanonicalStringValue(xdfpProperty, item.getItemValue(nPropertyIndex));
					else
						xdiItem.setStringValue(xdfpProperty, item.getItemValue(nPropertyIndex));
				}
				catch(Exception xde)
				{
					jobLogger.error("Problem setting Value = " + item.getItemValue(nPropertyIndex) + " for Property = " + xdfpProperty.getLabel());

					// This has the same effect as in populateMainPathFromTree. The row is dropped
					// from the edit, and the caller stops at the item's error flag.
					xdiItem.setEditOperation(getXDEditOperation("NOOP"));
					item.setItemState(EISItemStateENC.FAILED);
					item.setItemErrorMessage(xde.getLocalizedMessage());

					StringWriter sw = new StringWriter();
					xde.printStackTrace( new PrintWriter( sw ) );
					item.setErrorStackTrace(sw.getBuffer().toString());

					jobLogger.error("Error Stack Trace : " + sw.getBuffer().toString());
					item.setErrorCode(XDAPI_ERROR);
					item.setError(true);
				}

				if(item.hasError())
				{
					return;
				}

			}
			else
			{
				BDSIPointer bdsiPointer = (BDSIPointer)pointedProperties[i];
				BDSIEntity pointedEntity2 = bdsiPointer.getPointedAtEntity();
				// The nested key property becomes the pointer for the next level.
				populateReferenceProperty(xdiItem, xdfpProperty, item, pointedEntity2);
			}
		}
	}

/**
 * Method name: getXDEditOperation
 * Description: returns the appropriate edit operation
 * Arguments: Edit Operation string
 * Return Value: Corresponding XDEditOperatoinENC for the operation
 * Throws: None
 */

	private XDEditOperationENC getXDEditOperation(String sEditOperation)
	{
		// The operation string must not be null. Any unrecognised value becomes NOOP, so that
		// item's row is left out of the edit rather than causing a failure.
		if(sEditOperation.equalsIgnoreCase("INSERT"))
			return XDEditOperationENC.INSERT;
		else if(sEditOperation.equalsIgnoreCase("MODIFY"))
			return XDEditOperationENC.MODIFY;
		else if(sEditOperation.equalsIgnoreCase("INSERTORMODIFY"))
			return XDEditOperationENC.INSERTORMODIFY;
		else if(sEditOperation.equalsIgnoreCase("DELETE"))
			return XDEditOperationENC.DELETE;
		else if(sEditOperation.equalsIgnoreCase("MOVE"))
			return XDEditOperationENC.MOVE;
		else if(sEditOperation.equalsIgnoreCase("NOOP"))
			return XDEditOperationENC.NOOP;
		else
			return XDEditOperationENC.NOOP;
	}

/**
 * Method name: clearAllVisitedFlags
 * Description: Clears out all visited flags in the BDSI entity tree
 * Arguments: BDSIEntity the root of the tree
 * Return Value: None
 * Throws: None
 */

	private void clearAllVisitedFlags(BDSIEntity root)
	{
		// Entities reachable through several pointers are reset once for each path. The walk has
		// no visited guard of its own.
		BDSIEntityHelper entityHelper = (BDSIEntityHelper) hEntityToHelper.get(root);
		entityHelper.setVisited(false);
		BDSIProperty[] rootProperties = root.getProperties();

		for (int i = 0; i < rootProperties.length; i++)
		{

			if(rootProperties[i].isPointer())
			{
				BDSIPointer pointerProperty = (BDSIPointer)rootProperties[i];
				BDSIEntity pointedEntity = pointerProperty.getPointedAtEntity();
				clearAllVisitedFlags(pointedEntity);
			}
		}
	}

/**
 * Method name: createBDSIEntityHelpers
 * Description: based on a tree, this method creates all of the helpers for all of the
 * 				entities and maps them in a hashtable so that each time we load a entity
 * 				in the tree, we can check to see if that entity has been vistited before
 * 				or not and thereby we can save ourselves from unnecessary XDAPI calls.
 * Arguments: BDSIEntity the root of the tree
 * Return Value: None
 * Throws: None
 */

	private void createBDSIEntityHelpers(BDSIEntity root)
	{
		// An existing helper means this entity has already been expanded. Returning here keeps
		// shared entities to a single helper and stops the walk from looping on cycles.
		BDSIEntityHelper entityHelper = (BDSIEntityHelper) hEntityToHelper.get(root);
		if(entityHelper == null)
		{
			hEntityToHelper.put(root, new BDSIEntityHelper());
		}
		else
		{
			return;
		}
		BDSIProperty[] rootProperties = root.getProperties();

		for (int i = 0; i < rootProperties.length; i++)
		{

			if(rootProperties[i].isPointer() == true)
			{
				BDSIPointer pointerProperty = (BDSIPointer)rootProperties[i];

				BDSIEntity pointedEntity = pointerProperty.getPointedAtEntity();
				createBDSIEntityHelpers(pointedEntity);
			}
		}
	}
/**
 * Method name: removeErrorItems
 * Description: removes the error items from the given EISItemSet.
 * Arguments: EISItemSet
 * Return Value: Modified EISItemSet
 * Throws: EISException
 */

	private EISItemSet removeErrorItems(EISItemSet itemSet) throws EISException
	{
		// Items are matched by their ID. Any item that shares an ID with an error item is removed
		// too.
		int count = itemSet.getItemsCount();

		EISItemIDCollection errorItemCollection = new EISItemIDCollection();

		for (int i=0; i<count; i++)
		{
			EISItem item = itemSet.getItem(i);
			EISItemStateENC itemStatus = item.getItemState();
			if (itemStatus.isErrorState())
			{
				errorItemCollection.addItemID(item.getItemID());
			}
		}

		itemSet.removeItems(errorItemCollection);

		return itemSet;
	}

/**
 * Method name: extractErrorItems
 * Description: returns an EISItemSet with only the error items present in it.
 * Arguments: EISItemSet
 * Return Value: Error Items EISItemSet
 * Throws: EISException
 */

	private EISItemSet extractErrorItems(EISItemSet itemSet) throws EISException
	{
		// The same EISItem objects are added to the new set, so they stay the objects that are
		// later appended back to the original set.
		int count = itemSet.getItemsCount();

		EISItemSet errorItemSet = new EISItemSet();

		for (int i=0; i<count; i++)
		{
			EISItem item = itemSet.getItem(i);
			EISItemStateENC itemStatus = item.getItemState();
			if (itemStatus.isErrorState())
			{
				errorItemSet.addItem(item);
			}
		}

		return errorItemSet;
	}
}
