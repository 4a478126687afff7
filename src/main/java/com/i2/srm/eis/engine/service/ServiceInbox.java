package com.i2.srm.eis.engine.service;

//Maintains service inbox related to a single service.
public interface ServiceInbox
{

	/**
	 * Each operation acts on the inbox of the named service and reports its result as a Boolean.
	 */
	Boolean insertInitMessage(String serviceName);
	Boolean deleteInitMessage(String serviceName);
	Boolean insetDataMessage(String serviceName);
	Boolean deleteDataMessage(String serviceName);
}
