package com.i2.explore.axapi;

import com.i2.srm.eis.triggers.EISNotificationHandler;

/**
 * Stands in for the catalog's alert server, which calls the configured notification handler
 * when an alert on a form fires. It builds the alert XML from its arguments and calls
 * EISNotificationHandler.handleNotification once.
 * Usage: AXAlertRunner <form label = event name> <item id> <edit operation>
 */
public class AXAlertRunner
{
	public static void main(String[] args) throws AXException
	{
		if (args.length != 3)
		{
			System.out.println("Usage: AXAlertRunner <form label> <item id> <edit operation>");
			System.exit(1);
		}
		String data = "<Any><ItemID>" + args[1] + "</ItemID><EditOperation>" + args[2] + "</EditOperation></Any>";
		String handlerData = "<Any><NotificationInfo><FormInfo><Label>" + args[0] + "</Label><Type>FORM</Type><OwnerClass>"
				+ "</OwnerClass></FormInfo></NotificationInfo></Any>";
		new EISNotificationHandler().handleNotification("EISAlert", data, handlerData);
	}
}
