// Stands in for the integration host's DataElement (com.i2.cis.api.backbus): one back-bus record.
package com.i2.cis.api.backbus;

import com.i2.cis.api.operation.OperationException;

public interface DataElement
{
	String getBodyAsXML() throws OperationException;
}
