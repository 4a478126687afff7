package com.i2.srm.eis.utils;

import com.i2.explore.xdapi.XDConfigEntry;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDConnectionPool;
import com.i2.explore.xdapi.XDConnectionPoolManager;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDFormOptions;
import com.i2.explore.xdapi.XDManager;
import com.i2.srm.eis.engine.entities.EISContext;
import com.i2.srm.eis.engine.errorhandler.EISException;
import com.i2.srm.eis.logapi.Logger;
import com.i2.srm.eis.logservice.LoggerHelper;

/**
 * The <code>XDConnectionHelper</code> manages a pool of <code>XDConnection</code> objects.
 */
public class XDConnectionHelper {
	private static XDConnectionHelper instance;
	private XDConnectionPool pool;
	private static Logger LOG;

	static {
		LoggerHelper loggerhelper = LoggerHelper.getInstance();
		LOG = loggerhelper.getGlobalLogger();
	}
	//Singleton
	public synchronized static XDConnectionHelper getInstance() {
		if (instance == null || instance.pool == null) {
			instance = new XDConnectionHelper();
			instance.createXDPool();
		}
		return instance;

	}

	/**
	 * Gets the connection from connection pool
	 * 
	 * @return XDConnection
	 */
	public XDConnection getXDConnection() throws EISException {
		XDConnection conn = null;
		try {
			
			// Retrieve a xd conn from the connection pool; a pool that could not be created is
			// reported to the caller (getInstance tries to create it again on its next call).
			if (pool == null)
				throw new EISException("XDConnectionHelper: Problem in creating XDConnection Pool, Please Check XJS,Database and connection parameters");
			conn = pool.getXDConnection();
			// Set the max number of nested pks to 5.
			XDFormOptions xdfoOptions = conn.getXDFormOptions();
			// Every connection handed out gets a nested PK limit of 5 and a very long idle
			// timeout; closeConnection undoes the timeout.
			xdfoOptions.setMainFormNestedPKLimit(5);
			conn.setXDFormOptions(xdfoOptions);
			// Set the Idle connection Timeout time to 1 year (365x24x60)
			conn.setConnectionTimeOut(525600);
		} catch (XDException xde) {
			LOG.fatal(xde.getLocalizedMessage(), xde);			
			throw new EISException(xde.getMessage());
		}
		return conn;
	}

	public XDConnection getXDConnection(EISContext context) throws EISException {
		XDConnection conn = null;
		// Return to the client a xd conn for the user in the context
		try {
			conn = this.getXDConnection();		
			
			String user = context.getUserName();
			LOG.debug("XDConnectionHelper: User name in EIS Context is :: " + user);
			// Set the user profile to exactly the user specified
			if (user == null || user.trim().equals("") || user.equalsIgnoreCase("null")) {
				// If user is null from EISContext, then check the properties
				Boolean runAsAdmin =
					Boolean.valueOf(
						PropertiesHelper.getProperty("perform_as_admin"));
				// Boolean.valueOf gives false for a missing property or any value other than
				// "true" in any case. When it is allowed, the connection keeps the pool's
				// configured user.
				if (!runAsAdmin) {					
					closeConnection(conn);
					LOG.fatal("XDConnectionHelper::User is not found in EISContext and Permission to run as Admin user is also set to FALSE");
					throw new EISException("XDConnectionHelper::User is not found in EISContext and Permission to run as Admin user is also set to FALSE");
				}

			} else {
				conn.switchUserProfile(user);
				
				LOG.debug("XDConnectionHelper: Set the user profile to the user '" + user + "'");
			}
		} catch (XDException xde) {
			// The connection taken from the pool, if any, goes back before the failure is reported.
			if (conn != null)
				closeConnection(conn);
			throw new EISException("XDConnectionHelper:: Exception while getting XDConnection" + xde.getLocalizedMessage());
		}
		return conn;
	}

	/**
	 * Closes the connection
	 */
	public void closeConnection(XDConnection conn) {
		try {
			// The timeout and user profile are reset before close, reversing what the getters set.
			conn.setConnectionTimeOut(-1);
			conn.resetUserProfile();
			conn.close();
		} catch (XDException xde) {
			xde.printStackTrace();
		}
	}

	private void createXDPool() {
		XDConfigEntry xdConfig;
		try {
			String xjsHost = PropertiesHelper.getProperty("xjs_host_url");
			String j2eeServer = PropertiesHelper.getProperty("j2ee_server");
			String dblabel =
				PropertiesHelper.getProperty("explore_database_label");
			String user =
				PropertiesHelper.getProperty("explore_user_name");
			String password =
				PropertiesHelper.getProperty("explore_password");
			// The password is stored encrypted in the properties and decrypted here before the
			// pool is created.
			password = EISUtils.decryptPassword(password);
			// parseInt throws NumberFormatException for a missing or non-numeric value. That
			// exception is not caught by the XDException handler.
			int min_conns =
				Integer.parseInt(
					PropertiesHelper.getProperty("min_xd_connections"));
			int max_conns =
				Integer.parseInt(
					PropertiesHelper.getProperty("max_xd_connections"));
			xdConfig = new XDConfigEntry(dblabel, xjsHost);
			xdConfig.setJ2EEServer(j2eeServer);
			XDConnectionPoolManager poolMgr =
				XDManager.getXDConnectionPoolManager();
			pool =
				poolMgr.createXDConnectionPool(
					xdConfig,
					user,
					password,
					false,
					min_conns,
					max_conns);
		} catch (XDException xde) {
			LOG.fatal("XDConnectionHelper: Problem in creating XDConnection Pool, Please Check XJS,Database and connection parameters");
			xde.printStackTrace();
		}
	}
}
