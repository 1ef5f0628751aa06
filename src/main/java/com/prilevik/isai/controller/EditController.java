/*
 * Deletes inbox entries and their attachments by message id through a data service configured by
 * R.xml.edit. After each call it keeps the data service's result for getResult.
 */
package com.prilevik.isai.controller;

import android.content.Context;

import com.prilevik.framework.Result;
import com.prilevik.isai.R;
import com.prilevik.isai.xcs.dataservice.DataProvider;
import com.prilevik.isai.xcs.dataservice.EditDataService;

public class EditController extends BaseController {

	private EditDataService ds = null;
	private DataProvider dp = null;
	private Context context =null;
	private Result result;

	@Override
	public Result getResult() {
		return result;
	}
	
	public EditController(Context context) {
		super(context);
		this.context = context;
		dp = new DataProvider(this.context);
		ds = new EditDataService(context, R.xml.edit, dp);
	}
	
	/**
	 * 删除待我办
	 *
	 * @param RxMessageId
	 * @return
	 */
	public boolean DeleteInbox(String RxMessageId) {
		boolean bol = ds.DeleteInbox(RxMessageId);
		// The result is taken after every delete, so a success replaces an earlier failure's
		// result.
		this.result = this.ds.getResult();
		return bol;
	}
	
	/**
	 * 删除待我办附件
	 * 
	 * @param RxMessageId
	 * @return
	 */
	public boolean DeleteAttachment(String RxMessageId) {
		boolean bol = ds.DeleteAttachment(RxMessageId);
		// Same pattern as DeleteInbox, keyed by the same RxMessageId.
		this.result = this.ds.getResult();
		return bol;
	}
}
