// Stands in for the integration host's Operation11 (com.i2.cis.api.operation): a synchronous
// request/reply operation handler.
package com.i2.cis.api.operation;

public interface Operation11
{
	OperationEvent execute(OperationContext context, OperationEvent event) throws OperationException;
}
