/*
 * Local home interface whose create() hands out ExportBusinessController beans.
 */
package com.i2.srm.eis.engine.jobcontroller;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

public interface ExportBusinessControllerHome extends EJBLocalHome{
	public ExportBusinessController create() throws CreateException;
}
