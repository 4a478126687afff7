package com.i2.srm.eis.utils;

import com.i2.explore.jaguar.common.text.Password;
import com.i2.explore.jaguar.common.text.PasswordException;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.srm.eis.engine.entities.EISContext;
import com.i2.srm.eis.engine.errorhandler.EISException;
import com.i2.srm.eis.engine.jobcontroller.EventConfigReader;
import com.i2.srm.eis.logservice.LoggerHelper;
import com.i2.srm.eis.stagingservice.StagingService;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

public class EISUtils
{
	/**
	 * Created lazily by the getLocalizedMessage overloads. Nothing synchronizes the null check, so
	 * two threads can each build an instance; the last one assigned stays.
	 */
	private static EISResourceManager resMgr = null;
	/**
	 * Loaded when the class initializes. If customize.properties is missing, getBundle throws and
	 * the class fails to load.
	 */
	private static ResourceBundle customizeBundle = ResourceBundle.getBundle("customize");
	/**
	 * Per-user cache of locale words and date format, keyed by getUser. Entries are never removed.
	 * The map is shared by all callers, so each of its calls is synchronized.
	 */
	private static Map userMap = Collections.synchronizedMap(new HashMap());

	/**
	 * This utility finds localized error message string for the messageId passed.
	 * 
	 * @param messageId
	 *            - error message id
	 * @return error message string
	 */
	public static String getLocalizedMessage( EISContext context, String messageId )
	{
		if ( resMgr == null )
		{
			resMgr = new EISResourceManager();
		}
		return resMgr.getString( context, messageId );
	}

	/**
	 * This utility finds localized error message string for the messageId passed and formats with the message argument
	 * passed.
	 * 
	 * @param messageId
	 *            - error message id
	 * @param msgArg
	 *            - message string
	 * @return error message string
	 */
	public static String getLocalizedMessage( EISContext context, String messageId, String msgArg )
	{
		if ( resMgr == null )
		{
			resMgr = new EISResourceManager();
		}
		return resMgr.getString( context, messageId, msgArg );
	}

	/**
	 * This utility finds localized error message string for the messageId passed and formats with the message arguments
	 * passed.
	 * 
	 * @param messageId
	 *            - error message id
	 * @param msgArgs
	 *            - message string collection
	 * @return error message string
	 */
	public static String getLocalizedMessage( EISContext context, String messageId, String[] msgArgs )
	{
		if ( resMgr == null )
		{
			resMgr = new EISResourceManager();
		}
		return resMgr.getString( context, messageId, msgArgs );
	}

	public static StagingService getStagingService() throws EISException
	{
		StagingService stagingService = null;

		try
		{
			String sDBVendor = PropertiesHelper.getProperty("db_vendor");
			// The engine property key is built from the lower-cased db_vendor value plus
			// "_stagingimpl_classname". A missing db_vendor gives a NullPointerException here, and
			// the catch turns it into an EISException.
			String sImplClassName = EISEngineProperties.getProperty(sDBVendor.toLowerCase()+"_"+"stagingimpl_classname");
			Class cls = Class.forName(sImplClassName);
			// The implementation class needs a public no-argument constructor. Any failure,
			// including a failed cast, is rethrown as an EISException that carries only the
			// message.
			stagingService = (StagingService)cls.newInstance();
		}
		catch(Exception e)
		{
			throw new EISException(e.getMessage());
		}
		return stagingService;
	}

	public static String getTrueWord(EISContext context) throws EISException
	{
		String trueWord = null;
		XDConnection xdConn = null;
		UserInfo uinfo = null;
		String user = getUser( context );

		// A cached null counts as not cached, so a server that returns null is asked again on
		// every call.
		if ( userMap.containsKey(user) )
		{
			uinfo = (UserInfo)userMap.get( user );
			trueWord = uinfo.getTrueWord();
			if ( trueWord != null )
			{
				return trueWord;
			}
		}

		try
		{
			xdConn = XDConnectionHelper.getInstance().getXDConnection(context);
			trueWord = xdConn.getXDLocaleInfo().getTrueWord();

			// Reuses the UserInfo found in the map so the false word and date format already
			// cached for this user are kept.
			if ( uinfo == null )
			{
				uinfo = new UserInfo();
			}

			uinfo.setTrueWord( trueWord );
			userMap.put(user, uinfo );
		}
		catch(XDException xde)
		{
			throw new EISException(xde.getLocalizedMessage(), xde);
		}
		finally
		{
			closeConnection( xdConn );
		}

		return trueWord;
	}

