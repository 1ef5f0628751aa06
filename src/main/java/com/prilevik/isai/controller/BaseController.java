/*
 * Base class for every controller here. It checks whether the server and login settings are
 * present, and it runs inbox queries for the current account and domain through a data service
 * configured by R.xml.base. Each query asks the data service for rows; a null reply becomes a
 * stored result and a null or zero return, and any other reply is converted with ListParseInfo.
 * Subclasses call this constructor first, then build their own provider and data service alongside
 * this one.
 */
package com.prilevik.isai.controller;

import android.content.Context;

import com.prilevik.framework.AppSettings;
import com.prilevik.framework.Result;
import com.prilevik.framework.data.Attachment;
import com.prilevik.framework.data.Inbox;
import com.prilevik.isai.R;
import com.prilevik.isai.model.ListParseInfo;
import com.prilevik.isai.xcs.datamodel.InboxType;
import com.prilevik.isai.xcs.dataservice.BaseDataService;
import com.prilevik.isai.xcs.dataservice.DataProvider;
import com.prilevik.isai.xcs.dataservice.DataRow;

import java.util.ArrayList;
import java.util.List;

public class BaseController {

	private BaseDataService ds = null;
	private DataProvider dp = null;
	private Context context = null;

	/**
	 * Set only on failure paths; a successful call leaves the previous value in place.
	 */
	private Result result;

	public Result getResult() {
		return result;
	}

	
	private int basecount = 5;

	public BaseController(Context context) {
		this.context = context;
		dp = new DataProvider(this.context);
		ds = new BaseDataService(context, R.xml.base, dp);
	}

	/**
	 * 判断是否注册
	 * @return
	 */
	public Result isCheckRegister() {
		// The checks run in order and the first empty setting decides the code: 100 when domain
		// name, IP or port is missing, and 101 when account or password is missing. For example,
		// an empty IP together with an empty password gives 100.
		if (AppSettings.getDomainName().equals(""))
			return new Result(false,100,""); 
		else if (AppSettings.getIP().equals(""))
			return new Result(false,100,"");
		else if (AppSettings.getPort().equals(""))
			return new Result(false,100,"");
		else if (AppSettings.getAccount().equals("") )
			return new Result(false,101,""); 
		else if (AppSettings.getPassword().equals(""))
			return new Result(false,101,""); 
		return new Result(true,0,""); 
	}

	/**
	 * 获取待我办模型(应用类型:如U10000001、U10000002...)
	 * 
	 * @return
	 */
	public List<Inbox> getInbox(String msgAppCode) {
		List<Inbox> alInbox = null;
		List<DataRow> alRow = null;
		String account = AppSettings.getAccount();
		String domainName = AppSettings.getDomainName();
		alRow = this.ds.getMessage(account,domainName, msgAppCode);
		// Null rows mean the query failed: the method returns null and keeps the reason in result.
		if (alRow == null) {
			this.result = this.ds.getDataResult();
		} else {
			alInbox = ListParseInfo.getListInbox(alRow);
		}
		return alInbox;
	}

	/**
	 * 获取待我办应用根据关键字
	 * 
	 * @param keyword
	 * @param msgAppCode
	 * @return
	 */
	public List<Inbox> getTypeData(String keyword, String msgAppCode) {
		List<Inbox> alInbox = null;
		List<DataRow> alRow = null;

		String account = AppSettings.getAccount();
		String domainName = AppSettings.getDomainName();
		alRow = this.ds.getTypeData(account, domainName, keyword, msgAppCode);
		if (alRow == null) {
			this.result = this.ds.getDataResult();
		} else {
			alInbox = ListParseInfo.getListInbox(alRow);
		}
		return alInbox;
	}

	/**
	 * 获取待我办附件
	 * 
	 * @param messageid
	 * @return
	 */
	public List<Attachment> getInboxAttachment(String messageid) {
		List<Attachment> alAttachmen = null;
		List<DataRow> alRow = null;
		alRow = this.ds.getInboxAttachment(messageid);
		if (alRow == null) {
			this.result = this.ds.getDataResult();
		} else {
			alAttachmen = ListParseInfo.getListAttachment(alRow);
		}
		return alAttachmen;
	}

