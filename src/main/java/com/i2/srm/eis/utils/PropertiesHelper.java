package com.i2.srm.eis.utils;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Class that helps with manipulation of properties for the application. Provides
 *	access to the eis.cfg file.
 */

public class PropertiesHelper{
	private static Properties properties = null;

	private PropertiesHelper() {
		super();
	}

	private void init() {
		// The file is read from the classpath root; if it is absent the load fails, the message is
		// printed and the properties stay empty.
		InputStream is = this.getClass().getResourceAsStream("/eis.cfg"); 
		properties = new Properties(); 
		try {
			properties.load(is);
		} catch (Exception e) {
			System.out.println("Can't read the properties file. " +
					"Make sure eis.cfg is in the CLASSPATH");
		}
	}

	/**
	 * Gets the instance of the PropertiesHelper object for the eis.cfg file
	 * @return PropertiesHelper properties Helper for the eis.cfg file
	 */
	public static PropertiesHelper instance()
	{
		if(_instance==null)
			_instance = new PropertiesHelper();
		return _instance;
	}

	public static Enumeration getNames() {
		if(properties == null) {
			return null;
		}
		return properties.keys();
	}

	/**
	 * Retrieves the value for the properties specified
	 * @param name name of the property
	 * @return String value of the property
	 */

	public static String getProperty(String name)
	{
		// Loaded lazily on first access; after a failed load every property returns null rather
		// than the empty string.
		if (properties == null)
		{
			try
			{
				_instance = instance();
				_instance.init();
			}
			catch (Exception ioe)
			{
				System.out.println(ioe.toString());
			}
		}
		String value = "";
		try
		{
			// Returns null for an unknown name, as Properties does; the empty string is only used
			// if reading throws.
			value = properties.getProperty(name);
		}
		catch(Exception e)
		{
			value = "";
		}
		return value;
	}

	public static String getProperty(String name, boolean reload) {
		if(reload)
			properties = null;
		// Printed even when reload is false and nothing is reloaded.
		System.out.println("PropertiesHelper reloaded");
		return getProperty(name);
	}

	public static void loadProperties(Properties prop) {
		// Replaces the loaded file entirely; a later null reset reloads from eis.cfg.
		properties = prop;
	}

	public static void reloadProperties() {
		properties = null;
	  _instance = null;		
		try
			{
				_instance = instance();
				_instance.init();
			}
			catch (Exception ioe)
			{
				System.out.println(ioe.toString());
			}
	}
private static PropertiesHelper _instance=null;


}
