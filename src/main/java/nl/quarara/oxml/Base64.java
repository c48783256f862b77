package nl.quarara.oxml;

/**
 * Base64 text of bytes, for OXML's bytes element; hands on to java.util.Base64.
 */
public class Base64
{
	public static char[] encode(byte[] bytes)
	{
		return java.util.Base64.getEncoder().encodeToString(bytes).toCharArray();
	}

	public static byte[] decode(char[] chars)
	{
		return java.util.Base64.getDecoder().decode(new String(chars));
	}
}
