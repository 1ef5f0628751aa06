/*
 * Reads the current user's app list from a local data service and returns it. For some app types
 * it also fills each app's pending-message count, using the inherited inbox counter. It reports
 * install status to the remote push web service and updates an app code's state locally. Account
 * and domain are read from AppSettings on every call.
 */
package com.prilevik.isai.controller;

import android.content.Context;

import com.prilevik.framework.AppSettings;
import com.prilevik.framework.Result;
import com.prilevik.framework.data.AppInfo;
import com.prilevik.isai.R;
import com.prilevik.isai.model.ListParseInfo;
import com.prilevik.isai.webservice.TripleDesWebServicePushServiceProxy;
import com.prilevik.isai.xcs.dataservice.AppDataService;
import com.prilevik.isai.xcs.dataservice.DataProvider;
import com.prilevik.isai.xcs.dataservice.DataRow;

import java.util.List;

public class AppController extends BaseController{
	private AppDataService ds = null;
	private DataProvider dp = null;
	private Context context = null;
	/**
	 * Holds the data service result after getAppInfo finds no rows. The base class keeps its own
	 * separate result, and getResult here returns only this one.
	 */
	private Result result;
	
	@Override
	public Result getResult() {
		return result;
	}
	
	public AppController(Context context) {
		super(context);
		this.context = context;
		dp = new DataProvider(this.context);
		// By this point super has already built the base data service; this second provider and
		// the AppDataService built from R.xml.appinfo serve the app queries.
		ds = new AppDataService(context, R.xml.appinfo, dp);
	}
	
	/**
	 * 获取应用
	 * 
	 * @param apptype 应用类型
	 * @return
	 */
	public List<AppInfo> getAppInfo(String apptype) {
		List<AppInfo> alAppInfo = null;
		List<DataRow> alRow = null;
		String account = AppSettings.getAccount();
		String domainName = AppSettings.getDomainName();
		alRow = this.ds.getAppInfo(account,domainName, apptype);
		// A null row list means the query failed: the method returns null and leaves the reason in
		// result.
		if (alRow == null) {
			this.result =  this.ds.getDataResult();
		} else {
			alAppInfo = ListParseInfo.getListAppInfo(alRow);
			// The check is case-sensitive. When the type has no capital U, each app's MsgCount
			// becomes its count of inbox items in state 20 for the upper-cased app code, so one
			// extra query runs per app.
			if (!apptype.contains("U")) {
				for (AppInfo appinfo : alAppInfo) {
					appinfo.MsgCount = Integer.parseInt(getInboxCount("20",appinfo.AppCode.toUpperCase()));
				}
			}
		}
		return alAppInfo;
	}

	/**
	 * 远程上报应用安装状态
	 * 
	 * @param appCode
	 * @param version
	 * @param isInstalled
	 * @return
	 */
	public Result ReportAppInstallStatus(String appCode, String version,
			String isInstalled) {
		// The flag is mapped inversely: exactly "true" sends "N", while "false", "TRUE" or any
		// other text sends "Y".
		String status = "Y";
		if (isInstalled.equals("true")) {
			status = "N";
		}
		String ip = AppSettings.getIP();
		String port = AppSettings.getPort();
		String domainName = AppSettings.getDomainName();
		TripleDesWebServicePushServiceProxy  WebService = new TripleDesWebServicePushServiceProxy(ip, port, domainName);
		return WebService.ReportAppInstallStatus(appCode, version, status);
	}

	/**
	 * 更新待办类型打开状态
	 * 
	 * @param appCode
	 * @param status
	 * @return
	 */
	public Result UpdateAppCodeState(String appCode, String status) {
		String account = AppSettings.getAccount();
		String domainName = AppSettings.getDomainName();
		return this.ds.UpdateAppCodeState(appCode, status, account,domainName);
	}
}
