// Stand-in for the catalog server's alert API: a handler the alert server calls when an alert on a
// form fires (the alert host runner in stubs/ drives it).
package com.i2.explore.axapi;

public interface AXNotificationHandler
{
	void handleNotification(String notificationName, String data, String handlerData) throws AXException;
}
