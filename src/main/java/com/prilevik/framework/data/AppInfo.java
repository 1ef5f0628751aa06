/*
 * Serializable record of public fields, mostly strings, that callers set and read directly; it has
 * no behaviour of its own.
 */
package com.prilevik.framework.data;

import java.io.Serializable;

public class AppInfo implements Serializable {
	
	public long DBrowID;
	public String AppId;
	
	public String UserId;
	public String PlatformName;
	public String AppCode;
	/**
	 * Only AppName, AppUrl, Icon and UpdateCommand start as empty strings, while the other String
	 * fields start null, so readers must allow for null.
	 */
	public String AppName = "";
	public String AppType;
	public String AppUrl = "";
	public String Notes;
	public String Version;
	
	public String ForceUpdate;
	public String IsEnable;
	public String IsVisible;
	public String IsDelete;
	public String DomainName;
	public String SeqNo;
	
	
	public String Uri;
	public String ChannelCode;
	public int IconResources;
	public String Icon = "";
	public String UpdateCommand = "";
	/**
	 * IsNew and IsUpdate keep their flags as the text "false" rather than as booleans, unlike
	 * isPicture, which is a real boolean.
	 */
	public String IsNew = "false";
	public String PlatformList;
	public String PackageName;
	public String IsUpdate = "false";
	public boolean isPicture = false;
	public int MsgCount = 0;
	public String History;

}
