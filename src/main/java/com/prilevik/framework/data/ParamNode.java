/*
 * Record of five strings, all starting empty; ActionNode lists and the Params maps of the message
 * content classes hold it.
 */
package com.prilevik.framework.data;

public class ParamNode {
	public String name = "";
	public String value = "";
	public String type = "";
	public String Filetype = "";
	public String localPath = "";

	public ParamNode() {
		
	}
}
