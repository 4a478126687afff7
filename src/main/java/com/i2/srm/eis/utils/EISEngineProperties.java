/*
 * Holds engine settings in one static Properties loaded from the classpath resource
 * /eis_engine.properties. Loading is lazy: getProperty loads the file on first use while
 * properties is null. reloadProperties and getProperty with reload set to true drop the cached
 * set, and loadProperties swaps in a caller's set. A missing or unreadable file leaves an empty
 * set and prints a message.
 */
package com.i2.srm.eis.utils;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

public final class EISEngineProperties
{

  private static Properties properties;
  private static EISEngineProperties _instance;
  
  private EISEngineProperties() {
  }
  
  private void init() {
    InputStream is = getClass().getResourceAsStream("/eis_engine.properties");
    properties = new Properties();
    try {
      properties.load(is);
    }
    catch (Exception e) {
      System.out.println("Can't read the properties file. " +
          "Make sure eis_enging.properties is in the CLASSPATH");
    }
    finally {
      try { if (is != null) is.close(); } catch (Exception e) { }
    }
  }

    public static EISEngineProperties instance() {
      if (_instance == null)
        _instance = new EISEngineProperties();
      return _instance;
    }

	public static Enumeration getNames() {
		// Stays null until a getProperty or reload call, since instance() alone does not load
		// anything.
		if(properties == null) {
			return null;
		}
		return properties.keys();
	}
	
    public static String getProperty(String name) {
      if (properties == null) {
        try {
        	_instance = instance();
        	_instance.init();
        } catch (Exception ioe) {
          System.out.println(ioe.toString());
        }
      }
      String value = "";
       
      try {                  
        // After init the set is never null, so an unknown key returns null rather than the empty
        // string.
        value = properties.getProperty(name);
      }
      catch (Exception e) {
        value = "";
      }
      return value;
    }
    
    public static String getProperty(String name, boolean reload) {
      if (reload) properties = null;
      System.out.println("EISEngineProperties reloaded");
      return getProperty(name);
    }
    
    public static void loadProperties(Properties prop) {
      properties = prop;
    }
    
    public static void reloadProperties() {
      properties = null;
      _instance = null;
      try {
        _instance = instance();
        _instance.init();    
      } catch (Exception ioe) {
        System.out.println(ioe.toString());
      }
      
    }
}
