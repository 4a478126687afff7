package com.i2.srm.eis.utils;

import com.i2.srm.eis.engine.entities.EISContext;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Utility class for reading message strings from properties files
 */
public class EISResourceManager {

    /**
     * This is the base name of the message bundle; ResourceBundle picks the file that matches the
     * user's locale.
     */
    private static final String EIS_Lang_Bundle = "locale.SISMessages";

    /**
     * Takes the MessageID(Key) passed as input parameter. and returns the message from properties file.
     * @param context
     * @param key
     * @return key value
     */
    public String getString(EISContext context, String key) {

        Locale locale = EISUtils.getUserLocale(context);
        ResourceBundle bundle = getResourceBundle(EIS_Lang_Bundle, locale);
        String keyStr = "";
        try {
            keyStr = bundle.getString(key);
        }
        catch (MissingResourceException e) {
            System.out.println("EISResourceManager:: "+"Key not found " + key);
        }
        return keyStr;
    }

    /**
     * Returns the key value, built from Message format string and parameters.
     * @param context
     * @param key work with unique key and it's key.
     * @param params
     * @return String
     */
    public String getString(EISContext context, String key, String[] params) {
        String str = getString(context, key);
        // An empty or missing message is returned as is, without formatting.
        if(str.equals(""))
            return str;
        try {
            // Placeholders such as {0} are filled from params. Example: "Job {0} failed" with "42"
            // gives "Job 42 failed". On malformed patterns the unformatted text is returned.
            str = MessageFormat.format(str, params);
        }
        catch (IllegalArgumentException iae) {
            System.out.println("EISResourceManager:: "+"Wrong Arguments Passed " + iae.getLocalizedMessage());
        }

        return str;
    }

    /**
     * Returns the key value, built from Message format string and parameters.
     * @param context
     * @param key work with unique key and it's key.
     * @param param
     * @return String
     */
    public String getString(EISContext context, String key, String param) {
        String[] strArr = {param};
        return getString(context, key,strArr);
    }

    /**
     * Form a ResourceBundle instance,given the locale and propertiesFileName.
     * @param propertiesfilename
     * @param locale
     * @return ResourceBundle
     */
    public static ResourceBundle getResourceBundle(String propertiesfilename, Locale locale) {

        // Throws MissingResourceException if no bundle with this base name exists; that is not
        // caught in getString.
        return ResourceBundle.getBundle(propertiesfilename, locale);
    }

}
