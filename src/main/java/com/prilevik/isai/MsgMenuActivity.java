/*
 * Shows a three-column grid of app entries of type 'M', with a side menu that slides the main
 * panel 80% to the right. Long steps run on TheTask: the caller sets Step and showname, and then
 * calls execute. doInBackground picks a step, which stores its result in fields and calls
 * showHandlerMessage. MyHandler then does the UI work on the main thread and dismisses the
 * progress dialog. Horizontal flings and the Web and App buttons replace this activity with
 * WebActivity or AppActivity. A broadcast receiver, registered between onStart and onStop, reloads
 * the grid.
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
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

public class MsgMenuActivity extends BaseActivity implements
		AnimationListener, OnTouchListener, OnGestureListener {
	/**
	 * True while the side menu is shown; it flips only in onAnimationEnd, so it lags a running
	 * slide animation.
	 */
	private boolean menuOut = false;
	private Handler handler;
	private AnimParams animParams = new AnimParams();
	private View menu;
	private View app;
	private LinearLayout linearmenu;
	private AppController ctl;
	private Context context;
	private TextView lblOnlineTime = null;
	private TextView lblUserName = null;
	private NewMessageReceiver newMsgReceiver;
	private IntentFilter filter;

	/**
	 * The quoted value is passed as is to AppController.getAppInfo, both on first load and on
	 * broadcast reloads.
	 */
	private String AppType="'M'";
    private List<AppInfo> alAppInfo = null;
    private AppListViewAdapter msgAdapter = null;
	private GridView gvList = null;
	
	private GestureDetector mGestureDetector;
	private boolean isGpsLocation = false;

	private final String  BROADCAST_MESSAGE = "Broadcast_Messages";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msgnenu);
		context = this;
		ctl = new AppController(context);

		menu = findViewById(R.id.menu);
		// The menu starts hidden; starAnimation makes it visible before the panel slides away to
		// uncover it.
		menu.setVisibility(View.GONE);

		View btnPosition = menu
				.findViewById(R.id.ibtnPosition);
		btnPosition.setOnClickListener(new ibtnPositionClickListener());

		View btniSetting = menu.findViewById(R.id.iSetting);
		btniSetting.setOnClickListener(new iSettingClickListener());

		View btniInfoInfo = menu.findViewById(R.id.iInfo);
		btniInfoInfo.setOnClickListener(new iInfoClickListener());

		View btniUpdate = menu.findViewById(R.id.iUpdate);
		btniUpdate.setOnClickListener(new iUpdateClickListener());

		linearmenu = (LinearLayout) menu.findViewById(R.id.linearmenu);

		lblOnlineTime = (TextView) menu.findViewById(R.id.lblOnlineTime);
		lblUserName = (TextView) menu.findViewById(R.id.lblUserName);    

		lblUserName.setText(AppSettings.getAccount());

		String d = getResString(R.string.menu_06);
		String time = AppSettings.getOnlineTime();

		lblOnlineTime.setText(d + time);

		app = findViewById(R.id.app);

		ImageButton ibtnIsai = (ImageButton) app.findViewById(R.id.ibtnIsai);
		ibtnIsai.setOnClickListener(new ibtnIsaiClickListener());
		
		ImageButton btniWeb = (ImageButton) app.findViewById(R.id.iWeb);
		btniWeb.setOnClickListener(new iWebClickListener());

		View btniApp = app.findViewById(R.id.iApp);
		btniApp.setOnClickListener(new iAppClickListener());

		View btniMsg = app.findViewById(R.id.iMsg);
		btniMsg.setOnClickListener(new iMsgClickListener());
		
        TextView lblSpace = (TextView) app.findViewById(R.id.lblSpace);
        RelativeLayout MainLayout = (RelativeLayout) app.findViewById(R.id.relativeLayout1);
        // Fills the label with many blank HTML paragraphs so it is tall enough to catch taps and
        // swipes below the grid.
        lblSpace.setText(Html.fromHtml("&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />"));
        lblSpace.setOnClickListener(new lblSpaceClickListener());
        
		// Touches on the grid and on the spacer label go to this detector, which reports flings to
		// onFling.
		mGestureDetector = new GestureDetector(this);
		gvList = (GridView) app.findViewById(R.id.gvList);
		gvList.setOnTouchListener(this);
		gvList.setLongClickable(true);
		
		lblSpace.setOnTouchListener(this);
		lblSpace.setLongClickable(true);
		
		AppManager appManager = new AppManager();
		// Creates a fresh handler and task, because an AsyncTask instance can run only once; Step
		// and showname must be set before execute.
		appManager.ISAIStartService(context);		
		setMyHandler();
		setTheTask();
        showname = getResString(R.string.msg_syncdata);
        Step = TaskStep.GetAppInfo;
        task.execute();
		
        DispalyISAINew();   
        
        // Applies the logo size stored by ScanLogo on an earlier run; a value that is not an
        // integer throws NumberFormatException here.
        int scan = Integer.parseInt(AppSettings.getScanRatio());
        MainLogo logo = new MainLogo();
        Drawable logoDrawable = logo.getLogo(scan);
        if (logoDrawable != null)
            ibtnIsai.setBackgroundDrawable(logoDrawable);
	}

	/**
	 * Returns "" when the context has not been set yet, so callers can use the result without a
	 * null check.
	 */
	private String getResString(int id) {
		if (context == null)
			return "";
		return context.getString(id);
	}
	/**
	 * Returns the installed versionName, or "" when the package is not found.
	 */
	private String getVerName(String packageName)
	   {
	       String verName = "";
	       try
	       {
	           PackageManager packageManager = context.getPackageManager();
	           PackageInfo packInfo = packageManager.getPackageInfo(packageName,0);
	           verName = packInfo.versionName;
	       }
	       catch (PackageManager.NameNotFoundException e)
	       {
	           Log.e("", e.getMessage());
	       }
	       return verName;
	       
	   }
	/**
	 * Shows the menu's new-version marker only when a stored version exists and differs from the
	 * installed one. For example, installed "1.0" and stored "1.1" show it, while a stored ""
	 * hides it.
	 */
	private void DispalyISAINew()
	{
        String versionNo = "";
        ImageView imgIsai = (ImageView) menu.findViewById(R.id.imgIsai);
        versionNo = getVerName(context.getPackageName());
        String newVersionNo = AppSettings.getISAIversion();
        imgIsai.setVisibility(View.GONE);
        if (newVersionNo.equals("") || versionNo.equals(newVersionNo) ) 
        {
        	
        }
        else
        {
        	imgIsai.setVisibility(View.VISIBLE);
        }
	}
	@Override
    protected void onStart()
    {
        super.onStart();
        // A null filter means no receiver is registered. onStop clears both fields, so every
        // onStart after an onStop registers again.
        if(filter==null)
        {
            filter = new IntentFilter(BROADCAST_MESSAGE);    
            newMsgReceiver = new NewMessageReceiver();    
            registerReceiver(newMsgReceiver, filter);
        }
    }

    @Override
    protected void onStop()
    {
        if(newMsgReceiver!=null)
        {
            unregisterReceiver(newMsgReceiver);  
            newMsgReceiver = null;
            filter = null;
        }
        
        super.onStop();
    }
    
	/**
	 * Runs when the user comes back, typically from the location settings opened by setDisplayGPS.
	 * If the network provider is now on, it records "Y" and clears the pending flag.
	 */
	protected void onRestart() {
		super.onRestart();
		if (isGpsLocation) {
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				isGpsLocation = false;
				AppSettings.setGpsYn("Y");
			}
		}
	}
	/**
	 * Rebuilds the adapter from alAppInfo and rebinds it, so the grid shows whatever list the
	 * receiver just loaded.
	 */
	private void setDisplayInfo() {
    	if (alAppInfo == null) alAppInfo = new ArrayList<AppInfo>();
        
        //設	置Adapter
        msgAdapter = new AppListViewAdapter(context, alAppInfo );
        gvList = (GridView) app.findViewById(R.id.gvList);
        gvList.setNumColumns(3);
        gvList.setAdapter( msgAdapter );
        //設置點事件監聽
        gvList.setOnItemClickListener( OnItemClickMsg );
	}
	/**
	 * Slides the main panel to open or close the menu. For example, with w = 1000: left = 800 and
	 * right = 200, so the menu is padded to 800 px. Opening moves the panel +800 and targets
	 * bounds (800, 0, 1800, h). Closing moves it -800 from there, back to (0, 0, 1000, h). The
	 * target is stored in animParams for onAnimationEnd.
	 */
	private void starAnimation() {

		final int w = app.getMeasuredWidth();
		final int h = app.getMeasuredHeight();
		final int left = ((int) (app.getMeasuredWidth() * 0.8));// 選單寬度為頁面寬度的80%
		final int right = w - left;

		linearmenu.setPadding(0, 0, right, 0);
		TranslateAnimation animation;
		if (!menuOut) {
			// 打開選單
			animation = new TranslateAnimation(0, left, 0, 0);
			menu.setVisibility(View.VISIBLE);
			animParams.init(left, 0, left + w, h);
		} else {
			// 關閉選單
			animation = new TranslateAnimation(0, -left, 0, 0);
			animParams.init(0, 0, w, h);
		}
		animation.setDuration(500);
		animation.setAnimationListener(this);
		animation.setFillAfter(true);
		app.startAnimation(animation);
	}

	/**
	 * Places the panel at the bounds the animation ended on, then clears the fill-after
	 * translation so it is not added on top of the new layout.
	 */
	private void layoutApp(boolean menuOut) {
		app.layout(animParams.left, animParams.top, animParams.right,
				animParams.bottom);
		app.clearAnimation();
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Toggling here rather than in starAnimation makes menuOut show the finished state; the
		// menu is hidden only after a closing slide completes.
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
     * MsgState holds one of these values, and MyHandler switches on it. Init and Success have no
     * UI action beyond dismissing the progress dialog.
     */
    public enum MessageState {
        Init,
        Success,
        Error,
        Warning,
        DisplayGPS,
        DisplayAppInfo,
        SoftwareUpdate,
    }
	private final OnItemClickListener OnItemClickMsg = new OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id)
		{
			// While the menu is open, a tap on the grid only closes it.
			if (menuOut)
				starAnimation();
			else
			{
				
                // Uses the item id, not the position, as the index into alAppInfo, and passes the
                // chosen AppInfo to MsgActivity as the "AppInfo" extra.
                AppInfo appinfo = alAppInfo.get((int)id);
                Intent intent = new Intent(context, MsgActivity.class);
                intent.putExtra("AppInfo", appinfo);
                startActivity(intent);

				finish();
				overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			}
		}
	};
	
	/**
	 * Opens the given activity and finishes this one with the zoom transition, as the other
	 * navigation paths here do.
	 */
	private void showIntent(final Class<?> cls) {
		Intent intent = new Intent(context, cls);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	}
	
    /**
     * Runs on TheTask's background thread. When the network location provider is off, it asks the
     * handler to open location settings and sets isGpsLocation so onRestart checks again later.
     * Otherwise it records "Y" and reports Success.
     */
    private void getLocation() {
        
        LocationManager locationManager=(LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if(!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
        {
        	// 無開啟GPS服務
    		showHandlerMessage(MessageState.DisplayGPS, "");
    		isGpsLocation = true;
        }
        else
        {
        	try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	        	// 已開啟GPS服務
        	isGpsLocation = false;
        	AppSettings.setGpsYn("Y");
        	showHandlerMessage(MessageState.Success, "");
        }
    }
	/**
	 * Runs on the main thread through MyHandler; it shows a hint toast, then opens the system
	 * location settings.
	 */
	private void setDisplayGPS() {
		Toast.makeText(context, getResString(R.string.location),
				Toast.LENGTH_LONG).show();
    	Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    	startActivity(intent);
	}
	/**
	 * Runs in the background. The list may be null here; DisplayAppInfo swaps in an empty list
	 * before binding.
	 */
	private void GetAppInfo() {
		
        alAppInfo = ctl.getAppInfo(AppType);
		showHandlerMessage(MessageState.DisplayAppInfo, "");
	}
	/**
	 * Sizes the logo first, then binds the grid the same way setDisplayInfo does.
	 */
	private void DisplayAppInfo() {
		ScanLogo();
    	if (alAppInfo == null) alAppInfo = new ArrayList<AppInfo>();
        
        //設定Adapter
        msgAdapter = new AppListViewAdapter(context, alAppInfo );
        gvList = (GridView) app.findViewById(R.id.gvList);
        gvList.setNumColumns(3);
        gvList.setAdapter( msgAdapter );
        //設置點點事件監聽
        gvList.setOnItemClickListener( OnItemClickMsg );
	}
    /**
     * Scales the logo to the height ratio between the iWeb button and the logo button, rounding to
     * the nearest integer. For example, 100 / 40 gives 2 with remainder 20, and 20 >= 20 gives 3.
     * A logo height of 0, or a ratio of 1, changes nothing. The chosen ratio is saved for the next
     * onCreate.
     */
    private void ScanLogo() {
        ImageButton btn = (ImageButton) app.findViewById(R.id.iWeb);        
        
        int intH = btn.getHeight();//取出按鈕高度
        btn.getWidth();

        ImageButton ibtnIsai = (ImageButton) app.findViewById(R.id.ibtnIsai);
        
        int scanH = ibtnIsai.getHeight();//取出Logo按鈕高度
        ibtnIsai.getWidth();
        
        int ratio = 0;
        ratio = scanH == 0 ? 0 : intH / scanH;
        if (ratio != 0 && 1 != ratio)
        {
        	int remainder = intH % scanH;
        	if (remainder >= scanH / 2)
        		ratio ++;
            MainLogo logo = new MainLogo();
            Drawable logoDrawable = logo.getLogo(ratio);
            
            if (logoDrawable != null)
                ibtnIsai.setBackgroundDrawable(logoDrawable);
            AppSettings.setScanRatio(Integer.toString(ratio));
        	
        }
    }
	
    /**
     * With no stored version, or one equal to the installed version, it reports a Warning.
     * Otherwise it reports SoftwareUpdate with a two-line text, e.g. label + "1.0", a newline,
     * then label + "1.1".
     */
    private void GetISAIVersion() {
        String versionNo = getVerName(context.getPackageName());
        String newVersionNo = AppSettings.getISAIversion();
        if (newVersionNo.equals("") || versionNo.equals(newVersionNo) ) 
        {
        	showHandlerMessage(
            		MessageState.Warning,
                    context.getString(R.string.mainupdate_04));
        }
        else
        {
        	String message = String.format("%s%s \n%s%s", context.getString(R.string.mainupdate_02), versionNo,context.getString(R.string.mainupdate_03), newVersionNo);
        	showHandlerMessage(
            		MessageState.SoftwareUpdate,
                    message);
        }
    } 

    private void showMessageISAI(String title, String msg) {
        // A message that is the literal text "null" is shown as an empty message.
        AlertDialog dialog = getAlertDialogISAI(title, msg.equals("null") ? "" : msg);
        dialog.show();
    }
    private AlertDialog getAlertDialogISAI(String title, String msg) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(msg);

        // The positive button carries the cancel label and takes no action.
        builder.setPositiveButton(getResString(R.string.cancel), 
                new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        	if (MessageState.SoftwareUpdate!=MsgState)
                        	{
                        	}

                        }
                });

        // The negative button carries the ok label. Only for SoftwareUpdate does it fill the
        // placeholders in the stored update URL with the server address, port and domain. A URL
        // without ".apk" goes to the market page; an ".apk" URL is downloaded as ISAI.apk, and
        // then this activity finishes.
        builder.setNegativeButton(getResString(R.string.ok), 
                new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        	if (MessageState.SoftwareUpdate==MsgState)
                        	{
                                String url = AppSettings.getISAIUrl();
                                final String domainAddr = AppSettings.getIP();
                                final String port = AppSettings.getPort();
                                final String dn = AppSettings.getDomainName();
                                url = url
                                    .replace("$PUSHSERVER", "http://" + domainAddr).replace("$PSPORT", port).replace("$DOMAINNAME", dn);
                        		if (!url.contains(".apk"))
                        		{
                                    CallAppWeb(url);
                        		}
                        		else
                        		{
                                	Handler handler = new AppHandler();
                                    AppFileDownUtils appFDU = new AppFileDownUtils(MsgMenuActivity.this, context, handler, url,
                                    		"ISAI.apk", "ISAI.apk",
                                           "apk", true, "0");
                                    appFDU.start();
                                    finish();
                        		}
                        	}
                        }
                }); 
        
        // Consumes the HOME key while the dialog is shown and passes every other key on.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
        	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
        		boolean b = false;
                switch(keyCode) {
                case KeyEvent.KEYCODE_HOME:
                    b = true;
                    break;
                default:
                    b = false;
                    break;
                } 
                return b;
            }
        }); 
        return builder.create();
    } 
    /**
     * Handler given to the APK download; it ignores every message it receives.
     */
    class AppHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
            case 0:
                break;
            }
        }
    }
    private void CallAppWeb(String url){
        String[] s = url.split("=");
        String suri = s[1];
        Uri uri = Uri.parse("market://details?id=" + suri);
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(it);
        finish();
    }    
	private void setTheTask() {
		task = new TheTask();
	}

	private TheTask task;
	private double backDate = 0;
	/**
	 * Text for the progress dialog; it must be set before execute, because onPreExecute reads it.
	 */
	private String showname = "";

	public enum TaskStep {
		Init, GetLocation, GetAppInfo, GetISAIVersion,
	}
	/**
	 * Selects the work done by the next task run; it is set just before each execute.
	 */
	private TaskStep Step = TaskStep.Init;

	private class TheTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			// The dialog cannot be cancelled by the user. It closes through onPostExecute, which
			// MyHandler and showHandlerMessage also call directly.
			authProgressDialog = ProgressDialog.show(context, "", showname,
					true, false);
			authProgressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {

				// The short pause before the chosen step runs; an interrupt skips the step and
				// only prints the stack trace.
				Thread.sleep(50);

				switch (Step) {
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
		protected void onPostExecute(Void result) {
			authProgressDialog.dismiss();
		}
	}

	/**
	 * Handler is created on the calling thread, always the main thread here, so its messages run
	 * on the UI thread.
	 */
	private void setMyHandler() {
		handler = new MyHandler();
	}

	private void showMessage(String title, String msg) {
		AlertDialog dialog = getAlertDialog(title, msg.equals("null") ? ""
				: msg);
		dialog.show();
	}

	/**
	 * Plain information dialog whose ok button only closes it; it also consumes the HOME key like
	 * getAlertDialogISAI.
	 */
	private AlertDialog getAlertDialog(String title, String msg) {

		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				context);
		builder.setTitle(title);
		builder.setMessage(msg);

		builder.setPositiveButton(getResString(R.string.ok),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean b = false;
				switch (keyCode) {
				case KeyEvent.KEYCODE_HOME:
					b = true;
					break;
				default:
					b = false;
					break;
				}
				return b;
			}
		});

		return builder.create();
	}

	/**
	 * Reads the MsgState field when it handles a message rather than msg.what. It then dismisses
	 * the progress dialog whatever the state was.
	 */
	class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (MsgState) {
			case Error:
				// msg.obj is the String that showHandlerMessage sent.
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
            	showMessageISAI(context.getString(R.string.mainupdate_01), msg.obj.toString());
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
	 * Dismisses the progress dialog, records the state in MsgState, and posts the text to
	 * MyHandler. The state is read from the field when the message is handled, so a later call
	 * before then replaces it. The what value is the enum's hashCode, which the handler does not
	 * use.
	 */
	private void showHandlerMessage(MessageState ms, String message) {
		if (task != null) {
			task.onPostExecute(null);
		}
		MsgState = ms;
		Message m = new Message();
		m.what = ms.hashCode();
		m.obj = message;
		handler.sendMessage(m);

	}

	private MessageState MsgState = MessageState.Init;

	private ProgressDialog authProgressDialog = null;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
		// Back closes an open menu and is consumed; otherwise it gets the default handling.
		case KeyEvent.KEYCODE_BACK:
			if (menuOut) {
				result = true;
				starAnimation();
			} else {
				result = super.onKeyDown(keyCode, event);
			}
			break;
		default:
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * A drag of more than 100 px to the right (x1 - x2 < -100) opens WebActivity. A drag of more
	 * than 100 px to the left opens AppActivity. Anything shorter returns false, so the touch is
	 * not consumed.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		float x1 = e1.getX();
		float x2 = e2.getX();
		if (x1 - x2 < -100) {
			//右切換
			Intent it = new Intent(context, WebActivity.class);
			startActivity(it);
			finish();
			overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
		} else if(x1 - x2 > 100) {
			//左切換
			Intent it = new Intent(context, AppActivity.class);
			startActivity(it);
			finish();
			overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
		} else {
			return false;
		}
		return true;
	}

	public void onLongPress(MotionEvent e) {
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Used for both the grid and the spacer label, so swipes on either switch screens.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}
	
	private class ibtnPositionClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
	        // The menu is open when this button is pressed, so this call closes it before the
	        // location check starts.
	        starAnimation();
	        setMyHandler();
	        setTheTask();
	        showname = getResString(R.string.menu_08);
	        Step = TaskStep.GetLocation;
	        task.execute();
		}
	}
	private class iSettingClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, SystemSettingActivity.class);
			// The "ActivityName" extra tells the opened screen which menu it came from.
			intent.putExtra("ActivityName", "msgmenu");
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
		}
	}
	private class iInfoClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, AboutActivity.class);
			intent.putExtra("ActivityName", "msgmenu");
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
		}
	}
	private class iUpdateClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
	        // Closes the menu, then runs the version check on a fresh task.
	        starAnimation();
	        setMyHandler();
	        setTheTask();
	        showname = getResString(R.string.menu_08);
	        Step = TaskStep.GetISAIVersion;
	        task.execute();
		}
	}
	private class lblSpaceClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (menuOut)
				starAnimation();
		}
	}
	/**
	 * Toggles the menu and starts the app's service again; the button sizes read here are not
	 * used.
	 */
	private class ibtnIsaiClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			ImageButton btn = (ImageButton) app.findViewById(R.id.iWeb);        
			
			float intH = btn.getHeight();//取出按鈕高度
			float intW = btn.getWidth();//取出按鈕寬度
					
			AppManager appManager = new AppManager();
			appManager.ISAIStartService(context);
			
			starAnimation();
		}
	}
	
    private class iWebClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
        	showIntent(WebActivity.class) ;
        }
    }
    private class iAppClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
        	showIntent(AppActivity.class) ;
        }
    }
    /**
     * Left empty because this button stands for the current screen.
     */
    private class iMsgClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
        }
    }
	/**
	 * Registered in onStart and removed in onStop. Like any receiver registered this way,
	 * onReceive runs on the main thread, so it can rebind the grid directly.
	 */
	public class NewMessageReceiver extends BroadcastReceiver
    {                 
		@Override    
        public void onReceive(Context context, Intent intent) 
        { 
          // String.valueOf turns a missing extra into "null", which is why the check is against
          // that text.
          String TypeFlag = new StringBuilder(String.valueOf(intent.getStringExtra("TypeFlag"))).toString();
          if(!TypeFlag.equals("null"))
          {
              String iappType = new StringBuilder(String.valueOf(intent.getStringExtra("AppType"))).toString();
              if(!iappType.equals("null"))
              {
            	  // An empty AppType or "M" reloads the list and rebinds the grid; other types are
            	  // ignored.
            	  if ("".equals(iappType) || iappType.equals("M")) {
		        		alAppInfo = ctl.getAppInfo(AppType);
	                    if (alAppInfo == null) alAppInfo = new ArrayList<AppInfo>();
	                    setDisplayInfo();
              	}
              }
          }          
       }
    }
}
