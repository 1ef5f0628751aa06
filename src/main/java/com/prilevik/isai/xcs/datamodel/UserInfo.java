package com.prilevik.isai.xcs.datamodel;

/**
 * Plain holder for the user's session ID, account, name and online time.
 */
public class UserInfo {


	public String SessionID="";//用户SessionID
	public String Account="";//用户账号
	public String Password="";//用户密码
	public String UserName="";//用户名
	public String OnLineTime="";//在线时间

	public void UserInfo(){
	}
}
