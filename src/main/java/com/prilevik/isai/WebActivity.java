/*
 * Shows a three-column grid of web entries loaded through AppController, with a slide-out side
 * menu and horizontal flings that switch to sibling screens. Slow work goes through TheTask: the
 * caller sets Step and showname, creates a fresh MyHandler and TheTask, then calls execute.
 * doInBackground dispatches on Step, and each step reports through showHandlerMessage, which
 * stores MsgState in a shared field and posts a message that MyHandler acts on. starAnimation and
 * onAnimationEnd toggle the menu through the shared menuOut and animParams. A receiver registered
 * from onStart to onStop reloads the grid when an AppInfo broadcast arrives.
 */
package com.prilevik.isai;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilevik.framework.AppSettings;
import com.prilevik.framework.data.AppInfo;
import com.prilevik.isai.controller.AppController;
import com.prilevik.isai.model.AppFileDownUtils;
import com.prilevik.isai.model.AppManager;
import com.prilevik.isai.model.MainLogo;

import java.util.ArrayList;
import java.util.List;

public class WebActivity extends BaseActivity implements Animation.AnimationListener,View.OnTouchListener,GestureDetector.OnGestureListener {
	
	/**
	 * Chosen by showHandlerMessage and read back from the MsgState field by MyHandler and the
	 * update dialog. The Message itself does not carry it in a form MyHandler reads.
	 */
	public enum MessageState {Init, Success, Error, Warning, DisplayGPS ,DisplayAppInfo,SoftwareUpdate} 
	/**
	 * Picks the work doInBackground runs. Init matches no case and does nothing.
	 */
	public enum TaskStep {Init, GetLocation, GetAppInfo,GetISAIVersion}
	
	private Context context;
	private View menu;
	private View app;
	private Handler handler;
	private AppController ctl;
	/**
	 * True while the side menu is shown. It flips only in onAnimationEnd, so during the 500 ms
	 * slide it still holds the value from before the toggle.
	 */
	private boolean menuOut = false; 
	/**
	 * Final bounds that layoutApp gives the app view once a slide finishes.
	 */
	private AnimParams animParams = new AnimParams();
	private GestureDetector mGestureDetector;
	
	private TextView lblOnlineTime = null;
	private TextView lblUserName = null;
	private LinearLayout linearmenu ; 
	private List<AppInfo> alAppInfo = null;
	private WebListViewAdapter  webAdapter=null;
	private GridView gvList=null;
	private NewMessageReceiver newMsgReceiver;
	private IntentFilter filter;
	/**
	 * Set when getLocation finds network location off and sends the user to settings. onRestart
	 * checks it on the way back.
	 */
	private boolean isGpsLocation = false;
	/**
	 * Handed unchanged to ctl.getAppInfo in both load paths; the single quotes are part of the
	 * string.
	 */
	private String appType = "'U'";
	private final String BROADCAST_MESSAGE = "Broadcast_Messages";
	
