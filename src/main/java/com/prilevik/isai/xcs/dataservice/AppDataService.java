/*
 * Runs app-related SQL commands from the XML resource given to the DataService constructor. Each
 * method looks up a named XmlCommand, sets its params from the account, domain and other
 * arguments, and hands it to Select or Update, which put the values into the SQL text. When Select
 * gives null, the base class's latest result is copied into the result field for getResult;
 * UpdateAppCodeState returns that result directly.
 */
package com.prilevik.isai.xcs.dataservice;

import android.content.Context;

import com.prilevik.framework.Result;
import com.prilevik.framework.data.XmlCommand;

import java.util.List;

public class AppDataService extends DataService {

	private Result result;
	
	public Result getResult() {
		return result;
	}

	public AppDataService(Context context, int xcsSource, DataProvider dp)
	{
		super(context, xcsSource, dp);
	}
	
	/**获取应用数据
	 * @param apptype:应用类型
	 * @return 查询失败时返回null
	 */
	public List<DataRow> getAppInfo(String account,String domainName,String apptype)
	{
		List<DataRow> alRow =null;
		//填充Select语句
		XmlCommand cmd=Commands.get("getAppInfo");
        // The command must declare a userid param, or Params.get returns null and setting Value
        // throws.
        cmd.Params.get("userid").Value=account;
        cmd.Params.get("domainname").Value=domainName;
        cmd.Params.get("apptype").Value=apptype;   
		alRow=Select(cmd);
		if(alRow==null){this.result = getDataResult();return null;}
		return alRow;
	}
	
	public List<DataRow> getAllAppInfo(String account, String domainName) {
		// 填充语句
		XmlCommand cmd = Commands.get("getAllAppInfo");
		cmd.Params.get("userid").Value = account;
		cmd.Params.get("domainname").Value = domainName;
		List<DataRow> alRow = Select(cmd);

		if (alRow == null) {
			this.result = getDataResult();
			return null;
		}
		return alRow;
	}
	
	/**更新服务状态
	 * @param appCode:服务的Code
	 * @param state:新的状态
	 * @return 执行结果
	 */
	public Result UpdateAppCodeState(String appCode,String state,String account,String domainName)
	{
		XmlCommand cmd=Commands.get("UpdateAppCodeState");
        cmd.Params.get("channelcode").Value=appCode;
        cmd.Params.get("state").Value=state;
        cmd.Params.get("userid").Value=account;   
        cmd.Params.get("domainname").Value=domainName;  
		Update(cmd);		
		return getDataResult();
	}
}
