/*
 * Serializable record of one input entry with its own list of OptionNode choices, which starts
 * empty; IsNullable starts false and InnerText starts empty.
 */
package com.prilevik.framework.data;

import java.io.Serializable;
import java.util.ArrayList;

public class InputNode implements Serializable{
	
	public int FId;
	public String Id;
	public String Name;
	public String Type;
	public String Value;
	public String DefaultValue;
	public boolean IsNullable = false;
	public String InnerText = "";
	public ArrayList<OptionNode> Options = new ArrayList();

}
