/*
 * Record of an id, a name and a value, all starting empty, plus an initially empty list of
 * OptionNode choices.
 */
package com.prilevik.framework.data;

import java.util.ArrayList;

public class Reply {
	public String id = "";
	public String Name = "";
	public String Value = "";
	public ArrayList<OptionNode> Options = new ArrayList<OptionNode>();

	public Reply() {
		super();
	}
}
