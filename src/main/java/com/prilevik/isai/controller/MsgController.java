/*
 * Same setup as the main controller except that the MainDataService is configured by R.xml.msg.
 * The inherited BaseController methods still query through the base service.
 */
package com.prilevik.isai.controller;

import android.content.Context;

import com.prilevik.framework.Result;
import com.prilevik.isai.R;
import com.prilevik.isai.xcs.dataservice.DataProvider;
import com.prilevik.isai.xcs.dataservice.MainDataService;

public class MsgController extends BaseController {
	private MainDataService ds = null;
	private DataProvider dp = null;
	private Context context = null;
	private Result result;

	@Override
	public Result getResult() {
		return result;
	}

	public MsgController(Context context) {
		super(context);
		this.context = context;
		dp = new DataProvider(this.context);
		ds = new MainDataService(context, R.xml.msg, dp);
	}
}
