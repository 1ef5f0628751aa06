/*
 * Builds a MainDataService configured by R.xml.main next to the inherited base data service. All
 * inbox operations come from BaseController.
 */
package com.prilevik.isai.controller;

import android.content.Context;

import com.prilevik.framework.Result;
import com.prilevik.isai.R;
import com.prilevik.isai.xcs.dataservice.DataProvider;
import com.prilevik.isai.xcs.dataservice.MainDataService;

public class BillboardController extends BaseController {
	private MainDataService ds = null;
	@SuppressWarnings("unused")
	private DataProvider dp = null;
	@SuppressWarnings("unused")
	private Context context = null;
	/**
	 * Separate from the base class's result; getResult here returns only this field.
	 */
	private Result result;

	@Override
	public Result getResult() {
		return result;
	}

	public BillboardController(Context context) {
		super(context);
		this.context = context;
		dp = new DataProvider(this.context);
		ds = new MainDataService(context, R.xml.main, dp);
	}
}
