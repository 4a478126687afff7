// Stands in for the integration host's DataDescriptor (com.i2.cis.api.backbus): names the resource
// of a back-bus run and carries its parameters.
package com.i2.cis.api.backbus;

public interface DataDescriptor
{
	String getResourceID();

	ParametersHolder getParameters();
}