	/**
	 * Returns the false word for boolean ( yes or no) attributes.
	 * 
	 */
	public static String getFalseWord(EISContext context) throws EISException
	{
		String falseWord = null;
		XDConnection xdConn = null;
		UserInfo uinfo = null;
		String user = getUser( context );

		if ( userMap.containsKey(user) )
		{
			uinfo = (UserInfo)userMap.get( user );
			falseWord = uinfo.getFalseWord();
			if ( falseWord != null )
			{
				return falseWord;
			}
		}

		try
		{
			xdConn = XDConnectionHelper.getInstance().getXDConnection(context);
			falseWord = xdConn.getXDLocaleInfo().getFalseWord();

			if ( uinfo == null )
			{
				uinfo = new UserInfo();
			}

			uinfo.setFalseWord( falseWord );
			userMap.put(user, uinfo );
		}
		catch(XDException xde)
		{
			throw new EISException(xde.getLocalizedMessage(), xde);
		}
		finally
		{
			closeConnection( xdConn );
		}

		return falseWord;
	}

	/**
	 * Returns the date format java style for display of date.
	 * 
	 */
	public static String getDateFormat(EISContext context) throws EISException
	{
		String userDateFormat = null;
		XDConnection xdConn = null;
		UserInfo uinfo = null;
		String user = getUser( context );

		if ( userMap.containsKey(user) )
		{
			uinfo = (UserInfo)userMap.get( user );
			userDateFormat = uinfo.getDateFormat();
			if ( userDateFormat != null )
			{
				return userDateFormat;
			}
		}

		try
		{
			xdConn = XDConnectionHelper.getInstance().getXDConnection(context);
			userDateFormat = xdConn.getXDLocaleInfo().getJavaDateFormat();

			if ( uinfo == null )
			{
				uinfo = new UserInfo();
			}

			uinfo.setDateFormat( userDateFormat );
			userMap.put(user, uinfo );
		}
		catch(XDException xde)
		{
			throw new EISException(xde.getLocalizedMessage(), xde);
		}
		finally
		{
			closeConnection( xdConn );
		}

		return userDateFormat;
	}

	public static Locale getUserLocale(EISContext context)
	{
		Locale userLocale = null;

		XDConnection xdConn = null;

		try
		{
			xdConn = XDConnectionHelper.getInstance().getXDConnection(context);
			userLocale = xdConn.getXDLocaleInfo().getLocale();
		}
		catch (Exception xde)
		{
			// Unlike the other lookups, a failure here is never thrown. It is logged and the JVM
			// default locale is returned instead. The result is not cached.
			LoggerHelper.getInstance().getGlobalLogger().warn("Setting default locale in EISUtils::" + xde.getLocalizedMessage());
			userLocale = Locale.getDefault();
		}
		finally
		{
			closeConnection( xdConn );
		}

		return userLocale;
	}

	private static void closeConnection( XDConnection xdConn )
	{
		if ( xdConn != null )
		{
			try
			{
				xdConn.close();
			}
			catch(Throwable t)
			{
				// Close failures are swallowed so they cannot hide the result or the exception
				// from the try block.
				;//Do Nothing
			}
		}
	}
	
	private static String getUser(EISContext context)
	{
		String user = context.getUserName();
		if ( user == null )
		{
			// Falls back to the configured explore_user_name, so all calls without a context user
			// share one cache entry.
			user = PropertiesHelper.getProperty( "explore_user_name" );
		}
		return user;
	}
	
