/*
 * Handles device setup against the remote push web service: login, device registration and
 * downloading the server list for an app. It also marks app info as synced in AppSettings. Login
 * and RegisterEx each come in two forms: one reads IP, port and domain name from AppSettings, and
 * the other takes them as arguments and does not depend on stored settings. Every remote call
 * creates a new proxy, so no connection state is kept between calls.
 */
package com.prilevik.isai.controller;

import android.content.Context;

import com.prilevik.framework.AppSettings;
import com.prilevik.framework.Result;
import com.prilevik.framework.data.AppServiceInfo;
import com.prilevik.isai.R;
import com.prilevik.isai.webservice.TripleDesWebServicePushServiceProxy;
import com.prilevik.isai.xcs.dataservice.DataProvider;
import com.prilevik.isai.xcs.dataservice.SettingSetpDataService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingSetpController extends BaseController {

	private SettingSetpDataService ds = null;
	private DataProvider dp = null;
	private Context context = null;

	public SettingSetpController(Context context) {
		super(context);
		this.context = context;
		dp = new DataProvider(this.context);
		ds = new SettingSetpDataService(this.context, R.xml.settingsetp, dp);
	}

	/**
	 * 登录(默认当前用户域名IP端口)
	 * @param account
	 * @param password
	 * @param deviceType
	 * @param machineId
	 * @param imei
	 * @param imsi
	 * @param mac
	 * @return
	 */
	public Result Login(String account, String password, String deviceType,
			String machineId, String imei, String imsi, String mac) {
		// Values are read at call time, so settings changed after construction are picked up.
		String ip = AppSettings.getIP();
		String port = AppSettings.getPort();
		String domainName = AppSettings.getDomainName();
		TripleDesWebServicePushServiceProxy WebService = new TripleDesWebServicePushServiceProxy(ip, port, domainName);
		// The proxy's Result is returned as is; success and message come from the web service.
		return WebService.Login(account, password, deviceType, machineId, imei, imsi, mac);
	}
	
	/**
	 * 远程注册到web(默认当前用户域名IP端口)
	 * @param account
	 * @param deviceType
	 * @param machineId
	 * @param osType
	 * @param osVersion
	 * @param brand
	 * @param model
	 * @param pushToken
	 * @param pushSwitch(Y或者N)
	 * @param description
	 * @return
	 */
	public Result RegisterEx(String account, String deviceType,String machineId, String osType, String osVersion,
			String brand, String model, String pushToken,String pushSwitch, String description) {		
		String ip = AppSettings.getIP();
		String port = AppSettings.getPort();
		String domainName = AppSettings.getDomainName();
		TripleDesWebServicePushServiceProxy  WebService = new TripleDesWebServicePushServiceProxy(ip, port, domainName);
		return  WebService.RegisterEx(account, deviceType, machineId, osType, osVersion, brand, model, pushToken, pushSwitch, description);
	}

	/**
	 * 登录
	 * @param account
	 * @param password
	 * @param deviceType
	 * @param machineId
	 * @param imei
	 * @param imsi
	 * @param mac
	 * @return
	 */
	public Result Login(String account, String password, String deviceType,
			String machineId, String imei, String imsi, String mac,
			String ip, String port, String domainName) {
		// Server values come only from the arguments; AppSettings is neither read nor written
		// here.
		TripleDesWebServicePushServiceProxy WebService = new TripleDesWebServicePushServiceProxy(ip, port, domainName);
		return WebService.Login(account, password, deviceType, machineId, imei, imsi, mac);
	}

	/**
	 * 远程注册到web
	 * @param account
	 * @param deviceType
	 * @param machineId
	 * @param osType
	 * @param osVersion
	 * @param brand
	 * @param model
	 * @param pushToken
	 * @param pushSwitch(Y或者N)
	 * @param description
	 * @return
	 */
	public Result RegisterEx(String account, String deviceType,
			String machineId, String osType, String osVersion, String brand,
			String model, String pushToken, String pushSwitch,
			String description, String ip, String port, String domainName) {

		// Arguments are forwarded to the proxy in the same order as in the stored-settings form.
		TripleDesWebServicePushServiceProxy  WebService = new TripleDesWebServicePushServiceProxy(ip, port, domainName);
		return  WebService.RegisterEx(account, deviceType, machineId, osType, osVersion, brand, model, pushToken, pushSwitch, description);
	}

	/**
	 * 同步Web应用配置
	 * @param appId
	 * @param domainName
	 * @param environmentType
	 * @param longitude
	 * @param latitude
	 * @return
	 */
	public List<AppServiceInfo> GetAppServerSettings(String appId,
			String domainName, String environmentType, String longitude,
			String latitude) {
		// Uses the proxy's no-argument constructor, so no IP, port or domain from AppSettings is
		// passed here.
		TripleDesWebServicePushServiceProxy WebService = new TripleDesWebServicePushServiceProxy();
		Result result =  WebService.GetAppServerSettings(appId, domainName, environmentType, longitude, latitude);
		// Starts empty, so a failed call returns an empty list rather than null.
		List<AppServiceInfo> listApp = new ArrayList<AppServiceInfo>();
		if (result.getIsSuccessed()) {
			try {
				// The success message is parsed as a JSON array with one object per server. Each
				// of the sixteen keys below is read with getString, which throws JSONException
				// when a key is missing.
				JSONArray RESdata = new JSONArray(result.getMessage());
				JSONObject _table = null;
				AppServiceInfo appinfo = null;
				for (int index = 0; index < RESdata.length(); index++) {
					appinfo = new AppServiceInfo();
					_table = RESdata.getJSONObject(index);
					appinfo.AS_RowId = _table.getString("AS_RowId");
					appinfo.ServerName = _table.getString("ServerName");
					appinfo.AppId = _table.getString("AppId");
					appinfo.DomainName = _table.getString("DomainName");
					appinfo.EnvironmentType = _table.getString("EnvironmentType");
					appinfo.EnableSSL = _table.getString("EnableSSL");
					appinfo.ServerAddress = _table.getString("ServerAddress");

					appinfo.Port = _table.getString("Port");
					appinfo.SeqNo = _table.getString("SeqNo");
					appinfo.EnableAuth = _table.getString("EnableAuth");
					appinfo.ServiceBaseUri=_table.getString("ServiceBaseUri");
					appinfo.Location = _table.getString("Location");
					appinfo.Region = _table.getString("Region");
					appinfo.Longitude = _table.getString("Longitude");
					appinfo.Latitude = _table.getString("Latitude");
					appinfo.Description = _table.getString("Description");
					listApp.add(appinfo);
				}
			} catch (JSONException e) {
				// A malformed array or a missing key stops parsing. Entries added before the error
				// are still returned, so the list may be partial.
				e.printStackTrace();
			}
		}
		return listApp;
	}

	/**
	 * 插入应用信息
	 * @return
	 */
	public Result InsertAppInfo() {
		// Only stores the sync flag "Y" and reports success; nothing is written through the data
		// service.
		AppSettings.setIsSyncAppInfo("Y");
		return new Result(true,0,"Success");
	}
}
