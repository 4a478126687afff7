// Stand-in for the catalog server's password encoding: a reversible encoding of the passwords kept
// in eis.cfg (each UTF-8 byte XOR-ed with a key byte, written as hex).
package com.i2.explore.jaguar.common.text;

import java.nio.charset.StandardCharsets;

public class Password
{
	private static final byte[] KEY = "eis-catalog".getBytes(StandardCharsets.US_ASCII);

	public static String encryptPassword(String plain) throws PasswordException
	{
		if (plain == null || plain.isEmpty())
			throw new PasswordException("Empty password");
		byte[] b = plain.getBytes(StandardCharsets.UTF_8);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < b.length; i++)
			sb.append(String.format("%02x", (b[i] ^ KEY[i % KEY.length]) & 0xff));
		return sb.toString();
	}

	/** The plain password; throws IllegalArgumentException for text that encryptPassword did not make. */
	public static String decryptPassword(String encrypted)
	{
		if (encrypted == null || encrypted.length() % 2 != 0 || !encrypted.matches("[0-9a-f]*"))
			throw new IllegalArgumentException("Not an encrypted password");
		byte[] b = new byte[encrypted.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) (Integer.parseInt(encrypted.substring(2 * i, 2 * i + 2), 16) ^ KEY[i % KEY.length]);
		return new String(b, StandardCharsets.UTF_8);
	}
}
