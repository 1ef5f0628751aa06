/*
 * Named value with a description and a DbType tag that starts at Init until a caller sets it.
 */
package com.prilevik.framework.data;

public class Param {
	public enum DbType {
		Init, Int, String, Option
	}

	public String Name = "";
	public String Description = "";
	public DbType Type = DbType.Init;
	public String Value;
	
	public Param(){
	}
}
