/*
 * Serializable record of five String fields, all starting null, held in the View list of
 * MessageContent.
 */
package com.prilevik.framework.data;

import java.io.Serializable;

public class ViewPage implements Serializable {
	
	public String Id;
	public String Name;
	public String Type;
	public String Content;
	public String Display;

}
