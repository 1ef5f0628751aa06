/*
 * Stand-in for the microlog4android library (com.google.code.microlog4android), which is not
 * available from any repository. Written from how this app calls it, only the members it uses.
 */
package com.google.code.microlog4android.appender;

import android.util.Log;

import com.google.code.microlog4android.Level;

/**
 * Writes each line to logcat (android.util.Log) under the tag "microlog".
 */
public class LogCatAppender extends Appender {
	@Override
	protected void append(Level level, String source, String line) {
		int priority;
		switch (level) {
		case ERROR:
			priority = Log.ERROR;
			break;
		case INFO:
			priority = Log.INFO;
			break;
		default:
			priority = Log.VERBOSE;
			break;
		}
		Log.println(priority, "microlog", line);
	}
}
