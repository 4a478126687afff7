// Stands in for the integration host's back-bus Target (com.i2.cis.api.backbus): receives the
// records of a back-bus run.
package com.i2.cis.api.backbus;

import com.i2.cis.api.backbus.exceptions.ResourceNotFoundException;
import com.i2.cis.api.operation.OperationException;

import java.util.Map;

public interface Target
{
	void configure(Object config, SessionObject session);

	void configureResource(String resourceID, Object config, Map parameterTypes);

	void configureResource(String resourceID, Object config, Map parameterTypes, String resourceType, Class resourceClass);

	void begin(DataDescriptor target) throws ResourceNotFoundException, OperationException;

	void process(DataElement data) throws OperationException;

	void end(Exception ex) throws OperationException;
}
