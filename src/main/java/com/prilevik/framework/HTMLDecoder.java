package com.prilevik.framework;

/**
 * Decodes the character entities of HTML/XML text in one pass ({@code &lt; &gt; &amp; &quot;
 * &apos; &nbsp;} and numeric {@code &#NN; &#xHH;}), leaving tags and unknown entities as they
 * are. One pass: {@code &amp;lt;} gives {@code &lt;}.
 */
public class HTMLDecoder
{
	public static String decode(String s)
	{
		StringBuilder sb = new StringBuilder(s.length());
		int i = 0;
		while (i < s.length())
		{
			char ch = s.charAt(i);
			// Only '&' can start an entity. The search for ';' starts after it, so "&;" has no
			// name and the '&' stays.
			int semi = ch == '&' ? s.indexOf(';', i + 1) : -1;
			// The name must be 1 to 9 characters. In "a & b; c" the name is " b", which is not an
			// entity, so the '&' is kept.
			String decoded = semi > i + 1 && semi - i <= 10 ? entity(s.substring(i + 1, semi)) : null;
			if (decoded == null)
			{
				sb.append(ch);
				// Only the '&' is copied, and scanning goes on at the next character, so "&&lt;"
				// gives "&<".
				i++;
			} else
			{
				sb.append(decoded);
				// Skipping past ';' keeps decoded text from being scanned again.
				i = semi + 1;
			}
		}
		return sb.toString();
	}

	/** The text of the entity named name (without & and ;), or null if it is not one. */
	private static String entity(String name)
	{
		if (name.equals("lt")) return "<";
		if (name.equals("gt")) return ">";
		if (name.equals("amp")) return "&";
		if (name.equals("quot")) return "\"";
		if (name.equals("apos")) return "'";
		if (name.equals("nbsp")) return "\u00a0";
		if (name.startsWith("#"))
		{
			try
			{
				// "#x41", "#X41" and "#65" all give 'A'. Empty digits, a negative number or a code
				// beyond Unicode end in the catch and return null.
				int code = name.startsWith("#x") || name.startsWith("#X")
						? Integer.parseInt(name.substring(2), 16)
						: Integer.parseInt(name.substring(1));
				// Codes above U+FFFF give two chars, e.g. "#x1F600" becomes a surrogate pair.
				return new String(Character.toChars(code));
			} catch (IllegalArgumentException e)
			{
				return null;
			}
		}
		return null;
	}
}
