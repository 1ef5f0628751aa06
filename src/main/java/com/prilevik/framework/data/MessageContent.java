/*
 * Serializable container that pairs content text with collections that are all created empty:
 * ParamNode and ResultNode maps keyed by string, and lists of ViewPage and InputNode entries.
 */
package com.prilevik.framework.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MessageContent implements Serializable {
	
	public String ContentType;
	public String Content;
	public Map<String, ParamNode> Params = new HashMap();
	public ArrayList<ViewPage> View = new ArrayList();
	public ArrayList<InputNode> ReplyInfo = new ArrayList();
	public Map<String, ResultNode> SubmitInfo = new HashMap();

}
