package com.i2.srm.eis.engine.requesthandler;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Remote home of the ExportHelper bean, deployed as eis.ExportHelper.
 */
public interface ExportHelperHome extends EJBHome
{
	/**
	 * Each create gives a client its own unprocessed and failed data.
	 */
	ExportHelper create() throws CreateException, RemoteException;
}
