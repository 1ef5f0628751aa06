/*
 * Groups a list of ActionNode entries under identifying strings; the list starts null and must be
 * assigned before use.
 */
package com.prilevik.framework.data;

import java.util.ArrayList;

public class CommandSet {
	
	public String Id = "";
	public String Title = "";
	public String PlatformType = "";
	public ArrayList<ActionNode> action;

	public CommandSet() {
		
	}
}
