package com.i2.srm.eis.engine.entities;

import com.i2.srm.eis.engine.errorhandler.EISException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * This class contains the complete Item Header information, with each header
 * represented by String object in an the ArrayList. Structually this class
 * provides container for Three Collections.
 * The following are the three Collections available here:
 * <p><b>Interface Data File Headers:</b><br>This collection is set by the
 * Interface Agent initially on the reception of the Interface Data file. This
 * will be the basic header information, for the data set and will be found out
 * from the header information of the data file.</p>
 * 
 * <p><b>BDD Headers:</b><br>This is the current Item Header object after
 * the Interface Data file headers have been translated using the Translation
 * Service Agent. The DataConversionAgent will use this to generate the complete
 * header and data information about the Staging Data file.</p>
 * 
 * <p><b>Staging System Headers:</b><br>This is the Item Header object
 * (collection of Strings) for the staging system headers. This can be derived
 * from the BDDToStagingMap found out from the BDD Headers above.
 * This attribute is set by the Interface Agent.</p>
 * 
 * Set Methods -<br>
 * These methods are to set the three member collections, each representing the
 * Collection of Data File Headers, Collection of BDDHeaders, and Collection of
 * Staging system Headers respectively.<br>
 * Get methods -<br>
 * These get methods are to quarry the three member Collections, each
 * representing the Collection of Data File Headers, Collection of BDDHeaders,
 * and Collection of Staging system Headers respectively. The BDDToStagingMap is
 * a Hashtable evaluated from the Collection of Staging
 * systems heards and Collection of BDD Headers.
 */
public class EISItemHeader implements Serializable {

	// Holds the Collection of Interface Data File Headers
	private ArrayList alCISHeaders = null;
	// Holds the Collection of Interface Data File Headers after translation
	private ArrayList alBDDHeaders = null;
	// Holds the Collection of Staging system Headers
	private ArrayList alStagingHeaders = null;
	// Indicates whether the headers have been translated
	private boolean bTranslated = false;

	/**
	 * Empty constructor for EISItemHeaer
	 * 
	 */

	public EISItemHeader() {

	}

	/**
	 * Construcor to create EISItemHeader object with the set of CISSourceData
	 * headers. Sets the original interface headers passed as argument to the
	 * collection of CIS headers.
	 * 
	 * @param alCIsHeaders
	 *            Collection(ArrayList) of CIS headers.
	 */
	public EISItemHeader(ArrayList alCIsHeaders) {
		// The list is stored by reference. The BDD and staging lists stay null and translated
		// stays false.
		this.alCISHeaders = alCIsHeaders;
	}

	/**
	 * Construcor to create EISItemHeader object with the collection of CIS
	 * headers, translated BDD headers, and staging headers created by the
	 * TranslationService Agent. All the three collections are initialized with
	 * thier respective values passed as arguments and the bTranslated is set to
	 * true which indicates that the Three collection have been successfully
	 * initialized.
	 * 
	 * @param alCisHeaders
	 *            Collection(ArrayList) of CIS headers.
	 * @param alBDDHeaders
	 *            Collection(ArrayList) of translated BDD headers.
	 * @param alStagingHeaders
	 *            Collection(ArrayList) of staging headers.
	 */
	public EISItemHeader(ArrayList alCisHeaders, ArrayList alBDDHeaders,
			ArrayList alStagingHeaders) {
		this.alCISHeaders = alCisHeaders;
		this.alBDDHeaders = alBDDHeaders;
		this.alStagingHeaders = alStagingHeaders;
		// Marks the header as translated, which allows getBDDToStagingHeaderMap.
		this.bTranslated = true;
	}

	/**
	 * Returns the Collection of BDD Headers. This can be used to create an
	 * empty buffer with the names of headers for the final data set
	 * 
	 * @return ArrayList Collection of Item Headers, as string objects.
	 */
	public ArrayList getBDDHeaders() throws EISException {
		// Null until set, unless the three-list constructor was used.
		return alBDDHeaders;
	}

	/**
	 * Returns the Collection of staging Headers.
	 * 
	 * @return ArrayList Collection of Item Headers, as string objects.
	 */
	public ArrayList getStagingHeaders() throws EISException {
		return alStagingHeaders;
	}

	/**
	 * Returns the Map of BDD and staing headers. This can be used to create an
	 * empty buffer with the names of headers for the final data set.
	 * 
	 * @throws EISException
	 *             If the Staging Headers are not available or the headers has
	 *             not been translated
	 * @return Hashtable Mapping of BDD headers and Staging Headers.
	 */
	public Hashtable getBDDToStagingHeaderMap() throws EISException {
		// Fails when the header is untranslated or has no staging headers, rather than returning
		// an empty map.
		if (!this.bTranslated || this.alStagingHeaders == null) {
			throw new EISException(
					"Staging Headers not available. Please make sure the Header has been passed through the Translation Service.");
		} else {
			// Hashtable rejects null keys and values, so a null header in either list throws
			// NullPointerException.
			Hashtable hBDDToStagingHeaderMap = new Hashtable();
			// Pairs the lists by position: BDD at index i maps to staging at index i. The staging
			// list must have at least as many entries as the BDD list, otherwise get throws. A
			// repeated BDD name keeps only its last staging pair.
			for (int i = 0; i < this.alBDDHeaders.size(); i++) {
				hBDDToStagingHeaderMap.put((String) this.alBDDHeaders.get(i),
						(String) this.alStagingHeaders.get(i));
			}
			return hBDDToStagingHeaderMap;

		}
	}

	/**
	 * Returns the Collection of original CIS Headers. This can be used to
	 * create an empty buffer with the names of headers for the final data set.
	 * The CIS headers converted to corresponding BDD Headers using the
	 * Translation Server Agent.
	 * 
	 * @return ArrayList Collection of Item Headers, as string objects.
	 */
	public ArrayList getCISHeaders() {
		return alCISHeaders;
	}

	/**
	 * Sets the Collection of CIS Headers.
	 * 
	 * @param alCisHeaders
	 *            Collection(ArrayList) of CIS headers.
	 */
	public void setCISHeaders(ArrayList alCisHeaders) {
		alCISHeaders = alCisHeaders;
	}

	/**
	 * Sets the Collection of BDD Headers.
	 * 
	 * @param alBDDHeaders
	 *            Collection(ArrayList) of Final BDD Headers.
	 */
	public void setBDDHeaders(ArrayList alBDDHeaders) {
		// Does not change the translated flag; call setTranslated when needed.
		this.alBDDHeaders = alBDDHeaders;
	}

	/**
	 * Sets the Collection of Staging Headers.
	 * 
	 * @param alStagingHeaders
	 *            Collection(ArrayList) of Final Staging Headers.
	 */
	public void setStagingHeaders(ArrayList alStagingHeaders) {
		this.alStagingHeaders = alStagingHeaders;
	}

	/**
	 * Sets the translation status.
	 * 
	 * @param bTranslated
	 *            boolean status
	 */
	public void setTranslated(boolean bTranslated) {
		// Setting this true without staging headers still makes getBDDToStagingHeaderMap throw.
		this.bTranslated = bTranslated;
	}

}
