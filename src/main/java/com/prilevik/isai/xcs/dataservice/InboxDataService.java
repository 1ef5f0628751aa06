package com.prilevik.isai.xcs.dataservice;

import android.content.Context;

import com.prilevik.framework.Result;
import com.prilevik.framework.data.XmlCommand;

import java.util.List;

/**
 * Runs inbox queries; result is set only when a select returns null.
 */
public class InboxDataService extends DataService
{
	private Result result;
	
	public Result getResult(){return result;}
	
	public InboxDataService(Context context, int xcsSource, DataProvider dataProvider)
	{
		super(context, xcsSource, dataProvider);
	}
	
	public List<DataRow> getUser()
	{
		List<DataRow> alRow = null;

		XmlCommand cmd = Commands.get("");
		cmd.Params.get("").Value = "";
		alRow =  Select(cmd);
		// A null list marks a failed select; an empty list is a success with no rows.
		if(alRow == null)
		{
			result = getDataResult();// 获取执行结果
		}

		return alRow;
	}
}
