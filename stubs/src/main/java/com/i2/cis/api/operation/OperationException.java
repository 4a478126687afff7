// Stands in for the integration host's OperationException (com.i2.cis.api.operation).
package com.i2.cis.api.operation;

public class OperationException extends Exception
{
	public OperationException(String msg)
	{
		super(msg);
	}

	public OperationException(String msg, Throwable cause)
	{
		super(msg, cause);
	}
}
