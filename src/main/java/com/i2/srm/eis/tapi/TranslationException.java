package com.i2.srm.eis.tapi;

/**
 * A translation failed, for example the translation rows could not be read.
 */
public class TranslationException extends Exception
{
	/**
	 * No message; NotAllPropertiesTranslateException's implicit constructor calls this one.
	 */
	public TranslationException()
	{
		super();
	}

	public TranslationException(String message)
	{
		super(message);
	}
}
