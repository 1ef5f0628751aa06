/*
 * Holds a single shared constant, SENDER_ID, readable as a static field.
 */
package com.prilevik.isai.model;

public final class CommonUtilities {
	
    public static final String SENDER_ID = "YOUR_SENDER_ID";
}
