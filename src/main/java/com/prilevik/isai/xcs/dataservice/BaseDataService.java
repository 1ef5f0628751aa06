/*
 * Queries and updates inbox records for the current user. Most queries filter by owner (the
 * account), source domain and channel code. getTypeData adds a keyword, getInboxCount and
 * getInboxStateInfo add a state, and getInboxAttachment uses only a message id. Each method
 * overwrites the param values on the shared XmlCommand kept in Commands and passes it to Select or
 * Delete. If Select gives null or Delete fails, the base result is copied to result for getResult.
 */
package com.prilevik.isai.xcs.dataservice;

import android.content.Context;

import com.prilevik.framework.Result;
import com.prilevik.framework.data.XmlCommand;

import java.util.List;

public class BaseDataService extends DataService {

	private Result result;
	
	public Result getResult() {
		return result;
	}
	
	public BaseDataService(Context context, int xcsSource, DataProvider dp)
	{
		super(context, xcsSource, dp);
	}


	/**检索消息
	 * @param account:当前登录用户账号（填充条件用）
	 * @param domainName:当前组织（填充条件用）
	 * @param msgAppCode:消息Code
	 * @return 查询失败时返回null
	 */
	public List<DataRow> getMessage(String account,String domainName,String msgAppCode)
	{
		List<DataRow> alRow =null;
		//填充Select语句
		XmlCommand cmd=Commands.get("getMessageInfo");
		// The account goes to owner and the domain to sourcedomain, so the command's SQL must use
		// the @owner and @sourcedomain placeholders.
		cmd.Params.get("sourcedomain").Value=domainName;
        cmd.Params.get("owner").Value=account;
		 cmd.Params.get("channelcode").Value=msgAppCode;
		alRow=Select(cmd);
		if(alRow==null){this.result = getDataResult();return null;}
		return alRow;
	}
	
	/**根据分类名检索
	 * @param account:当前登录用户账号（填充条件用）
	 * @param domainName:当前组织（填充条件用）
	 * @param keyword:选中的分类名
	 * @param msgAppCode:消息Code
	 * @return 查询失败时返回null
	 */
	public List<DataRow> getTypeData(String account,String domainName,String keyword,String msgAppCode)
	{
		List<DataRow> alRow =null;
		//填充Select语句
		XmlCommand cmd=Commands.get("getTypeData");
		// If the resource types keywords as string, the value is quoted and its single quotes are
		// doubled, so it's becomes 'it''s' in the SQL.
		cmd.Params.get("keywords").Value=keyword;
		cmd.Params.get("sourcedomain").Value=domainName;
        cmd.Params.get("owner").Value=account;
		 cmd.Params.get("channelcode").Value=msgAppCode;
		alRow=Select(cmd);
		if(alRow==null){this.result = getDataResult();return null;}
		return alRow;
	}
	
	public List<DataRow> getTypeInfo(String account,String domainName,String msgAppCode)
	{
		List<DataRow> alRow =null;
		//填充Select语句
		XmlCommand cmd=Commands.get("getTypeInfo");
        cmd.Params.get("sourcedomain").Value=domainName;
        cmd.Params.get("owner").Value=account;  
		cmd.Params.get("channelcode").Value=msgAppCode;
		alRow=Select(cmd);
		if(alRow==null){this.result = getDataResult();return null;}
		return alRow;
	}
	/**
	 * 获取附件内容
	 * @param messageid
	 * @return 查询失败时返回null
	 */
	public List<DataRow> getInboxAttachment(String messageid)
	{
		List<DataRow> alRow =null;
		//填充Select语句
		XmlCommand cmd=Commands.get("getInboxAttachment");
        cmd.Params.get("messageid").Value=messageid;
		alRow=Select(cmd);
		if(alRow==null){this.result = getDataResult();return null;}
		return alRow;
	}
	
	/**返回类型数量
	 * @return 查询失败时返回null
	 */
	public List<DataRow> getInboxCount(String state,String account,String domainName,String msgAppCode)
	{
		List<DataRow> alRow = null;

		XmlCommand cmd = Commands.get("getInboxCount");
        // getInboxCount and getInboxStateInfo set the same four params and differ only in the
        // command they run.
        cmd.Params.get("state").Value=state;
        cmd.Params.get("sourcedomain").Value=domainName;
        cmd.Params.get("owner").Value=account;


		 cmd.Params.get("channelcode").Value=msgAppCode;


		alRow = Select(cmd);
		if (alRow == null) {
			this.result = getDataResult();
			return null;
		}
		return alRow;
	}
	
	public List<DataRow> getInboxStateInfo(String state,String account, String domainName, String msgAppCode) {
		List<DataRow> alRow = null;

		XmlCommand cmd = Commands.get("getInboxStateInfo");

        cmd.Params.get("state").Value = state;
        cmd.Params.get("sourcedomain").Value = domainName;
        cmd.Params.get("owner").Value = account;

		cmd.Params.get("channelcode").Value = msgAppCode;

		alRow = Select(cmd);
		if (alRow == null) {
			this.result = getDataResult();
			return null;
		}
		return alRow;
	}
	
	public boolean UpdateInboxState(String RxMessageId,String state){
		boolean res=true;
		XmlCommand cmd = Commands.get("UpdateInboxState");
		cmd.Params.get("rxmessageid").Value = RxMessageId;
		cmd.Params.get("state").Value = state;
		// Delete only forwards to ExecuteNonQuery, the same path as Update, so the SQL text of
		// UpdateInboxState alone decides what changes.
		res = Delete(cmd);
		if (!res) {
			this.result = getDataResult();
			return false;
		}
   	 
		return true;
	}
}
