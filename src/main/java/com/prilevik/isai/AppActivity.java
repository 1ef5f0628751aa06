/*
 * Shows a three-column grid of apps loaded through AppController, marking each entry by comparing
 * its Version with the installed package, plus a side menu that slides out and left/right flings
 * that switch to other screens. Background work runs through a TheTask that is used once: a
 * handler sets the shared Step and showname fields, creates a fresh MyHandler and TheTask, then
 * calls execute. The task dispatches on Step, and the work methods report through
 * showHandlerMessage, which stores MsgState before posting to MyHandler on the UI thread. Dialog
 * buttons read MsgState and openAppInfo later. A receiver registered from onStart to onStop
 * reloads the grid when it is notified.
 */
package com.prilevik.isai;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prilevik.framework.AppSettings;
import com.prilevik.framework.Result;
import com.prilevik.framework.data.AppInfo;
import com.prilevik.framework.data.Inbox;
import com.prilevik.isai.controller.AppController;
import com.prilevik.isai.model.AppFileDownUtils;
import com.prilevik.isai.model.AppManager;
import com.prilevik.isai.model.MainLogo;
import com.prilevik.isai.model.ParseXml;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own animation, touch and gesture listener, so one instance handles the menu
 * slide's end and the flings on the grid and the spacer label.
 */
