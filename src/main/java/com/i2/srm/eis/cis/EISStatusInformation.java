/*
 * Serializable bean carrying a status code, a status message, a job ID and a map of flex fields,
 * with a shared comparator built over the first three.
 */
package com.i2.srm.eis.cis;

import com.i2.cis.util.FieldComparator;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Map;

public class EISStatusInformation implements Serializable
{
	/**
	 * Matches the underscore that starts each member field's name.
	 */
	public static final String __CIS_MEMBER_PREFIX = "_";

	private String _statusCode;
	private String _statusMessage;
	private String _jobID;
	private Map _flexFields;

	public EISStatusInformation() {}

	public String getStatusCode(){
		return _statusCode;
	}

	public void setStatusCode(String val){
		_statusCode = val;
	}

	public String getStatusMessage(){
		return _statusMessage;
	}

	public void setStatusMessage(String val){
		_statusMessage = val;
	}

	public String getJobID(){
		return _jobID;
	}

	public void setJobID(String val){
		_jobID = val;
	}

	public Map getFlexFields() {
		return _flexFields;
	}
	public void setFlexFields(Map flexFields) {
		_flexFields = flexFields;
	}

	public static final Comparator FIELD_COMPARATOR;
	static
	{
		// Fields are added in the order statusCode, statusMessage, jobID; flexFields is not among
		// them.
		FieldComparator fc = new FieldComparator();
		fc.addOrderedField("statusCode");
		fc.addOrderedField("statusMessage");
		fc.addOrderedField("jobID");
		FIELD_COMPARATOR = fc;
	}

}
