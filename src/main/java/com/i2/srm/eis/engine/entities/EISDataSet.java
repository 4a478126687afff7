package com.i2.srm.eis.engine.entities;

import com.i2.srm.eis.engine.errorhandler.EISException;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * This class is a container class for holding key information corresponding to
 * the complete set of processed data. Main members are the collection of item
 * headers (with type of ItemHeader) and a StringBuffer object with the complete
 * data for the same.
 */
public class EISDataSet implements Serializable {

	// Holds the item header with the BDD headers of this data set.
	private EISItemHeader _eisItemHeader = null;

	/**
	 * @return Returns the ItemHeader.
	 */
	public EISItemHeader getEISItemHeader() {
		// Both constructors create a header, so this is non-null unless replaced elsewhere.
		return _eisItemHeader;
	}

	// Holds the complete data info collection corresponding to the list of BDD
	// headers.
	private StringBuffer _eisDataBuffer = null;

	/**
	 * Constructor to create EISDataSet object with empty set.
	 **/
	public EISDataSet() {
		// The header gets an empty CIS list and null BDD headers until setBDDHeaderList is called.
		_eisItemHeader = new EISItemHeader(new ArrayList());
		_eisDataBuffer = new StringBuffer();
	}

	/**
	 * Construcor to create EISDataSet object with the set of BDD headers and
	 * data info.
	 * 
	 * @param BDDHeadersList
	 *            List of BDD Headers.
	 * @param eisDataBuffer
	 *            StringBuffer with the complete set of processed data.
	 */
	public EISDataSet(ArrayList BDDHeadersList, StringBuffer eisDataBuffer) {
		// The CIS header list is left empty here; only the BDD headers are taken from the
		// argument.
		_eisItemHeader = new EISItemHeader(new ArrayList());
		_eisItemHeader.setBDDHeaders(BDDHeadersList);
		// The caller's buffer is kept by reference, so appends made through either side show up in
		// both.
		_eisDataBuffer = eisDataBuffer;
	}

	/**
	 * Adds the list of BDD Headers to the dataset
	 * 
	 * @param Collection
	 *            of BDD Headers
	 **/
	public void setBDDHeaderList(ArrayList BDDHeadersList) {
		// Replaces the BDD list on the existing header and leaves the CIS and staging lists alone.
		_eisItemHeader.setBDDHeaders(BDDHeadersList);
	}

	/**
	 * Returns the collection of BDD Headers.
	 * 
	 * @return collection of BDD Headers
	 **/
	public ArrayList getBDDHeaderList() throws EISException {
		return _eisItemHeader.getBDDHeaders();
	}

	/**
	 * Sets the Data information in to DataSet.
	 * 
	 * @param StringBuffer
	 *            with complete set of processed data and data corresponding to
	 *            BDD headers
	 **/
	public void setDataBuffer(StringBuffer eisDataBuffer) {
		_eisDataBuffer = eisDataBuffer;
	}

	/**
	 * Returns the StringBuffer with complete processed data.
	 * 
	 * @return StringBuffer with complete set of processed data.
	 **/
	public StringBuffer getDataBuffer() {
		// Returns the live buffer, not a copy.
		return _eisDataBuffer;
	}
}
