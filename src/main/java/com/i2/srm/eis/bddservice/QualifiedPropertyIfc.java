/*
 * A property ID seen as a starting entity, a path of qualifiers and a final property name.
 */
package com.i2.srm.eis.bddservice;

public interface QualifiedPropertyIfc {
	
	public boolean isQualified();
	public QualifierIfc getFirstQualifier();
	public QualifiedPropertyIfc getSuffix();
	public String getStartingEntity();
	public String getFinalProperty();
}
