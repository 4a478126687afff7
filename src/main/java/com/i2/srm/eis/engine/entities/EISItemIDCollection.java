package com.i2.srm.eis.engine.entities;

import com.i2.srm.eis.engine.errorhandler.EISException;

import java.io.Serializable;
import java.util.BitSet;
import java.util.StringTokenizer;

/**
 * This class represents the (ID no.) collection of Item Header to which the
 * agents will use to either select a data set or to identify the new data
 * records that need to be imported to the system. This Item ID collection is a
 * wrapper class for telling from where the Datasource starts and where it ends.
 * 
 * Functionally the CIS Engine considers this class as the primary interface for
 * all Q manipulation calls, as the Item IDs are the primary identifiers for
 * various states.
 */
public class EISItemIDCollection implements Serializable {

	// private object that stores EIS ItemIds using Bit implementation
	private BitSet itemBitSet = null;
	// holds the number of Item IDs
	private int nNumberOfItemIDs;

	/**
	 * Default Constructor for creating EISItemIDCollection object. The
	 * private object BitSet is initialized here
	 */
	public EISItemIDCollection() {
		// Bit i set means item ID i is a member. IDs must be zero or greater.
		itemBitSet = new BitSet();
	}

	/**
	 * This constructor creates the EISItemIDCollection object and populates it
	 * from a comma separated string of IDs and ranges, e.g.
	 * 1,2,3,6-8,9-11
	 * 
	 * @param String
	 *            item rang collection
	 */
	public EISItemIDCollection(String sItemIDCollection) throws EISException {
		this();
		// Parse errors are raised as EISException, so a bad string fails construction.
		addItemIDCollection(sItemIDCollection);
	}

	/**
	 * Adds the item ID a member. No entry for the same will be made if the
	 * item is already a member
	 * 
	 * @param integer
	 *            ItemID
	 */
	public void addItemID(int nItemID) {
		// The count rises only for a new member, so duplicates leave nNumberOfItemIDs unchanged. A
		// negative ID makes BitSet throw.
		if (!itemBitSet.get(nItemID)) {
			itemBitSet.set(nItemID);
			nNumberOfItemIDs++;
		}

	}

	/**
	 * Adds a range of Integers from start to the end values as specified by the
	 * argument -
	 * value
	 * 
	 * @param start
	 *            of the range
	 * @param end
	 *            of the range
	 */
	public void addItemIDRange(int nStart, int nEnd) {
		// Both ends are inclusive: 6 to 8 adds 6, 7 and 8. Start greater than end adds nothing.
		for (int i = nStart; i <= nEnd; i++)
			addItemID(i);
	}

	/**
	 * Receives the collection of items specified a coma(,) separated string
	 * value from the Datasource. Finds the range from the string as start -
	 * end and calls the addItemIDRange() for adding the same to the bit set
	 * 
	 * @param string
	 *            range.
	 */
	public void addItemIDCollection(String sItemIDCollection)
			throws EISException {

		try {
			// Tokens split on commas and are trimmed. Empty tokens between commas are skipped by
			// StringTokenizer.
			StringTokenizer st = new StringTokenizer(sItemIDCollection, ",");
			while (st.hasMoreTokens()) {
				String sItemIDRange = st.nextToken().trim();
				// Only the first '-' splits a range, so a leading minus such as "-5" leaves an
				// empty start that fails to parse.
				int nSeparatorIndex = sItemIDRange.indexOf('-');

				if (nSeparatorIndex == -1) {
					int nItemID = Integer.parseInt(sItemIDRange);
					addItemID(nItemID);
				} else {
					String sStart = sItemIDRange.substring(0, nSeparatorIndex)
							.trim();
					String sEnd = sItemIDRange.substring(nSeparatorIndex + 1,
							sItemIDRange.length()).trim();

					int nStart = Integer.parseInt(sStart);
					int nEnd = Integer.parseInt(sEnd);

					addItemIDRange(nStart, nEnd);
				}
			}
		} catch (Exception e) {
			throw new EISException("Invalid Item ID Collection: "
					+ e.getMessage());
		}
	}

	/**
	 * Adds a group of items as specified in the parameters object to the private
	 * object of BitSet.
	 * 
	 * @param collection
	 *            of EISItem IDs.
	 */
	public void addItemIDCollection(EISItemIDCollection collection)
			throws EISException {

		if (collection != null) {
			// The other collection is copied through its text form, so the result matches
			// toString's format.
			addItemIDCollection(collection.toString());

		} else
			throw new EISException(
					"Invalid Item ID Collection: "
							+ "NULL collection specified");
	}

	/**
	 * Remove all the member EISItem IDs from the collection. The xor() method
	 * calls on private bit set
	 * 
	 */
	public void clear() {
		// XOR with itself clears every bit. The count is reset to match.
		itemBitSet.xor(itemBitSet);
		nNumberOfItemIDs = 0;
	}

	/**
	 * Returns the collection of Item IDs as comma separated string. All the id
	 * where the bit are set and appended to the sb string and returned as set.
	 * 
	 * @return string
	 * 
	 */
	public String toString() {

		StringBuffer sb = new StringBuffer();
		boolean inRange = false;
		// Consecutive IDs are collapsed into ranges. For example {1,2,3,6,7,8} gives "1-3,6-8" and
		// {5} gives "5".
		int nRangeStart = -1;

		// check on each bit
		for (int i = 0; i <= itemBitSet.length(); i++) {
			if (itemBitSet.get(i)) {

				// when bit is set and not in a range of consecutive bits
				if (!inRange) {
					nRangeStart = i;
					inRange = true;
				}
			} else { // when the bit is not set

				// bit is not set but in a range of consecutive bits
				if (inRange) {

					// only one item in range
					if (nRangeStart == i - 1) {
						sb.append(nRangeStart);
					} else {
						sb.append(nRangeStart);
						sb.append('-');
						sb.append(i - 1);
					}
					sb.append(',');
					// flag used to initialize again
					inRange = false;
					nRangeStart = -1;
				}
			}
		}

		// get the entire collection as strings as end of the for loop
		String sReturnString = sb.toString();
		// Removes the comma added after the last run. An empty collection yields "".
		if (sReturnString.endsWith(","))
			sReturnString = sReturnString.substring(0,
					sReturnString.length() - 1);

		return sReturnString;
	}

