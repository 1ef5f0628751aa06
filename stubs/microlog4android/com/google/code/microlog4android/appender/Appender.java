/*
 * Stand-in for the microlog4android library (com.google.code.microlog4android), which is not
 * available from any repository. Written from how this app calls it, only the members it uses.
 */
package com.google.code.microlog4android.appender;

import com.google.code.microlog4android.Level;
import com.google.code.microlog4android.format.PatternFormatter;

/**
 * Writes logged lines somewhere, formatted by its formatter (by default the message only).
 */
public abstract class Appender {
	private PatternFormatter formatter = new PatternFormatter();

	public void setFormatter(PatternFormatter formatter) {
		this.formatter = formatter;
	}

	public void doLog(Level level, String source, String message) {
		append(level, source, formatter.format(level, source, message));
	}

	/** Writes one formatted line. */
	protected abstract void append(Level level, String source, String line);
}
