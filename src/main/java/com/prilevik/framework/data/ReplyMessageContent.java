/*
 * Serializable pair of string-keyed ParamNode and ResultNode maps, both created empty, matching
 * the Params and SubmitInfo maps of MessageContent without its content, view or reply parts.
 */
package com.prilevik.framework.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ReplyMessageContent implements Serializable{
	
	public Map<String, ParamNode> Params = new HashMap();
	public Map<String, ResultNode> SubmitInfo = new HashMap<String, ResultNode>();

}
