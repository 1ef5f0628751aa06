/*
 * Holds one command entry: a command string that starts empty and a list of ParamNode entries that
 * stays null until a caller assigns it.
 */
package com.prilevik.framework.data;

import java.util.ArrayList;

public class ActionNode {
	public String Command = "";
	public ArrayList<ParamNode> param;
	
	public ActionNode() {
		
	}
}
