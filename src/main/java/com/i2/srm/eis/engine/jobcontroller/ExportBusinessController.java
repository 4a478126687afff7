package com.i2.srm.eis.engine.jobcontroller;

/**
 * Local interface of the controller that runs outbound events (items read from the catalog).
 */
public interface ExportBusinessController extends BusinessController
{
}
