/*
 * Sends an app download record to the remote push web service. Each call builds a new proxy from
 * the IP, port and domain name stored in AppSettings.
 */
package com.prilevik.isai.controller;

import android.content.Context;

import com.prilevik.framework.AppSettings;
import com.prilevik.framework.Result;
import com.prilevik.isai.webservice.TripleDesWebServicePushServiceProxy;

public class AppVersionController extends BaseController {
	private Context context = null;

	public AppVersionController(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * 上报下载统计
	 * 
	 * @param appCode
	 * @param version
	 * @param platform
	 */
	public Result ReportAppDownloadLog(String appCode, String version,
			String platform) {
		String ip = AppSettings.getIP();
		String port = AppSettings.getPort();
		String domainName = AppSettings.getDomainName();
		TripleDesWebServicePushServiceProxy WebService = new TripleDesWebServicePushServiceProxy(ip, port, domainName);
		// The proxy's Result is returned unchanged, so callers read success and message from it
		// directly.
		return WebService.ReportAppDownloadLog(appCode, version, platform);
	}
}
