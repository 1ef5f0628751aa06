/*
 * Serializable record held in the option lists of InputNode and Reply; IsSelected and allowComment
 * start false and the String fields start null.
 */
package com.prilevik.framework.data;

import java.io.Serializable;

public class OptionNode implements Serializable {
	
	public int FId;
	public String Id;
	public String Value;
	public String DefaultValue;
	public String Name;
	public boolean IsSelected = false;
	public boolean allowComment = false;
}