public class AppActivity extends BaseActivity implements
		AnimationListener, OnTouchListener, OnGestureListener{
	/**
	 * app is the foreground panel that is moved sideways to uncover menu underneath; menu's
	 * buttons and labels are wired in onCreate.
	 */
	private View menu, app;
	private LinearLayout linearmenu;
	private TextView lblOnlineTime = null;
	private TextView lblUserName = null;
	/**
	 * Grid data, replaced rather than edited on every reload; item clicks look entries up in it by
	 * the grid row id.
	 */
	private List<AppInfo> alAppInfo = null;
	private AppListViewAdapter appAdapter = null;
	private GridView gvList = null;
	/**
	 * Inbox rows shown in the message dialog; OnItemlistAppMsg indexes it by row id.
	 */
	private List<Inbox> alInbox;
	private Dialog dialog;
	private boolean isThread = false;
	/**
	 * Set when location settings were opened because the network provider was off, so onRestart
	 * checks the provider again.
	 */
	private boolean isGpsLocation = false;
	/**
	 * Set after another app is launched, so onRestart reloads the list when the user returns.
	 */
	private boolean isStarApp = false;
	/**
	 * Passed unchanged to every ctl.getAppInfo call in this class.
	 */
	private String appType ="'A'";
	private Handler handler;
	/**
	 * Action string for the filter that NewMessageReceiver is registered with.
	 */
	private final String BROADCAST_MESSAGE="Broadcast_Messages";
	private NewMessageReceiver newMsgReceiver;
	private IntentFilter filter;
	private GestureDetector mGestureDetector;

	/**
	 * True while the menu is shown. It flips only in onAnimationEnd, so during the 500 ms slide it
	 * still holds the state from before the slide.
	 */
	private boolean menuOut = false;
	private AnimParams animParams = new AnimParams();
	/**
	 * Final bounds for app once a slide ends. A TranslateAnimation moves only what is drawn, so
	 * layoutApp applies these bounds to move the view itself.
	 */
	private static class AnimParams {
		int left;
		int top;
		int right;
		int bottom;
		void init(int left, int top, int right, int bottom) {
			this.left = left;
			this.top = top;
			this.right = right;
			this.bottom = bottom;
		}
	}

	/**
	 * Closes the menu, then runs the location check. A fresh handler and task are built because an
	 * AsyncTask runs only once. showname and Step must be set before execute, since onPreExecute
	 * reads showname and doInBackground reads Step.
	 */
	private class ibtnPositionClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			starAnimation();
			setMyHandler();
			setTheTask();
			showname = getResString(R.string.menu_08);
			Step = TaskStep.GetLocation;
			task.execute();
		}
	}
	
	/**
	 * Passes "app" as ActivityName so the next screen knows where it came from, and finishes this
	 * activity instead of keeping it underneath.
	 */
	private class iSettingClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, SystemSettingActivity.class);
			intent.putExtra("ActivityName", "app");
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
		}
	}
	
	/**
	 * Same hand-off as the settings button, pointed at the about screen.
	 */
	private class iInfoClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, AboutActivity.class);
			intent.putExtra("ActivityName", "app");
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
		}
	}
	
	/**
	 * Closes the menu and checks the stored latest version on the task, with the same setup order
	 * as the position button.
	 */
	private class iUpdateClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			starAnimation();
			setMyHandler();
			setTheTask();
			showname = getResString(R.string.menu_08);
			Step = TaskStep.GetISAIVersion;
			task.execute();
		}
	}

	/**
	 * Toggles the menu: opens it when closed and closes it when open.
	 */
	private class ibtnIsaiClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			starAnimation();
		}
	}
	
	/**
	 * The spacer only closes the menu; a tap while it is closed does nothing.
	 */
	private class lblSpaceClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (menuOut) {
				starAnimation();
			}
		}
	}

	private class iWebClickListener implements OnClickListener {
		@Override
		public void onClick(View arg0) {
			showIntent(WebActivity.class);
		}
	}

	/**
	 * Tab for the current screen, so a tap has no effect.
	 */
	private class iAppClickListener implements OnClickListener {
		@Override
		public void onClick(View arg0) {
		}
	}
	
	private class iMsgClickListener implements OnClickListener {
		@Override
		public void onClick(View arg0) {
			showIntent(MsgMenuActivity.class);
		}
	}
	
	//**********************************************************
    //*******设置点击之后出现窗口**********************************
    //**********************************************************
	private OnItemClickListener OnItemClickApp = new OnItemClickListener() {
		// While the menu is open, a tap only closes it. Otherwise the entry is kept in
		// openAppInfo, which the dialogs read later, and isAppInfo picks the action.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			//如果menu窗口显示着，就不执行行为
			if (menuOut) {
				starAnimation();
			} else {
				AppInfo appInfo = alAppInfo.get((int) id);
				openAppInfo = appInfo;
				isAppInfo(appInfo, "");
			}
		}
	};
	
	/**
	 * A message was picked in the inbox dialog. MsgCount is reset first so isAppInfo takes a
	 * branch after the message check instead of reopening the dialog; when the app is installed at
	 * its listed version, the message text reaches it as the CONTENT extra.
	 */
	private OnItemClickListener OnItemlistAppMsg = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Inbox inbox = alInbox.get((int) id);
			openAppInfo.MsgCount = 0;
			isAppInfo(openAppInfo, inbox.Content);
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	};
	
	/**
	 * Set to this activity at the start of onCreate; getResString returns "" while it is still
	 * null.
	 */
	private Context context;
	private AppController ctl;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.app);
		context = this;
		ctl = new AppController(context);
		
		menu = findViewById(R.id.menu);
		// Hidden at start; starAnimation makes it visible when an opening slide begins.
		menu.setVisibility(View.GONE);
		menu.findViewById(R.id.ibtnPosition).setOnClickListener(
				new ibtnPositionClickListener());
		menu.findViewById(R.id.iSetting).setOnClickListener(
				new iSettingClickListener());
		menu.findViewById(R.id.iInfo)
				.setOnClickListener(new iInfoClickListener());
		menu.findViewById(R.id.iUpdate).setOnClickListener(
				new iUpdateClickListener());
		linearmenu = (LinearLayout) menu.findViewById(R.id.linearmenu);
		lblOnlineTime = (TextView) menu.findViewById(R.id.lblOnlineTime);
		lblUserName = (TextView) menu.findViewById(R.id.lblUserName);
		lblUserName.setText(AppSettings.getAccount());
		String onlineTimeLabel = getResString(R.string.menu_06);
		String time = AppSettings.getOnlineTime();
		lblOnlineTime.setText(onlineTimeLabel + time);
		
		app = findViewById(R.id.app);
		ImageButton ibtnIsai = (ImageButton) app.findViewById(R.id.ibtnIsai);
		ibtnIsai.setOnClickListener(new ibtnIsaiClickListener());

		app.findViewById(R.id.iWeb).setOnClickListener(new iWebClickListener());
		app.findViewById(R.id.iApp).setOnClickListener(new iAppClickListener());
		app.findViewById(R.id.iMsg).setOnClickListener(new iMsgClickListener());
		TextView lblSpace = (TextView) app.findViewById(R.id.lblSpace);
		// Blank HTML paragraphs make the label tall, so the empty area below the grid catches taps
		// and flings through this label's listeners.
		lblSpace.setText(Html.fromHtml("&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />"));
		lblSpace.setOnClickListener(new lblSpaceClickListener());
		
		// Uses this activity as the OnGestureListener; onTouch feeds the grid's and spacer's touch
		// events into it.
		mGestureDetector = new GestureDetector(this);
		gvList = (GridView) app.findViewById(R.id.gvList);
		gvList.setOnTouchListener(this);
		gvList.setLongClickable(true);
		lblSpace.setOnTouchListener(this);
		lblSpace.setLongClickable(true);
		
		//启动服务
		AppManager app = new AppManager();
		// Starts the background service through AppManager before the first data load.
		app.ISAIStartService(context);
		
		// First load: the task runs GetAppInfo under a progress dialog showing the sync text.
		setMyHandler();
		setTheTask();
		showname = getResString(R.string.msg_syncdata);
		Step = TaskStep.GetAppInfo;
		task.execute();				

		//显示ISAI更新信息
		DispalyISAINew();
		//显示logo
		int scan = Integer.parseInt(AppSettings.getScanRatio());
		MainLogo logo = new MainLogo();
		Drawable draLogo = logo.getLogo(scan);
		if (draLogo != null) {
			ibtnIsai.setBackgroundDrawable(draLogo);
		}
	}
	
	private String getResString(int id) {
		if (context == null) {
			return "";
		}
		return context.getString(id);
	}
	
	/**
	 * Returns "" when the package is not installed; callers treat "" as "no installed version".
	 */
	private String getVerName(String packageName) {
		String verName = "";
		try {
			verName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
		} catch (NameNotFoundException e) {
			Log.e("",e.getMessage());
		}
		return verName;
	}
	
	/**
	 * Shows the badge only when a latest version is stored and differs from the installed one.
	 * Example: installed "1.2", stored "1.3" gives visible; stored "" gives hidden.
	 */
	private void DispalyISAINew() {
		ImageView imgIsai = (ImageView) menu.findViewById(R.id.imgIsai);
		String versionNo = getVerName(context.getPackageName());
		String newVersionNo = AppSettings.getISAIversion();
		imgIsai.setVisibility(View.GONE);
		if (!newVersionNo.equals("")) {
			if (!versionNo.equals(newVersionNo)) {
				imgIsai.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * The null check keeps the receiver from being registered twice; onStop clears both fields so
	 * the next onStart registers it again.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (filter == null) {
			filter = new IntentFilter(BROADCAST_MESSAGE);
			newMsgReceiver = new NewMessageReceiver();
			registerReceiver(newMsgReceiver, filter);
		}
	}
	
	@Override
	protected void onStop() {
		if (newMsgReceiver != null) {
			unregisterReceiver(newMsgReceiver);
			newMsgReceiver = null;
			filter = null;
		}
		super.onStop();
	}
	
	/**
	 * Back from a launched app: reload and recheck the list. Back from location settings: if the
	 * network provider is now on, record "Y" and clear the flag; otherwise the flag stays set for
	 * the next restart. isStarApp is checked first, so only one branch runs.
	 */
	@Override
	protected void onRestart(){
		super.onRestart();
		if(isStarApp){
			isStarApp = false;
			alAppInfo = ctl.getAppInfo(appType);
			if (alAppInfo == null) {
				alAppInfo = new ArrayList<AppInfo>();
			}
			alAppInfo = IsCheckPackage(alAppInfo);
			setDisplayInfo();
		}else if(isGpsLocation){
			LocationManager locationManager = (LocationManager) (context.getSystemService(Context.LOCATION_SERVICE));
			if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				isGpsLocation = false;	
				AppSettings.setGpsYn("Y");
			}
		}			
		
		
	}
	
	
	/*
	 * 收到广播后刷新App列表（AppType为U时不刷新）
	 */
	public class NewMessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String iappType = "" + intent.getStringExtra("AppType");
			if(!iappType.equals("null")){
				if(!iappType.equals("U")){
					alAppInfo = ctl.getAppInfo(appType);
					if (alAppInfo == null) {
						alAppInfo = new ArrayList<AppInfo>();
					}
					alAppInfo = IsCheckPackage(alAppInfo);
					setDisplayInfo();
				}
			}			
		}
	}
	
	/**
	 * 取得系統安裝的App;
	 * @return 
	 */
	private ArrayList GetPackage() {
		ArrayList app = getInstalledApps(false);
		int max = app.size();
		for (int i = 0; i < max; i++) {
			app.get( i );
		}
		return app;
	}

	/**
	 * 取得已安裝程式列表
	 * @param getSysPackages
	 * @return
	 */
	private ArrayList getInstalledApps(boolean getSysPackages) {
		List<PackageInfo> packageInfos = getPackageManager().getInstalledPackages( PackageManager.GET_UNINSTALLED_PACKAGES );
		for (PackageInfo p : packageInfos) {
			if (p == null) {
				continue;
			}
			if (!getSysPackages && p.versionName == null) {
				continue;
			}
			PackageInfoStruct newInfo = new PackageInfoStruct();
			newInfo.appname = p.applicationInfo.loadLabel( getPackageManager() ).toString();
			newInfo.packageName = p.packageName;
			newInfo.versionName = p.versionName;
			newInfo.versionCode = p.versionCode;
			newInfo.icon = p.applicationInfo.loadIcon( getPackageManager() );
			if (newInfo.appname.equals( "Dulux" )) {
			}
			Result res = ctl.ReportAppInstallStatus(newInfo.appname, newInfo.packageName, "true");
			if (!res.getIsSuccessed()) {
			}
		}
		return null;
	}

	
	/**
	 * Builds a new adapter on each reload; it matches DisplayAppInfo except that it skips logo
	 * scaling.
	 */
	private void setDisplayInfo(){
		if (alAppInfo == null) {
			alAppInfo = new ArrayList<AppInfo>();
		}
		appAdapter = new AppListViewAdapter(context, alAppInfo);
		gvList = (GridView) app.findViewById(R.id.gvList);
		gvList.setNumColumns(3);
		gvList.setAdapter(appAdapter);
		gvList.setOnItemClickListener(OnItemClickApp);		
	}
	
	
	/**
	 * Branch order matters. IsCheckPackage leaves IsNew "true" both for missing and for outdated
	 * packages, so IsUpdate must be tested before IsNew. The order is: unread messages, update
	 * prompt, launch the matching installed version, open a store link, else the version screen.
	 */
	private void isAppInfo(AppInfo appInfo, String content) {
		String packagename="";
		String versionNo = "";
		String newVersionNo = "";
		if (appInfo.MsgCount > 0) { // 消息数
			ShowDialog();
		} else if (appInfo.IsUpdate.equals("true")) {
			// This state makes the OK button in either dialog open AppVersionActivity with
			// openAppInfo. In the two-button dialog, the other button launches the installed
			// version.
			MsgState = MessageState.UpdateSofeware;
			// A forced update uses the one-button dialog, so its only action is the version
			// screen.
			if (appInfo.ForceUpdate.equals("true")) {
				showMessage(context.getString(R.string.forceupdate_01), 
						String.format("%s%s%s", context.getString(R.string.forceupdate_02),
								appInfo.Version, context.getString(R.string.forceupdate_03)));
			} else {
				// 当前版本号
				packagename = appInfo.Uri;
				versionNo = getVerName(packagename);
				newVersionNo = appInfo.Version; // 新版本号
				String message = String.format("%s%s%s\n%s%s%s\n%s", 
	                    context.getString(R.string.forceupdate_04),
	                    versionNo, context.getString(R.string.forceupdate_05),
	                    context.getString(R.string.forceupdate_06), newVersionNo,
	                    context.getString(R.string.forceupdate_05), 
	                    context.getString(R.string.forceupdate_07));
				// With no installed version name, the line naming the current version is left out.
				if (versionNo.equals("")) {
					message = String.format("%s%s%s\n%s", 
							context.getString(R.string.forceupdate_06), newVersionNo,
							context.getString(R.string.forceupdate_05),
							context.getString(R.string.forceupdate_07));
				}
				showMessageISAI(context.getString(R.string.mainupdate_01),message);
			}
		} else if (appInfo.IsNew.equals("false")) {
			startApplication(appInfo, content);
		} else if (appInfo.UpdateCommand.contains("storeUri")) {
			PackageInfo p = null;
			try {
				p = context.getPackageManager().getPackageInfo("com.android.vending.updater", 0);
			} catch (NameNotFoundException e) {
				p = null;
				e.printStackTrace();
			}
			ParseXml parseXml = new ParseXml();
			String value = parseXml.getAttribute(appInfo.UpdateCommand, "value");
			Uri uri1 = Uri.parse(value);
			if (p == null) {
				try {
					Intent it1 = new Intent(
							android.content.Intent.ACTION_VIEW, uri1);
					startActivity(it1);
				} catch (Exception e) {
					Toast.makeText(context,getResString(R.string.other_002), Toast.LENGTH_LONG).show();
				}
			} else {
			    String []suri = value.split("=");
			    String uri2 = suri[1];			    
			    Uri uri = Uri.parse("market://details?id="+uri2);
			    Intent it = new Intent( Intent.ACTION_VIEW,uri );
			    startActivity(it);
			}
		} else {
			// Not installed and no store command: the version screen takes over and this activity
			// finishes.
			Intent intent = new Intent(context, AppVersionActivity.class);
			intent.putExtra("AppInfo", appInfo);
			startActivity(intent);
			finish();
		}
	}
	/**
	 * Takes the first non-null exported activity, but uses the class from the package's launch
	 * intent when one exists. The account is passed under the key AppCode. When the package
	 * declares no activities, the loop over null throws, the generic catch logs it, and nothing
	 * starts.
	 */
	private void startApplication(AppInfo appInfo, String content){
		String packagename = appInfo.Uri;		
		try{
			ActivityInfo[] info = context.getPackageManager().getPackageInfo(packagename,
					PackageManager.GET_ACTIVITIES).activities;
			for(ActivityInfo ai : info){
				if(ai!=null && ai.exported){
					 String _sName = ai.name;
					 Intent launch = context.getPackageManager().getLaunchIntentForPackage(packagename);
					 if (launch != null) _sName = launch.getComponent().getClassName();
					 Intent intent = new Intent();
					 intent.setComponent(new ComponentName(packagename, _sName));
					 intent.putExtra(appInfo.AppCode, AppSettings.getAccount());
					 intent.putExtra("CONTENT", content);
					 startActivity(intent);
					 // Makes onRestart reload the list when the user comes back.
					 isStarApp=true;
					 break;
				}
			}			
		}catch(NameNotFoundException e1){
			e1.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the same objects in the same order, with flags reset and then set. Installed
	 * versionName, or versionCode as text when the name is null, must equal Version exactly.
	 * Example: installed "2.0" and server "2.0" gives IsNew false. "1.9" gives IsNew true and
	 * IsUpdate true. Missing gives IsNew true and IsUpdate false.
	 */
	private List<AppInfo> IsCheckPackage(List<AppInfo> alAppInfo) {
		List<AppInfo> alist = new ArrayList<AppInfo>();
		for (AppInfo appinfo : alAppInfo) {
			appinfo.IsNew = "true"; // 是否新建，如果新建需要上网下载
			appinfo.IsUpdate = "false"; // 是否需要更新
			PackageInfo p;
			try {
				p = context.getPackageManager().getPackageInfo(appinfo.Uri, 0);
			} catch (NameNotFoundException e) {
				p = null;
				e.printStackTrace();
			}
			if (p == null) {
				alist.add(appinfo);
				continue;
			}	
			if ((p.versionName != null ? p.versionName : p.versionCode + "").equals(appinfo.Version)) {
				appinfo.IsNew = "false";
			} else {
				appinfo.IsUpdate = "true";
			}
			alist.add(appinfo);
		}
		return alist;
	}
	//********************************************
	//**********设置动画*********************************
	//******************************************/
	private void starAnimation() {
		final int w = app.getMeasuredWidth();
		final int h = app.getMeasuredHeight();
		final int left = (int) (app.getMeasuredWidth() * 0.8);
		final int rit = w - left;
		linearmenu.setPadding(0, 0, rit, 0);
		Animation anim;
		if (!menuOut) {
			anim = new TranslateAnimation(0, left, 0, 0);
			menu.setVisibility(View.VISIBLE);
			animParams.init(left, 0, left + w, h);			
		} else {
			anim = new TranslateAnimation(0, -left, 0, 0);
			animParams.init(0, 0, w, h);
		}
		anim.setDuration(500);
		anim.setAnimationListener(this);
		// Keeps the moved frame drawn until onAnimationEnd lays the view out there and clears the
		// animation.
		anim.setFillAfter(true);
		app.startAnimation(anim);
	}
	
	/**
	 * Moves the view to the stored bounds, then clears the animation so the translation is not
	 * added on top of the new position.
	 */
	private void layoutApp(boolean menuOut) {
		app.layout(animParams.left, animParams.top, animParams.right,
				animParams.bottom);
		app.clearAnimation();
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		menuOut = !menuOut;
		if (!menuOut) {
			menu.setVisibility(View.INVISIBLE);
		}
		layoutApp(menuOut);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
	
	/**
	 * 切换页面;
	 * @param cls
	 */
	private void showIntent(Class<?> cls) {
		Intent intent = new Intent(context, cls);
		startActivity(intent);
		finish();		
		//切换页面的动画
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	}
	
	 	
	/**
	 * Chooses the work in doInBackground; Init matches no case, so the task only shows and closes
	 * its dialog.
	 */
	public enum TaskStep{
		Init,GetLocation,GetAppInfo,GetISAIVersion
	}
	private TaskStep Step = TaskStep.Init;
	
	/**
	 * Set by showHandlerMessage and isAppInfo. MyHandler acts on Error, Warning, DisplayGPS,
	 * DisplayAppInfo and SoftwareUpdate; other states only close the progress dialog.
	 */
	public enum MessageState{
		Init,Success,Error,Warning,DisplayGPS,DisplayAppInfo,SoftwareUpdate,UpdateSofeware,ForceUpdate
	}
	private MessageState MsgState = MessageState.Init;
		
	private String showname = "";
	private ProgressDialog authProgressDialog = null;
	private TheTask task = null;
	
	/**
	 * onPreExecute runs on the UI thread and shows an indeterminate dialog that cannot be
	 * cancelled. doInBackground runs on a worker thread, so its steps report back through the
	 * handler instead of touching views.
	 */
	private class TheTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
			authProgressDialog = ProgressDialog.show(context,  "", showname, true, false);
			authProgressDialog.show();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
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
					break;
				}
				
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result){
			// Also reached from showHandlerMessage and MyHandler, so the dialog can be dismissed
			// more than once per run.
			authProgressDialog.dismiss();
		}
		
	}  //end TheTask
	
	private void setTheTask(){
		task = new TheTask();
	}
	

	/**
	 * Built in setMyHandler on the UI thread, so handleMessage runs there. The branch comes from
	 * the MsgState field, not from msg.what, and obj carries the text for the message cases.
	 */
	class MyHandler extends Handler{

		@Override
		public void handleMessage(Message result) {
			super.handleMessage(result);
			switch(MsgState){
			case Error:
				showMessage(getResString(R.string.error), result.obj.toString());
				break;
			case Warning:
				showMessage(getResString(R.string.warning), result.obj.toString());
				break;
			case DisplayGPS:
				setDisplayGPS();
				break;
			case DisplayAppInfo:
				DisplayAppInfo();
				break;
			case SoftwareUpdate:
				showMessageISAI(context.getString(R.string.mainupdate_01), result.obj.toString());
				break;
			}
			
			if(task!=null){
				task.onPostExecute(null);
			}
		}
	} // end MyHandler
	
	private void setMyHandler(){
		handler = new MyHandler();
	}

	/**
	 * The literal text "null" is shown as an empty message. OK leaves this screen only when
	 * MsgState is UpdateSofeware.
	 */
	private void showMessage(String title, String message){
		AlertDialog alertDialog = getAlertDialog(title,message.equals("null")?"":message);
		alertDialog.show();
	}
	
	private AlertDialog getAlertDialog(String title,String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(getResString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(MessageState.UpdateSofeware==MsgState){
							Intent intent = new Intent(context, AppVersionActivity.class);
							intent.putExtra("AppInfo", openAppInfo);
							startActivity(intent);
							finish();
						}
					}
				});
		// Consumes HOME while the dialog is up; other keys, BACK included, get default handling.
		builder.setOnKeyListener(new Dialog.OnKeyListener(){
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean rc = false;
				switch(keyCode){
					case KeyEvent.KEYCODE_HOME:
						rc = true;
						break;
				}
				return rc;
			}
		});
		return builder.create();
	}
		
	/**
	 * Called from the worker thread. MsgState is stored before sending, because MyHandler reads
	 * that field instead of the message. setMyHandler must have run first.
	 */
	private void showHandlerMessage(MessageState state, String msg) {
		if(task!=null){
			task.onPostExecute(null);
		}
		MsgState = state;
	    Message m = new Message();
		m.what = state.hashCode();
		m.obj = msg;
		handler.sendMessage(m);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rc = false;
		switch (keyCode) {
		// BACK closes an open menu instead of leaving the screen.
		case KeyEvent.KEYCODE_BACK:
			if (menuOut) {
				starAnimation();
				rc = true;
			} else {
				rc = super.onKeyDown(keyCode, event);
			}
			break;
		default:
			rc = super.onKeyDown(keyCode, event);
			break;
		}
		return rc;
	}

	//********************************************
	//**********GPSLocation几个方法*************************************
	//******************************************/
	private void getLocation(){
	    LocationManager locationManager = (LocationManager) (context.getSystemService(Context.LOCATION_SERVICE));  
        if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {                       
            try {
            	Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
            isGpsLocation=false;
            AppSettings.setGpsYn("Y");
            showHandlerMessage(MessageState.Success,"");
        } 
        else{
			showHandlerMessage(MessageState.DisplayGPS,"");
			isGpsLocation=true;
        }
	}
	private void setDisplayGPS(){
		Toast.makeText(context, getResString(R.string.location), Toast.LENGTH_LONG).show();
	    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));  
	}
	
	//********************************************
	//**********取得AppInfo*****************************************
	//******************************************/
	private void GetAppInfo() {
		alAppInfo = ctl.getAppInfo(appType);
		if (alAppInfo == null) {
			alAppInfo = new ArrayList<AppInfo>();
		}
		alAppInfo = IsCheckPackage(alAppInfo);
		showHandlerMessage(MessageState.DisplayAppInfo,"");
	}
	
	/**
	 * Scales the logo before building the grid; by then the buttons have been laid out and have
	 * sizes.
	 */
	private void DisplayAppInfo() {
		//显示logo
		ScanLogo();
		if (alAppInfo == null) {
			alAppInfo = new ArrayList<AppInfo>();
		}
		appAdapter = new AppListViewAdapter(context, alAppInfo);
		gvList = (GridView) app.findViewById(R.id.gvList);
		gvList.setNumColumns(3);
		gvList.setAdapter(appAdapter);
		gvList.setOnItemClickListener(OnItemClickApp);
	}
	
	/**
	 * Ratio of iWeb's height to ibtnIsai's, rounded to nearest. Example: 150/60 gives 2, and
	 * remainder 30 is at least 30, so 3. The early return tests the value before rounding, so
	 * 100/60 returns even though it would round to 2. A zero ibtnIsai height also returns.
	 */
	private void ScanLogo() {
		ImageButton btn;
		btn = (ImageButton) app.findViewById(R.id.iWeb);
		int height = btn.getHeight();
		int width = btn.getWidth();
		ImageButton img;
		img = (ImageButton) app.findViewById(R.id.ibtnIsai);
		int height1 = img.getHeight();
		int width1 = img.getWidth();
		int max = height1 == 0 ? 0 : height / height1;
		if (max==0 || 1==max) {
			return;
		}
		int qu = height % height1;
		if(qu >= height1/2){
			max += 1;
		}
		MainLogo logo = new MainLogo();
		Drawable draLogo = logo.getLogo(max);
		if(draLogo!=null){
			img.setBackgroundDrawable(draLogo);				
		}
		// Saved so onCreate can apply the same logo on the next start.
		AppSettings.setScanRatio(max+"");
	}
	/**
	 * Example: installed "1.0" and stored "1.1" gives SoftwareUpdate with both numbers. Equal
	 * versions or an empty stored value give the Warning text.
	 */
	private void GetISAIVersion(){
		String versionNo = getVerName(context.getPackageName());
		String newVersionNo = AppSettings.getISAIversion();
		if (!newVersionNo.equals("")) {
			if (!versionNo.equals(newVersionNo)) {
				String message = String.format("%s%s \n%s%s", 
                        context.getString(R.string.mainupdate_02), versionNo, 
                        context.getString(R.string.mainupdate_03),newVersionNo);
				showHandlerMessage(MessageState.SoftwareUpdate,message);
			}
			else{
				showHandlerMessage(MessageState.Warning,context.getString(R.string.mainupdate_04));
			}
		}
		else{
			showHandlerMessage(MessageState.Warning,context.getString(R.string.mainupdate_04));
		}
	
	}
	
	private void showMessageISAI(String title, String message){
		AlertDialog alertDialog = getAlertDialogISAI(title,message.equals("null")?"":message);
		alertDialog.show();
	}
	
	/**
	 * The positive button opens the version screen only in UpdateSofeware. The negative button
	 * installs this app's new build in SoftwareUpdate, or launches the installed older version of
	 * openAppInfo in UpdateSofeware.
	 */
	private AlertDialog getAlertDialogISAI(String title,String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(context.getText(R.string.update_update),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(MessageState.UpdateSofeware==MsgState){
							Intent intent = new Intent(context, AppVersionActivity.class);
							intent.putExtra("AppInfo", openAppInfo);
							startActivity(intent);
							finish();
						}
					}
				});
		builder.setNegativeButton(context.getString(R.string.ignore),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch(MsgState){
						case SoftwareUpdate:
							InstallApp();
							break;
						case UpdateSofeware:
							if (openAppInfo.IsUpdate.equals("true")) {
								startApplication(openAppInfo, "");
							}
							break;
						}
					}
				});
		
		builder.setOnKeyListener(new Dialog.OnKeyListener(){
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean rc = false;
				switch(keyCode){
					case KeyEvent.KEYCODE_HOME:
						rc = true;
						break;
				}
				return rc;
			}
		});
		return builder.create();
	}
	/**
	 * Takes the text after the first '=' as the store id, like the storeUri branch, then finishes
	 * this screen; the URL must contain '='.
	 */
	private void CallAppWeb(String url) {
		String []suri = url.split("=");
		String uri2 = suri[1];			    
		Uri uri = Uri.parse("market://details?id="+uri2);
		
		Intent it = new Intent( Intent.ACTION_VIEW,uri );
		startActivity(it);
		finish();
	}
	
	private void InstallApp() {
		String isaiurl = AppSettings.getISAIUrl();
		String ip = AppSettings.getIP();
		String port = AppSettings.getPort();
		String domainName = AppSettings.getDomainName();
		String sslstate = AppSettings.getSSLState();
		String sslhttp = "http";
		if (sslstate.equals("Y")) {
			sslhttp = "https";
		}
		isaiurl = isaiurl.replace("$PUSHSERVER", sslhttp + "://" + ip)
				.replace("$PSPORT", port)
				.replace("$DOMAINNAME", domainName);
		if (!isaiurl.contains(".apk")) {
			CallAppWeb(isaiurl);
		}
		else{
			Handler handler = new AppHandler();
	        AppFileDownUtils app = new AppFileDownUtils(
	                this, context, handler, isaiurl, "ISAI.apk", "ISAI.apk",
	                "apk", true, "0");
	        app.start();
	        finish();
		}			
	}
	
	class AppHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1:
                   
                    break;
                case 0:
                    
                    break;
                case 1:
                    break;
                default:
                    break;
            }
        }
    }
	
	//********获取已安装的App基本信息********************************
	public class PackageInfoStruct {
		public String appname = "";
		public String packageName = "";
		public String versionName = "";
		public int versionCode = 0;
		public Drawable icon = null;
	}
	
    /**
     * The dialog is 85% of the screen width by 70% of its height, or 50% wide for device type
     * "AndriodPad". It loads the app's inbox, updates the app code's state, then reloads and
     * rebuilds the grid. openAppInfo still points to the object from before the reload. BACK
     * dismisses, and returning false lets the key pass on.
     */
    private void ShowDialog() {
        String deviceType = AppSettings.getDeviceType();
        dialog = new Dialog(context, R.style.myDialogTheme);
        dialog.setContentView(R.layout.dialogapp);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);

        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int) (d.getWidth() * 0.85);
        lp.height = (int) (d.getHeight() * 0.70);
        if ("AndriodPad".equals(deviceType)) {
            lp.width = (int) (d.getWidth() * 0.50);
            lp.height = (int) (d.getHeight() * 0.70);
        }
        lp.alpha = 1.0f;
        dialogWindow.setAttributes(lp);
        
        TextView lblTitle = (TextView) dialog.findViewById(R.id.lblTitle);
        lblTitle.setText(openAppInfo.AppName+getResString(R.string.msg_title));
        ListView listAppMsg = (ListView) dialog.findViewById(R.id.listAppMsg);
        alInbox = ctl
                .getInboxStateInfo("20", openAppInfo.AppCode.toUpperCase());
        DialogListViewAdapter dialAdapter = new DialogListViewAdapter(context, alInbox);
        listAppMsg.setSelection(0);
        listAppMsg.setAdapter(dialAdapter);
        listAppMsg.setOnItemClickListener(OnItemlistAppMsg);
        ctl.UpdateAppCodeState(openAppInfo.AppCode.toUpperCase(), "29");
        alAppInfo = ctl.getAppInfo(appType);
		if (alAppInfo == null) {
			alAppInfo = new ArrayList<AppInfo>();
		}
		alAppInfo = IsCheckPackage(alAppInfo);
		setDisplayInfo();
        
        Button btnYes = (Button) dialog.findViewById(R.id.btnYes);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event) {
                if (KeyEvent.KEYCODE_BACK == keyCode) {
                    dialog.dismiss();
                }
                return false;
            }
        });
        dialog.show();
    }
    
    /**
     * Last app tapped in the grid; read by the dialogs and the inbox list.
     */
    private AppInfo openAppInfo;
    
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	/**
	 * Distance is in pixels along x only. A swipe to the right of more than 100 opens messages,
	 * and a swipe to the left opens web. Example: start 50, end 300 gives -250, which is below
	 * -100, so messages. Smaller swipes return false.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		final int Distance = 100;
		float start = e1.getX();
		float end = e2.getX();
		if (start - end < -Distance) {
			Intent intent = new Intent(context, MsgMenuActivity.class);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
		} else if (start - end > Distance) {
			Intent intent = new Intent(context, WebActivity.class);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
		} else {
			return false;
		}
		return true;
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
	public void onShowPress(MotionEvent e) {}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	/**
	 * Returns the detector's result; when it is false the grid keeps its own click handling.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}
	
}
