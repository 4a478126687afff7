package com.i2.srm.eis.engine.entities;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

/**
 * This class provides the complete context information of a given request. This
 * object is passed with the remote service calls to the agents hence this class
 * must always be Serializable.
 */
public class EISContext implements Serializable {
	// This attribute holds the Transaction Type to be accessed by the
	// translation service.
	private String _transactionType;
	// Holds the Operation Name (like Insert, Delete, Modify, etc.)
	private String _operation = "NOOP";
	// Holds the BDD Name to be accessed by the translation service.
	private String _bddName;
	// Holds Username corresponding to the Item info
	private String _userName;
	// Holds the Unique ID for the submitted data.
	private String _referenceId;
	// Holds the number of records to be processed by the submitted data file.
	private int _nTotalItemCount;
	// Holds the associated Job ID with the submitted data file.
	private String _jobId;
	// Holds the associated Sub Job ID with the submitted data file.
	private String _subJobId;
	// Holds the associated Run ID with the submitted data file.
	private String _runId;

	// Holds the associated Exported Accessor class name.
	private String _expClassName;
	// Holds the associated Exported Configuration file name.
	private String _expConfigName;
	// Holds the associated Searhc Pattern name.
	private String _srchPatternName;
	// Holds the associated Searhc Criteria name=value pair.
	private HashMap _srchCriteria;
	// Holds the additional information parameters defined in the exporter.
	private HashMap _additionalInfo;

	/**
	 * Holds the direction of the format eg.( EISContext.INBOUND or
	 * EISContext.OUTBOUND ).
	 */
	private String formatDirection;

	/**
	 * Staging Items that start from the Exterme Interface point and stop before
	 * the Staging Application, are not process through the CIS Request pipe
	 * line. A ts service will not be specified, so that if any item needs to
	 * get resumitted, the InXMLAgent finds where such item request needs to be
	 * sent from the Item Collection. Hence these items are added to this
	 * collection and passed as one of the member of this class So if any item
	 * is added to this iitemIdsCollection, the InXMLAgent will use the
	 * corresponding service to resubmit the item there by skipping the item
	 * from the CIS Request. All these items will also be members of this class.
	 * */
	private EISItemIDCollection noProcessRequiredItems;

	/**
	 * Constant value for FormatDirection
	 * */
	public static String INBOUND = "INBOUND";

	/**
	 * Constant value for FormatDirection
	 * */
	public static String OUTBOUND = "OUTBOUND";

	/**
	 * Constant value for FormatDirection
	 * */
	public static String FORMAT_CISTOSRM = "CISTOSRM";

	/**
	 * Constant value for FormatDirection
	 * */
	public static String FORMAT_SRMTOCIS = "SRMTOCIS";

	// Marks the context for sequential item processing.
	private boolean sequenceProcess;

	// Holds the Exported CIS Item Header.
	private EISItemHeader itemHeader;

	/**
	 * Constructor to create EIS context with Event Type
	 **/
	public EISContext(String eventname) {
		// This is the only constructor, so every context has an event name. The name is stored as
		// given, without checking it against EISEventTypeENC.
		_eventName = eventname;
	}

	/**
	 * Retrieves the value of Transaction Type from the context. This value is
	 * needed by the translation service.
	 * 
	 * @return Transaction Type
	 **/
	public String getTransactionType() {
		return _transactionType;
	}

	/**
	 * Retrieves the value of Event Name from the context. This value is needed
	 * by the CIS Staging Application.
	 * 
	 * @return Event Name
	 **/
	public String getEventName() {
		return _eventName;
	}

	/**
	 * Retrieves the value of the Operation Name from the context
	 * 
	 * @return Operation Name
	 **/
	public String getOperation() {
		// Defaults to "NOOP" (the same text as EISItemOperationENC.NOOP) until setOperation is
		// called.
		return _operation;
	}

	/**
	 * Retrieves the value of the BDD Name from the context
	 * 
	 * @return BDD Name
	 **/
	public String getBDDName() {
		return _bddName;
	}