	/**
	 * 获取待我办应用关键字
	 * 
	 * @return
	 */
	public List<InboxType> getTypeInfo(String msgAppCode) {
		String keywords = "";
		String number = "";
		List<InboxType> alType = null;
		List<DataRow> alRow = null;
		String account = AppSettings.getAccount();
		String domainName = AppSettings.getDomainName();
		alRow = this.ds.getTypeInfo(account, domainName, msgAppCode);
		if (alRow == null) {
			this.result = this.ds.getDataResult();
		} else {
			alType = new ArrayList<InboxType>();
			for (DataRow dr : alRow) {
				keywords = dr.getString("keywords");
				// Keywords form a semicolon-separated list; empty pieces, such as the one after a
				// trailing semicolon, are skipped.
				String[] arr = keywords.split(";");
				// Every keyword in the row is credited with the row's whole number. It is parsed
				// with ToInteger, so non-numeric text counts as 0.
				number = dr.getString("number");
				for (String keyword : arr) {
					if (keyword.equals("")) continue;
					InboxType type = new InboxType();
					// The first keyword is added directly; later ones are merged by exact keyword
					// match, so counts add up across rows. For example, rows "a;b" with 3 and "b;"
					// with 2 give a=3 and b=5.
					if (alType.size() == 0) {
						type.Code = keyword;
						type.Keyword = keyword;
						type.Count = ToInteger(0,number);
						alType.add(type);
						continue;
					}
					boolean found = false;
					for (InboxType ty : alType) {
						if (ty.Keyword.equals(keyword)) {
							ty.Count += ToInteger(0,number);
							found = true;
							break;
						}
					}
					if (!found) {
						type.Code = keyword;
						type.Keyword = keyword;
						type.Count = ToInteger(0,number);
						alType.add(type);
					}
				}
			}
		}
		return alType;
	}

	/**
	 * 获取待我办数(状态:20、30...所有用英文逗号隔开传参)
	 * 
	 * @param state
	 * @param msgAppCode
	 * @return
	 */
	public String getInboxCount(String state, String msgAppCode) {
		String number = null;
		List<DataRow> alRow = null;
		String account = AppSettings.getAccount();
		String domainName = AppSettings.getDomainName();
		String in = "";
		// Builds a quoted list for an IN clause: "20,30" becomes '20','30', with each value
		// inserted as given.
		String[] sp = state.split(",");
		for (int i = 0; i < sp.length; i++) {
			if (in.equals(""))
				in += String.format("'%s'", sp[i]);
			else
				in += String.format(",'%s'", sp[i]);
		}
		alRow = this.ds.getInboxCount(in, account, domainName, msgAppCode);
		// A failed query gives "0" rather than null, so callers such as getAppInfo can parse the
		// value. Otherwise the first row's number column is returned as text.
		if (alRow == null) {
			this.result = this.ds.getDataResult();
			number = "0";
		} else {
			number = alRow.get(0).getString("number");
		}
		return number;
	}

	/**
	 * 获取待我办应用状态(所有用英文逗号隔开传参)
	 * 
	 * @param state
	 * @return
	 */
	public List<Inbox> getInboxStateInfo(String state, String msgAppCode) {
		List<Inbox> alInbox = null;
		List<DataRow> alRow = null;
		String account = AppSettings.getAccount();
		String domainName = AppSettings.getDomainName();
		String in = "";
		// Uses the same quoting as getInboxCount: "20" alone becomes '20'.
		String[] sp = state.split(",");
		for (int i = 0; i < sp.length; i++) {
			if (in.equals(""))
				in += String.format("'%s'", sp[i]);
			else
				in += String.format(",'%s'", sp[i]);
		}
		alRow = this.ds.getInboxStateInfo(in, account,
				domainName, msgAppCode);
		if (alRow == null) {
			this.result = this.ds.getDataResult();
		} else {
			alInbox = ListParseInfo.getListInbox(alRow);
		}
		return alInbox;
	}

	/**
	 * 更改待我办状态
	 * 
	 * @param RxMessageId
	 * @param state
	 */
	public boolean UpdateInboxState(String RxMessageId, String state) {
		boolean bol = this.ds.UpdateInboxState(RxMessageId, state);
		// result is updated only when the update fails.
		if (!bol) {
			this.result = this.ds.getDataResult();
		}
		return bol;
	}

	/**
	 * 将任意类型数据转成整数并获取
	 * 
	 * @param defval
	 * @param o
	 * @return
	 */
	public int ToInteger(int defval, Object o) {
		// Returns defval for null or for any text that Integer.parseInt rejects. For example,
		// ToInteger(0, "12") gives 12, ToInteger(0, "1.5") gives 0, and ToInteger(7, null) gives
		// 7.
		int d = defval;
		try {
			if (o != null) {
				d = Integer.parseInt("" + o);
			}
		} catch (Exception e) {
		}
		return d;
	}

}
