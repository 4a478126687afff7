package com.i2.srm.eis.engine.entities;

import com.i2.srm.eis.engine.errorhandler.EISException;

import java.io.Serializable;
import java.util.HashMap;

/**
 * This class contains the information of an Item (Record) being passed
 * internally between the agents over the queues. This class contains all the
 * information about the Item that is to be processed, exchanged and submitted to
 * the Application. This class contains the error information, if the processing
 * of this Item results in any error.
 */
public class EISItem implements Serializable {
	/**
	 * Defaults to 0 until setItemID is called.
	 */
	private int nItemID;
	private String sOperation = null;
	/**
	 * Starts as NULL, never Java null, so getItemState can be called safely before any state is
	 * set.
	 */
	private EISItemStateENC itemStatus = EISItemStateENC.NULL;
	/**
	 * Values and error messages are keyed by the property index as text, for example index 3 is
	 * stored under "3".
	 */
	private HashMap hItemPropertyValue = null;
	private HashMap hItemPropertyErrorMessage = null;
	private String sItemErrorMessage = null;
	private boolean bHasError = false;
	private String sErrorCode = null;
	private String sErrorStackTrace = null;
	private String sLastService = null;
	private String sResubmitToService = null;

	/**
	 * Constructor to create EISItem object and intances of the HashMaps for the
	 * Value and Error Message for the property collection.
	 **/
	public EISItem() {
		// Both maps exist from construction, so add and get calls never meet a null map.
		hItemPropertyValue = new HashMap();
		hItemPropertyErrorMessage = new HashMap();
	}

	/**
	 * Reteruns the Item ID for the current record
	 * 
	 * @return item ID
	 **/
	public int getItemID() {
		return nItemID;
	}

	/**
	 * Sets the Item ID for the current record
	 * 
	 * @param nItemID
	 *            Item ID for the current record
	 **/
	public void setItemID(int nItemID) {
		this.nItemID = nItemID;
	}

	/**
	 * Returns the status of the Item record
	 * 
	 * @return status of the Item record
	 */
	public EISItemStateENC getItemState() {
		return itemStatus;
	}

	/**
	 * Sets the status of the Item; null is stored as EISItemStateENC.NULL and
	 * the error flag follows the state.
	 * 
	 * @param itemStatus
	 *            Status of the Item record.
	 */
	public void setItemState(EISItemStateENC itemStatus) {
		// Null is turned into EISItemStateENC.NULL, so later calls on the state never hit null.
		if (itemStatus == null) {
			this.itemStatus = EISItemStateENC.NULL;
		} else
			this.itemStatus = itemStatus;

		// The error flag is recomputed from the new state, which overwrites any earlier setError
		// call.
		if (this.itemStatus.isErrorState())
			bHasError = true;
		else
			bHasError = false;
	}

	/**
	 * Adds this property to the value collection for this Item
	 * 
	 * @param Property
	 *            position within the Item collection
	 * @param Property
	 *            value
	 **/
	public void addItemValue(int index, String value) throws EISException {
		// A repeated index replaces the earlier value.
		hItemPropertyValue.put(String.valueOf(index), value);
	}

	/**
	 * Returns the value for the specified property position
	 * 
	 * @param Property
	 *            position within the Item collection
	 * 
	 * @return Property value
	 **/
	public String getItemValue(int index) throws EISException {
		// Returns null for an index that was never added.
		return (String) hItemPropertyValue.get(String.valueOf(index));
	}

	/**
	 * Sets the operation name of the Item
	 * 
	 * @param Operation
	 *            name for this Item
	 * 
	 **/
	public void setOperation(String sOperation) throws EISException {
		this.sOperation = sOperation;
	}

	/**
	 * Returns the operation name of the Item
	 * 
	 * @return Operation name for this Item
	 * 
	 **/
	public String getOperation() {
		return sOperation;
	}

	/**
	 * Retrieve the Error Messges for properties within the Item
	 * 
	 * @return Hashmap with all the Error messages for this Item
	 **/
	public HashMap getPropertyErrorMessages() {
		// Returns the live map, so changes made by callers alter this item.
		return hItemPropertyErrorMessage;
	}

