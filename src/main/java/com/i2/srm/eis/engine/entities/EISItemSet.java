package com.i2.srm.eis.engine.entities;

import com.i2.srm.eis.engine.errorhandler.EISException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Holds EIS items in insertion order with the job ID they belong to; not synchronized, so callers
 * sharing one set across threads must lock it themselves.
 */
public class EISItemSet implements Serializable
{

	/**
	 * List of EISItems
	 */
	private ArrayList alEISItems = null;

	/**
	 * Job ID to which these items belong
	 */
	private String sJobID = null;


	public EISItemSet()
	{
		// no arg constructor..
		super();
		alEISItems = new ArrayList();
	}

	/**
	 * Add a new item to the collection.
	 * 
	 */
	public void addItem(EISItem item)
	{
		 
		alEISItems.add(item);
	}

	/**
	 * Remove item at index index
	 * 
	 */
	public void removeItem(int index) throws EISException
	{
		// An index at or past the end is ignored silently, but a negative index still reaches
		// remove and throws IndexOutOfBoundsException.
		if((alEISItems != null) && (index >= alEISItems.size()))
			return;
		 
		alEISItems.remove(index);
	}

	/**
	 * Current number of items in set.
	 * 
	 */
	public int getItemsCount()
	{
		return(alEISItems.size());
	}

	/**
	 * Get an iterator to iterate through all the Items.
	 * 
	 */
	public Iterator iterator()
	{
		return alEISItems.iterator();
	}

	/**
	 * Get an item at a given index.
	 * 
	 */
	public EISItem getItem(int index) throws EISException
	{
		// Only the upper bound is checked here; a negative index escapes as
		// IndexOutOfBoundsException rather than EISException.
		if(index >= alEISItems.size())
			throw new EISException("No EIS Item exists at index : " + index + " in this Item Set. There are " + alEISItems.size() + " items in this Item set.");
		
		return((EISItem)alEISItems.get(index));
	}

	/**
	 * Set operation to be performed for all the items in the set.
	 * 
	 */
	public void setOperation(String operation) throws EISException
	{
		int nCount = 0;
		EISItem item = null;

		if(alEISItems != null)
		{
			nCount = alEISItems.size();
			for(int i = 0; i < nCount; i++)
			{

				item = (EISItem)alEISItems.get(i);
				item.setOperation(operation);
			}
		}
	}

	/**
	 * Clear the item list.
	 * 
	 */
	public void clear()
	{
		if(alEISItems != null)
			alEISItems.clear();
 
	}

	public String getJobID()
	{
		return sJobID;
	}

	public void setJobID(String sJobID)
	{
		this.sJobID = sJobID;
	}

	/**
	 * Get a list of all different states currently present in the item list.
	 * 
	 */
	public EISItemStateENC[] getAllStates()
	{
		EISItemStateENC itemState = null;
		ArrayList allStates = null;

		allStates = new ArrayList();
		for(int i = 0; i < alEISItems.size(); i++)
		{
			EISItem item = (EISItem)alEISItems.get(i);
			itemState = item.getItemState();
			// indexOf relies on EISItemStateENC.equals, so two states with the same name count
			// once; the result keeps first-seen order.
			if(allStates.indexOf(itemState) == -1)
				allStates.add(itemState);
		}
		return((EISItemStateENC[])allStates.toArray(new EISItemStateENC[0]));
	}

	/**
	 * Get a list of all items belonging to a specific state.
	 * 
	 */
	public EISItemIDCollection getItemsInState(EISItemStateENC referenceState)
	{
		EISItemIDCollection itemIDs = null;

		EISItem item = null;
		EISItemStateENC itemStatus = null;

		itemIDs = new EISItemIDCollection();

		for(int i = 0; i < alEISItems.size(); i++)
		{

			item = (EISItem)alEISItems.get(i);
			itemStatus = item.getItemState();
			// Items with no state are skipped, so a null reference state matches nothing.
			if(itemStatus != null)
			{
				if(itemStatus.equals(referenceState))
					itemIDs.addItemID(item.getItemID());
			}
		}
		return(itemIDs);
	}

	/**
	 * Remove the list of items..
	 * 
	 */
	public void removeItems(EISItemIDCollection itemIDs) throws EISException
	{
		int[] nItemIDs = null;
		int nIndex = -1;

		if(itemIDs == null)
			return;

		nItemIDs = itemIDs.getItemIDsInCollection();
		if(nItemIDs != null)
		{
			// Removing by ID from last to first; each removal looks up the index afresh, so
			// shifting positions cannot skip an item.
			for(int i = nItemIDs.length - 1; i >= 0; i--)
			{
				nIndex = getItemIndexByItemID(nItemIDs[i]);
				if(nIndex != -1)
					removeItem(nIndex);
			}
		}
	}

