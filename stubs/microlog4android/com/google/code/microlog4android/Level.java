/*
 * Stand-in for the microlog4android library (com.google.code.microlog4android), which is not
 * available from any repository. Written from how this app calls it, only the members it uses.
 */
package com.google.code.microlog4android;

/**
 * Severity of a logged line. The app logs at ERROR, INFO and TRACE.
 */
public enum Level {
	ERROR,
	INFO,
	TRACE
}
