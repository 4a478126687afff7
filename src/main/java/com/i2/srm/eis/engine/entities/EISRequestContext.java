/*
 * Request context with no state of its own; it passes the given EISContext to EISBaseContext.
 */
package com.i2.srm.eis.engine.entities;

public class EISRequestContext extends EISBaseContext
{

	public EISRequestContext(EISContext ctx)
	{
		super(ctx);
	}

}