	/**
	 * While the menu is out, a tap on a cell only closes the menu. Otherwise it opens WebViewShow
	 * for the entry, using the row id cast to int as the index into alAppInfo, and finishes this
	 * screen.
	 */
	private AdapterView.OnItemClickListener OnItemClickWeb=new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if(menuOut)
			{
				starAnimation();
			}
			else
			{
				//用网络控件打开
				AppInfo appInfo= alAppInfo.get((int)id);
				Intent intent=new Intent(context,WebViewShow.class);
				intent.putExtra("AppUrl", appInfo.Uri);//URL
				intent.putExtra("AppName", appInfo.AppName);//APP Name
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			}
		}
	};
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.web);
        context=this;
        ctl = new AppController(context);
        
        menu = findViewById(R.id.menu);
        menu.setVisibility(View.GONE);
        //BUTTON
        menu.findViewById(R.id.ibtnPosition).setOnClickListener(new ibtnPositionClickListener());
        menu.findViewById(R.id.iSetting).setOnClickListener(new iSettingClickListener());
		menu.findViewById(R.id.iInfo).setOnClickListener(new iInfoClickListener());
		menu.findViewById(R.id.iUpdate).setOnClickListener(new iUpdateClickListener());
		
		//label
		linearmenu = (LinearLayout)menu.findViewById(R.id.linearmenu); 
		lblOnlineTime = (TextView)menu.findViewById(R.id.lblOnlineTime);
		lblUserName=(TextView)menu.findViewById(R.id.lblUserName);
    	lblUserName.setText(AppSettings.getAccount());
    	// The online-time label is the menu_06 text followed by the stored time.
    	String msg=getResString(R.string.menu_06);
    	String time = AppSettings.getOnlineTime();
        lblOnlineTime.setText(msg + time);
    	
        //app   
        app = findViewById(R.id.app);
        
        //BUTTON
        ImageButton ibtnIsai = (ImageButton) app.findViewById(R.id.ibtnIsai);
        ibtnIsai.setOnClickListener(new ibtnIsaiClickListener());
        app.findViewById(R.id.iWeb).setOnClickListener(new iWebClickListener());
        app.findViewById(R.id.iApp).setOnClickListener(new iAppClickListener());
        app.findViewById(R.id.iMsg).setOnClickListener(new iMsgClickListener());
        
        TextView lblSpace=(TextView)app.findViewById(R.id.lblSpace);
        // The many empty HTML paragraphs make the label tall, so it gives a large area that takes
        // the close-menu tap and the fling gestures.
        lblSpace.setText(Html.fromHtml("&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />" +
        		                       "&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />" +
        		                       "&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />" +
        		                       "&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />" +
        		                       "&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />" + 
        		                       "&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />" + 
        		                       "&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />" + 
        		                       "&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />"));
        lblSpace.setOnClickListener(new lblSpaceClickListener());
        
        //
        mGestureDetector = new GestureDetector(this);
        gvList = (GridView)app.findViewById(R.id.gvList);
        gvList.setOnTouchListener(this);
        gvList.setLongClickable(true);
                
        // onDown returns false, so the detector does not claim ACTION_DOWN. Marking the label
        // long-clickable makes the view consume it instead, so the later move and up events still
        // reach onTouch and a fling can be seen.
        lblSpace.setOnTouchListener(this);
        lblSpace.setLongClickable(true);
        
        //启动服务
		AppManager appManager = new AppManager();
		appManager.ISAIStartService(context);
		
		//设置HANDLE
        this.setMyHandler();
        //设置TASK
    	this.setTheTask();
    	showname = getResString(R.string.msg_syncdata);
    	Step=TaskStep.GetAppInfo;	
    	// An AsyncTask instance runs only once, which is why setTheTask made a new one just above.
    	// showname becomes the progress dialog text in onPreExecute.
    	task.execute();	
		
    	//初始化APP比例
        DispalyISAINew();
    	// Integer.parseInt throws if the stored ratio is not a decimal integer, which would abort
    	// onCreate. The parsed value picks the logo to apply before the grid's first layout.
    	int scan=Integer.parseInt(AppSettings.getScanRatio());
    	MainLogo logo = new MainLogo();
    	Drawable draLogo=logo.getLogo(scan);
		if(draLogo !=null)
		{
			  //界面比例图形替换
				ibtnIsai.setBackgroundDrawable(draLogo);
		}	
    }
    /**
     * Returns "" when context is not yet set; otherwise it returns the resource string.
     */
    private String getResString(int resid) {
		String msg = "";
		if (context == null)
			return msg;
		
		msg = context.getString(resid);
	
		return msg;
	}
    /**
     * Returns the installed versionName, or "" when the package is not found.
     */
    private String getVerName(String packageName) {
		String strVersionNo = "";
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					packageName, 0);
			strVersionNo = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("", e.getMessage());
		}
		return strVersionNo;
	}
    
    /**
     * Shows the menu badge only when a newer version is stored and it differs from the installed
     * one. For example, installed "1.2" and stored "1.3" makes it visible, while stored "" keeps
     * it hidden. The test is plain string inequality, so any differing value shows the badge.
     */
    private void DispalyISAINew()
	{
		//判断是否要显示，如果有更新版本则显示
		ImageView imgIsai=(ImageView)menu.findViewById(R.id.imgIsai);
		
		String versionNo = getVerName(context.getPackageName());
		String newVersionNo = AppSettings.getISAIversion();
		
		imgIsai.setVisibility(View.GONE);
		if (!newVersionNo.equals("") ) 
		{
			if(!versionNo.equals(newVersionNo))
			{
				imgIsai.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	protected void onStart() { //将BroadcastReceiver注册到系统中
		super.onStart();
		// The filter check keeps the receiver registered once. onStop clears both fields so the
		// next onStart registers it again.
		if(filter==null)
		{
			//启动广播接收器
			filter = new IntentFilter(BROADCAST_MESSAGE);
			newMsgReceiver = new NewMessageReceiver();
			registerReceiver(newMsgReceiver, filter);
		}
	}
	
	@Override
	protected void onStop() {//取消注册BroadcastReceiver
		if(newMsgReceiver!=null)
		{
           this.unregisterReceiver(newMsgReceiver);
           newMsgReceiver=null;
           filter=null;
		}
		super.onStop();
	}
	
	/**
	 * On return from the location settings opened by setDisplayGPS, this records "Y" if network
	 * location is now on. If it is still off, isGpsLocation stays true and the next restart checks
	 * again.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		//判断定位开启是否成功
		if(isGpsLocation)
		{		
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

			if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
			{
				isGpsLocation=false;
				AppSettings.setGpsYn("Y");	
			}
			
		}		
	}
	
	//初始化列表框
	private void setDisplayInfo()
	{
		if(alAppInfo == null){
			alAppInfo = new ArrayList<AppInfo>();
		}
		webAdapter = new WebListViewAdapter(context, alAppInfo); 
		gvList = (GridView)app.findViewById(R.id.gvList);
		gvList.setNumColumns(3);
		gvList.setAdapter(webAdapter);
		gvList.setOnItemClickListener(OnItemClickWeb);
	}

	/**
	 * With a measured width of 1000, shiftW is 800 and margin is 200. The menu's right padding of
	 * 200 keeps its content in the 800 px the app uncovers. Opening slides the app right by 800
	 * and ends at bounds 800..1800. Closing slides it left by 800 from that spot, back to 0..1000.
	 */
	private void starAnimation() {
		int imageW = app.getMeasuredWidth();
		int imageH = app.getMeasuredHeight();
		int shiftW = (int) (app.getMeasuredWidth() * 0.8);
		int margin=imageW-shiftW;
		 			
		linearmenu.setPadding(0, 0, margin, 0);
		
		Animation ta;
		if (!menuOut) {
			ta = new TranslateAnimation(0, shiftW, 0, 0);
			menu.setVisibility(View.VISIBLE);
			animParams.init(shiftW, 0, shiftW+imageW, imageH);
		} else {
			ta = new TranslateAnimation(0, -shiftW, 0, 0);
			animParams.init(0, 0, imageW, imageH);
		}

		ta.setDuration(500);
		ta.setAnimationListener(this);
		// fillAfter holds the shifted image until onAnimationEnd moves the real view with
		// layoutApp.
		ta.setFillAfter(true);
		app.startAnimation(ta);
	}

	private static class AnimParams {
		int left, top, right, bottom;

		void init(int l, int t, int r, int b) {
			left = l;
			top = t;
			right = r;
			bottom = b;
		}
	}

	/**
	 * Moves the view to its final bounds, then clears the kept animation. Without the clear, the
	 * translation would be drawn on top of the new position, doubling the shift.
	 */
	private void layoutApp(boolean open) {
		app.layout(animParams.left, animParams.top, animParams.right,
				animParams.bottom);
		app.clearAnimation();
	}
	/**
	 * After closing, the menu is made INVISIBLE; onCreate starts it as GONE.
	 */
	public void onAnimationEnd(Animation animation) {
		menuOut = !menuOut;
		if (!menuOut) {
			menu.setVisibility(View.INVISIBLE);
		}
		layoutApp(menuOut);
	}
	
	public void onAnimationRepeat(Animation animation) {}
	public void onAnimationStart(Animation animation) {}
	
	private class iWebClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			
		}
	}
	
	private class iAppClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			showIntent(AppActivity.class);
		}
	}
	
	private class iMsgClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			showIntent(MsgMenuActivity.class);
		}
	}
	
	private class iInfoClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent=new Intent(context,AboutActivity.class);
			intent.putExtra("ActivityName", "web");
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
		}
	}
	
	/**
	 * The menu is out when this button is tapped, so starAnimation closes it. It then runs the
	 * version check with a fresh handler and task.
	 */
	private class iUpdateClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			starAnimation();
			
			setMyHandler();
			setTheTask();
			showname=getResString(R.string.menu_08);
			Step =TaskStep.GetISAIVersion;
			task.execute();
			
		}
	}	

	private void showIntent(Class<?> t) {
		Intent intent = new Intent(context, t);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	}
	
	/**
	 * Runs on the background thread inside doInBackground. If network location is on, it records
	 * "Y" and posts Success, which only dismisses the progress dialog. Otherwise it flags
	 * isGpsLocation and posts DisplayGPS so the UI thread opens the settings.
	 */
	private void getLocation(){
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		//检查网络定位是否已开启
		if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) )
		{
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			isGpsLocation=false;
			AppSettings.setGpsYn("Y");
			showHandlerMessage(MessageState.Success,"");
			
		}else
		{
			isGpsLocation=true;
			showHandlerMessage(MessageState.DisplayGPS,"");
		}
	}
	
	/**
	 * Reached from MyHandler on the UI thread; it shows a toast and opens the system location
	 * settings.
	 */
	private void setDisplayGPS()
	{
		Toast.makeText(context, getResString(R.string.location), Toast.LENGTH_LONG).show();
		startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	}
	
	/**
	 * Queries on the background thread and stores the list in the shared field, then posts
	 * DisplayAppInfo so the grid is built on the UI thread.
	 */
	private void GetAppInfo()
	{
		alAppInfo = ctl.getAppInfo(appType);
		showHandlerMessage(MessageState.DisplayAppInfo,"");
	}
	
	private void DisplayAppInfo()
	{
		//比例图形设置
		 ScanLogo();
																							
		if(alAppInfo == null){
			alAppInfo = new ArrayList<AppInfo>();
		}
		webAdapter = new WebListViewAdapter(context, alAppInfo); 
		gvList = (GridView)app.findViewById(R.id.gvList);
		gvList.setNumColumns(3);
		gvList.setAdapter(webAdapter);
		gvList.setOnItemClickListener(OnItemClickWeb);
	}
	
	/**
	 * The stored ratio is the iWeb height divided by the ibtnIsai height, rounded half up. For
	 * example, 250 and 100 give 2 with remainder 50; since 50 ≥ 50 the ratio becomes 3, and it is
	 * stored and its logo applied. A zero height, or an iWeb shorter than ibtnIsai, gives 0. A 0
	 * or a 1 returns without storing anything.
	 */
	private void ScanLogo()
	{
		ImageButton iWeb=(ImageButton) app.findViewById(R.id.iWeb);
    	int hto=iWeb.getHeight();
    	ImageButton ibtnIsai = (ImageButton) app.findViewById(R.id.ibtnIsai);
		int hfrom=ibtnIsai.getHeight();
		//按钮比例设置
    	int ratio=hfrom==0 ? 0 : hto/hfrom;
		if(ratio==0 || 1==ratio)
		{	
			return;
		}
		else
		{
			int remainder=hto%hfrom;
			if(remainder>=(hfrom/2))
			{
				ratio++;
			}
			//图标设置
	    	
			MainLogo logo = new MainLogo();
			Drawable draLogo=logo.getLogo(ratio);
			
			if(draLogo !=null)
			{
				//界面比例图形替换
				ibtnIsai.setBackgroundDrawable(draLogo);
			}
					
			//设置比例
			AppSettings.setScanRatio(String.valueOf(ratio)); 
		}
	}
	
	//检查定位
	private class ibtnPositionClickListener implements View.OnClickListener {
		/**
		 * Closes the menu, then runs the GetLocation step with a fresh handler and task.
		 */
		@Override
		public void onClick(View v) {
			starAnimation();
			
			setMyHandler();
			setTheTask();
			showname=getResString(R.string.menu_08);
			Step =TaskStep.GetLocation;
			task.execute();			
		}
	}
	
	/**
	 * Runs in the background. If a stored version differs from the installed one, it posts
	 * SoftwareUpdate with two lines, each a label plus a version. If the stored version is empty
	 * or equal, it posts a Warning with mainupdate_04.
	 */
	private void GetISAIVersion()
	{
		//将以前保存的版本与当前的比，如果有新版本，通知用户
		String versionNo = getVerName(context.getPackageName());
		String newVersionNo = AppSettings.getISAIversion();
		
		if(!newVersionNo.equals("") )
		{
			if(!versionNo.equals(newVersionNo))
			{
				String message=String.format("%s%s \n%s%s",
						context.getString(R.string.mainupdate_02), versionNo, 
						context.getString(R.string.mainupdate_03),newVersionNo);

				showHandlerMessage(MessageState.SoftwareUpdate,message);
			}
			else
			{
				//没有新版本
				showHandlerMessage(MessageState.Warning, context.getString(R.string.mainupdate_04));
			}
		}
		else
		{
			//没有新版本
			showHandlerMessage(MessageState.Warning, context.getString(R.string.mainupdate_04));
		}
	   	
	}
	
	private void showMessageISAI(String title ,String message) {
		// The literal text "null" is shown as an empty message.
		if(message.equals("null")){message="";}

		AlertDialog alertDialog = getAlertDialogISAI(title ,message);
		alertDialog.show();
	}
	private AlertDialog getAlertDialogISAI(String title,String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		// In either state, the positive button, labelled with the cancel string, only closes the
		// dialog.
		if (MessageState.SoftwareUpdate != MsgState) {
			builder.setPositiveButton(getResString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});
		}else{
			builder.setPositiveButton(getResString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});
		}
		
		// The button labelled with the ok string acts only when MsgState is SoftwareUpdate.
		builder.setNegativeButton(getResString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (MessageState.SoftwareUpdate == MsgState) {
							//软件升级地址
							String tmpUrl=AppSettings.getISAIUrl();
							String ip=AppSettings.getIP();
					 		String port=AppSettings.getPort();
							String domainName=AppSettings.getDomainName();
							String sslState=AppSettings.getSSLState();
							String scheme="http";
							
							if(sslState.equals("Y"))
							{
								scheme="https";
							}
							tmpUrl=tmpUrl.replace("$PUSHSERVER",scheme +"://"+ip);
							tmpUrl=tmpUrl.replace("$PSPORT",port);
							tmpUrl=tmpUrl.replace("$DOMAINNAME",domainName);
							
							// A URL without ".apk" goes to the market page. Otherwise the package
							// is downloaded through AppFileDownUtils and this screen finishes.
							if(!tmpUrl.contains(".apk"))
							{
								//跳转到MARKET
								CallAppWeb(tmpUrl);
							}
							else
							{
								//下载安装包升级
								Handler apphandler = new AppHandler();// 显示进度
								
								AppFileDownUtils downloader = new AppFileDownUtils(WebActivity.this,context,apphandler,
										                    tmpUrl,"ISAI.apk",
										                    "ISAI.apk","apk",true,"0");
								
								downloader.start();
								finish();
							}
						} 
					} 
				});
				
		// Returning true marks KEYCODE_HOME as handled. Every other key gets default handling, so
		// back still dismisses the dialog.
		builder.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				switch (keyCode) {
				
					case KeyEvent.KEYCODE_HOME:
						return true;
					default:
						return false;
				}
			}
		});

		return builder.create();
	}
	/**
	 * Passed to the downloader; it takes no action on any message.
	 */
	class AppHandler extends Handler {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			default:
				break;
			}
		}
	}
	
	//跳转到MARKET
	private void CallAppWeb(String RequestUrl)
	{
		String[] str=RequestUrl.split("=");
		String sUrl="market://details?id="+str[1];
		Uri u = Uri.parse(sUrl);
		Intent it = new Intent(Intent.ACTION_VIEW, u);
		startActivity(it);
		finish();
		
	}
	
	//设计TASK
	private  TheTask task = null;
	/**
	 * Shows an indeterminate, non-cancelable progress dialog titled with showname while the chosen
	 * step runs.
	 */
	private class TheTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			//显示一个进度条
			authProgressDialog = ProgressDialog.show(context,
					"", showname, true, false);	
			authProgressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// If the 50 ms sleep is interrupted, the step is skipped and no message is posted;
			// onPostExecute still runs afterwards.
			try {
				//睡眠50毫秒
				Thread.sleep(50);
				
				switch(Step){
				case GetLocation:
					 getLocation();
					 break;
				case GetAppInfo:
					 GetAppInfo();
					 break;
				case GetISAIVersion:
					GetISAIVersion();
					break;
				
				default:
					
				}			
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * Besides the normal AsyncTask callback, showHandlerMessage and MyHandler call this
		 * directly, so the dialog may be dismissed several times.
		 */
		@Override
		protected void onPostExecute(Void result) {
			//取消等待界面
			authProgressDialog.dismiss();
		}
	}
	
	/**
	 * Written just before execute and read once in doInBackground.
	 */
	private TaskStep Step = TaskStep.Init;
	
	//设计handler
	private void setMyHandler(){
		// A handler built with no arguments binds to the calling thread's looper. Every caller in
		// this class runs on the UI thread, so handleMessage runs there.
		handler = new MyHandler();
	}
	
	private void setTheTask(){
		task = new TheTask();
	}
	
	/**
	 * Written by showHandlerMessage on the background thread and read by MyHandler later. If two
	 * messages are posted before the first is handled, both are handled with the latest state.
	 */
	private MessageState MsgState = MessageState.Init;
	private String showname="";
	
	/**
	 * Switches on the MsgState field and takes text from msg.obj, then dismisses the progress
	 * dialog through task.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);			
			switch (MsgState) {
			case Success: 
				break;
			case Error:
				showMessage(getResString(R.string.error), msg.obj.toString());
				break;
			case Warning:
				showMessage(getResString(R.string.warning), msg.obj.toString());
				break;	
			case DisplayGPS:
				setDisplayGPS();
				break;	
			case DisplayAppInfo:
				DisplayAppInfo();
				break;
			case SoftwareUpdate:
				showMessageISAI(context.getString(R.string.mainupdate_01),msg.obj.toString());
				break;
			default:
				break;
			}

			if (task != null) {
				task.onPostExecute(null);
			}
		}
	}
	/**
	 * Builds a dialog whose single OK button only closes it; HOME is consumed as in the update
	 * dialog.
	 */
	private AlertDialog getAlertDialog(String title,String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
	
		builder.setPositiveButton(getResString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {	
						
					}
				});
				
		builder.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				
				switch (keyCode) {
				case KeyEvent.KEYCODE_HOME:
					return true;
				default:
					return false;
				}
			}
		});
		return builder.create();
	}
	
	private void showMessage(String title,String message) {
		if(message.equals("null")){message="";}
		AlertDialog alertDialog = getAlertDialog(title,message);
		alertDialog.show();
	}
		
	/**
	 * Dismisses the progress dialog first, then sets MsgState and posts. m.what holds the enum's
	 * hashCode, which MyHandler does not read. handler must already be set by setMyHandler.
	 */
	private void showHandlerMessage(MessageState state,String msg){
		
		if(task != null){
			task.onPostExecute(null);
		}
		
		MsgState = state;
		
		Message m = new Message();
		m.what = state.hashCode();
		m.obj = msg ;
		handler.sendMessage(m);
	}
	private ProgressDialog authProgressDialog = null;
	
	//监听返回键，当菜单划出时响应它，使其回到主界面。 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (menuOut) {
				starAnimation();
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}
		return super.onKeyDown(keyCode, event);
		
	}
	//监听滑动事件，活动切换。
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	/**
	 * distance is start x minus end x. Going from 400 to 600 gives -200, which opens AppActivity.
	 * Going from 600 to 400 gives 200, which opens MsgMenuActivity. Anything within 100 either way
	 * is left unhandled. Vertical motion is ignored.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		//横向滑动距离超过100时，跳转到相应的活动。
			float  distance=e1.getX()-e2.getX();		
			if ((distance) < -100) //表示显示左边的活动。
			{  
				Intent intent = new Intent(context,AppActivity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
				return true;
			} else if((distance)>100){  //表示显示右边的活动。
				Intent intent = new Intent(context,MsgMenuActivity.class);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
				return true;
			}
		
		return false;
	}
	@Override
	public void onLongPress(MotionEvent e) {
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}		
	
	/**
	 * Passes "web" as ActivityName to the settings screen.
	 */
	private class iSettingClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent=new Intent(context,SystemSettingActivity.class);
			intent.putExtra("ActivityName", "web");
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
		}
	}
	
	private class ibtnIsaiClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
				  starAnimation();
		}
	}
	
	/**
	 * Taps on the label only close the menu; they do nothing while it is hidden.
	 */
	private class lblSpaceClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if(menuOut)
			{
				starAnimation();
			}
		}
	}

	
	/**
	 * A receiver registered without a handler runs on the main thread, so this getAppInfo query
	 * and the grid rebuild happen there. String.valueOf turns a missing extra into "null", so a
	 * missing TypeFlag fails the check. A missing AppType is rejected, while "" or "U" is
	 * accepted. The query itself always uses the appType field.
	 */
	public class NewMessageReceiver extends BroadcastReceiver{    
		public void onReceive(Context context, Intent intent)    
		{    
			//处理发来的广播
			String flag = (new StringBuilder(String.valueOf(intent.getStringExtra("TypeFlag")))).toString();						
			if(flag.equals("AppInfo"))
			{
				String iappType=(new StringBuilder(String.valueOf(intent.getStringExtra("AppType")))).toString();
				if((!iappType.equals("null")) && (iappType.equals("") || iappType.equals("U")))
				{					
					alAppInfo = ctl.getAppInfo(appType);
									
					if(alAppInfo == null){
						alAppInfo = new ArrayList<AppInfo>();
					}
					
					setDisplayInfo();
					
				}	
			}							 
		}    
	}  
	
}
