/*
 * Local home interface whose create() hands out ImportBusinessController beans.
 */
package com.i2.srm.eis.engine.jobcontroller;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface ImportBusinessControllerHome extends EJBLocalHome{
	public ImportBusinessController create() throws CreateException;
}
