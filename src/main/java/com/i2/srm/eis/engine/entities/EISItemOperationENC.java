package com.i2.srm.eis.engine.entities;

/**
 * 
 * This class is just an enumerator for the valid recognized Item operations.
 * 
 * 
 */
public final class EISItemOperationENC {
	/**
	 * These are matched as text. EISContext defaults its operation to the same "NOOP" value.
	 */
	public final static String INSERT = "INSERT";
	public final static String MODIFY = "MODIFY";
	/**
	 * A separate value from INSERT and MODIFY, not a combination of them.
	 */
	public final static String INSERTORMODIFY = "INSERTORMODIFY";
	public final static String DELETE = "DELETE";
	public final static String MOVE = "MOVE";
	public final static String NOOP = "NOOP";
}
