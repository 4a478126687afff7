// Stands in for the integration host's OperationEvent (com.i2.cis.api.operation): an event of a
// named operation carrying an XML body.
package com.i2.cis.api.operation;

public class OperationEvent
{
	private final String operationName;
	private final String originId;
	private String body;

	public OperationEvent(String operationName, String originId, String body)
	{
		this.operationName = operationName;
		this.originId = originId;
		this.body = body;
	}

	public String getOperationName()
	{
		return operationName;
	}

	public String getOriginId()
	{
		return originId;
	}

	public void setBody(String body)
	{
		this.body = body;
	}

	public String getBodyAsXML()
	{
		return body;
	}

	public String toString()
	{
		return "OperationEvent[" + operationName + ", origin " + originId + "]\n" + body;
	}
}
