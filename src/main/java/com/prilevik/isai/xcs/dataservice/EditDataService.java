/*
 * Deletes inbox rows and attachments through named XmlCommands from the inherited Commands map.
 * Each method returns a success flag and may keep a data result for getResult.
 */
package com.prilevik.isai.xcs.dataservice;

import android.content.Context;

import com.prilevik.framework.Result;
import com.prilevik.framework.data.XmlCommand;

public class EditDataService extends DataService
{
	private Result result;
	
	public Result getResult(){return result;}
	
	public EditDataService(Context context, int xcsSource, DataProvider dataProvider) 
	{
		super(context, xcsSource, dataProvider);
	}
	// 删除Inbox
	public boolean DeleteInbox(String rxMessageId)
	{
		boolean res = false;

		XmlCommand cmd = Commands.get("DeleteInbox");
		cmd.Params.get("rxmessageid").Value = rxMessageId;
		res = Delete(cmd);
		result = getDataResult();// 获取执行结果

		return res;
	}
	// 删除Attachment
	public boolean DeleteAttachment(String messageId)
	{
		boolean res = false;

		XmlCommand cmd = Commands.get("DeleteAttachment");
		cmd.Params.get("messageid").Value = messageId;
		if(!Delete(cmd))
		{
			// The result field is refreshed only when the delete fails, so after a success
			// getResult still returns the result an earlier call stored.
			result = getDataResult();
		}
		else
		{
			res = true;
		}

		return res;
	}
}
