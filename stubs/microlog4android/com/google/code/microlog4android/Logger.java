/*
 * Stand-in for the microlog4android library (com.google.code.microlog4android), which is not
 * available from any repository. Written from how this app calls it, only the members it uses.
 */
package com.google.code.microlog4android;

import com.google.code.microlog4android.appender.Appender;

import java.util.ArrayList;
import java.util.List;

/**
 * A logger hands each logged line to every appender added to it.
 */
public class Logger {
	private final List<Appender> appenders = new ArrayList<Appender>();

	public synchronized void addAppender(Appender appender) {
		appenders.add(appender);
	}

	public synchronized int getNumberOfAppenders() {
		return appenders.size();
	}

	public synchronized Appender getAppender(int index) {
		return appenders.get(index);
	}

	/**
	 * Logs one line: source is the part of the app that logs (the pattern's %c), message the text
	 * (%m).
	 */
	public synchronized void log(Level level, String source, String message) {
		for (Appender appender : appenders) {
			appender.doLog(level, source, message);
		}
	}
}