	/**
	 * Set state for all the items in the list.
	 * 
	 */
	public void setItemState(EISItemStateENC itemState) throws EISException
	{

		int nCount = 0;
		EISItem item = null;

		if(alEISItems != null)
		{
			nCount = alEISItems.size();
			for(int i = 0; i < nCount; i++)
			{

				item = (EISItem)alEISItems.get(i);
				item.setItemState(itemState);
			}
		}
	}

	/**
	 * Set error code for all items in the list.
	 * 
	 */
	public void setErrorCode(String sErrorCode) throws EISException
	{
		int nCount = 0;
		EISItem item = null;

		if(alEISItems != null)
		{
			nCount = alEISItems.size();
			for(int i = 0; i < nCount; i++)
			{

				item = (EISItem)alEISItems.get(i);
				item.setErrorCode(sErrorCode);
			}
		}
	}

	/**
	 * Set the error state as boolean for all the items in the list.
	 * 
	 */
	public void setError(boolean hasError) throws EISException
	{
		int nCount = 0;
		EISItem item = null;

		if(alEISItems != null)
		{
			nCount = alEISItems.size();
			for(int i = 0; i < nCount; i++)
			{

				item = (EISItem)alEISItems.get(i);
				item.setError(hasError);
			}
		}
	}

	/**
	 * Set item error message for each item in the list.
	 * 
	 */
	public void setItemErrorMessage(String sItemErrorMessage) throws EISException
	{
		int nCount = 0;
		EISItem item = null;

		if(alEISItems != null)
		{
			nCount = alEISItems.size();
			for(int i = 0; i < nCount; i++)
			{

				item = (EISItem)alEISItems.get(i);
				item.setItemErrorMessage(sItemErrorMessage);
			}
		}
	}

	/**
	 * Set the error stack trace for all the items in the list.
	 * 
	 */
	public void setErrorStackTrace(String sStackTrace) throws EISException
	{
		int nCount = 0;
		EISItem item = null;

		if(alEISItems != null)
		{
			nCount = alEISItems.size();
			for(int i = 0; i < nCount; i++)
			{

				item = (EISItem)alEISItems.get(i);
				item.setErrorStackTrace(sStackTrace);
			}
		}
	}

	/**
	 * Get a subset ...
	 * 
	 */
	public EISItemSet getSubItemSet(EISItemIDCollection eisItemIDCollection) throws EISException
	{
		EISItemSet subItemSet = null;
		EISItem item = null;
		int[] nItemIDs = null;

		// The subset shares the same item objects, not copies, so changes made through either set
		// affect both.
		subItemSet = new EISItemSet();
		subItemSet.setJobID(sJobID);

		if(eisItemIDCollection == null)
			return subItemSet;

		nItemIDs = eisItemIDCollection.getItemIDsInCollection();
		if(nItemIDs != null)
		{
			for(int i = 0; i < nItemIDs.length; i++)
			{
				// IDs that match no item are skipped; a repeated ID adds the same item twice.
				item = getItemByItemID(nItemIDs[i]);
				if(item != null)
					subItemSet.addItem(item);
			}

		}
		return subItemSet;
	}

	/**
	 * Get an item by its item ID..
	 * 
	 */
	public EISItem getItemByItemID(int nItemID)
	{

		EISItem item = null;
		int nIndex = -1;

		nIndex = getItemIndexByItemID(nItemID);
		if(nIndex != -1)
			item = (EISItem)alEISItems.get(nIndex);

		return item;
	}

	/**
	 * Get EIS Item ID Collection..
	 * 
	 */
	public EISItemIDCollection getItemIDCollection()
	{

		EISItemIDCollection itemIDs = null;
		EISItem item = null;

		itemIDs = new EISItemIDCollection();

		for(int i = 0; i < alEISItems.size(); i++)
		{

			item = (EISItem)alEISItems.get(i);
			itemIDs.addItemID(item.getItemID());
		}

		return itemIDs;
	}

	/**
	 * Linear scan returning the first match, or -1 when the ID is absent; with duplicate IDs later
	 * items are never found.
	 */
	private int getItemIndexByItemID(int nItemID)
	{

		EISItem item = null;

		for(int index = 0; index < alEISItems.size(); index++)
		{
			item = (EISItem)alEISItems.get(index);
			if(item.getItemID() == nItemID)
			{
				return index;
			}
		}
		return -1;
	}

}
