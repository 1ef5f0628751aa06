/*
 * Reads outbox rows with a parameterless query and updates one message's state and status log. It
 * keeps the last update's data result for getResult.
 */
package com.prilevik.isai.xcs.dataservice;

import android.content.Context;

import com.prilevik.framework.Result;
import com.prilevik.framework.data.XmlCommand;

import java.util.List;

public class OutboxSenderDataService extends DataService
{
	private Result result;
	
	public Result getResult(){return result;}
	
	public OutboxSenderDataService(Context context, int xcsSource, DataProvider dataProvider) 
	{
		super(context, xcsSource, dataProvider);
	}
	
	public List<DataRow> getOuboxInfo()
	{
		List<DataRow> alRow = null;

		XmlCommand cmd = Commands.get("getOuboxInfo");
		alRow = Select(cmd);
		
		return alRow;
	}
	
	public boolean UpdateOutboxMessageState(String messageid,String state,String statuslog)
	{
		boolean res = false;

		XmlCommand cmd = Commands.get("UpdateOutboxMessageState");
		cmd.Params.get("messageid").Value = messageid;
		cmd.Params.get("state").Value = state;
		cmd.Params.get("statuslog").Value = statuslog;
		res = Update(cmd);
		// Stored whether the update succeeded or failed. getOuboxInfo leaves the result field
		// untouched.
		this.result = getDataResult();// 获取执行结果

		return res;
	}
	
}
