package com.i2.srm.eis.tapi;

/**
 * A translation was asked with a missing tool id or no properties.
 */
public class BadArgsException extends TranslationException
{
	/**
	 * A subclass of TranslationException, so handlers of that catch this too.
	 */
	public BadArgsException(String message)
	{
		super(message);
	}
}
