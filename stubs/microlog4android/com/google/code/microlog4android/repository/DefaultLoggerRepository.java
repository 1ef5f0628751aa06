/*
 * Stand-in for the microlog4android library (com.google.code.microlog4android), which is not
 * available from any repository. Written from how this app calls it, only the members it uses.
 */
package com.google.code.microlog4android.repository;

import com.google.code.microlog4android.Logger;

/**
 * Holds the one root logger of the process.
 */
public enum DefaultLoggerRepository {
	INSTANCE;

	private final Logger rootLogger = new Logger();

	public Logger getRootLogger() {
		return rootLogger;
	}
}
