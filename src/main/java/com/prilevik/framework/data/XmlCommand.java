/*
 * Holds a named command text with a map of Param entries keyed by string.
 */
package com.prilevik.framework.data;

import java.util.Hashtable;
import java.util.Map;

public class XmlCommand {

	public String Name = "";
	public String Description = "";
	public String CommandText = "";
	public Map<String,Param> Params = null;
	
	public XmlCommand() {
		// Params is a Hashtable, which throws NullPointerException on a null key or value.
		Params = new Hashtable<String, Param>();
	}
}
