/*
 * After the base constructor has set up the base service, this class creates its own DataProvider
 * and a MainDataService configured by R.xml.main. Every operation is inherited from
 * BaseController.
 */
package com.prilevik.isai.controller;

import android.content.Context;

import com.prilevik.framework.Result;
import com.prilevik.isai.R;
import com.prilevik.isai.xcs.dataservice.DataProvider;
import com.prilevik.isai.xcs.dataservice.MainDataService;

public class MainController extends BaseController {
	private MainDataService ds = null;
	private DataProvider dp = null;
	private Context context= null;
	private Result result;

	@Override
	public Result getResult() {
		return result;
	}
	
	public MainController(Context context) {
		super(context);
		this.context = context;
		dp = new DataProvider(this.context);
		ds = new MainDataService(context, R.xml.main, dp);
	}
}
