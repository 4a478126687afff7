// Stands in for the integration host's PushContext (com.i2.cis.api.operation): lets a polling
// initializer push events to the host's front bus.
package com.i2.cis.api.operation;

public interface PushContext
{
	OperationEvent createOutputEvent(String operationName);

	void push(OperationEvent event) throws Exception;
}
