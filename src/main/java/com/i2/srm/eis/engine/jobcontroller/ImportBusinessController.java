package com.i2.srm.eis.engine.jobcontroller;

/**
 * Local interface of the controller that runs inbound events (items coming into the catalog).
 */
public interface ImportBusinessController extends BusinessController
{
}
