/*
 * Immutable serializable pair of strings, items and a service name, both fixed by the constructor
 * and read back only through the getters.
 */
package com.i2.srm.eis.utils;

import java.io.Serializable;

/**
 * This class implements the Serializable.
 * 
 */

public class UnProcessedPage implements Serializable {

	private String items;
	private String service;

	public UnProcessedPage(String items, String service) {
		this.items = items;
		this.service = service;
	}

	public String getItems() {
		return items;
	}

	/**
	 * Returns the constructor's service argument.
	 */
	public String getFailedService() {
		return this.service;
	}
}
