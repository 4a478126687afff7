package com.i2.srm.eis.housekeep;

import java.text.MessageFormat;

/**
 * This class will format original message with arguments inside it.
 * Arguments can be an array of objects.
 */
public class FormatString
{
	/**
	 * gets the formatted string
	 * @param message - original message
	 * @param arg - Argument will replace {0}
	 * @return String - String with formatted with argument(s)
	 */
	public static String format(String message, String arg)
	{
		// The single argument is wrapped in an array so MessageFormat puts it in place of {0}.
		String list[] 	= new String[1];
		list[0]	= arg;
		return MessageFormat.format(message, list );
	}
	
	/**
	 * gets the formatted string
	 * @param message - original message
	 * @param arg1 - Argument will replace {0}
	 * @param arg2 - Argument will replace {1}
	 * @return String - String with formatted with argument(s)
	 */
	public static String format(String message, String arg1, String arg2)
	{
		String list[] 	= new String[2];
		list[0]	= arg1;
		list[1]	= arg2;
		return MessageFormat.format(message, list );
	}
	
	/**
	 * gets the formatted string
	 * @param message - original message
	 * @param arg1 - Argument will replace {0}
	 * @param arg2 - Argument will replace {1}
	 * @param arg3 - Argument will replace {2}
	 * @return String - String with formatted with argument(s)
	 */
	public static String format(String message, String arg1, String arg2, String arg3)
	{
		String list[] 	= new String[3];
		list[0]	= arg1;
		list[1]	= arg2;
		list[2]	= arg3;
		return MessageFormat.format(message, list );
	}
	
	/**
	 * gets the formatted string
	 * @param message - original message
	 * @param arg1 - Argument will replace {0}
	 * @param arg2 - Argument will replace {1}
	 * @param arg3 - Argument will replace {2}
	 * @param arg4 - Argument will replace {3}
	 * @return String - String with formatted with argument(s)
	 */
	public static String format(String message, String arg1, String arg2, String arg3, String arg4)
	{
		String list[] 	= new String[4];
		list[0]	= arg1;
		list[1]	= arg2;
		list[2]	= arg3;
		list[3]	= arg4;
		return MessageFormat.format(message, list );
	}
	
	/**
	 * gets the formatted string
	 * @param message - original message
	 * @param arg1 - Argument will replace {0}
	 * @param arg2 - Argument will replace {1}
	 * @param arg3 - Argument will replace {2}
	 * @param arg4 - Argument will replace {3}
	 * @param arg5 - Argument will replace {4}
	 * @return String - String with formatted with argument(s)
	 */
	public static String format(String message, String arg1, String arg2, String arg3, String arg4, String arg5)
	{
		String list[] 	= new String[5];
		list[0]	= arg1;
		list[1]	= arg2;
		list[2]	= arg3;
		list[3]	= arg4;
		list[4]	= arg5;
		return MessageFormat.format(message, list );
	}
	
	/**
	 * gets the formatted string
	 * @param message - original message
	 * @param args - Argument array
	 * @return String - String with formatted with argument(s)
	 */
	public static  String format(String message, Object args[])
	{
		// The args array is passed straight through, so element i replaces {i}; a placeholder with
		// no matching element stays as it is in the output.
		return MessageFormat.format(message, args);
	}
}
