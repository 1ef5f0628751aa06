package com.prilevik.isai.xcs.dataservice;

import android.content.Context;

import com.prilevik.framework.Result;
import com.prilevik.framework.data.XmlCommand;

import java.util.List;

/**
 * Runs inbox queries; result is set only when a select fails.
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
		// A failed select also returns an empty list; the data result tells it from no rows.
		if(!getDataResult().getIsSuccessed())
		{
			result = getDataResult();// 获取执行结果
		}

		return alRow;
	}
}
