package com.i2.srm.eis.engine.requesthandler;

import com.i2.srm.eis.engine.errorhandler.EISException;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * Remote interface of the stateful ExportHelper bean: sends delimited data to an event
 * and exports the records changed in the catalog.
 */
public interface ExportHelper extends EJBObject
{
	/**
	 * True only when every line was taken; otherwise the rest is read through getUnProcessedData
	 * and getFailedData.
	 */
	boolean send(String data, String eventName, String lineSeparator) throws EISException, RemoteException;

	/**
	 * Zipped form: only the first entry of the archive is read.
	 */
	boolean send(byte[] zipped, String eventName, String lineSeparator) throws EISException, RemoteException;

	/**
	 * Null after a send that left no untaken lines.
	 */
	String getUnProcessedData() throws RemoteException;

	/**
	 * Null after a send in which no line failed.
	 */
	String getFailedData() throws RemoteException;

	void sendAllModifiedData(String eventName, String lastRunDate) throws EISException, RemoteException;

	void sendModifiedRecord(String eventName, String objectID, String editOperation) throws EISException, RemoteException;
}
