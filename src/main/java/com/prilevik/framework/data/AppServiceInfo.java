/*
 * Serializable record of public String fields with no initializers, so each starts null until set;
 * even Port, Longitude and Latitude are kept as text.
 */
package com.prilevik.framework.data;

import java.io.Serializable;

public class AppServiceInfo implements Serializable {
	
	public String ServerName;
	public String EnvironmentType;
	public String Region;
	public String Location;
	public String ServerAddress;
	public String DomainName;
	public String Port;
	public String ServiceBaseUri;
	public String Longitude;
	public String Latitude;
	public String Description;
	public String SeqNo;
	public String AppId;
	public String AS_RowId;
	public String EnableAuth;
	public String EnableSSL;

}
