// Stand-in for the catalog server's password encoding: the error of encryptPassword.
package com.i2.explore.jaguar.common.text;

public class PasswordException extends Exception
{
	public PasswordException(String message)
	{
		super(message);
	}
}
