/*
 * One hop in a qualified property path: an entity, a pointer name and a direction.
 */
package com.i2.srm.eis.bddservice;

public interface QualifierIfc {
	
	public String getSystemEntity();
	public String getSystemPointer();
	public String getPointerDirection();
	public boolean isInbound();
	public boolean isOutbound();

}
