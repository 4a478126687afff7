package com.i2.srm.eis.tapi;

import com.i2.explore.xdapi.XDConnection;

/**
 * Creates the translation manager that reads the translation rows through a catalog connection.
 */
public class TranslationManagerGenerator
{
	/**
	 * Each call gives a new manager with its own empty cache. A null connection throws
	 * BadArgsException.
	 */
	public static TranslationInf createTranslationManager(XDConnection conn) throws TranslationException
	{
		if (conn == null)
			throw new BadArgsException("No catalog connection for the translation manager");
		return new TranslationManager(conn);
	}
}
