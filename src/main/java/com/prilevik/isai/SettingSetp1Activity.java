/*
 * Lets the user pick the server to use. Typing a domain and tapping search starts a background
 * task that asks the controller for that domain's server list, which then fills the list view.
 * Tapping a list entry starts a task that checks the entry's fields, stores domain, IP and port in
 * AppSettings, and probes the service over https and then over http before opening the step 2
 * screen. The task, its Step and the shown text are fields shared with the UI. Results come back
 * through a Handler that reads the shared MsgState field. A fresh handler and task must be set
 * before each execute().
 */
package com.prilevik.isai;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.prilevik.framework.AppSettings;
import com.prilevik.framework.data.AppServiceInfo;
import com.prilevik.framework.net.Network;
import com.prilevik.isai.controller.SettingSetpController;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/*
 * iSai 網域設定
 */
public class SettingSetp1Activity extends BaseActivity {
	/**
	 * Set to this activity in onCreate; getResString returns "" while it is still null.
	 */
	private Context context;
	private EditText txtDomainName;
	/**
	 * Holds the server list; it is hidden at start, shown by DisplayDomain and hidden again on any
	 * DomainName message.
	 */
	private LinearLayout linearLayout88;
	private ListView listview;
	private SettingSetpListViewAdapter appAdapter;
	/**
	 * Replaced by each successful search; a tapped row's id is used as the index into it.
	 */
	private List<AppServiceInfo> alAppInfo;
	private SettingSetpController ctl;
	private AppServiceInfo appInfo;
	
