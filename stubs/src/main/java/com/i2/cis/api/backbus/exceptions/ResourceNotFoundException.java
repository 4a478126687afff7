// Stands in for the integration host's ResourceNotFoundException (com.i2.cis.api.backbus.exceptions).
package com.i2.cis.api.backbus.exceptions;

public class ResourceNotFoundException extends Exception
{
	public ResourceNotFoundException(String msg)
	{
		super(msg);
	}
}
