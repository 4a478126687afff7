package com.i2.srm.eis.engine.entities;

/**
 * 
 * This class is just an enumerator for the valid recognized Event types and has
 * constant static methods to return the Event types
 * 
 */

public final class EISEventTypeENC {
	/**
	 * Event Type for files properly exists in the file InEffect queues
	 **/
	public static final String RequestInbound = "RequestInbound";

	/**
	 * Event Type for files ready to be transferred to File Out Effect adapter
	 **/
	public static final String RequestOutbound = "RequestOutbound";

	/**
	 * Event type for items where the request is recieved and publish events has
	 * to be sent
	 **/
	public static final String ApplicationInbound = "ApplicationInbound";

	/**
	 * Event type for items where the response is to be pushed to the TS agent
	 **/
	public static final String ApplicationOutbound = "ApplicationOutbound";

	/**
	 * Event type for items which needs to be published to the TS publish queue
	 **/
	public static final String ApplicationPublish = "ApplicationPublish";

	/**
	 * Event type for items where the request is recieved and inserted into the
	 * data table
	 **/
	public static final String DataImport = "DataImport";

	/**
	 * Event type for exporting the items from data table to CIS
	 **/
	public static final String DataExport = "DataExport";

	/**
	 * Event type to indicate unknown File formats
	 **/
	public static final String Unknown = "Unknown";

	/**
	 * This method returns the current Event types known to CIS. To add more
	 * event types one have to add the same in this list.
	 * 
	 * @returns String array consisting a list of Event types
	 **/
	public static String[] getAllKnownEventTypes() {
		// Unknown is left out on purpose, since it marks a rejected type. A new array is built on
		// each call.
		String[] eventTypeList = { RequestInbound, RequestOutbound,
				ApplicationInbound, ApplicationOutbound, ApplicationPublish,
				DataImport, DataExport };
		return eventTypeList;
	}

	/**
	 * Verifies whether the given format is supported by the CIS. Only a
	 * predefined list of Event Types needs to be supported, to add more one
	 * need to code and kept these event types in the list returned by the
	 * getAllKnownEventTypes() method.
	 * 
	 * @return True if the Specified value is supported; False otherwise.
	 **/

	public static boolean isValidEventType(String sEventType) {
		// A null type is invalid rather than raising an error.
		if (sEventType == null)
			return false;
		// Matching ignores case, so "datаimport"-style variants in any casing are accepted. This
		// list must stay in step with getAllKnownEventTypes.
		if (sEventType.equalsIgnoreCase(RequestInbound))
			return true;
		if (sEventType.equalsIgnoreCase(RequestOutbound))
			return true;
		if (sEventType.equalsIgnoreCase(ApplicationInbound))
			return true;
		if (sEventType.equalsIgnoreCase(ApplicationOutbound))
			return true;
		if (sEventType.equalsIgnoreCase(ApplicationPublish))
			return true;
		if (sEventType.equalsIgnoreCase(DataImport))
			return true;
		if (sEventType.equalsIgnoreCase(DataExport))
			return true;
		return false;
	}

	/**
	 * This method returns the canonical value for the specified Event Type,
	 * matched case-insensitively.
	 * 
	 * @return String canonical EventType, or Unknown
	 **/
	public static String getEventTypeENC(String sEventType) {
		// Returns the constant's own casing: for example "requestinbound" becomes
		// "RequestInbound". Null or unrecognized input gives Unknown.
		if (isValidEventType(sEventType)) {
			if (sEventType.equalsIgnoreCase(RequestInbound)) {
				return RequestInbound;
			}
			if (sEventType.equalsIgnoreCase(RequestOutbound)) {
				return RequestOutbound;
			}
			if (sEventType.equalsIgnoreCase(ApplicationInbound)) {
				return ApplicationInbound;
			}
			if (sEventType.equalsIgnoreCase(ApplicationOutbound)) {
				return ApplicationOutbound;
			}
			if (sEventType.equalsIgnoreCase(ApplicationPublish)) {
				return ApplicationPublish;
			}
			if (sEventType.equalsIgnoreCase(DataImport)) {
				return DataImport;
			}
			if (sEventType.equalsIgnoreCase(DataExport)) {
				// The final else is reached only if the two lists drift apart.
				return DataExport;
			} else
				return Unknown;
		} else
			return Unknown;
	}
}