	/**
	 * Returns all the Item IDs that are members of this collection. The indexed
	 * item IDs are returned as an array of integers.
	 * 
	 * @return integer array
	 */
	public int[] getItemIDsInCollection() {

		// The array is sized from the counter, so the counter must match the set bits exactly.
		int nItemIDs[] = new int[nNumberOfItemIDs];
		int itemCtr = 0;

		// IDs come out in ascending order.
		for (int i = 0; i < itemBitSet.length(); i++) {
			if (itemBitSet.get(i)) {
				nItemIDs[itemCtr] = i;
				itemCtr++;
			}
		}
		return nItemIDs;
	}

	/**
	 * Removes the item ID from the current collection.
	 * 
	 * @param item
	 *            ID that is to be removed.
	 */
	public void removeItemID(int nItemID) {

		// The count drops only when the ID was present, so removing a non-member has no effect.
		if (itemBitSet.get(nItemID)) {
			itemBitSet.clear(nItemID);
			nNumberOfItemIDs--;
		}

	}

	/**
	 * Removes the Item ID Range from the current Bit Set.
	 * 
	 * @param start
	 *            range of the item id.
	 * @param end
	 *            range of the item id.
	 */
	public void removeItemIDRange(int nStart, int nEnd) {
		// Inclusive at both ends, the same as addItemIDRange.
		for (int i = nStart; i <= nEnd; i++)
			removeItemID(i);
	}

	/**
	 * Removes all the entries of the comma separated string from the existing
	 * bit set
	 * 
	 * @param string
	 *            including comma separated item Id
	 */
	public void removeItemIDCollection(String sItemIDCollection)
			throws EISException {

		// Uses the same syntax as addItemIDCollection. Removals before a bad token stay in effect.
		try {
			StringTokenizer st = new StringTokenizer(sItemIDCollection, ",");
			while (st.hasMoreTokens()) {
				String sItemIDRange = st.nextToken().trim();
				int nSeparatorIndex = sItemIDRange.indexOf('-');

				if (nSeparatorIndex == -1) {
					int nItemID = Integer.parseInt(sItemIDRange);
					removeItemID(nItemID);
				} else {
					String sStart = sItemIDRange.substring(0, nSeparatorIndex)
							.trim();
					String sEnd = sItemIDRange.substring(nSeparatorIndex + 1,
							sItemIDRange.length()).trim();

					int nStart = Integer.parseInt(sStart);
					int nEnd = Integer.parseInt(sEnd);

					removeItemIDRange(nStart, nEnd);
				}
			}
		} catch (Exception e) {
			throw new EISException("Invalid Item ID Collection: "
					+ e.getMessage());
		}
	}

	/**
	 * Removes all the entries of the EISItemIDCollection from the private
	 * bitSet object.
	 * 
	 * @param itemIDCollection to be removed.
	 */
	public void removeItemIDCollection(EISItemIDCollection collection)
			throws EISException {

		if (collection != null) {
			removeItemIDCollection(collection.toString());

		} else
			throw new EISException(
					"Invalid Item ID Collection: "
							+ "NULL collection specified");
	}

	/**
	 * Checks whether the Item ID is the member of the collection.
	 * 
	 * @param itemID
	 * @return true if the Item ID is a member
	 */
	public boolean containsItemID(int nItemID) {
		// A negative ID makes BitSet throw.
		return itemBitSet.get(nItemID);
	}

	/*
	 * this method returns an array of EISItemIDCollection by sizing the items
	 * into chunks passed.
	 * 
	 * @param integer chunk size
	 * 
	 * @return pages with equal size
	 * 
	 * @exception if the page size is zero, throw an excetion
	 */
	public EISItemIDCollection[] getItemIdsAsPages(int pagesize)
			throws EISException {
		// Only zero is rejected here.
		if (pagesize == 0) {
			throw new EISException("Invalid Page size, pagesize can not be zero");
		}

		// finding out the no of pages the given size
		int size = this.nNumberOfItemIDs;
		int noOfPages = 1;
		// Rounds up: for example 5 IDs with page size 2 gives 3 pages. An empty collection still
		// gives one empty page.
		if (size <= pagesize) {
			// if this collection contains only one page
			noOfPages = 1;

		} else if (((size / pagesize) == 0) || (size % pagesize) == 0)
			noOfPages = size / pagesize;
		else
			noOfPages = (size / pagesize) + 1;

		// iterating through all the items and dividing into pages
		EISItemIDCollection[] pages = new EISItemIDCollection[noOfPages];
		int items[] = this.getItemIDsInCollection();
		int p = 0;
		pages[p] = new EISItemIDCollection();
		for (int x = 0; x < items.length; x++) {

			// Pages are filled in ascending ID order: 5 IDs with page size 2 give {a,b}, {c,d},
			// {e}.
			pages[p].addItemID(items[x]);

			// start a new page only if one is left
			if ((pages[p].getItemIDsInCollection().length) == pagesize
					&& p + 1 < pages.length) {
				p++;
				pages[p] = new EISItemIDCollection();
			}
		}
		return pages;
	}
}
