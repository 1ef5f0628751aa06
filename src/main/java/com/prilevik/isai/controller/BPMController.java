/*
 * Manages outbox records through a data service configured by R.xml.bpm: it inserts and deletes
 * entries and reads the reply XML held in an entry's Content. The read methods load rows by reply
 * id and convert them with ListParseInfo. They then pass only the first outbox's Content to
 * ParseXml, either as plain replies or as vote replies.
 */
package com.prilevik.isai.controller;

import android.content.Context;

import com.prilevik.framework.Result;
import com.prilevik.framework.data.Outbox;
import com.prilevik.framework.data.Reply;
import com.prilevik.isai.R;
import com.prilevik.isai.model.ListParseInfo;
import com.prilevik.isai.model.ParseXml;
import com.prilevik.isai.xcs.dataservice.BPMDataService;
import com.prilevik.isai.xcs.dataservice.DataProvider;
import com.prilevik.isai.xcs.dataservice.DataRow;

import java.util.ArrayList;
import java.util.List;

public class BPMController extends BaseController {

	private BPMDataService ds = null;
	private DataProvider dp = null;
	private Context context = null;
	private Result result;

	@Override
	public Result getResult() {
		return result;
	}

	public BPMController(Context context) {
		super(context);
		this.context = context;
		dp = new DataProvider(this.context);
		ds = new BPMDataService(context, R.xml.bpm, dp);
	}

	/**
	 * 插入发件箱
	 * 
	 * @param outbox
	 * @return
	 */
	public boolean InsertOutbox(Outbox outbox) {
		boolean bol = this.ds.InsertOutbox(outbox);
		// The result is taken after each call whether or not it succeeded, so getResult describes
		// the latest insert or delete.
		this.result = this.ds.getResult();
		return bol;
	}

	/**
	 * 删除待我办的发件箱
	 * 
	 * @param TxMessageId
	 * @return
	 */
	public boolean DeleteOutbox(String TxMessageId) {
		boolean bol = this.ds.DeleteOutbox(TxMessageId);
		this.result = this.ds.getResult();
		return bol;
	}
	
	/**
	 * 获取待办回复内容
	 */
	public List<Reply> getOutboxContent(String replyId) {
		List<Reply> list = null;
		List<Outbox> alOutbox = null;
		Outbox outbox = null;
		String content = "";
		List<DataRow> alRow = this.ds.getOutboxContent(replyId);
		// A failed query and a query with no matching outbox both give an empty list, so this step
		// never hands null to callers.
		if (alRow == null) {
			list = new ArrayList<Reply>();
		} else {
			alOutbox = ListParseInfo.getListOutbox(alRow);
			if (alOutbox.size() == 0) {
				list = new ArrayList<Reply>();
			} else {
				// Only the first matching outbox is parsed; any later rows for the same reply id
				// are ignored.
				outbox = alOutbox.get(0);
				content = outbox.Content;

				ParseXml parsexml = new ParseXml();
				list = parsexml.ReplyParsexml(content);
			}
		}
		return list;
	}
	
	/**
	 * 获取待办回复投票内容
	 */
	public List<Reply> getOutboxVoteContent(String replyId) {
		List<Reply> list = null;
		List<Outbox> alOutbox = null;
		Outbox outbox = null;
		String content = "";
		// Uses the same query as getOutboxContent; only the XML parser differs.
		List<DataRow> alRow = this.ds.getOutboxContent(replyId);
		if (alRow == null) {
			list = new ArrayList<Reply>();
		} else {
			alOutbox = ListParseInfo.getListOutbox(alRow);
			if (alOutbox.size() == 0) {
				return new ArrayList<Reply>();
			}
			outbox = alOutbox.get(0);
			content = outbox.Content;

			ParseXml parsexml = new ParseXml();
			list = parsexml.ReplyVoteParsexml(content);
		}
		return list;
	}
}
