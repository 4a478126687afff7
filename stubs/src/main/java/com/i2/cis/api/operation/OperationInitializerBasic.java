// Stands in for the integration host's OperationInitializerBasic (com.i2.cis.api.operation): the
// base of an operation's initializer, which the host asks to start and stop polling.
package com.i2.cis.api.operation;

public class OperationInitializerBasic
{
	public void startPolling(PushContext context)
	{
	}

	public void stopPolling()
	{
	}
}
