/*
 * Integer constants naming log levels, from None as zero up to Info as eleven.
 */
package com.prilevik.framework;

public class LogLevel {
	public final static int None = 0;
	public final static int Debug = 1;
	public final static int Trace = 2;
	public final static int Core = 4;
	public final static int Error = 8;
	public final static int Warning = 10;
	public final static int Info = 11;
}
