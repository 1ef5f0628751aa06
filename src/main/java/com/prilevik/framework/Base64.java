package com.prilevik.framework;

/**
 * Standard Base64 (RFC 4648 alphabet, with padding, no line breaks) over android.util.Base64.
 */
public class Base64
{
	/**
	 * NO_WRAP gives one line with padding and no trailing newline; three bytes give four
	 * characters.
	 */
	public static String encodeBytes(byte[] source)
	{
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}

	/** Throws IllegalArgumentException when the text is not Base64. */
	public static byte[] decode(String s)
	{
		return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
	}
}
