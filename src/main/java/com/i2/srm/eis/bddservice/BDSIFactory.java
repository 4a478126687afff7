/*
 * getBDSI builds a new BDSI from the given definition on each call, synchronized on the class.
 */
package com.i2.srm.eis.bddservice;

import java.util.HashMap;

public class BDSIFactory {
	
	private static HashMap hmCachedBDSIs = new HashMap();
	
	public static synchronized BDSI getBDSI(BDDIfc bdd) {
		return new BDSI(bdd);
	}
	
	public static void clearCache() {
		hmCachedBDSIs.clear();
	}

}
