// Stands in for the integration host's OperationContext (com.i2.cis.api.operation): what the host
// hands an operation handler with each request.
package com.i2.cis.api.operation;

import javax.security.auth.Subject;

public interface OperationContext
{
	Object getOperationInitializer();

	Subject getSubject();

	OperationEvent createEventFromXML(String xml) throws OperationException;
}
