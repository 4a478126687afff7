/*
 * Holds the ordered service names a job passes through plus, for each service, a map with host,
 * handler and destination name. Callers start with getFirstService and call getNextServiceName
 * with the current name until it returns null. The detail getters look up that service's map by
 * name.
 */
package com.i2.srm.eis.engine.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class EISServiceOrder implements Serializable
{
	private HashMap serviceDetails;
	private ArrayList services;

	private static final String SERVICE_HOST = "host";
	private static final String SERVICE_CLASS = "handler";
	private static final String SERVICE_QUEUE = "destinationName";

	private String currentService;
	private String firstService;

	public EISServiceOrder(ArrayList svcorder, HashMap serviceDetails)
	{
		this.serviceDetails = serviceDetails;

		services = svcorder;

		// The first service is read before duplicates are removed; an empty list throws
		// IndexOutOfBoundsException here.
		currentService = (String)services.get(0);
		firstService = (String)services.get(0);

		//its safe to avoid duplicate service names
		ArrayList tempList = new ArrayList();
		// Keeps the first occurrence of each name in order, so [A, B, A, C] becomes [A, B, C].
		for(int x = 0; x < services.size(); x++)
		{
			String service = (String)services.get(x);
			if(!tempList.contains(service))
				tempList.add(service);
		}
		services = tempList;

	}

	public void print()
	{
		for(int x = 0; x < services.size(); x++)
		{
			String svc = (String)services.get(x);
			System.out.println("Service ::" + svc);
			HashMap map = (HashMap)serviceDetails.get(svc);
			Set keys = map.keySet();
			Iterator it = keys.iterator();
			while(it.hasNext())
			{
				String key = (String)it.next();
				System.out.println("ServiceKey::Value---" + key + "::" + (String)map.get(key));
			}

		}
	}

	public String getFirstService()
	{
		return firstService;
	}

	public String getNextServiceName(String service)
	{

		int index = services.indexOf(service);

		// With [A, B, C], B gives C and C gives null; a name not in the list has index -1, so it
		// returns the first service.
		if(index + 1 <= services.size() - 1)
			return (String)services.get(++index);
		else
			return null;

	}

	public String getServiceLookupName(String service)
	{
		// The service needs an entry in serviceDetails; otherwise details is null and this throws
		// NullPointerException.
		HashMap details = (HashMap)serviceDetails.get(service);
		return (String)details.get(SERVICE_QUEUE);
	}

	public String getServiceHost(String service)
	{
		HashMap details = (HashMap)serviceDetails.get(service);
		return (String)details.get(SERVICE_HOST);
	}

	public String getServiceHandler(String service)
	{
		HashMap details = (HashMap)serviceDetails.get(service);
		return (String)details.get(SERVICE_CLASS);
	}
}