	/**
	 * A new handler and task are made on every tap because an AsyncTask instance can be executed
	 * only once.
	 */
	private AdapterView.OnItemClickListener OnItemClickApp = new AdapterView.OnItemClickListener(){
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			appInfo = alAppInfo.get((int) id);
			
			setMyHandler();
			setTheTask();
			showname = getResString(R.string.setp1_01);
			Step = TaskStep.CheckServer;
			task.execute();
		}
    };
	
    // 執行任務的流程控制
    private TaskStep Step = TaskStep.Init;
    
    // 訊息處稈的識別旗標
    private MessageState MsgState = MessageState.Init;
    
    // 執行任務時顯示的訊息
    private String showname = "";
    
    // 讀取畫面
    private ProgressDialog authProgressDialog = null;
    
    // 執行任務
    private TheTask task = null;
    
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settingstep1_1);

        context = this;
        ctl = new SettingSetpController(context);
        
        // 資料輸入框
        txtDomainName = (EditText) findViewById(R.id.txtDomainName);
        
        // Hidden until a search returns at least one server.
        linearLayout88 = (LinearLayout) findViewById(R.id.linearLayout88);
        linearLayout88.setVisibility(View.GONE);
        
        listview = (ListView) findViewById(R.id.listview);
        listview.setOnItemClickListener(OnItemClickApp);
        
        // 目前所要進入的畫面    	
    	SettingSetp2Activity.PageInfo = "SettingSetp1Activity";
        
        // 程式版本訊息
        String verName = "";
        // If the package lookup fails, verName stays "", so the label ends in a bare "v".
        try {
			verName = context.getPackageManager().getPackageInfo(
			               context.getPackageName(), 0).versionName+"";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// 程式版本, ISAI 文字
		TextView lblVersion = (TextView) findViewById(R.id.lblVersion);
		lblVersion.setText("ISAI For "+ "Android v" + verName);
        
        // 尋找按鈕事件
        View ibtnSearch = findViewById(R.id.ibtnSearch);
        ibtnSearch.setOnClickListener(new ibtnSearchClickListener());
        
        // 設定按鈕事件
        View ibtnEdit = findViewById(R.id.ibtnEdit);
        ibtnEdit.setOnClickListener(new ibtnEditClickListener());
        
        // 導入畫面顯示資訊
        setDisplayInfo();
    }
	
	/*
	 * 顯示網域名稱
	 */
	private void DisplayDomain() {
		// Falls back to an empty list so the adapter never gets null.
		if (alAppInfo == null) {
			alAppInfo = new ArrayList<AppServiceInfo>();
		}
		
		// 顯示網域名稱
		linearLayout88.setVisibility(View.VISIBLE);
		
		// DOWNLOAD TABLE RECORD
		appAdapter = new SettingSetpListViewAdapter(context, alAppInfo);
		listview.setAdapter(appAdapter);
	}
	
	/*
	 * 取得多國語使用的字串
	 */
	private String getResString(int iStrRes)
	{
		if(context == null)
			return "";
		else
			return context.getString(iStrRes);
	}
	
	/*
	 * 顯示畫面的資訊
	 */
	private void setDisplayInfo() {		
		// 取得 GCM
        getGoogleGcm();
	}
	
	/*
	 * 取得 GCM
	 */
	private void getGoogleGcm() {
		// Registration is tried only with a network; any exception from the checks or the calls
		// leaves the stored registration unchanged.
		if(Network.isNetworkAvailable()) {
			try {
				GCMRegistrar.checkDevice(context);
				GCMRegistrar.checkManifest(context);
				
		        // 存放 Google GCM
				String regId = GCMRegistrar.getRegistrationId(context);
				
				// An empty id means the device is not yet registered, so registration is started;
				// otherwise the existing id is saved.
				if (regId.equals(""))
					GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");
				else
					AppSettings.setRegistrationId(regId);
			} catch(Exception ex) {
			}
		}
	}
	
	/**
	 * Finishing this activity keeps it off the back stack; the transition is set after
	 * startActivity so it applies to this switch.
	 */
	private void showIntent(Class<?> cls)
	{
		Intent it = new Intent(context, cls);
		
		startActivity(it);
		finish();
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	}
	
	// 驗證網域是否存在
	private void checkServer() {
		// 取得網域設定
		String DomainName = (appInfo.DomainName+"").trim();
		// Appending "" turns a null field into the text "null" rather than throwing.
		String ServerIP = (appInfo.ServerAddress+"").trim();
		String ServerPort = (appInfo.Port+"").trim();
		
		// Checks run in order and the first failure reports and stops. Nothing is saved until
		// domain, IP, port and network all pass, and a false from any setter stops the chain.
		if (DomainName.equals("")) {
			showHandlerMessage(MessageState.DomainName, getResString(R.string.error_1001));
		} else if (ServerIP.equals("")) {
			showHandlerMessage(MessageState.IP, getResString(R.string.error_1002));
		} else if (ServerPort.equals("")) {
			showHandlerMessage(MessageState.Port, getResString(R.string.error_1003));
		} else if (!Network.isNetworkAvailable()) {
			// 網路是否可用  
			showHandlerMessage(MessageState.Warning, getResString(R.string.error_1004));
		} else if (!AppSettings.setDomainName(DomainName.toLowerCase())) {
			// 儲存網域名稱
			showHandlerMessage(MessageState.Error, getResString(R.string.error_1005));
		} else if (!AppSettings.setIP(ServerIP)) {
			// 儲存 IP
			showHandlerMessage(MessageState.Error, getResString(R.string.error_1008));
		} else if (!AppSettings.setPort(ServerPort)) {
			// 儲存 Port
			showHandlerMessage(MessageState.Error, getResString(R.string.error_1009));
		} else {
			// 先試 https，失敗再試 http
			AppSettings.setSSLState("Y");
	        try {
	        	URL url = new URL(String.format("https://%s:%s/%s/pss/cryptopushservice.asmx", 
	        	ServerIP, ServerPort, DomainName));
	        	// Opening and closing the stream only proves the service answers; no content is
	        	// read.
	        	url.openStream().close();
	        	showIntent(SettingSetp2Activity.class);
	        } catch (Exception e) {
	        	try
	        	{
		        	URL url = new URL(String.format("http://%s:%s/%s/pss/cryptopushservice.asmx", 
		        		ServerIP, ServerPort, DomainName));
		        	url.openStream().close();
		        	// The SSL flag changes to N only once the plain http probe has succeeded.
		        	AppSettings.setSSLState("N");
		        	showIntent(SettingSetp2Activity.class);
	        	} catch(Exception ex) {
		        	// 錯誤，伺服器無回應
	        		showHandlerMessage(MessageState.Error, getResString(R.string.error_1006));
	                // When both probes fail, the just-saved domain, IP and port are cleared again.
	                AppSettings.setDomainName("");
	                AppSettings.setIP("");
	                AppSettings.setPort("");
	        	}
	        }
		}
	}
	
	// 搜尋網域下的網站資訊
	private void downloadServer() {
		// The search uses the typed text, not a list entry.
		String DomainName = (txtDomainName.getText()+"").trim();
		
		if (DomainName.equals("")) {
			showHandlerMessage(MessageState.DomainName, getResString(R.string.error_1001));
		} else if (!Network.isNetworkAvailable()) {
			// 網路是否可用  
			showHandlerMessage(MessageState.Warning, getResString(R.string.error_1004));
		} else {
			// 取得網路環境
			alAppInfo = ctl.GetAppServerSettings(context.getPackageName(), DomainName, "Production,Dev,test", "", "");
			
			// An empty result shows a warning and, through the DomainName state, hides the list.
			if (alAppInfo.size() == 0) 
			{
				showHandlerMessage(MessageState.DomainName, "輸入的域名無任何伺服器內容,請重新輸入或手動設置謝謝！");
			} 
			else 
			{
				// 顯示網域名稱
				showHandlerMessage(MessageState.DisplayDomain, "");
			}
		}
	}
    
    // 內部類
    private class TheTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Runs on the UI thread before the background work and shows a dialog with showname that
		 * cannot be cancelled.
		 */
		@Override
		protected void onPreExecute() {
			// 彈出更新畫面
            authProgressDialog = ProgressDialog.show(context, "", showname, true, false);
            authProgressDialog.show();
		}
		
		@Override
		protected Void doInBackground(Void... arg0) {
			// Runs on a worker thread; Step, set by the click handler just before execute, chooses
			// the work.
			try {
				// 背景程序
				Thread.sleep(50);
				
				// 依流程執行
				switch(Step) {
					case CheckServer:
						checkServer();
						break;
					case downloadServer:
						downloadServer();
						break;
					default:
						break;
				}
			} catch(InterruptedException e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		// 背景處理結束
		@Override
		protected void onPostExecute(Void noused) {
			// 取消更新畫面
            authProgressDialog.dismiss();
		}
    }
	
    /*
	 * 訊息處理
	 */
	private void showHandlerMessage(MessageState msgState, String strMessage) {
		// Calls onPostExecute directly so the progress dialog closes before the message is shown.
		if (task != null) {
			task.onPostExecute(null);
		}
		
		// The handler switches on this field, not on message.what, so the last state set is the
		// one handled.
		MsgState = msgState;
		
		Message message = new Message();
		// what is filled from the enum's hash code; handleMessage does not read it.
		message.what = msgState.hashCode();
		message.obj = strMessage;
		handler.sendMessage(message);
	}
    
    /*
	 * 訊息處理
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// Warning, IP and Port share the warning title; DomainName also hides the list;
			// DisplayDomain shows the list without a dialog.
			switch(MsgState) {
				case Warning:
				case IP:
				case Port:
					showMessage(getResString(R.string.warning), msg.obj.toString());
					break;
					
				case Error:
					showMessage(getResString(R.string.error), msg.obj.toString());
					break;
					
				case DomainName:
					linearLayout88.setVisibility(View.GONE);
					showMessage(getResString(R.string.warning), msg.obj.toString());
					break;
				
				case DisplayDomain:
					DisplayDomain();
					break;
				
				default:
					break;
			}
			
			// Closes the progress dialog again after the message has been handled.
			if (task != null) {
				task.onPostExecute(null);
			}
		}
	}
	
	/*
	 * 控制流程
	 */
	public static enum TaskStep {
	    /**
	     * Picks what doInBackground runs.
	     */
	    Init,          // 尚未開始
	    CheckServer,   // 檢查網站
	    downloadServer // 搜尋網站
	}
	
	/*
	 * 訊息處理
	 */
	public static enum MessageState {
		/**
		 * Chooses the dialog title and the follow-up action in MyHandler and the OK button.
		 */
		Init, 
		Success, 
		Error, 
		Warning, 
		DomainName, 
		IP, 
		Port, 
		DisplayDomain, 
	}
	
	private void setTheTask() {
		task = new TheTask();
	}

	private void setMyHandler() {
		handler = new MyHandler();
	}
	
	// 儲存訊息處理類別
	private Handler handler;
    
    @SuppressWarnings("deprecation")
	private void showMessage(String strTitle, String strMessage)
	{
		// The literal text "null" is shown as an empty message.
		if(strMessage.equals("null"))
			strMessage = "";
		
	 	AlertDialog alert = getAlertDialog(strTitle, strMessage);
		alert.show();
	}
	
	/*
	* 回傳警告訊息物件
	 */
	private AlertDialog getAlertDialog(String strTitleName, String strMessage)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
		builder.setTitle(strTitleName);
		builder.setMessage(strMessage);

		// 產生一個Button物件，並設定文字與事件
		builder.setPositiveButton(getResString(R.string.ok),new DialogInterface.OnClickListener() {
			// After a DomainName message, focus returns to the domain box; the state is then reset
			// to Init.
			public void onClick(DialogInterface arg0, int arg1) {
				switch (MsgState) {
				case DomainName:
					txtDomainName.requestFocus();
					break;
				}

				MsgState = MessageState.Init;
				
			}
		});
		
		// Returning true consumes Home key events while the dialog is open.
		builder.setOnKeyListener(new DialogInterface.OnKeyListener(){
    		@Override
    		public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
    			switch(keyCode) {
    	    		case KeyEvent.KEYCODE_HOME:
    	    			return true;
    			}
    			
    			return false;
    		}
    	});

		return builder.create();
	}
	
	// 搜尋網域按鈕事件訊息
    private class ibtnSearchClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Same setup as a list tap, but with Step set to downloadServer.
			setMyHandler();
	        setTheTask();
			showname = getResString(R.string.setp1_01);
			Step = TaskStep.downloadServer;
			task.execute();
		}
    }
    
    // 設定按鈕事件訊息
    private class ibtnEditClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Leaves this screen for SettingSetp1_1Activity, and finishes this one.
			showIntent(SettingSetp1_1Activity.class);
		}
    }
}
