/*
 * Remote home through which clients create EISManager bean instances.
 */
package com.i2.srm.eis.engine.requesthandler;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

public interface EISManagerHome extends EJBHome
{
	public EISManager create() throws CreateException, RemoteException;
}
