/*
 * Holds one hop as parsed from a property ID, where direction is the token ">" or "<". isOutbound
 * and isInbound test for exactly those tokens, so any other value makes both false.
 */
package com.i2.srm.eis.bddservice;

public class QualifierImpl implements QualifierIfc {
	
	private String entity;
	private String pointer;
	private String direction;
	
	public QualifierImpl(String entity, String pointer, String direction) {
		this.entity = entity;
		this.pointer = pointer;
		this.direction = direction;
	}

	public String getSystemEntity() {
		return entity;
	}

	public String getSystemPointer() {
		return pointer;
	}

	public String getPointerDirection() {
		return direction;
	}
	
	public boolean isInbound() {
		return (direction.equals("<"));
	}

	public boolean isOutbound() {
		return (direction.equals(">"));
	}
	
	/**
	 * Prints pointer, direction and entity in the order they appear in the property ID.
	 */
	public String toString() {
		return pointer + " " + direction + " " + entity;
	}

}
