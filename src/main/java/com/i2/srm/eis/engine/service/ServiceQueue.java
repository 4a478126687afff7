package com.i2.srm.eis.engine.service;

import com.i2.srm.eis.engine.entities.EISItemSet;
import com.i2.srm.eis.engine.entities.EISServiceContext;
import com.i2.srm.eis.engine.errorhandler.EISException;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * Remote interface of the service queue bean: a job's service context and its end service.
 */
public interface ServiceQueue extends EJBObject
{
	/**
	 * The job's cached service context.
	 */
	public EISServiceContext getServiceContxt(String jobID) throws EISException, RemoteException;

	/**
	 * Items may be null; the end service then counts the item IDs set on the context.
	 */
	public void processEndService(EISServiceContext ctx, EISItemSet items) throws EISException, RemoteException;
}
