/*
 * Inserts an Outbox model into the inbox through a data service configured by R.xml.inboxreceiver,
 * and keeps that service's result for getResult.
 */
package com.prilevik.isai.controller;

import android.content.Context;

import com.prilevik.framework.Result;
import com.prilevik.framework.data.Outbox;
import com.prilevik.isai.R;
import com.prilevik.isai.xcs.dataservice.BPMAddDataService;
import com.prilevik.isai.xcs.dataservice.DataProvider;

public class BPMAddController extends BaseController {

	private BPMAddDataService ds = null;
	private DataProvider dp = null;
	private Context context = null;
	private Result result;

	@Override
	public Result getResult() {
		return result;
	}


	public BPMAddController(Context context) {
		super(context);
		this.context = context;
		dp = new DataProvider(this.context);
		ds = new BPMAddDataService(context, R.xml.inboxreceiver, dp);
	}
	
	/**
	 * 插入待我办模型
	 * @param om
	 * @return
	 */
	public boolean InsertInbox(Outbox om) {
		boolean bol = this.ds.InsertInbox(om);
		// The result is copied after every insert, successful or not, so getResult reflects the
		// most recent call.
		this.result = this.ds.getResult();
		return bol;
	}
}
