/*
 * Runs a background push-message client as a state machine. A single worker thread loops on a
 * ReceiverStep value, calls the handler for the current step, and each handler picks the next
 * step. After setup and GCM registration it logs in through TripleDesWebServicePushServiceProxy,
 * syncs the app list and long-polls for inbox messages. It then walks a shared queue one message
 * at a time through attachment download, system-command handling or local storage, and reports
 * each message's state back to the server. The fields step, queue and result and the static
 * session id carry state between steps, and progress reaches the UI through broadcasts, a
 * notification and messages to the Handler given to Start.
 */
package com.prilevik.isai.model;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.google.code.microlog4android.Level;
import com.prilevik.framework.AppSettings;
import com.prilevik.framework.Base64;
import com.prilevik.framework.Logger;
import com.prilevik.framework.MachineId;
import com.prilevik.framework.OsBuild;
import com.prilevik.framework.Result;
import com.prilevik.framework.ResultCode;
import com.prilevik.framework.data.ActionNode;
import com.prilevik.framework.data.AppInfo;
import com.prilevik.framework.data.Attachment;
import com.prilevik.framework.data.CommandSet;
import com.prilevik.framework.data.Inbox;
import com.prilevik.framework.data.ParamNode;
import com.prilevik.framework.data.UpdateScript;
import com.prilevik.framework.net.Network;
import com.prilevik.isai.MenuAppActivity;
import com.prilevik.isai.R;
import com.prilevik.isai.webservice.TripleDesWebServicePushServiceProxy;
import com.prilevik.isai.xcs.dataservice.DataProvider;
import com.prilevik.isai.xcs.dataservice.DataRow;
import com.prilevik.isai.xcs.dataservice.InboxReceiverDataService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class InboxReceiver 
{ 
	@SuppressWarnings("unused")
	private static InboxReceiver instance;
	private static Object lockObj = new Object();
	/**
	 * Subject of the last message acknowledged in UpdateInboxMessageState; SendNotification shows
	 * it as the notification text.
	 */
	private static String IMMSubject = ""; 
	private InboxReceiverDataService ds;
	private DataProvider dp;	
	private Thread indboxthread = null;
	private Handler mHandler;  
	private Queue queue;	
	/**
	 * Day, as yyyy-MM-dd, on which ClearExpireData last finished a sweep; it limits the sweep to
	 * once per calendar day.
	 */
	private String workDate;
	/**
	 * Consecutive failed logins; GetSessionId backs off with a long pause once this reaches
	 * maxRetryCount and then resets it.
	 */
	private int loginFailCount = 0;
	@SuppressWarnings("unused")
	private int msgFailCount = 0;
	private int maxRetryCount = 3;
	/**
	 * Base wait in milliseconds. Steps multiply it, giving 25 s without network, 50 s after three
	 * failed logins and 10 s before a notification is cancelled.
	 */
	private int delayTime = 5000;
	/**
	 * Last proxy result, shared between steps: failure paths in DownloadInboxMessage and
	 * StoreInboxMessage read its message for the status log.
	 */
	private Result result; 
	private ResultCode resultcode;
	private TripleDesWebServicePushServiceProxy proxy;
	private String machineId = "";  
	private boolean downloadFlag = true;
	private boolean appInfoFlag = false;
	private Context context;
	private NotificationManager mNotifManager;
	private String messageFolder;
	/**
	 * Loop condition of the worker. It is set true inside workerMethod and cleared by Stop or when
	 * the worker ends.
	 */
	private boolean isRuning = false;
	private String ip = "";
	private String port = "";
	private String domainName = "";
	private String account = "";
	private String password = "";
	private String deviceType =""; 
	/**
	 * Days to keep inbox rows; 0 turns the expiry sweep off.
	 */
	private int expireDays = 0;
	private String platformName  = "";
	/**
	 * receiverDay and waitSeconds are read from settings in Init and passed straight to
	 * ReceivingByDay.
	 */
	int receiverDay = 0;  
	int waitSeconds = 120;
	/**
	 * States of the worker loop. The switch in workerMethod runs the handler with the same name as
	 * the current value, and each handler sets the next one.
	 */
	public enum ReceiverStep{
		Init,
		ValidateDevice,
		ClearExpireData,
		GetSessionId,		
		GetGoogleGcm,
		UpdateDeviceInfo,
		Listening,
		DownloadInboxMessage,		
		DeviceCommandExecute,
		RecallMessage,
		StoreInboxMessage,		
		UpdateInboxMessageState,	
	    SendNotification,
	    CancelNotification,
	    GetAppList,
	    SyncAppList; 		
	}	
	/**
	 * what codes of the Message sent to mHandler from SendNotification: PLAY_SHOCK when the app is
	 * in front, PLAY_VOICE otherwise.
	 */
	private final int PLAY_SHOCK = 1;
	private final int PLAY_VOICE = 2; 
	private final int CLOSE_SERVICE = 3; 
	/**
	 * Intent action of every broadcast here; the extras UpdateTitle, TypeFlag and AppType tell
	 * receivers what changed.
	 */
	private final String BROADCAST_MESSAGE = "Broadcast_Messages";
	/**
	 * Minutes that Listening holds back a poll when the app is in the background and the previous
	 * poll failed; Init writes it to settings and reads it back.
	 */
	private int datapool = 15;
	/**
	 * Current state of the worker loop. Only code on the worker thread changes it, and Init sets
	 * it to GetGoogleGcm once setup is done.
	 */
	private ReceiverStep step = ReceiverStep.Init;
	
	public InboxReceiver(Context context ) {
		this.context = context;
	}
	
	/**
	 * Starts the worker only if none is running. isRuning turns true only once the new thread
	 * enters workerMethod, and the Handler is kept for SendNotification.
	 */
	public void Start(Handler mHandler)
	{
		if (!isRuning)
		{
			this.mHandler = mHandler;
			indboxthread = new Thread(new inboxRunnable());
			indboxthread.start();
		}		
	}
	private String getResString(int resId) {
		if (context == null)
			return "";
		else
			return context.getString(resId);
	}
	
	/**
	 * Clearing isRuning ends the loop once the current step returns. The static session id is
	 * emptied so the next start logs in again, and the proxy is asked to abort.
	 */
	public void Stop()
	{
		isRuning = false;		
		if (proxy!=null){
			TripleDesWebServicePushServiceProxy.setSessionId("");
			proxy.Abort();
		}		
	}	
	
	/**
	 * Body of the worker thread. Any exception escaping a step ends the loop and clears isRuning,
	 * so Start can launch a new thread.
	 */
	class inboxRunnable implements Runnable
	{
        public void run() {
        	try{
        		workerMethod();
        	}catch (Exception ex){
        		Logger.write(Level.ERROR, "inboxRunnable", ex.getMessage());
        		isRuning = false;
        	} 
        }
        
        /**
         * Resets to Init on each start, then dispatches on step until isRuning drops. Before most
         * steps SetOnlineTime records a status label with the time; DeviceCommandExecute and
         * CancelNotification skip it. A step that returns without changing step runs again on the
         * next pass, which is how Init waiting for settings, failed logins and parse failures in
         * Listening retry.
         */
        public void workerMethod() {
        	isRuning = true; 
        	step = ReceiverStep.Init;          	
        	while (isRuning)
        	{     		
        		switch(step){         			
        			case Init: 
        				SetOnlineTime(false,"系統初炲化");
        				Init();  
        				break;
        			case ValidateDevice: 
        				SetOnlineTime(false,"驗證裝置");
        				ValidateDevice();
        				break;
        			case ClearExpireData:
        				SetOnlineTime(false,"清除資料");
        				ClearExpireData();
        				break;
        			case GetSessionId:
        				SetOnlineTime(false,"取得SessionID");
        				GetSessionId();        				
        				break;
        			case GetGoogleGcm:
        				SetOnlineTime(false,"GCMToken更新");
        				GetGoogleGcm();
        				break;
        			case UpdateDeviceInfo: 
        				SetOnlineTime(false,"更新裝置");
        				UpdateDeviceInfo();
        				break;
        			case Listening: 
        				SetOnlineTime(false,"訊息等待中");
        				Listening();   
        				break;         				
        			case DownloadInboxMessage: 
        				SetOnlineTime(false,"下載附件中");
        				DownloadInboxMessage();      
        				break;         				
        			case DeviceCommandExecute: 
        				DeviceCommandExecute(); 
        				break; 
        			case RecallMessage: 
        				SetOnlineTime(false,"訊息回收中");
        				RecallMessage();
        				break;                 		        			
        			case StoreInboxMessage: 
        				SetOnlineTime(false,"儲存訊息中");
        				StoreInboxMessage();
        				break;
        			case UpdateInboxMessageState: 
        				SetOnlineTime(false,"回傳伺服器中");
        				UpdateInboxMessageState();
        				break;
        			case SendNotification: 
        				SetOnlineTime(false,"通知畫面中");
        				SendNotification();
        				break;
        			case CancelNotification: 
        				CancelNotification();
        				break; 
        			case SyncAppList: 
        				SetOnlineTime(false,"軟體更新中");
        				SyncAppList();
        				break;   
        		}     				
        	}
    		isRuning = false; 
        }
	}

		
	    /**
	     * Waits 5 s and stays in Init while any of domain, IP, port, account or password is empty.
	     * Once all are set it copies the settings, builds the proxy and data services, creates a
	     * fresh queue and moves to GetGoogleGcm.
	     */
	    private void Init(){ 
	   		if (AppSettings.getDomainName().equals("")){ 
	   			Pause(delayTime);   			
	   		}else if(AppSettings.getIP().equals("")){ 
	   			Pause(delayTime);	   			
	   		}else if(AppSettings.getPort().equals("")){ 
	   			Pause(delayTime);	   			
	  		}else if(AppSettings.getAccount().equals("")){ 
	  			Pause(delayTime);
	  		}else if(AppSettings.getPassword().equals("")){ 
	  			Pause(delayTime);	   			
	   		}else{
	   			ip = AppSettings.getIP();
	   			port = AppSettings.getPort();
	   			domainName = AppSettings.getDomainName();
	   			account = AppSettings.getAccount();
	   			password = AppSettings.getPassword();
	   			deviceType = AppSettings.getDeviceType();
	   			// Missing or malformed numbers fall back to 0 through ToInteger, so expireDays 0
	   			// turns the sweep off and waitSeconds becomes 0 instead of its initial 120.
	   			expireDays = ToInteger(0,AppSettings.getExpireDays());
	   			MachineId mId =new  MachineId(this.context);
	   			machineId = mId.getMachineId();
	   			// The platform filter for GetUserAppList is a quoted list; for example, deviceType
	   			// A becomes 'A','web'.
	   			platformName  = String.format("'%s','web'", deviceType);
	   			receiverDay = ToInteger(0,AppSettings.getReceiverDay()); 
	   			waitSeconds = ToInteger(0,AppSettings.getWaitTime());
	   			messageFolder = this.context.getString(R.string.messagefolder);
	   			mNotifManager =(NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
	   			proxy = new TripleDesWebServicePushServiceProxy(ip,port,domainName);   
	   			resultcode = new ResultCode(this.context); 
	   			dp = new DataProvider(this.context);
	   			ds = new InboxReceiverDataService(this.context,R.xml.inboxreceiver,dp); 
	   			loginFailCount = 0;
	   			workDate = ""; 	 
	   			appInfoFlag = false;
	   			// Writes the default 15 to settings and reads it back through ToInteger, which
	   			// would give 0 if the stored text did not parse.
	   			AppSettings.setDataPool(datapool + "");
	   			datapool=ToInteger(0,AppSettings.getDataPool());
	   			queue = new Queue(); 
	   			step = ReceiverStep.GetGoogleGcm;
	   			// Folders are created after step has changed, so a failure here only prints a
	   			// message and the loop goes on.
	   			CreateFolder(); 
	   		}
	    }
	    
	   /**
	    * Creates ISAI, ISAI/inbox and ISAI/outbox under external storage in that order, since
	    * mkdir makes one level at a time; each failure only prints a message.
	    */
	   private void CreateFolder(){
	        File sdcardDir =Environment.getExternalStorageDirectory(); 
	        File folder = new File(sdcardDir+File.separator+"/ISAI");
	        if(!folder.exists()){
	          if(!folder.mkdir()){
	                System.out.print("建立失敗");
	          }
	        }
	        File inboxFolder = new File(sdcardDir+File.separator+"/ISAI/inbox"); 
	        if(!inboxFolder.exists()){
	          if(!inboxFolder.mkdir()){
	                System.out.print("建立失敗");
	          }
	        }
	        File outboxFolder = new File(sdcardDir+File.separator+"/ISAI/outbox");
	        if(!outboxFolder.exists()){
	          if(!outboxFolder.mkdir()){
	                System.out.print("建立失敗");
	          }
	        }
	    }		    
	   /**
	    * With network, it checks GCM support. When no registration id is stored yet, it requests
	    * registration and saves nothing on this pass; otherwise it saves the current id to
	    * settings. Either way, or on any exception, the next step is ClearExpireData. Without
	    * network it goes straight to GetSessionId after 25 s.
	    */
	   private void GetGoogleGcm(){  	 
		 if (Network.isNetworkAvailable()){
			try 
			{   
				GCMRegistrar.checkDevice(this.context);
				GCMRegistrar.checkManifest(this.context); 
				String regId =  GCMRegistrar.getRegistrationId(this.context); 	  
				if (regId.equals("")){  
					GCMRegistrar.register(this.context, "YOUR_GCM_SENDER_ID");
					step= ReceiverStep.ClearExpireData;
					return;
				}
				AppSettings.setRegistrationId(regId);
			} catch (Exception ex) {  
		    	Logger.write(Level.ERROR, "GetGoogleGcm內", ex.getMessage()); 
				step= ReceiverStep.ClearExpireData; 				
				return;
			}
			Pause(500);
			step= ReceiverStep.ClearExpireData;		
		}else{
			step= ReceiverStep.GetSessionId;
			Pause(delayTime * 5);
		}
	}
	   
	    
	/**
	 * Runs at most one sweep per day: once workDate equals today it goes to GetSessionId at once.
	 * With expireDays 0 nothing is deleted and workDate stays unset, so the date check repeats on
	 * each pass. On an exception workDate is left unchanged and the sweep is tried again on the
	 * next pass.
	 */
	private void ClearExpireData(){    
		try 
		{ 
			String today = getDate("yyyy-MM-dd");
			if (today.equals(workDate)){
				step= ReceiverStep.GetSessionId;	
			}else{
				if (expireDays ==0){
					step= ReceiverStep.GetSessionId;
				}else{ 
					Calendar cal = Calendar.getInstance();  
					// The cutoff is today minus expireDays; with 7 it is the date seven days back
					// in yyyy-MM-dd form, passed to GetExpireInboxList as text.
					cal.add(Calendar.DATE, -expireDays);  
					SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");  
					String expireDate= sf.format(cal.getTime());  
					List<DataRow> alInbox = ds.GetExpireInboxList(expireDate);
					for (DataRow row:alInbox){ 
						String messageId = row.getString("messageid");
						String rxmessageid = row.getString("rxmessageid");
						// Deletes in dependency order: the inbox row by rxmessageid, then its
						// attachment rows by messageid, then ISAI/inbox/<messageid>/. Each part
						// runs only if the one before it succeeded.
						if(ds.DeleteInbox(rxmessageid)){   
							if (!ds.DeleteAttachment(messageId)){ 
							}else{
								File sdcardDir =Environment.getExternalStorageDirectory(); 
								String inboxAttachFolder =sdcardDir+File.separator+"/ISAI/inbox/"+messageId+"/";
								deletefileDir(inboxAttachFolder); 
							}
						}
					} 
					// One broadcast with TypeFlag Message is sent when the query returned rows,
					// even if some of their deletes failed.
					if (alInbox.size()>0){
						Intent intent = new Intent(BROADCAST_MESSAGE); 
						intent.putExtra("UpdateTitle","N");
						intent.putExtra("TypeFlag","Message");
						intent.putExtra("AppType","");
						this.context.sendBroadcast(intent);
						alInbox.clear(); 	
					} 
					workDate= today;
					step= ReceiverStep.GetSessionId;	 
				}
			} 
		} catch (Exception ex) {   
			Logger.write(Level.ERROR, "ClearExpireData", ex.getMessage());  
			step= ReceiverStep.GetSessionId;
		}
	}
	 
	/**
	 * Removes a path whether it is a folder, recursively through deleteDir, or a single file;
	 * errors are only logged.
	 */
	private void deletefileDir(String path){ 
		try
		{ 
		  File f = new File(path);
		  if (f.isDirectory()){
			  deleteDir(f);
		  }else{
		   if (f.exists())
			   f.delete();
		  } 
		}
		catch (Exception e) { 
			Logger.write(Level.ERROR, "deletefileDir", e.getMessage());	     
	    }  
	}   
	    
	/**
	 * Depth-first delete: children are removed before their folder, because File.delete does not
	 * remove a non-empty directory. Exceptions are logged.
	 */
	private boolean deleteDir(File dir) { 
		try{
			if (dir.isDirectory()){
			    String[] children = dir.list(); 
			    for (int i=0; i<children.length; i++) { 
			    	boolean success = deleteDir(new File(dir, children[i]));
			    	if (!success) {
			    		return false;
			    	}
			    }
			}
			if (dir.exists())
				dir.delete(); 
		}
		catch (Exception e) { 
			Logger.write(Level.ERROR, "deleteDir", e.getMessage());	     
	    }   
			return true;
	}	
	    
	/**
	 * A non-empty static session id means already logged in, so it goes to SyncAppList. After
	 * maxRetryCount (3) failures in a row it returns to ClearExpireData after a 50 s pause and
	 * resets the count. Otherwise it logs in: success saves the session id and goes to
	 * UpdateDeviceInfo, the not-registered code goes to ValidateDevice, and any other failure
	 * counts up and retries after 5 s.
	 */
	private void GetSessionId(){ 
		String sessionId= TripleDesWebServicePushServiceProxy.getSessionId();
        if (!sessionId.equals("")){
            Logger.write(Level.TRACE, "InboxReceiver.GetSessionId()", String.format("取得sessionId=%s", sessionId));
            step= ReceiverStep.SyncAppList;
        }else if (loginFailCount >= maxRetryCount){
        	Logger.write(Level.TRACE, "InboxReceiver.GetSessionId()", String.format("錯誤次數=%s", loginFailCount)); 
        	step= ReceiverStep.ClearExpireData;
    		Pause(delayTime*10);
    		loginFailCount=0;
        }else{ 
        	result= proxy.Login(account,password,deviceType,machineId,context.getPackageName(),"","");
        	if (!result.getIsSuccessed()){
        		// 33: the device has to be registered before it can log in
        		if (resultcode.DeviceNotRegister == result.getCode() ){
        			// The message of this failed result is stored as the session id, so
        			// ValidateDevice and later calls run with it.
        			TripleDesWebServicePushServiceProxy.setSessionId(result.getMessage());
        			loginFailCount = 0;
    				step=  ReceiverStep.ValidateDevice;    					
    			}else{
    				loginFailCount++;
    				Pause(delayTime);
    			}
        	}else{
        		// GCMState is also read by Listening and SleepGcm; Listening sets it to N before
        		// each poll.
        		AppSettings.setGCMState("Y");
        		TripleDesWebServicePushServiceProxy.setSessionId(result.getMessage());
      			loginFailCount = 0;
      			step= ReceiverStep.UpdateDeviceInfo;
        	}
        }
	}
	    
	/**
	 * Registers the device with OS version, manufacturer, model and the stored GCM id. Success
	 * goes to UpdateDeviceInfo; failure goes back to GetSessionId after 5 s.
	 */
	private void ValidateDevice(){ 
		Logger.write(Level.INFO, "InboxReceiver.ValidateDevice()", "開始");
		OsBuild os = new OsBuild();
		String osType = "Android";
		String osVersion =os.phoneversion;
		String brand = os.manufacturer;
		String model = os.model;
		String pushToken = AppSettings.getRegistrationId();
		String pushSwitch= "Y";
		String description = "";  
		Result result = proxy.RegisterEx(account,deviceType,machineId,osType,osVersion,brand,model,pushToken,pushSwitch,description); 
		if (!result.getIsSuccessed()){ 
			step= ReceiverStep.GetSessionId;
			Pause(delayTime);
		}else{   
			Logger.write(Level.INFO, "InboxReceiver.ValidateDevice()", "完成!");
			step= ReceiverStep.UpdateDeviceInfo;
		}
	}
	    
 
	/**
	 * Reports OS version and GCM id; the outcome does not change the next step, which is always
	 * SyncAppList.
	 */
	private void UpdateDeviceInfo(){    
		OsBuild os = new OsBuild();
		String osType = "Android";
		String osVersion =os.phoneversion; 
		String pushToken = AppSettings.getRegistrationId(); 
		result = proxy.UpdateDeviceInfo(osType,osVersion,pushToken);
		result.getIsSuccessed();
		step= ReceiverStep.SyncAppList;
	}
	    
 	/**
 	 * Runs only while IsSyncAppInfo is not N; a SYS UPDATE message sets it to Y and a finished
 	 * sync sets it back. A full sync refreshes the client's own version info, replaces the local
 	 * app list, fills in missing icons, reports install states and saves the logo, then moves to
 	 * Listening. If the list request fails it goes back to GetSessionId after 5 s.
 	 */
 	private void SyncAppList(){  
		if (AppSettings.getIsSyncAppInfo().equals("N")){
			step= ReceiverStep.Listening;
			return;
		}
		GetISAISofewareUpdate();
		result = proxy.GetUserAppList(platformName);    
		if (result.getIsSuccessed()){   
			WebServiceParseData parse = new WebServiceParseData(context); 
			List<AppInfo> alAppInfo =parse.getListAppInfo(result.getMessage());
			if (alAppInfo.size()==0){
				// An empty list from the server is passed to DeleteAppInfo as the code -1.
				ds.DeleteAppInfo(account,domainName,"-1");
			}
			String AppCodes="";
			for (AppInfo appinfo:alAppInfo){  
				// Up to three insert attempts per app; after a failure the row for that AppCode is
				// deleted and the insert is tried again after 1 s.
				for (int i=0;i<3;i++){
					if (ds.InsertAppInfo(appinfo)){	
						break;
					}else{
						Pause(1000);
						ds.DeleteAppCode(account,domainName,appinfo.AppCode);
					}
				}
				// Builds a quoted, upper-cased, comma-separated list of codes for DeleteAppInfo;
				// for example, apps abc and Def give 'ABC','DEF'.
				if ("" == AppCodes){ 
					AppCodes= AppCodes+String.format("'%s'", appinfo.AppCode.toUpperCase());
				}else{
					AppCodes= AppCodes+String.format(",'%s'", appinfo.AppCode.toUpperCase());
				}
			}
			if (!AppCodes.equals("")){
				ds.DeleteAppInfo(account,domainName,AppCodes);	
			}
			Intent intent = new Intent(BROADCAST_MESSAGE); 
			intent.putExtra("UpdateTitle","N");
			intent.putExtra("TypeFlag","AppInfo");
			intent.putExtra("AppType","");
			this.context.sendBroadcast(intent);  
			// Icons are fetched only for apps without a stored picture: first the PNG file from
			// the server, then the GetAppIcon web call. Each icon update sends its own broadcast
			// carrying the app's AppType.
			for (AppInfo appinfo:alAppInfo){  
				if (!ds.checkAppPicture( appinfo)){
					String Icon =GetDownloadAppIcon(appinfo);
					if (Icon.equals(""))
						Icon =GetAppIcon(appinfo.AppCode);
					ds.updateAppInfoIcon(appinfo,Icon);
					
					intent = new Intent(BROADCAST_MESSAGE); 
					intent.putExtra("UpdateTitle","N");
					intent.putExtra("TypeFlag","AppInfo");
					intent.putExtra("AppType",appinfo.AppType);
					this.context.sendBroadcast(intent);
				} 
			}  
				CheckAppInfo(alAppInfo);
			AppSettings.setIsSyncAppInfo("N");
			GetLogo();
			step= ReceiverStep.Listening;
		}else{
			step= ReceiverStep.GetSessionId;
			Pause(delayTime);
		}
	} 
	
	/**
	 * Reports each app as new (isNew true) unless a package named by its Uri is installed with a
	 * versionName equal to the listed Version. For example, installed 1.0 and listed 1.1 gives
	 * true, and a missing package leaves p null and also gives true.
	 */
	private void CheckAppInfo(List<AppInfo> alAppInfo){ 
		for (AppInfo appinfo:alAppInfo){
			String isNew="true";
			PackageInfo p = null;
		    try {
		        p = context.getPackageManager().getPackageInfo(appinfo.Uri, 0);
		    } catch (PackageManager.NameNotFoundException e) { 
		    }
		    if (p != null) {
		        if(p.versionName.equals(appinfo.Version))
		        	isNew="false";
		    }
			Result res = proxy.ReportAppInstallStatus(appinfo.AppCode, appinfo.Version, isNew);
			if (!res.getIsSuccessed()){ 
			}
		}
	}
	
	
	@SuppressWarnings("unused")
	private void GetSystemAppInfo(){ 
	    List<PackageInfo> apps = new ArrayList<PackageInfo>();
	    List<PackageInfo> paklist = this.context.getPackageManager().getInstalledPackages(0);    
	    for (int i = 0; i < paklist.size(); i++) {
	        PackageInfo pak = paklist.get(i); 
	        apps.add(pak);
	    }
	}
	
	/**
	 * Returns the backing bitmap of a BitmapDrawable as is; any other drawable is drawn into a new
	 * ARGB_8888 bitmap of its intrinsic size.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
	    Bitmap bitmap;
	    if (drawable instanceof BitmapDrawable) {
	    	bitmap = ((BitmapDrawable)drawable).getBitmap();
	    } else { 
	    	bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
	    	Canvas canvas = new Canvas(bitmap);
	    	drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
	    	drawable.draw(canvas);
	    }
	    return bitmap;
	}
	    
	/**
	 * Downloads AI007.png for the app's version into ISAI/ICON/<AppId>.png and returns it as
	 * Base64, or "" on failure. The server path is tried first with AppCode and then with AppId,
	 * using https when SSLState is Y and http otherwise. An existing icon file that cannot be
	 * deleted also gives "".
	 */
	private String GetDownloadAppIcon(AppInfo appinfo){ 
		File sdcardDir =Environment.getExternalStorageDirectory(); 
		File folder = new File(sdcardDir+File.separator);
		if(!folder.exists())
			folder.mkdir();
		File iconFolder = new File(sdcardDir+File.separator+"/ISAI/ICON"); 
		if(!iconFolder.exists())
			iconFolder.mkdir();
		
		File iconFile = new File(iconFolder,appinfo.AppId+".png");
		if (iconFile.exists())   
			if(!iconFile.delete())
				return "";
		String sslstate = AppSettings.getSSLState();
		String sslhttp="http";
		if (sslstate.equals("Y")){
			sslhttp="https";
		}
		String downloadPath =sslhttp+"://"+ip+":"+port+"/"+domainName+"/App/"+appinfo.AppCode+"/Android/"+appinfo.Version+"/AI007.png";
		String filePath = downloadFile(downloadPath,iconFile.getPath());
		if (filePath.equals("")){
			downloadPath =sslhttp+"://"+ip+":"+port+"/"+domainName+"/App/"+appinfo.AppId+"/Android/"+appinfo.Version+"/AI007.png";
			filePath = downloadFile(downloadPath,iconFile.getPath());
			if (filePath.equals("")){
				return "";
			}
		} 
		String base64Icon = getBase64(filePath);		 		
		
		return base64Icon;
	}
	
	/**
	 * Reads the whole file in 8 KB chunks and Base64-encodes it. A missing file gives "", and an
	 * IOException partway through encodes the bytes read so far.
	 */
	public String getBase64(String filePath){
		String base64="";
    	InputStream inputStream = null;
		try {
			inputStream = new FileInputStream(filePath);
			byte[] buffer = new byte[8192];
	    	int bytesRead;
	    	ByteArrayOutputStream output = new ByteArrayOutputStream();
	    	try {
				while ((bytesRead = inputStream.read(buffer)) != -1) {
					output.write(buffer, 0, bytesRead);
				}
			} catch (IOException e) { 
				e.printStackTrace();
			}
	    	byte[] bytes = output.toByteArray();
	    	base64 = Base64.encodeBytes(bytes);
		} catch (FileNotFoundException e) { 
			e.printStackTrace();
		}
    	return base64;
	}
	
	/**
	 * Fetches a URL with GET into mFileName and returns that path, or "" when the status is not
	 * 200 or any exception occurs. The read timeout is 10 s, and any existing file at the target
	 * is deleted first.
	 */
	public String downloadFile(String downloadUrl,String mFileName)
	{
		File saveFile = new File(mFileName);
		if (saveFile.exists())
			if(!saveFile.delete())
				System.out.println(saveFile+"刪除失敗");
		
		try
		{ 
			int downFileSize = 0;
			String strurl="";
			String[] parts =downloadUrl.split("/");
			// only the file name part of the path gets URL-encoded
			for (int i=0; i< parts.length ;i++){
				if ("" == parts[i])
					strurl= strurl+"/";
				else if ("" == strurl)
					strurl= strurl+parts[i];
				else{
					if (i==parts.length-1){
						parts[i] = URLEncoder.encode(parts[i],"UTF-8");	
					}
					strurl= strurl+"/"+parts[i];
				}
			}
			// URLEncoder writes spaces as +, which a URL path does not read as a space, so every +
			// becomes %20; for example, the file name my icon.png ends as my%20icon.png.
			strurl = strurl.replace("+", "%20");
			URL url = new URL(strurl);	
	        HttpURLConnection conn = (HttpURLConnection)url.openConnection();	 
	        if(conn == null)
	        	return "";
	        
	        conn.setReadTimeout(10000);
	        conn.setRequestMethod("GET");
	        conn.setDoInput(true);
            conn.connect();
            if(conn.getResponseCode() != HttpURLConnection.HTTP_OK)
            	return "";
	
            int fileSize = conn.getContentLength();
	        InputStream is = conn.getInputStream();
        	FileOutputStream  fos = new FileOutputStream(saveFile);
            byte[] buffer = new byte[ 1048]; 
            int numread;   
            int tempProgress=-1;
            while ((numread = is.read(buffer)) != -1)
            {
                downFileSize += numread;
                // Percentage of the Content-Length; for example, 524 of 1048 bytes gives 50.
                int progress = (int)(downFileSize*100.0/fileSize);   						        	   				        	    
                fos.write(buffer, 0, numread);
                synchronized(this){ 
                	if (downFileSize!=fileSize)
	            		if(tempProgress!=progress)
	            			tempProgress=progress;  
                }               		
           }
           mFileName =saveFile.getPath(); 
           fos.flush();
           fos.close();
           is.close();
           return mFileName;      
	     }
	    catch(Exception e)
	    {
	         Log.e("AhzyFisActivity", "downloadFile catch Exception:", e);    
	    }	  
		return "";
	    
	}
	    
	/**
	 * Asks the web service for an icon up to three times. A failed result tries again, while a
	 * success or an exception ends the loop, so an exception returns "". For example, a failure
	 * followed by a success returns the second call's message.
	 */
	private String GetAppIcon(String appCode){
		Result result = new Result();
		String base64Icon = "";
		for (int i = 0; i < 3; i++){
			try{ 
				result = proxy.GetAppIcon(deviceType, appCode);
				if (!result.getIsSuccessed()) {
					base64Icon = "";
					continue;
				}
				base64Icon = result.getMessage();
			} catch (Exception ex) { 
				Logger.write(Level.ERROR, "GetAppIcon", ex.getMessage());
			}
			break;
		}
		return base64Icon;
	}
	    
	/**
	 * Replaces ISAI/<domainName>Logo.txt with the Base64 text of the LOGO icon, and the old file
	 * is removed even when no icon comes back. Because the file is deleted first, append mode
	 * writes only the new text.
	 */
	private void GetLogo() { 
		File sdcardDir =Environment.getExternalStorageDirectory(); 
		File logo = new File(sdcardDir+File.separator+"/ISAI/"+domainName+"Logo.txt"); 
		try {
			if (logo.exists())
				logo.delete(); 
			String icon = GetAppIcon("LOGO");  
			if (!icon.equals("")){
				FileOutputStream outputStream = new FileOutputStream(logo, true);
				outputStream.write(icon.getBytes());
				outputStream.close();  
			}
		} catch (FileNotFoundException e) { 
			e.printStackTrace();
		} catch (IOException e) { 
			e.printStackTrace();
		}
	}
	/**
	 * Clears the version, notes and install URL settings first, so a failed request leaves them
	 * empty. For each returned entry it stores the version and notes, and takes the URL from the
	 * last Install (SourceUri) or iPhoneAppInstall (plistUri) script. A storeUri in the update
	 * command overrides that with its value attribute, and with several entries the last one wins.
	 */
	private void GetISAISofewareUpdate(){
		AppSettings.setISAIversion("");
		AppSettings.setISAIDirections("");
		AppSettings.setISAIUrl("");
		Result result = proxy.GetAppActiveVersionInfo(deviceType, "ISAI");
		if (result.getIsSuccessed()){
			WebServiceParseData parse = new WebServiceParseData(context); 
			List<AppInfo> alAppInfo =parse.getListAppInfo(result.getMessage());
			for(AppInfo appinfo:alAppInfo){
				AppSettings.setISAIversion(appinfo.Version);
				ParseXml parsexml = new ParseXml();
				List<UpdateScript> alUpdate =parsexml.UpdateScriptParsexml(appinfo.UpdateCommand);
				String AndriodInstallURL="";
				for (int j = 0; j < alUpdate.size(); j++)
		        {
					UpdateScript us = alUpdate.get(j);
					if (UpdateScript.Command.Install == us.Type)
		            {
		               	AndriodInstallURL =us.SourceUri; 
		            }
		            else if (UpdateScript.Command.iPhoneAppInstall == us.Type)
		            {
		            	AndriodInstallURL =us.plistUri; 
		            }
		        }
				if (appinfo.UpdateCommand.contains("storeUri") ){
					String value = parsexml.getAttribute(appinfo.UpdateCommand, "value");
					AndriodInstallURL =value;
				}
				AppSettings.setISAIDirections(appinfo.History);
				AppSettings.setISAIUrl(AndriodInstallURL);
			}
		}	
	}
	    
	/**
	 * Polls GCMState once a second for up to 10 s and returns early once it reads Y.
	 */
	private void SleepGcm(){
		 Log.d("SleepGcm","Wait");
		 for (int i=0;i<10;i++){
			 if (AppSettings.getGCMState().equals("Y")){
				 Log.d("SleepGcm","OnGCM");
				 break;
			 }
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) { 
				e.printStackTrace();
			}
		 } 
	}
	
	/**
	 * bolSessuse records whether the last ReceivingByDay call succeeded. checkTime is the HHmmss
	 * time before which a background poll is held back, or 0 when none is pending.
	 */
	private boolean bolSessuse= true;  
	private int checkTime =0;
	/**
	 * Decides whether to poll now. Polling goes ahead when the app is in front, when GCMState was
	 * Y (it is then set to CLOSE), or when the last poll succeeded. Otherwise the first pass sets
	 * checkTime to now plus datapool minutes, and that pass and each later one before that time go
	 * to ClearExpireData after SleepGcm. A poll that succeeds fills the queue and goes to
	 * DownloadInboxMessage; one that fails goes to ClearExpireData after 5 s.
	 */
	private void Listening(){  
		boolean res=true;
		if (!isTopActivity(this.context)){
			Log.d("ISAIInboxReceiver","NoTop");
            res = false;
            if (AppSettings.getGCMState().equals("Y")){
                AppSettings.setGCMState("CLOSE"); 
                res = true; 
                Log.d("ISAIInboxReceiver","setGCMState:CLOSE");
            }
		}
		if (bolSessuse)
			res=bolSessuse;
		if(!res){ 
		    Calendar cal = Calendar.getInstance();  
		    SimpleDateFormat sf = new SimpleDateFormat("HHmmss");
		    if (checkTime==0){
			    // With datapool 15 at 10:20:00 this gives 103500, and polling resumes once the
			    // HHmmss value reaches it.
			    cal.add(Calendar.MINUTE, datapool);  	
			    checkTime = ToInteger(0,sf.format(cal.getTime()));
			    Log.d("noTop",checkTime+""); 
			    step= ReceiverStep.ClearExpireData;
		    	SleepGcm();
			    return;
		    }else{ 
		    	int now = ToInteger(0,sf.format(cal.getTime()));
		    	if (now < checkTime){ 
		    		Log.d("noTop",now+""); 
		    		step= ReceiverStep.ClearExpireData;
		    		SleepGcm();
		    		return;
		    	} 
			}
		}             
		AppSettings.setGCMState("N");
		checkTime =0;
        result= proxy.ReceivingByDay(waitSeconds,receiverDay);
		if (!result.getIsSuccessed()){ 
			bolSessuse = false;
			step= ReceiverStep.ClearExpireData;
			Pause(delayTime);
		}else{    
			 bolSessuse = true;
			try
			{
				// The queue is cleared before refilling, so anything left in it from an earlier
				// pass is dropped locally. If parsing throws, step stays Listening and the poll
				// repeats.
				queue.clear(); 
				String xmlDataSet = result.getMessage() + "";
				WebServiceParseData parse = new WebServiceParseData(context); 
				List<Inbox> list = parse.getListInbox(xmlDataSet);

	        	for (Inbox im:list){  
		     		queue.add(im);
	            } 	          	                     
			}catch (Exception ex){
			   return;
			} 
				step= ReceiverStep.DownloadInboxMessage; 
		}
	}
	
	/**
	 * Works on the head of the queue without removing it; only UpdateInboxMessageState removes it.
	 * Recall messages go to RecallMessage. Any AttachmentFlag other than false makes it fetch
	 * attachment info (up to three tries), download inline images and write their local paths into
	 * Content, and a failure marks the message 99 and goes straight to reporting. All other
	 * messages go to DeviceCommandExecute.
	 */
	private void DownloadInboxMessage(){ 
		if (queue.size() == 0){
			step= ReceiverStep.GetSessionId;
		}else{
			Inbox im = queue.peek();
			if (im.IsRecall.equals("true")){ 
				step= ReceiverStep.RecallMessage;
			}else if (!im.AttachmentFlag.equals("false")){
				boolean isAttachment = false;
				for (int i = 0; i < 3; i++){
					result = proxy.DownloadMessageAttachment(im.MessageId, false);
					if (!result.getIsSuccessed()){
						continue;
					} 
					isAttachment=true;
					break; 
				}  
				if (!isAttachment){ 
					// result still holds the last failed attempt, so its message becomes the
					// status log.
					im.State = "99";
					im.StatusLog = result.getMessage();
					step= ReceiverStep.UpdateInboxMessageState;
					return;
				} 
				try{ 
					String dataSet = result.getMessage();
					WebServiceParseData parse = new WebServiceParseData(context); 
					List<Attachment> alAttachment =parse.getListAttachmentInfo(dataSet); 
					ArrayList<ParamNode> alPara = ParserImageUrlDownload(alAttachment,im.Content,im.MessageId);
					for(ParamNode pNode:alPara){
						if (pNode.type.equals("Attachment")){
								im.Content =im.Content.replace(pNode.name, pNode.localPath);
						}
					}	  
					im.AttachmentList = alAttachment;
				}catch (Exception ex){
					result = new Result(false,0,"Load Inbox attachemnt fail!\r\n{0}\r\n",new Object[]{ex.getMessage()}); 
					im.State = "99";
					im.StatusLog = result.getMessage();
					step= ReceiverStep.UpdateInboxMessageState;
					return;
				}					
				step= ReceiverStep.DeviceCommandExecute;
			}else{
				step= ReceiverStep.DeviceCommandExecute;
			}
		}
	}
	
	/**
	 * Non-SYS messages are stored. For SYS messages, UPDATE marks the app list for a new sync and
	 * CMD runs the command sets, both ending with state 20 and Success; RECALL goes to
	 * RecallMessage, and other content types are stored. An exception is only logged and step
	 * stays as it was, so this step runs again.
	 */
	private void DeviceCommandExecute(){ 
		try{
			if (queue.size() == 0){
				step= ReceiverStep.GetSessionId;
			}else{
				Inbox im = queue.peek();
				if (!im.ChannelCode.toUpperCase().equals("SYS")){
            		step= ReceiverStep.StoreInboxMessage;
            	}else if (im.ContentType.toUpperCase().equals("UPDATE")){ 
            		im.State = "20";
        			im.StatusLog="Success";
        			AppSettings.setIsSyncAppInfo("Y");
        			step= ReceiverStep.UpdateInboxMessageState;
            	}else if (im.ContentType.toUpperCase().equals("RECALL")){
            		step= ReceiverStep.RecallMessage;
            	}else if (im.ContentType.toUpperCase().equals("CMD")){
        			String content = im.Content;
        			List<CommandSet> alCommandSet =getCommandSet(content);
        			CommandSetAction(alCommandSet);
	            	im.State = "20";
	    			im.StatusLog="Success";
	            	step= ReceiverStep.UpdateInboxMessageState; 
            	}else{
            		step= ReceiverStep.StoreInboxMessage;
            	}
			}
		}catch(Exception ex)
		{
			Logger.write(Level.ERROR, "DownloadInboxMessage", ex.getMessage());
		}
	}
	
	/**
	 * Parses command XML into CommandSet objects. The entities &lt;, &gt; and &amp; are unescaped
	 * first, with &amp; last, so &amp;lt; ends as &lt; rather than <. Each commandSet element
	 * gives id, title and PlatformType; each child element gives an action with its command
	 * attribute; each grandchild element gives a param with name and value. On an exception it
	 * logs and returns the sets added so far.
	 */
	public static List<CommandSet> getCommandSet(String command){
		List<CommandSet> clist = new ArrayList<CommandSet>();
		try {
			String _command1 = command.replace("&lt;","<");
			_command1 = _command1.replace("&gt;", ">");
			_command1 = _command1.replace("&amp;", "&");
			InputStream is = new ByteArrayInputStream(_command1.getBytes());
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();					
			DocumentBuilder db = dbf.newDocumentBuilder(); 
			Document doc = db.parse(is);
	        NodeList commandsetItem = doc.getElementsByTagName("commandSet"); 
	        for (int i = 0; i < commandsetItem.getLength(); i++){
	        	CommandSet set = new CommandSet();
	        	Node setNode = commandsetItem.item(i);
	        	if (setNode.getNodeType() == Node.ELEMENT_NODE)
	            {
	                Element setElement = (Element) setNode;
	                String _id =setElement.getAttribute("id"); 
	                String _title = setElement.getAttribute("title"); 
	                String _platformtype = setElement.getAttribute("PlatformType"); 
	                NodeList actionNode = commandsetItem.item(i).getChildNodes();
	                ArrayList<ActionNode> alist = new ArrayList<ActionNode>();
	                for (int k = 0; k < actionNode.getLength(); k++){
	                	Node actionItem = actionNode.item(k); 
	                	if (actionItem.getNodeType() == Node.ELEMENT_NODE){ 	                		
	                		ActionNode action = new ActionNode(); 
	                		Element actionElement = (Element) actionItem; 
	                		String _command = actionElement.getAttribute("command");  
	                		ArrayList<ParamNode> plist = new ArrayList<ParamNode>();
	                		NodeList paramNode = actionNode.item(k).getChildNodes();
	                		for (int u = 0; u < paramNode.getLength(); u++){
	                			Node paramItem = paramNode.item(u);
	                			if (paramItem.getNodeType() == Node.ELEMENT_NODE){ 
	                				ParamNode param = new ParamNode();
	                				Element paramElement = (Element) paramItem;
	                				String _name = paramElement.getAttribute("name");  
	                				String _value = paramElement.getAttribute("value");
	                				param.name = _name;
	                				param.value = _value; 
	                    			plist.add(param);
	                			}
	                		} 
	                		action.Command = _command;
	                		action.param = plist;
	                		alist.add(action);
		                }
	                }
	                set.Id = _id;
	                set.Title =_title;
	                set.PlatformType = _platformtype;
	                set.action = alist;
	            	clist.add(set); 
	            }
	        }
	    }catch( Exception e){ 
		    	Logger.write(Level.ERROR, "getCommandSet內", e.getMessage());
		    	e.printStackTrace();
	    }
		return clist;
	}	
	
	
	/**
	 * Acts only on sets whose PlatformType is android, and of the recognised commands only
	 * deletefileaction does work. It deletes all inbox, inbox attachment, outbox and outbox
	 * attachment rows, stopping at the first failure, and then the ISAI/inbox folder. A failure in
	 * that action returns at once and skips every later action and set.
	 */
	private void CommandSetAction(List<CommandSet> alist){
		try{
			for (int i = 0; i < alist.size(); i++){
				CommandSet set = alist.get(i);  
				if (set.PlatformType.toLowerCase().equals("android")){
					for (int j = 0; j < set.action.size(); j++){
						ActionNode action = set.action.get(j);
						if (action.Command.toLowerCase().equals("mobilemind.commandlineaction")){
						}else if (action.Command.toLowerCase().equals("mobilemind.deletefileaction")){
							
							if (ds.DeleteInboxAll() && ds.DeleteInboxAttachmentAll() && ds.DeleteOutboxAll() && ds.DeleteOutboxAttachmentAll() ){	
								File sdcardDir =Environment.getExternalStorageDirectory(); 
								File folder = new File(sdcardDir+File.separator+"/ISAI/inbox/");          		   
								if (!deleteDir(folder)){
									return;
								}
							}else{
								return ;
							} 
						}else if(action.Command.toLowerCase().equals("lockdown")){
						}else if (action.Command.toLowerCase().equals("unlock")){
						}else{
						}
					}
				}
			}
		}
		catch (Exception ex){
			Logger.write(Level.ERROR, "CommandSetAction", ex.getMessage());
		}
		
	}
	
	/**
	 * Stores the head message for the current account with a receive time; subjects containing RE:
	 * get state 39 and others 20. If the save fails the state is 99 with the data service error.
	 * Only an AttachmentFlag of exactly true goes on to clear the stored attachment rows for the
	 * message id, create ISAI/inbox/<id> and insert each attachment, and any failure there also
	 * gives 99. An exception is only logged, leaving step unchanged.
	 */
	private void StoreInboxMessage(){ 
		try{
			if (queue.size() == 0){
				step= ReceiverStep.GetSessionId;	
			}else{
		  		Inbox im = queue.peek();                  
			    im.Creator= AppSettings.getAccount();
			    im.State = "20";
			    if (im.Subject.contains("RE:")){
			      im.State = "39";
			    }
			    Date date=new Date();
			    SimpleDateFormat df=new SimpleDateFormat("yyyy/MM/dd HH:mm:ss"); 
			    String receiveTime=df.format(date);  
			    
			    im.ReceiveTime =receiveTime;
                if (!ds.SaveInboxMessage(im)){
                	im.State = "99";
                    im.StatusLog = ds.getResult().getMessage();
                    step= ReceiverStep.UpdateInboxMessageState;
                }else{ 
                	if (!im.AttachmentFlag.equals("true")){
                		im.State = "20";
                        im.StatusLog = "Success";
                        step= ReceiverStep.UpdateInboxMessageState;
                        return;
                    }
                	if (!ds.DeleteAttachment(im.MessageId)){
                		im.State = "99";
                        im.StatusLog = ds.getResult().getMessage();
                        step= ReceiverStep.UpdateInboxMessageState;
                        return;
                    }else{
                    	File sdcardDir =Environment.getExternalStorageDirectory(); 
            			File attachmentFolder = new File(sdcardDir+File.separator+"/ISAI/inbox/"+im.MessageId); 
            			if(!attachmentFolder.exists()){
            			  if(!attachmentFolder.mkdir()){
            				  System.out.print("建立失敗");
            			  }
            			}
                    }                     
                    for (Attachment at:im.AttachmentList){
                    	if (!ds.InsertAttachment(at)){
                    		im.State = "99";
                            im.StatusLog = result.getMessage();
                            step= ReceiverStep.UpdateInboxMessageState;
                            return;
                    	}
                    }
                	im.State = "20";
                    im.StatusLog = "Success";
                    step= ReceiverStep.UpdateInboxMessageState;
                }   
			}
		}catch(Exception ex){
			Logger.write(Level.ERROR, "StoreInboxMessage", ex.getMessage());
		}
	} 
	
	/**
	 * Presets state 99 so any failure reports it, then deletes the inbox row, its attachment rows
	 * and its folder in that order, each only after the previous one succeeded. Only when
	 * deleteDir also reports success is the state 90 with the recall text from resources. Both
	 * outcomes go on to UpdateInboxMessageState.
	 */
	private void RecallMessage(){ 
		try{
			if (queue.size() == 0){
				step= ReceiverStep.GetSessionId;	
			}else{
				Inbox im = queue.peek();                  
				im.State = "99";
                if (!ds.DeleteInbox(im.RxMessageId)){
                	im.StatusLog = ds.getResult().getMessage();
			    }else if(!ds.DeleteAttachment(im.MessageId)){ 
                	im.StatusLog = ds.getResult().getMessage();
			    }else{ 
			   
			    	File sdcardDir =Environment.getExternalStorageDirectory(); 
		        	File folder =new File(sdcardDir+File.separator+"/ISAI/inbox/"+im.MessageId+"/");

		        	if (deleteDir(folder)){
						
						im.State = "90";
	                    im.StatusLog = getResString(R.string.inbox_receiver_03);
					}	
		        }
		        step= ReceiverStep.UpdateInboxMessageState;
			}
		}catch(Exception ex){
			Logger.write(Level.ERROR, "RecallMessage", ex.getMessage());
		}
	}
	
	/**
	 * Reports state and status log for the head message. On failure the message stays at the head
	 * and the worker goes to GetSessionId after 5 s. On success it records the subject and create
	 * time, removes the message, and moves to SendNotification when the queue is empty or back to
	 * DownloadInboxMessage otherwise.
	 */
	private void UpdateInboxMessageState(){ 
		try{
			if (queue.size() == 0){
				step= ReceiverStep.GetSessionId;	
			}else{
				Inbox im = queue.peek();    
				result = proxy.Received(im.RxMessageId,im.State,im.StatusLog); 
				if (!result.getIsSuccessed()){
					step= ReceiverStep.GetSessionId;
					Pause(delayTime);
				}else{
					IMMSubject=im.Subject;
					receiveTime(im);
					queue.remove(im);
					if (queue.size() == 0){
			    		step= ReceiverStep.SendNotification;
					}else{
						step= ReceiverStep.DownloadInboxMessage;
					} 
				}
			}
		}catch(Exception ex){
			Logger.write(Level.ERROR, "UpdateInboxMessageState", ex.getMessage());
		}
	}
	
	/**
	 * Keeps in preferences the newest create time seen, as digits. The first 19 characters, in the
	 * form yyyy-MM-ddTHH:mm:ss, lose the T, dashes and colons to give a 14-digit yyyyMMddHHmmss
	 * number, and the stored value is replaced unless it is already larger. The default comes from
	 * a string resource, and a parse error is only logged.
	 */
	private void receiveTime(Inbox im){
	 	try
		{
			SharedPreferences res =  PreferenceManager.getDefaultSharedPreferences(context);    
			String  receiveDate = res.getString("receivetime",context.getString(R.string.receivetime)); 
	        String createDate = im.CreateDate.substring(0,19).replace("T", "").replace("-", "").replace(":","");
	        
	        double createTime =Double.parseDouble(createDate);
	        if (receiveDate.equals("")){
	        	res.edit().putString("receivetime",createDate).commit();
	        }else{
	        	double receiveTime =Double.parseDouble(receiveDate);
	        	if(receiveTime > createTime){ 
		        }else{
		        	res.edit().putString("receivetime",""+createDate).commit();
		        }
	        }
		}catch(Exception ex){
			Logger.write(Level.ERROR, "receiveTime", ex.getMessage());
		}
	}
	
	private void StopThread(){ 
		try{
			indboxthread.stop();
		}catch(Exception ex){
			Logger.write(Level.ERROR, "StopThread", ex.getMessage());
		}
	}
	
	/**
	 * Sleeps the worker for the given milliseconds; an interrupt is printed and ignored, so the
	 * loop keeps going.
	 */
	private void Pause(int delayTime){ 
		try{
			try {
				Thread.sleep(delayTime);
			} catch (InterruptedException e) { 
				e.printStackTrace();
			}
		}catch(Exception ex){
			Logger.write(Level.ERROR, "Pause", ex.getMessage());
		} 
	}
	
	/**
	 * Picks the title and type (Message/M, or AppInfo/A when appInfoFlag is set, which it then
	 * clears) and shows IMMSubject; an APPLIST subject is swapped for resource strings. When the
	 * app is in front it broadcasts the change, shows the notification, sends PLAY_SHOCK to the
	 * handler and schedules CancelNotification. Otherwise the notification opens MenuAppActivity,
	 * PLAY_VOICE is sent, and the worker returns to DownloadInboxMessage, which leads to
	 * GetSessionId when the queue is empty.
	 */
	private void SendNotification(){
		try{ 
			Message alertMsg=new Message();
			String type = "Message";
			String apptype = "M";
			String notificaionName = getResString(R.string.inbox_receiver_01);
			if (appInfoFlag){
				type = "AppInfo";
				apptype = "A";
				appInfoFlag = false;
				notificaionName = getResString(R.string.inbox_receiver_02);
			}
			
			if (IMMSubject.equals("APPLIST")){
				IMMSubject =getResString(R.string.other_005);
				notificaionName = getResString(R.string.other_004);
			}
			Notification notification = new Notification(R.drawable.logo,notificaionName,System.currentTimeMillis());
	 		notification.flags=Notification.FLAG_ONGOING_EVENT;
	 		notification.flags = Notification.FLAG_AUTO_CANCEL;
	 		
	 		// The first content intent is an empty Intent; the background branch swaps in one that
	 		// opens MenuAppActivity.
	 		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,new  Intent(), 0); 
			 notification.setLatestEventInfo(context, notificaionName, IMMSubject, contentIntent);	 			
			
			if (isTopActivity(this.context)){
							
				Intent intent = new Intent(BROADCAST_MESSAGE); 
				intent.putExtra("UpdateTitle","N");
				intent.putExtra("TypeFlag",type);
				intent.putExtra("AppType",apptype);
				this.context.sendBroadcast(intent);  
							
				
				step=  ReceiverStep.CancelNotification; 
				// Every notification uses R.drawable.logo as its id, so a new one replaces the
				// previous one and CancelNotification can remove it by that id.
				mNotifManager.notify(R.drawable.logo, notification);
				alertMsg.what=PLAY_SHOCK;			
				alertMsg.obj = IMMSubject;	
				mHandler.sendMessage(alertMsg);  
			}else{  
				Intent intent = new Intent(this.context, MenuAppActivity.class);
				PendingIntent menuContentIntent = PendingIntent.getActivity(this.context, 0, intent, 0); 
				notification.setLatestEventInfo(context, notificaionName, IMMSubject, menuContentIntent);
				mNotifManager.notify(R.drawable.logo, notification);	
				
				alertMsg.what=PLAY_VOICE;			
				alertMsg.obj = IMMSubject;	
				mHandler.sendMessage(alertMsg);
				step=  ReceiverStep.DownloadInboxMessage;
			} 
		}catch(Exception ex)
		{
			Logger.write(Level.ERROR, "SendNotification", ex.getMessage());
		}
	} 
	
	/**
	 * Keeps the notification up for 10 s, removes it, then returns to DownloadInboxMessage.
	 */
	private void CancelNotification()
	{
		try{
			Pause(delayTime*2);
			mNotifManager.cancel(R.drawable.logo);		
			step=  ReceiverStep.DownloadInboxMessage;		
			
		}catch(Exception ex)
		{
			Logger.write(Level.ERROR, "CancelNotification", ex.getMessage());
		}
	}
	
	/**
	 * True when this package is the top or base activity of any of up to 100 running tasks; errors
	 * are logged and give false.
	 */
	private boolean isAppRunning(Context context ){
	    boolean isAppRunning = false;
	    try{
	    	ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
			String MY_PKG_NAME = context.getPackageName();
			for (ActivityManager.RunningTaskInfo info : list) {
			    if (info.topActivity.getPackageName().equals(MY_PKG_NAME) || info.baseActivity.getPackageName().equals(MY_PKG_NAME)) {
			        isAppRunning = true;
			    }
			}
	    }catch(Exception ex)
		{
			Logger.write(Level.ERROR, "CancelNotification", ex.getMessage());
		}
		return isAppRunning;
	}	
	
	/**
	 * True only when the topmost running task shows an activity of this package.
	 */
	protected boolean isTopActivity(Context context) {
       String packageName = context.getPackageName();
       ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
       List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
       if ( tasksInfo.size() > 0 ) {
           String name = tasksInfo.get(0).topActivity.getPackageName();
           if (packageName.equals(name)){	   
               return true;
           }
       }
       return false;
	}
	
	/**
	 * Records a status label with the time as OnlineTime, or a resource prefix with the time when
	 * isDate is true. It also stores the same moment as yyyyMMddHHmmss under inboxreceivetime and
	 * broadcasts UpdateTitle Y.
	 */
	private void SetOnlineTime(boolean isDate,String title){
		String time = ""; 
		Date date = new Date();
	    if (date != null){ 
	    	SimpleDateFormat df=new SimpleDateFormat("yyyy/MM/dd HH:mm:ss"); 
	        time=df.format(date);
	    }
	    if (isDate){	 
	    	String d = getResString(R.string.menu_06);
	    	AppSettings.setOnlineTime(d + time);
	    }else{	    	
	    	AppSettings.setOnlineTime(title + ":" + time); 
	    }
	    
	    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
	    String inboxreceivetime = formatter.format(date);
	    SharedPreferences res = PreferenceManager.getDefaultSharedPreferences(context);    
        res.edit().putString("inboxreceivetime",""+inboxreceivetime).commit();
        
	    Intent intent = new Intent(BROADCAST_MESSAGE); 
		intent.putExtra("UpdateTitle","Y");
		intent.putExtra("TypeFlag","");
		intent.putExtra("AppType","");
		this.context.sendBroadcast(intent);  
	}
	/**
	 * Parses the text form of source as an int, or returns def when source is null or not a plain
	 * integer; for example, 15 gives 15, while abc and " 15" give def.
	 */
	public  int ToInteger(int def,Object source)
	{
		if (source!=null)
		{
			try
			{
				def = Integer.parseInt(""+source);
			}
			catch (Exception _ex){}
			
		}		
		return def;
	}
	/**
	 * Formats the current time with the given pattern, such as yyyy-MM-dd for the expiry sweep.
	 */
	public String getDate(String dateFormat){		
		String returnValue="";
		Date date = new Date();
	    if (date != null){ 
	    	SimpleDateFormat df=new SimpleDateFormat(dateFormat); 
	        returnValue=df.format(date);
	    }
	    return returnValue;
	}
	
    /**
     * Pulls the text between the first <params> and </params> in content, wraps it in a small XML
     * document and reads each param's name, value and type; a parse error returns an empty list.
     * For each Attachment param, the attachment with the same id, compared ignoring case, supplies
     * the URL. That URL is its SourceUri after scheme, ip and port, or a FileDownloader link with
     * the row id, catalog msg and the session id when SourceUri is empty.
     */
    private ArrayList<ParamNode> ParserImageUrlDownload(List<Attachment> alAttachment,String content,String MessageId){
    	String xmlvalue = "<?xml version=\"1.0\" encoding=\"utf-8\" ?> <content contentType=\"MSG\">";
    	String Xparams = "<params>"+getFieldValue(content,"<params>","</params>")+"</params>";
    	xmlvalue=xmlvalue+Xparams+"</content>";
    	ArrayList<ParamNode> alparams = new ArrayList<ParamNode>(); 
    	try{
    		InputStream is = new ByteArrayInputStream(xmlvalue.getBytes());
	    	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();					
	  		DocumentBuilder db = dbf.newDocumentBuilder(); 
	  		Document doc = db.parse(is);
	        NodeList params = doc.getElementsByTagName("params");  
	        for (int i = 0; i < params.getLength(); i++){
	        	NodeList paramList = params.item(i).getChildNodes();
	        	for (int j = 0; j < paramList.getLength(); j++){
	        	Node paramNode = paramList.item(j);
	        	if (paramNode.getNodeType() == Node.ELEMENT_NODE){	        		
                	ParamNode pNode = new ParamNode();
                    Element paramElement = (Element) paramNode;   
                    pNode.name = paramElement.getAttribute("name");
                    pNode.value = paramElement.getAttribute("value");
                    pNode.type = paramElement.getAttribute("type");
                    alparams.add(pNode);
                 }}}
    	}catch (Exception e) { 
    		return alparams;
        }

    	for(ParamNode pNode:alparams){
    		if (pNode.type.equals("Attachment")){ 
    			Attachment attachment= null;
	    		for (int i=0;i<alAttachment.size();i++){
		        	attachment = alAttachment.get(i);
		        	if (attachment.AttachmentId.toLowerCase().equals(pNode.name.toLowerCase())){
		        		break;
		        	}
		        }
	    		if (attachment != null){
	    			String sslstate = AppSettings.getSSLState();
		    		String sslhttp="http";
		    		if (sslstate.equals("Y")){
		    			sslhttp="https";
		    		}
		    		String urlString = sslhttp+"://"+ip+":"+port+attachment.SourceUri ;
	    			if (attachment.SourceUri.equals("")){
	    				 urlString = sslhttp+"://"+ip+":"+port+"/"+domainName+"/"+"PSS/FileDownloader.aspx?rowid="+attachment.AttachmentId.toLowerCase()+"&catalog=msg&sessionid="+TripleDesWebServicePushServiceProxy.getSessionId();
	    		    }
	    			pNode.localPath ="file://"+DownloadImagePath(urlString,pNode.value,MessageId); 
	    			pNode.name= "$"+pNode.name;
	    		}
    		}
    	}
    	return alparams;
 
    	
    }
    
	/**
	 * Returns the text between the first startTag and the first endTag, or "" when either is
	 * missing; for example, <a><params>X</params> with <params> and </params> gives X.
	 */
	public String getFieldValue(String xmlstring,String startTag,String endTag) 
	{
		int _startTag = xmlstring.indexOf(startTag);
		int _endTag = xmlstring.indexOf(endTag);
		if (_startTag==-1||_endTag==-1)
			return "";
		else
			return xmlstring.substring(startTag.length()+_startTag,_endTag);
	} 
	
	/**
	 * Saves a download under ISAI/inbox/<MessageId>/<pathName>, creating folders as needed, and
	 * returns the saved path or "". Both the message folder and the file must resolve inside their
	 * parent folder, so a MessageId such as ../x, which resolves to ISAI/x, gives "". An existing
	 * file that cannot be deleted also gives "".
	 */
	private String DownloadImagePath(String url,String pathName, String MessageId){ 

		File sdcardDir =Environment.getExternalStorageDirectory(); 
		File folder = new File(sdcardDir+File.separator);
		if(!folder.exists())
			folder.mkdir(); 
		
		File inboxFolder = new File(sdcardDir+File.separator+"/ISAI/inbox"); 
		if(!inboxFolder.exists())
			inboxFolder.mkdir();
		
		File attachmentFolder = new File(sdcardDir+File.separator+"/ISAI/inbox/"+MessageId); 
		if (!isInsideFolder(inboxFolder, attachmentFolder))
			return "";
		if(!attachmentFolder.exists())
			attachmentFolder.mkdir();
		File saveFile = new File(attachmentFolder,pathName);
		if (!isInsideFolder(attachmentFolder, saveFile))
			return "";
		if (saveFile.exists())     
			if(!saveFile.delete())
				return "";
		return downloadpageFile(url,saveFile.getPath());	
	}
	
	/**
	 * Compares canonical paths, so .. and links are resolved first. The separator added to the
	 * base keeps a sibling such as inbox2 from matching inbox, and also means the base itself does
	 * not count as inside. An IOException gives false.
	 */
	private boolean isInsideFolder(File base, File file){
		try {
			String basePath = base.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Same copy loop as downloadFile, but the URL is used unchanged and there is no status-code
	 * check or read timeout. An error status makes getInputStream throw, which ends in "".
	 */
	public String downloadpageFile(String downloadUrl,String mFileName)
	{
		File saveFile = new File(mFileName);
		if (saveFile.exists())
			if(!saveFile.delete())
				System.out.println(saveFile+"刪除失敗");
		
		try
		{ 
			int downFileSize = 0;
			URL url = new URL(downloadUrl);	
	        HttpURLConnection conn = (HttpURLConnection)url.openConnection();	 
	        if(conn == null)
	        	return "";
	        int fileSize = conn.getContentLength();
	        InputStream is = conn.getInputStream();
	        FileOutputStream  fos = new FileOutputStream(saveFile);
            byte[] buffer = new byte[ 1048]; 
            int numread;   
            int tempProgress=-1;
            while ((numread = is.read(buffer)) != -1)
            {
                downFileSize += numread;
                int progress = (int)(downFileSize*100.0/fileSize);   						        	   				        	    
                fos.write(buffer, 0, numread);
                synchronized(this){ 
                	if (downFileSize!=fileSize)
	            		if(tempProgress!=progress)
	            			tempProgress=progress;  
                }               		
           }
           mFileName =saveFile.getPath(); 
           fos.flush();
           fos.close();
           is.close();
           return mFileName;      
	     }
	    catch(Exception e)
	    {
	         Log.e("AhzyFisActivity", "downloadFile catch Exception:", e);    
	    }	  
		return "";
	    
	}
	
}