	public static String encryptPassword(String password) throws EISException
	{
		try
		{
			return Password.encryptPassword(password);
		}
		catch(PasswordException pe)
		{
			pe.printStackTrace();
			// The original PasswordException is not chained, so only the printed stack trace shows
			// its cause.
			throw new EISException("Unable to encrypt the password");
		}
	}
	
	public static String decryptPassword(String password)
	{
		return Password.decryptPassword(password);
	}

	/**
	 * Holds one cached value per setting. A null field means that setting has not been fetched
	 * yet.
	 */
	static class UserInfo
	{
		private String dateFormat;
		private String trueWord;
		private String falseWord;

		public void setDateFormat( String dateFmt )
		{
			dateFormat = dateFmt;
		}

		public void setTrueWord( String tw )
		{
			trueWord = tw;
		}

		public void setFalseWord( String fw )
		{
			falseWord = fw;
		}

		public String getDateFormat() { return dateFormat; }
		public String getTrueWord() { return trueWord; }
		public String getFalseWord() { return falseWord; }
	}
	
	/* 
	 * Checks if the Format Conversion is disabled or not for this event/user in customize.properties file. 
	*/
	
	public static boolean isFormatConversionDisabledForEvent( EISContext context )
	{
		boolean isDisabled = false;

		//Format Conversion will be checked only if the global flag is turned on. Default for global is false.
		String enableFmtValidation = EISEngineProperties.getProperty("enable_format_validation");
				
		// When the global flag is anything but "true" (absent, "TRUE", "yes"), conversion counts
		// as disabled and no per-event key is read.
		if(enableFmtValidation != null && enableFmtValidation.equals("true"))
		{
			String eventName = context.getEventName();
			String userName = context.getUserName();
			String eventType = EventConfigReader.instance().getEventType( eventName );
			
			//First Search till end of text with event and user names
			String key = null;
			// Keys take the form FORMAT.<eventType>.<eventName>.<user>, tried from most to least
			// specific. For example, for type T, event E and user U the order is FORMAT.T.E.U,
			// then FORMAT.T.E.*, then FORMAT.T.*.U, then FORMAT.T.*.*. The first key found wins.
			StringBuffer sb = new StringBuffer("FORMAT.");
			sb.append(eventType).append(".");
			sb.append(eventName).append(".");
			sb.append(userName);
			key = sb.toString();
			
			String sIsdisabled = getConfigValueForKey( key );
			
			//If no value found do the second level of search till event with * for users
			if( sIsdisabled == null )
			{
				sb = new StringBuffer("FORMAT.");
				sb.append(eventType).append(".");
				sb.append(eventName).append(".");
				sb.append("*");
				key = sb.toString();
				
				sIsdisabled = getConfigValueForKey( key );
			}
			
			//If no value found do the third level of search for any event with the current user name
			if( sIsdisabled == null )
			{
				sb = new StringBuffer("FORMAT.");
				sb.append(eventType).append(".");
				sb.append("*.");
				sb.append(userName);
				key = sb.toString();
				
				sIsdisabled = getConfigValueForKey( key );
			}
			
			//If no value found do the fourth level of search till event type with * for users
			if( sIsdisabled == null )
			{
				sb = new StringBuffer("FORMAT.");
				sb.append(eventType).append(".");
				sb.append("*.*");
				key = sb.toString();
				
				sIsdisabled = getConfigValueForKey( key );
			}
			
			// Only the value "no", in any case, disables conversion. Any other value, or no key at
			// all, leaves it enabled.
			if( sIsdisabled != null && sIsdisabled.equalsIgnoreCase("no"))
			{
				isDisabled = true;
			}
		}
		else
		{
		    isDisabled = true;
		}
		return isDisabled;
	}
	
	public static String getConfigValueForKey( String key )
	{
		String value = null;
		
		try
		{
			// A missing key throws MissingResourceException. It is logged at trace level and
			// reported as null, which the callers read as "not configured".
			value = customizeBundle.getString( key );
		}
		catch( Exception e )
		{
			LoggerHelper.getInstance().getGlobalLogger().trace("Format Validation will not be disabled as it was not configured for the key "+key+" in customize.properties file" );
		}
		
		return value;
		
	}

}
