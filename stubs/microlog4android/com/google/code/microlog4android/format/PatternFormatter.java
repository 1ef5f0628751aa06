/*
 * Stand-in for the microlog4android library (com.google.code.microlog4android), which is not
 * available from any repository. Written from how this app calls it, only the members it uses.
 */
package com.google.code.microlog4android.format;

import com.google.code.microlog4android.Level;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats a logged line from a pattern. Fields: %d date and time (yyyy-MM-dd HH:mm:ss),
 * %P level, %c source, %m message, %T name of the logging thread; any other text is copied
 * as it is.
 */
public class PatternFormatter {
	private String pattern = "%m";

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public String format(Level level, String source, String message) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < pattern.length(); i++) {
			char ch = pattern.charAt(i);
			if (ch != '%' || i + 1 == pattern.length()) {
				sb.append(ch);
				continue;
			}
			char field = pattern.charAt(++i);
			switch (field) {
			case 'd':
				sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				break;
			case 'P':
				sb.append(level);
				break;
			case 'c':
				sb.append(source);
				break;
			case 'm':
				sb.append(message);
				break;
			case 'T':
				sb.append(Thread.currentThread().getName());
				break;
			default:
				sb.append('%').append(field);
				break;
			}
		}
		return sb.toString();
	}
}
