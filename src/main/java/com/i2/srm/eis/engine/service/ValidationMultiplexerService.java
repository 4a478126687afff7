package com.i2.srm.eis.engine.service;

import com.i2.srm.eis.engine.entities.EISItemSet;
import com.i2.srm.eis.engine.entities.EISServiceContext;
import com.i2.srm.eis.utils.EISUtils;

import java.io.InputStream;
import java.util.Properties;

/**
 * This is a Multiplexer service that can be used to distribute the processing to Validator services.
 * The requirement for this service to be used as multiplexer is that the corresponding event names in the
 * multiplexer.properties file should be associated with the Class name of that Service.
 */

public class ValidationMultiplexerService extends MultiplexerService
{

	/**
	 * Service must implement pick service and return the service object.
	 */
	protected EISService pickService(EISServiceContext serviceContext, EISItemSet itemSet)
	{
		String sEventName = serviceContext.getEISContext().getEventName();

		// For an event named "Order" the lookup key is "validation.Order".
		String key = "validation." + sEventName ;

		// The properties file is read again on every call; if it is missing the stream is null,
		// load fails, and the 0101 path is taken.
		InputStream is = getClass().getResourceAsStream("/multiplexer.properties");

		Properties properties = new Properties();

		EISService serviceObj = null;
		String className = null;
		try
		{
			properties.load(is);

			className = properties.getProperty (key);

			// A missing key records SIS-SYSTEM-0100 on the item set and returns null, so the base
			// class suspends the set.
			if (className != null )
			{
				// The named class must have a public no-argument constructor and implement
				// EISService, or the 0101 path is taken.
				serviceObj = (EISService) Class.forName(className).newInstance ();
			}
			else
			{
				String msg = EISUtils.getLocalizedMessage(serviceContext.getEISContext(),"SIS-SYSTEM-0100");
				try
				{
					itemSet.setErrorCode("SIS-SYSTEM-0100");
					itemSet.setItemErrorMessage(msg + ":" + key);
				}
				catch ( Exception e )
				{
					LOGGER.error ("Error setting values into itemset in ValidationMultiplexer Service: " , e);
				}
			}
		}
		catch (Exception ex)
		{
			// Loading or instantiating failures record SIS-SYSTEM-0101 with the class name, which
			// is null if the key lookup itself failed.
			LOGGER.error ("Validation Multiplexer Service, pickService method. Problem obtaining service class : " + ex.getMessage() , ex);
			String msg = EISUtils.getLocalizedMessage(serviceContext.getEISContext(),"SIS-SYSTEM-0101");
			try
			{
				itemSet.setErrorCode("SIS-SYSTEM-0101");
				itemSet.setItemErrorMessage(msg + ":" + className);
			}
			catch ( Exception e )
			{
				LOGGER.error ("Error setting values into itemset in ValidationMultiplexer Service: " , e);
			}
		}
		finally
		{
			try { if (is != null) is.close(); } catch (Exception e) {}
		}
		return serviceObj;
	}
}
