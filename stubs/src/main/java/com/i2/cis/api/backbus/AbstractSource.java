// Stands in for the integration host's back-bus AbstractSource (com.i2.cis.api.backbus): a source
// the host configures and then asks for an iterator over the data of a resource.
package com.i2.cis.api.backbus;

import com.i2.cis.api.operation.OperationException;

import java.util.Iterator;
import java.util.Map;

public abstract class AbstractSource
{
	public abstract void configure(Object config, SessionObject session);

	public abstract void configureResource(String resourceID, Object config, Map parameterTypes);

	public abstract Iterator getIterator(DataDescriptor source) throws OperationException;
}