	/**
	 * Retrieves the value of the user name from the context
	 * 
	 * @return Username
	 **/
	public String getUserName() {
		return _userName;
	}

	/**
	 * Retrieves the value of the Reference ID from the context
	 * 
	 * @return Reference ID
	 **/
	public String getReferenceID() {
		return _referenceId;
	}

	/**
	 * Retrieves the value of the Total Item Count from the context
	 * 
	 * @return Total Item Count
	 **/
	public int getTotalItemCount() {
		// Defaults to 0 when setTotalItemCount has not been called.
		return _nTotalItemCount;
	}

	/**
	 * Retrieves the value of the Job ID from the context
	 * 
	 * @return Job ID
	 **/
	public String getJobID() {
		return _jobId;
	}

	/**
	 * Retrieves the value of the Sub Job ID from the context
	 * 
	 * @return Sub Job ID
	 **/
	public String getSubJobID() {
		return _subJobId;
	}

	/**
	 * Retrieves the value of the Run ID from the context
	 * 
	 * @return Run ID
	 **/
	public String getRunID() {
		return _runId;
	}

	/**
	 * Sets the value of the Transaction Type in the context
	 * 
	 * @param Transaction
	 *            Type
	 **/
	public void setTransactionType(String type) {
		_transactionType = type;
	}

	/**
	 * Sets the value of the Operation Name in the context
	 * 
	 * @param Operation
	 *            Name
	 **/
	public void setOperation(String operation) {
		// Stored as given. Null or values outside EISItemOperationENC are not rejected.
		_operation = operation;
	}

	/**
	 * Sets the value of the BDD Name in the context
	 * 
	 * @param BDD
	 *            Name
	 **/
	public void setBDDName(String name) {
		_bddName = name;
	}

	/**
	 * Sets the value of the User Name in the context
	 * 
	 * @param Username
	 **/
	public void setUserName(String user) {
		_userName = user;
	}

	/**
	 * Sets the value of the Reference ID in the context
	 * 
	 * @param Reference
	 *            ID
	 **/
	public void setReferenceID(String refID) {
		_referenceId = refID;
	}

	/**
	 * Sets the value of the Total Item Count in the context
	 * 
	 * @param Total
	 *            Item Count
	 **/
	public void setTotalItemCount(int count) {
		_nTotalItemCount = count;
	}

	/**
	 * Sets the value of the Job ID in the context
	 * 
	 * @param Job
	 *            ID
	 **/
	public void setJobID(String jobid) {
		_jobId = jobid;
	}

	/**
	 * Sets the value of the Sub Job ID in the context
	 * 
	 * @param Sub
	 *            Job ID
	 **/
	public void setSubJobID(String subJobID) {
		_subJobId = subJobID;
	}

	/**
	 * Sets the value of the Run ID in the context
	 * 
	 * @param Run
	 *            ID
	 **/
	public void setRunID(String runID) {
		_runId = runID;
	}

	/**
	 * Sets the value of the Exported Search Name, Class, and Configuration
	 * File in the context
	 * 
	 * @param Class
	 *            Name
	 **/
	public void setExportCriteria(String className, String configName,
			String searchPattern) {
		// All three are overwritten together. Passing null for one clears it.
		_expClassName = className;
		_expConfigName = configName;
		_srchPatternName = searchPattern;
	}

	/**
	 * Adds the value of the Exported Search Criteria (name=value pair) in the
	 * context
	 * 
	 * @param Search
	 *            criteria(Name=Value Pair)
	 **/
	public void addSearchCriteria(String name, String value) {
		// The map is created on the first add, so getSearchCriteria returns null until a pair has
		// been added.
		if (_srchCriteria == null) {
			_srchCriteria = new HashMap();
		}

		// A repeated name replaces the earlier value.
		_srchCriteria.put(name, value);
	}

