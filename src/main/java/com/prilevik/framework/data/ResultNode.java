/*
 * Serializable record with an int FId starting at zero and String fields starting null, held as
 * values in SubmitInfo maps.
 */
package com.prilevik.framework.data;

import java.io.Serializable;

public class ResultNode implements Serializable {
	
	public int FId;
	public String Id;
	public String Name;
	public String Value;
	public String Action;

}
