package com.i2.srm.eis.logservice;

import com.i2.srm.eis.engine.errorhandler.EISException;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Serves as the file interface for the logger, writes to files if required.
 *
 */

public class ErrorFile
{
	private FileOutputStream   		_outStream;

	/**
	 * Creates a given File, if it doesn't exist so that it can be used for 
	 * logging errors.
	 *
	 */
	public ErrorFile(String _pFileName) throws EISException
	{
		try{
			// Opens in append mode so existing content is kept; a file that does not exist is
			// created.
			_outStream = new FileOutputStream(_pFileName, true);
		}catch(IOException e)
		{
			throw new EISException(e.getMessage());
		}
	}

	
	public void writeString(String message) throws EISException
	{
		String 		newLine = "\n";
		
		try
		{
			synchronized(lock)
			{
				_outStream.write(message.getBytes());
				_outStream.write(newLine.getBytes());

				_outStream.flush();
			}
		}catch(IOException e)
		{
			throw new EISException(e.getMessage());
		}
	}


	/**
	 * The lock is static, so writes from all ErrorFile instances run one at a time.
	 */
	private static final Integer lock = new Integer(0);
}
