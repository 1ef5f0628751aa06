/*
 * Adds no commands to DataService, and nothing in this class assigns the result field that
 * getResult returns.
 */
package com.prilevik.isai.xcs.dataservice;

import android.content.Context;

import com.prilevik.framework.Result;

public class MainDataService extends DataService
{
	private Result result;
	
	public Result getResult(){return result;}
	
	public MainDataService(Context context, int xcsSource, DataProvider dataProvider) 
	{
		super(context, xcsSource, dataProvider);
	}
}