	/**
	 * Add a name=value pair to the additional info HashMap in the context
	 * 
	 * @param Name
	 *            Value pair
	 **/
	public void addAdditionalInfo(String name, String value) {
		// Created lazily, the same way as the search criteria map.
		if (_additionalInfo == null) {
			_additionalInfo = new HashMap();
		}

		// A repeated name replaces the earlier value.
		_additionalInfo.put(name, value);
	}

	/**
	 * Returns the Exported Class Name object from the context
	 * 
	 * @return Exported Class Name
	 **/
	public String getExportClass() {
		return _expClassName;
	}

	/**
	 * Returns the Exported Configuration file name from the context
	 * 
	 * @return Exported Configuation file
	 **/
	public String getExportConfig() {
		return _expConfigName;
	}

	/**
	 * Returns the Exported Search Name (Pattern) from the context
	 * 
	 * @return Search Pattern
	 **/
	public String getExportSearchPattern() {
		return _srchPatternName;
	}

	/**
	 * Returns the Exported Search Criteria(Name=Value pair) from the context
	 * 
	 * @return Exported Search Criteria
	 **/
	public HashMap getSearchCriteria() {
		// Returns the live map, not a copy, so callers' changes show up in the context.
		return _srchCriteria;
	}

	/**
	 * Returns the Exported CIS Item Header object from the context
	 * 
	 * @return EISItemHeader
	 **/
	public EISItemHeader getItemHeader() {
		return itemHeader;
	}

	/**
	 * Sets the Exported CIS Item Header in the context
	 * 
	 * @param Exported
	 *            CIS Item Header
	 **/
	public void setItemHeader(EISItemHeader header) {
		itemHeader = header;
	}

	/**
	 * Mark this context for synchronous item proccess
	 * 
	 * @param boolean value
	 */

	public void setSequenceProcess(boolean sequenceProcess) {
		// Only stores the flag. The choice of sequential processing is made by whoever reads
		// isSequenceProcess.
		this.sequenceProcess = sequenceProcess;
	}

	/**
	 * Returns true if this context is marked for synchronous item processing
	 * the inxml agent will forcibly process all the items in such a context in
	 * a sequential order, if flag is not set, then the inxml agent decides how
	 * to process the items in the a context
	 * 
	 * @return boolean value
	 */

	public boolean isSequenceProcess() {
		return sequenceProcess;
	}

	/**
	 * return the start time of the current job
	 */
	public Date getJobStartTime() {
		// Unless setJobStartTime is called, this is the moment the context was constructed.
		return dJobStartTime;
	}

	/**
	 * sets the job start time
	 */
	public void setJobStartTime(Date dJobStartTime) {
		this.dJobStartTime = dJobStartTime;
	}

	/**
	 * Only event, job ID and sub job ID are printed. Fields that are null print as "null".
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("Event:").append(_eventName).append(";");
		buffer.append("Job ID:").append(_jobId).append(";");
		buffer.append("Sub Job ID:").append(_subJobId).append(";");
		return buffer.toString();
	}

	/**
	 * @return the format direction
	 */
	public String getFormatDirection() {
		return formatDirection;
	}

	/**
	 * @param fmtDirection
	 *            (if not null then EISContext.INBOUND or EISContext.OUTBOUND)
	 */
	public void setFormatDirection(String fmtDirection) {
		// Not checked against INBOUND or OUTBOUND, so any string, including null, is accepted.
		formatDirection = fmtDirection;
	}

	/**
	 * @param itemIDsCol
	 *            The noProcessRequiredItems to set.
	 */
	public void setNoProcessRequiredItems(EISItemIDCollection itemIDsCol) {
		this.noProcessRequiredItems = itemIDsCol;
	}

	/**
	 * @return Returns the noProcessRequiredItems.
	 */
	public EISItemIDCollection getNoProcessRequiredItems() {
		return noProcessRequiredItems;
	}

	// This attribute holds the Event Name to be accessed by the CIS Staging.
	private String _eventName;

	/**
	 * Initialized when the object is built, even though it is declared last, so the start time is
	 * never null unless set to null.
	 */
	private Date dJobStartTime = new Date();
}
