/*
 * Remote interface of the EIS manager bean; EISManagerBean serves each call by preparing the
 * request context and passing the work to RequestHandler. Two call sequences belong together: a
 * data import appends pages and then processes the job, and a data export starts and then is read
 * page by page.
 */
package com.i2.srm.eis.engine.requesthandler;

import com.i2.srm.eis.engine.entities.EISContext;
import com.i2.srm.eis.engine.entities.EISRequestContext;
import com.i2.srm.eis.engine.errorhandler.EISException;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * Remote interface of the EIS manager bean: the entry of the integration host's requests.
 */
public interface EISManager extends EJBObject
{
	public String getEventType(String eventName) throws RemoteException;

	public boolean checkPermission(EISContext ctx) throws EISException, RemoteException;

	public String processRequestInbound(EISRequestContext ctx, String eventName, String eventXML) throws EISException, RemoteException;

	public String processRequestOutbound(EISRequestContext ctx, String eventName, String eventXML) throws EISException, RemoteException;

	public String processApplicationInbound(EISRequestContext ctx, String eventName, String eventXML) throws EISException, RemoteException;

	public String processApplicationPublish(EISRequestContext ctx, String eventName, String eventXML) throws EISException, RemoteException;

	/**
	 * Returns the job ID that getDataExportNextPage takes; the call throws EISException when the
	 * export's transport ends in error state.
	 */
	public String initiateDataExport(EISRequestContext ctx, String queryCriteria) throws EISException, RemoteException;

	/**
	 * Returns the end marker after the last page, and also for a job ID that has no running
	 * export.
	 */
	public String getDataExportNextPage(EISRequestContext ctx, String jobID) throws EISException, RemoteException;

	/**
	 * A null job ID makes the bean generate one; the returned ID goes with every later page and
	 * with processDataImport.
	 */
	public String appendDataImportPage(EISRequestContext ctx, String eventName, String pageXML, String jobID) throws EISException, RemoteException;

	public String processDataImport(EISRequestContext ctx, String eventName, String jobID) throws EISException, RemoteException;
}