	/**
	 * Clears the collection of property error messages and value from the item
	 * 
	 **/
	public void clear() {
		// Only property values and messages are cleared. The state, error flag, codes and services
		// are kept.
		hItemPropertyErrorMessage.clear();
		hItemPropertyValue.clear();
	}

	/**
	 * Sets a Property specific error message for this property position
	 * 
	 * @param Property
	 *            position within the Item collection
	 * @param Specific
	 *            Error Message
	 **/
	public void addPropertyErrorMessage(int index, String sErrorMessage)
			throws EISException {
		hItemPropertyErrorMessage.put(String.valueOf(index), sErrorMessage);
	}

	/**
	 * retrieve the property specific error message from the collection
	 * 
	 * @param Property
	 *            position within the Item collection
	 * @return Specific Error Message
	 **/
	public String getPropertyErrorMessage(int index) throws EISException {
		return (String) hItemPropertyErrorMessage.get(String.valueOf(index));
	}

	/**
	 * Retrieve the error code to be sent from Internal EISItem Class
	 * 
	 * @return error code for this Item
	 **/
	public String getErrorCode() {
		return sErrorCode;
	}

	/**
	 * Retrieve the Error Stack trace for this Item
	 * 
	 * @return Error Stack Trace for this Item
	 **/
	public String getErrorStackTrace() {
		return sErrorStackTrace;
	}

	/**
	 * Sets the error code for this Item with the given error code
	 * 
	 * @param Error
	 *            Code for this Item
	 **/
	public void setErrorCode(String sErrorCode) {
		this.sErrorCode = sErrorCode;
	}

	/**
	 * Sets the Error Stack Trace for this Item with the given stack trace info
	 * 
	 * @param Error
	 *            Stack Trace for this Item
	 **/
	public void setErrorStackTrace(String sErrorStackTrace) {
		this.sErrorStackTrace = sErrorStackTrace;
	}

	/**
	 * Returns whether the item has any Error or not
	 * 
	 * @return Returns teh value with boolean type
	 **/
	public boolean hasError() {
		return bHasError;
	}

	/**
	 * Sets the status of error for this Item with boolean parameter
	 * 
	 * @param indicates
	 *            whether the item contains Error or not
	 **/
	public void setError(boolean bHasError) {
		// Sets the flag independently of the state. The next setItemState overrides it.
		this.bHasError = bHasError;
	}

	/**
	 * Retrieves the last Channel/Service to which the Item was last submitted
	 * to fro processing
	 * 
	 * @return Service Name to which the Item was last submitted
	 */
	public String getLastService() {
		return sLastService;
	}

	/**
	 * Sets the last Service name to the name passed as argument for the Item
	 * 
	 * @param Service
	 *            Name to set for this Item
	 **/
	public void setLastService(String sLastService) {
		this.sLastService = sLastService;
	}

	/**
	 * Retrieve the Service to which this Item is to be resubmitted; falls back
	 * to the last Service when none is set
	 * 
	 * @return Service Name for resubmitting this Item
	 **/
	public String getResubmitToService() {
		// Null or empty falls back to the last service, so a resubmit goes back to where the item
		// was last sent unless redirected.
		if (sResubmitToService == null || sResubmitToService.length() == 0)
			return sLastService;
		else
			return this.sResubmitToService;

	}

	/**
	 * Sets the Service to which this Item is to be resubmitted
	 */
	public void setResubmitToService(String sResubmitToService) {
		this.sResubmitToService = sResubmitToService;
	}

	/**
	 * Retrieve the Error Messges for this Item
	 * 
	 * @return String with the Error message for this Item
	 **/
	public String getItemErrorMessage() {
		return sItemErrorMessage;
	}

	/**
	 * Sets the Item specific error message
	 * 
	 * @param Specific
	 *            Error Message
	 **/
	public void setItemErrorMessage(String sItemErrorMessage) {
		this.sItemErrorMessage = sItemErrorMessage;
	}

}
