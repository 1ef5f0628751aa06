/*
 * Runs a three-page launcher screen (messages, apps and web links) with a slide-out side menu,
 * gesture paging and a shared background-task pipeline. Long operations run in one pattern: a
 * fresh MyHandler and TheTask are made, Step and showname are set, and the task is executed. The
 * task calls a step method on its worker thread. That step posts a MessageState through
 * showHandlerMessage, and MyHandler then updates the UI on the main thread. The flipper page
 * index, menu state and the three AppInfo lists are shared fields that gestures, buttons, the
 * new-message receiver and onRestart all read and rewrite.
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
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.prilevik.framework.AppSettings;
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
 * Also serves as the touch listener for the grids and spacer labels, and as the animation listener
 * for the menu slide.
 */
public class MenuAppActivity extends BaseActivity implements OnTouchListener,
		OnGestureListener, AnimationListener {
	/**
	 * Binds the menu and page views and wires their listeners, then starts the background sync
	 * through the task pipeline. The sync runs before the flipper is restored to the remembered
	 * page, so the progress dialog opens first.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menuapp);
		// Helpers such as getResString, getVerName and the dialogs read this field, so it must be
		// set before any of them runs.
		context = this;

		ctl = new AppController(context);
		flipper = (ViewFlipper) findViewById(R.id.viewFlipper2);
		// The detector reports to GestureCallBack, not to the activity's own OnGestureListener
		// methods, so paging logic lives only in that inner class.
		_GestureDetector = new GestureDetector(new GestureCallBack());

		menu = findViewById(R.id.menu);
		// The menu stays hidden until the first slide-out makes it visible, so it cannot be seen
		// behind the app panel at start.
		menu.setVisibility(View.GONE);

		View ibtnPosition = menu.findViewById(R.id.ibtnPosition);
		ibtnPosition.setOnClickListener(new ibtnPositionClickListener());

		View iSetting = menu.findViewById(R.id.iSetting);
		iSetting.setOnClickListener(new iSettingClickListener());

		View iInfo = menu.findViewById(R.id.iInfo);
		iInfo.setOnClickListener(new iInfoClickListener());

		View iUpdate = menu.findViewById(R.id.iUpdate);
		iUpdate.setOnClickListener(new iUpdateClickListener());

		linearmenu = (LinearLayout) menu.findViewById(R.id.linearmenu);
		//
		lblOnlineTime = (TextView) menu.findViewById(R.id.lblOnlineTime);
		lblUserName = (TextView) menu.findViewById(R.id.lblUserName);
		lblUserName.setText(AppSettings.getAccount());

		String time = AppSettings.getOnlineTime();
		lblOnlineTime.setText(time);

		app = findViewById(R.id.app);
		ibtnIsai = (ImageButton) app.findViewById(R.id.ibtnIsai);
		ibtnIsai.setOnClickListener(new ibtnIsaiClickListener());

		ImageButton iWeb = (ImageButton) app.findViewById(R.id.iWeb);
		iWeb.setOnClickListener(new iWebClickListener());

		View iApp = app.findViewById(R.id.iApp);
		iApp.setOnClickListener(new iAppClickListener());

		View iMsg = app.findViewById(R.id.iMsg);
		iMsg.setOnClickListener(new iMsgClickListener());

		TextView lblSpace = (TextView) app.findViewById(R.id.lblSpace);
		// Fills the label with many blank paragraphs so it becomes tall. It later gets the same
		// touch listener as the grids, so swipes over the empty area also reach the gesture
		// detector. The same applies to the two labels below.
		lblSpace.setText(Html
				.fromHtml("&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />"));

		TextView lblSpace1 = (TextView) app.findViewById(R.id.lblSpace1);
		lblSpace1
				.setText(Html
						.fromHtml("&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />"));

		TextView lblSpace2 = (TextView) app.findViewById(R.id.lblSpace2);
		lblSpace2
				.setText(Html
						.fromHtml("&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />"));
		//
		DisplayLine();

		// Each grid forwards its raw touches to the gesture detector while still handling its own
		// clicks, because the detector's onDown returns false.
		gvmsgList = (GridView) app.findViewById(R.id.gvmsgList);
		gvmsgList.setOnTouchListener(this);
		gvmsgList.setLongClickable(true);

		gvappList = (GridView) app.findViewById(R.id.gvappList);
		gvappList.setOnTouchListener(this);
		gvappList.setLongClickable(true);

		gvwebList = (GridView) app.findViewById(R.id.gvwebList);
		gvwebList.setOnTouchListener(this);
		gvwebList.setLongClickable(true);

		lblSpace.setOnTouchListener(this);
		lblSpace.setLongClickable(true);

		lblSpace1.setOnTouchListener(this);
		lblSpace1.setLongClickable(true);

		lblSpace2.setOnTouchListener(this);
		lblSpace2.setLongClickable(true);

		//
		AppManager app = new AppManager();
		// This local "app" hides the field of the same name for the rest of onCreate. The field
		// still holds the page panel that later code uses.
		app.ISAIStartService(context);

		// Handler and task must be recreated before each run, because an AsyncTask instance can
		// execute only once.
		setMyHandler();

		setTheTask();
		showname = getResString(R.string.msg_syncdata);
		Step = TaskStep.GetAppInfo;
		task.execute();
		//
		switch (PageState) {
		// PageState is static, so it survives the activity being finished and recreated. The
		// flipper always starts on page 0, so showNext is replayed to reach the stored page; for
		// example, state 2 needs two calls.
		case 0:
			break;
		case 1:
			flipper.showNext();
			break;
		case 2:
			flipper.showNext();
			flipper.showNext();
			break;
		}
		//
		DispalyISAINew();

		// The ratio is stored as a string by ScanLogo. A value that is not an integer makes
		// parseInt throw here.
		int scan = Integer.parseInt(AppSettings.getScanRatio());

		MainLogo logo = new MainLogo();
		Drawable draLogo = logo.getLogo(scan);
		if (draLogo != null) {
			ibtnIsai.setBackgroundDrawable(draLogo);
		}
	}

	/**
	 * Returns "" instead of throwing when context has not been set yet.
	 */
	private String getResString(int id) {
		return context != null ? context.getString(id) : "";
	}

	/**
	 * Returns "" when the package is not installed. A null versionName becomes the string "null"
	 * through the concatenation, which isAppInfo checks for.
	 */
	private String getVerName(String packagename) {
		String verName = "";
		try {
			verName = context.getPackageManager().getPackageInfo(packagename, 0).versionName
					+ "";
		} catch (NameNotFoundException e) {
			Log.e("", e.getMessage());
		}

		return verName;
	}

	/**
	 * Same lookup as getVerName but for the integer versionCode, which is turned into text; it is
	 * "" when the package is missing.
	 */
	private String getVerCode(String packagename) {
		String verCode = "";
		try {
			verCode = context.getPackageManager().getPackageInfo(packagename, 0).versionCode
					+ "";
		} catch (NameNotFoundException e) {
			Log.e("", e.getMessage());
		}

		return verCode;
	}

	/**
	 * Shows the update badge in the menu only when the server has reported a version and it
	 * differs from the installed versionName.
	 */
	private void DispalyISAINew() {
		ImageView imgIsai = (ImageView) menu.findViewById(R.id.imgIsai);

		String VesionNo = getVerName(context.getPackageName());
		String newVesionNo = AppSettings.getISAIversion();

		imgIsai.setVisibility(View.GONE);
		// An empty server version means none is known yet, so the badge stays hidden.
		if (!newVesionNo.equals("")) {
			if (!VesionNo.equals(newVesionNo)) {
				imgIsai.setVisibility(View.VISIBLE);
			}
		}
	}

	private AppController ctl;
	/**
	 * Current flipper page: 0 messages, 1 apps, 2 web. Gestures and page buttons keep it within 0
	 * to 2.
	 */
	public static int PageState = 0;
	//
	private View menu;
	private View app;
	/**
	 * True while the app panel is slid aside. It flips only in onAnimationEnd, not when the slide
	 * starts.
	 */
	private boolean menuOut = false;
	/**
	 * Holds the panel bounds the running slide will end at, so onAnimationEnd can lay the panel
	 * out there for real.
	 */
	private AnimParams animParams = new AnimParams();
	//
	private LinearLayout linearmenu;
	private TextView lblUserName = null;
	private TextView lblOnlineTime = null;
	private ImageButton ibtnIsai;

	private String AppType = "'M'";
	private List<AppInfo> alAppInfo = null;
	private List<AppInfo> alMsgInfo = null;
	private List<AppInfo> alWebInfo = null;
	//
	private AppListViewAdapter msgAdapter = null;
	private AppListViewAdapter appAdapter = null;
	private WebListViewAdapter webAdapter = null;

	private GridView gvmsgList = null;
	private GridView gvappList = null;
	private GridView gvwebList = null;
	private Context context;
	/**
	 * Set when location settings were opened because the network provider was off, so onRestart
	 * knows to check again.
	 */
	private boolean isGpsLocation = false;

	/**
	 * Action string the receiver listens for.
	 */
	private final String BROADCAST_MESSAGE = "Broadcast_Messages";
	private IntentFilter filter;// 廣播用過濾器
	private NewMessageReceiver newMsgReceiver;// 廣播
	/**
	 * Set after an app is launched or an uninstall is requested, so onRestart reloads the app list
	 * and recomputes install and update flags.
	 */
	private boolean isStarApp = false;
	/**
	 * Set when a broadcast arrives while the menu is out. The refresh is deferred until the logo
	 * button closes the menu.
	 */
	private boolean isUpdate = false;
	
	GestureDetector _GestureDetector;
	private ViewFlipper flipper;

	/**
	 * Left, top, right and bottom of the app panel after a slide, written by starAnimation and
	 * read by layoutApp.
	 */
	private static class AnimParams {
		int left;
		int top;
		int right;
		int bottom;

		void init(int l, int t, int r, int b) {
			this.left = l;
			this.top = t;
			this.right = r;
			this.bottom = b;
		}
	}

	/**
	 * Feeds every grid and label touch to the detector and returns its result, so only a consumed
	 * gesture stops the view's own handling.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return _GestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return _GestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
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

	/**
	 * Turns horizontal flings into page changes on the flipper and keeps PageState in step with
	 * it.
	 */
	class GestureCallBack implements OnGestureListener {

		/**
		 * Returning false on down leaves the press to the touched view, so item clicks and long
		 * clicks still work while flings are detected.
		 */
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			boolean isDisplay = false;

			// While the menu is out, flings are consumed and ignored, so pages cannot change
			// behind the menu.
			if (menuOut) {
				return true;
			}

			// Start x minus end x: a finger moving from 300 to 150 gives 150, which is above 100,
			// so the next page is shown. Moving from 150 to 300 gives -150, so the previous page
			// is shown. At page 0 or page 2 the fling is consumed without moving.
			float xValue = e1.getX() - e2.getX();
			if ((xValue) < -100) {
				if (PageState == 0) {
					isDisplay = true;
					return isDisplay;
				}

				Animation rInAnim = AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.push_right_in);
				flipper.setInAnimation(rInAnim);
				Animation rOutAnim = AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.push_right_out);
				flipper.setOutAnimation(rOutAnim);

				flipper.showPrevious();
				isDisplay = true;
				PageState--;
			}
			if ((xValue) > 100) {
				if (2 == PageState) {
					isDisplay = true;
					return isDisplay;
				}
				Animation rInAnim = AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.push_left_in);
				flipper.setInAnimation(rInAnim);
				Animation rOutAnim = AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.push_left_out);
				flipper.setOutAnimation(rOutAnim);

				flipper.showNext();
				isDisplay = true;
				PageState++;
			}

			// The title and page indicator are redrawn only when a page actually changed.
			if (isDisplay) {
				DisplayLine();
			}

			return isDisplay;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
	}

	/**
	 * The null check on filter keeps the receiver from being registered twice. onStop clears both
	 * fields so the next onStart registers it again.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		if (filter == null) {
			filter = new IntentFilter(BROADCAST_MESSAGE);
			newMsgReceiver = new NewMessageReceiver();
			registerReceiver(newMsgReceiver, filter);// 註冊廣播
		}

	}

	/**
	 * Unregisters before super.onStop and drops the references, which pairs with the registration
	 * check in onStart.
	 */
	@Override
	protected void onStop() {

		if (newMsgReceiver != null) {
			unregisterReceiver(newMsgReceiver);// 關閉廣播
			newMsgReceiver = null;
			filter = null;
		}
		super.onStop();
	}

	/**
	 * 
	 * @ClassName: NewMessageReceiver
	 * @Description: 新訊息廣播
	 */
	public class NewMessageReceiver extends BroadcastReceiver {

		/**
		 * Runs on the main thread, so it can rebuild the grids directly. Missing extras become the
		 * text "null" through concatenation, and such broadcasts are ignored.
		 */
		@Override
		public void onReceive(Context context, Intent data) {
			boolean flag = true;
			// Both TypeFlag and AppType must be present; AppType here hides the field of the same
			// name.
			String TypeFlag = data.getStringExtra("TypeFlag") + "";
			String AppType = data.getStringExtra("AppType") + "";
			String UpdateTitle = data.getStringExtra("UpdateTitle") + "";

			// With the menu out, no grid is touched and the refresh is only recorded in isUpdate.
			if (menuOut) {
				flag = false;
				isUpdate = true;
			} else {

				if (!TypeFlag.equals("null") && !AppType.equals("null")) {

					// "Y" only refreshes the online-time label and skips reloading the lists.
					if (UpdateTitle.equals("Y")) {
						flag = false;
						lblOnlineTime = (TextView) menu
								.findViewById(R.id.lblOnlineTime);
						String time = AppSettings.getOnlineTime();
						lblOnlineTime.setText(time);
					}

					// Reloads all three lists, turning nulls into empty lists. The app list is
					// also run through IsCheckPackage so install and update flags are current
					// before rebinding.
					if (flag) {
						alAppInfo = ctl.getAppInfo("'A'");
						if (alAppInfo == null) {
							alAppInfo = new ArrayList<AppInfo>();
						}
						alAppInfo = IsCheckPackage(alAppInfo);

						alMsgInfo = ctl.getAppInfo("'M'");
						if (alMsgInfo == null) {
							alMsgInfo = new ArrayList<AppInfo>();
						}

						alWebInfo = ctl.getAppInfo("'U'");
						if (alWebInfo == null) {
							alWebInfo = new ArrayList<AppInfo>();
						}

						setDisplayInfo();
					}
				}
			}

		}

	}

	/**
	 * Rebinds all three grids to new adapters over the current lists, three columns each, after
	 * replacing any null list with an empty one.
	 */
	private void setDisplayInfo() {
		if (alAppInfo == null) {
			alAppInfo = new ArrayList<AppInfo>();
		}
		if (alMsgInfo == null) {
			alMsgInfo = new ArrayList<AppInfo>();
		}
		if (alWebInfo == null) {
			alWebInfo = new ArrayList<AppInfo>();
		}

		// 顯示訊息集合
		msgAdapter = new AppListViewAdapter(context, alMsgInfo);
		gvmsgList = (GridView) app.findViewById(R.id.gvmsgList);
		gvmsgList.setNumColumns(3);
		gvmsgList.setAdapter(msgAdapter);
		gvmsgList.setOnItemClickListener(OnItemClickMsg);

		// 顯示應用程式集合
		appAdapter = new AppListViewAdapter(context, alAppInfo);
		gvappList = (GridView) app.findViewById(R.id.gvappList);
		gvappList.setNumColumns(3);
		gvappList.setAdapter(appAdapter);
		gvappList.setOnItemClickListener(OnItemClickApp);
		// Only the app grid gets a long-click action, which offers to uninstall.
		gvappList.setOnItemLongClickListener(OnItemLongClickApp);

		// 顯示網頁集合
		webAdapter = new WebListViewAdapter(context, alWebInfo);
		gvwebList = (GridView) app.findViewById(R.id.gvwebList);
		gvwebList.setNumColumns(3);
		gvwebList.setAdapter(webAdapter);
		gvwebList.setOnItemClickListener(OnItemClickWeb);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Slides the app panel 80% of its width to open the menu, or back by the same amount to close
	 * it. For width 1000 that is w = 800: opening ends at left 800 and right 1800, and closing
	 * ends at 0 to 1000.
	 */
	private void starAnimation() {
		int x = app.getMeasuredWidth();
		int y = app.getMeasuredHeight();

		int w = (int) (app.getMeasuredWidth() * 0.8);

		Animation anim = null;
		int padding = x - w;

		// Right padding equal to the uncovered 20% keeps the menu content inside the part of the
		// screen the panel leaves open.
		linearmenu.setPadding(0, 0, padding, 0);

		// The direction comes from menuOut, which changes only at animation end, so a second call
		// during the 500 ms slide uses the old direction.
		if (!menuOut) {
			anim = new TranslateAnimation(0, w, 0, 0);
			menu.setVisibility(View.VISIBLE);
			animParams.init(w, 0, w + x, y);
		} else {
			anim = new TranslateAnimation(0, -w, 0, 0);
			animParams.init(0, 0, x, y);
		}
		anim.setDuration(500);
		anim.setAnimationListener(this);
		// Keeps the panel drawn at the end position until onAnimationEnd moves its real layout
		// there.
		anim.setFillAfter(true);
		app.startAnimation(anim);
	}

	/**
	 * Moves the panel's actual layout to the stored bounds and then clears the animation, so the
	 * fill-after offset is not added again on top of the new position.
	 */
	private void layoutApp(boolean right) {
		app.layout(animParams.left, animParams.top, animParams.right,
				animParams.bottom);
		app.clearAnimation();
	}

	/**
	 * Opens the given activity, finishes this one and applies the zoom transition.
	 */
	private void showIntent(Class<?> cls) {
		Intent i = new Intent(context, cls);
		startActivity(i);
		finish();
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	}

	/**
	 * Commits the toggle: the menu is hidden once closed, and the panel is laid out at the bounds
	 * the slide ended at.
	 */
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
	 * Returning from a launched app or an uninstall refreshes the app grid. Otherwise, after the
	 * location settings screen, it records "Y" if the network provider has since been enabled.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (isStarApp) {
			isStarApp = false;

			alAppInfo = ctl.getAppInfo("'A'");
			if (alAppInfo == null) {
				alAppInfo = new ArrayList<AppInfo>();
			}
			alAppInfo = IsCheckPackage(alAppInfo);
			setDisplayInfo();
		} else {
			// Only checked when getLocation sent the user to the settings screen.
			if (isGpsLocation) {
				LocationManager locationManager = (LocationManager) context
						.getSystemService(Context.LOCATION_SERVICE);
				if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
					isGpsLocation = false;
					AppSettings.setGpsYn("Y");

				}
			}
		}

	}

	// ===========Application Loaction===========

	private void getLocation() {
		// Runs on the task's worker thread and reports back only through showHandlerMessage. A
		// disabled network provider leads to the settings screen, and an enabled one stores "Y"
		// and posts Success.
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			showHandlerMessage(MessageState.DisplayGPS, "");
			isGpsLocation = true;
		} else {
			try {
				// The short pause runs on the worker thread, so it delays the result without
				// blocking the UI.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			isGpsLocation = false;
			AppSettings.setGpsYn("Y");
			showHandlerMessage(MessageState.Success, "");
		}
	}

	/**
	 * Called by MyHandler on the main thread. It shows a hint and opens the system location
	 * settings, and onRestart checks the result.
	 */
	private void setDisplayGPS() {
		Toast.makeText(context, getResString(R.string.location),
				Toast.LENGTH_LONG).show();

		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivity(intent);

	}

	/**
	 * Menu item: closes the menu, since it is only reachable while the menu is out, then runs the
	 * location step with menu_08 as the progress text.
	 */
	private class ibtnPositionClickListener implements View.OnClickListener {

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
	 * Starts the service again, toggles the menu, and runs a sync only if a broadcast arrived
	 * while the menu was out.
	 */
	private class ibtnIsaiClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			AppManager app = new AppManager();
			app.ISAIStartService(context);

			starAnimation();
			if (isUpdate) {
				isUpdate = false;
				setMyHandler();

				setTheTask();
				showname = getResString(R.string.msg_syncdata);
				Step = TaskStep.GetAppInfo;
				task.execute();
			}

		}
	}

	/**
	 * Jumps to the web page from any page: two steps forward from 0 or one from 1. PageState is
	 * then set to 2 directly.
	 */
	private class iWebClickListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {

			switch (PageState) {
			case 0:
				flipper.showNext();
				flipper.showNext();
				break;
			case 1:
				flipper.showNext();
				break;
			default:
				break;
			}

			PageState = 2;
			DisplayLine();

		}
	}

	/**
	 * Jumps to the apps page: forward from 0, back from 2, and no move when already there.
	 */
	private class iAppClickListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {

			switch (PageState) {
			case 0:
				flipper.showNext();
				break;
			case 2:
				flipper.showPrevious();
				break;
			default:
				break;
			}

			PageState = 1;
			DisplayLine();

		}
	}

	/**
	 * Jumps to the messages page by stepping back once from 1 or twice from 2.
	 */
	private class iMsgClickListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			switch (PageState) {
			case 1:
				flipper.showPrevious();
				break;
			case 2:
				flipper.showPrevious();
				flipper.showPrevious();
				break;
			default:
				break;
			}

			PageState = 0;
			DisplayLine();

		}

	}

	/**
	 * Opens system settings, tagging the caller as "msgmenu", and finishes this screen. PageState
	 * is static, so the page is restored when this screen is created again.
	 */
	private class iSettingClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			Intent intent = new Intent(context, SystemSettingActivity.class);
			intent.putExtra("ActivityName", "msgmenu");
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.zoomin, R.anim.zoomout);

		}
	}

	/**
	 * Same pattern as settings but for the about screen.
	 */
	private class iInfoClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			Intent intent = new Intent(context, AboutActivity.class);
			intent.putExtra("ActivityName", "msgmenu");
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.zoomin, R.anim.zoomout);

		}
	}

	/**
	 * Closes the menu and runs the version-check step on the worker thread.
	 */
	private class iUpdateClickListener implements View.OnClickListener {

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
	 * Closes the menu if it is out; otherwise does nothing.
	 */
	private class lblSpaceClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			if (menuOut) {
				starAnimation();
			}

		}
	}

	// ======================Show Function

	private void GetAppInfo() {

		// Worker-thread step that loads the app, web and message lists from the controller and
		// flags apps against the installed packages. The grids are rebuilt later on the main
		// thread in DisplayAppInfo.
		alAppInfo = ctl.getAppInfo("'A'");
		alAppInfo = IsCheckPackage(alAppInfo);

		alWebInfo = ctl.getAppInfo("'U'");
		alMsgInfo = ctl.getAppInfo("'M'");

		showHandlerMessage(MessageState.DisplayAppInfo, "");
	}

	/**
	 * Main-thread side of the sync. It rescales the logo, replaces null lists with empty ones,
	 * rebinds the three grids and refreshes the online time. The menu is hidden during the rebuild
	 * and made visible again at the end.
	 */
	private void DisplayAppInfo() {
		menu.setVisibility(View.GONE);
		ScanLogo();

		if (alAppInfo == null) {
			alAppInfo = new ArrayList<AppInfo>();
		}
		if (alMsgInfo == null) {
			alMsgInfo = new ArrayList<AppInfo>();
		}
		if (alWebInfo == null) {
			alWebInfo = new ArrayList<AppInfo>();
		}

		// 顯示訊息集合
		msgAdapter = new AppListViewAdapter(context, alMsgInfo);
		gvmsgList = (GridView) app.findViewById(R.id.gvmsgList);
		gvmsgList.setNumColumns(3);
		gvmsgList.setAdapter(msgAdapter);
		gvmsgList.setOnItemClickListener(OnItemClickMsg);

		// 顯示應用程式集合
		appAdapter = new AppListViewAdapter(context, alAppInfo);
		gvappList = (GridView) app.findViewById(R.id.gvappList);
		gvappList.setNumColumns(3);
		gvappList.setAdapter(appAdapter);
		gvappList.setOnItemClickListener(OnItemClickApp);
		gvappList.setOnItemLongClickListener(OnItemLongClickApp);

		// 顯示網頁集合
		webAdapter = new WebListViewAdapter(context, alWebInfo);
		gvwebList = (GridView) app.findViewById(R.id.gvwebList);
		gvwebList.setNumColumns(3);
		gvwebList.setAdapter(webAdapter);
		gvwebList.setOnItemClickListener(OnItemClickWeb);

		lblOnlineTime = (TextView) menu.findViewById(R.id.lblOnlineTime);

		String time = AppSettings.getOnlineTime();
		lblOnlineTime.setText(time);

		menu.setVisibility(View.VISIBLE);
	}

	/**
	 * @Method: ScanLogo
	 * @Description: 判斷自動升滿度
	 */
	private void ScanLogo() {
		// Works out how many logo heights fit in the web button's height and stores that ratio for
		// onCreate. The ratio is rounded half up and applied only when it is at least 2.
		ImageButton iWeb = (ImageButton) app.findViewById(R.id.iWeb);
		int iWebHeight = iWeb.getHeight();
		iWeb.getWidth();

		ibtnIsai = (ImageButton) app.findViewById(R.id.ibtnIsai);
		int ibtnIsaiHeight = ibtnIsai.getHeight();
		ibtnIsai.getWidth();

		// A zero logo height gives 0 rather than a division by zero. Example: heights 250 and 100
		// give 2 with remainder 50, which is at least 100/2, so scan becomes 3.
		int scan = ibtnIsaiHeight == 0 ? 0 : iWebHeight / ibtnIsaiHeight;

		if (scan != 0 && 1 != scan) {
			// 餘數達一半以上時進位
			int scan0 = iWebHeight % ibtnIsaiHeight;
			if (scan0 < ibtnIsaiHeight/2) {

			} else {
				scan += 1;
			}

			MainLogo logo = new MainLogo();
			Drawable draLogo = logo.getLogo(scan);
			if (draLogo != null) {
				ibtnIsai.setBackgroundDrawable(draLogo);
			}
			AppSettings.setScanRatio(scan + "");

		}
	}

	// 更新本程式
	private void GetISAIVersion() {

		// Worker-thread step. It compares the installed versionName with the server version and
		// posts either the update prompt text or an up-to-date warning.
		String VesionNo = getVerName(context.getPackageName());
		String newVesionNo = AppSettings.getISAIversion();

		if (!newVesionNo.equals("") && !VesionNo.equals(newVesionNo)) {

			String msg = String.format("%s%s \n%s%s",
					context.getString(R.string.mainupdate_02), VesionNo,
					context.getString(R.string.mainupdate_03), newVesionNo);

			showHandlerMessage(MessageState.MainVersion, msg);

		} else {

			showHandlerMessage(MessageState.Warning,
					context.getString(R.string.mainupdate_04));
		}
	}

	/**
	 * The text "null", as produced by concatenating a null, is shown as an empty message.
	 */
	private void showMessageISAI(String title, String msg) {

		if (msg.equals("null")) {
			msg = "";
		}

		AlertDialog alertDialog = getAlertDialogISAI(title, msg);

		alertDialog.show();
	}

	/**
	 * Builds the update dialog. Both buttons act on MsgState and openAppInfo as they are when the
	 * button is pressed, not when the dialog was built.
	 */
	private AlertDialog getAlertDialogISAI(String title, String message) {
		AlertDialog.Builder talkbox = new AlertDialog.Builder(context);
		talkbox.setTitle(title);
		talkbox.setMessage(message);

		// The button labelled cancel still launches the installed copy of the app when an optional
		// update was declined.
		talkbox.setPositiveButton(getResString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						if (MessageState.UpdateSofeware == MsgState) {
							if (openAppInfo.IsUpdate.equals("true")) {
								startApplication(openAppInfo,"");
							}
						} else if (MessageState.SoftwareUpdate == MsgState) {

						}

					}
				});

		// The button labelled ok starts the update: this program is downloaded or opened in the
		// store, while a listed app opens its version page.
		talkbox.setNegativeButton(getResString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						switch (MsgState) {
						case SoftwareUpdate:
						case MainVersion:
							InstallApp();
							break;
						case UpdateSofeware: {
							Intent intent = new Intent(context,
									AppVersionActivity.class);
							intent.putExtra("AppInfo", openAppInfo);
							startActivity(intent);
							finish();
						}
							break;
						}
					}
				});

		// Consumes HOME key events sent to the dialog; other keys pass through.
		talkbox.setOnKeyListener(new Dialog.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean isClick = false;

				switch (keyCode) {
				case KeyEvent.KEYCODE_HOME:
					isClick = true;
					break;
				}

				return isClick;
			}
		});

		return (talkbox.create());
	}

	private void InstallApp() {

		String isaiurl = AppSettings.getISAIUrl();
		String ip = AppSettings.getIP();
		String port = AppSettings.getPort();
		String domainName = AppSettings.getDomainName();
		String SSLState = AppSettings.getSSLState();

		String http = "http";
		if (SSLState.equals("Y")) {
			http = "https";
		}

		isaiurl = isaiurl.replace("$PUSHSERVER",
				http + "://" + ip);
		isaiurl = isaiurl.replace("$PSPORT", port);
		isaiurl = isaiurl.replace("$DOMAINNAME", domainName);

		// Addresses without ".apk" are treated as store links. The rest are downloaded as ISAI.apk
		// by AppFileDownUtils, which reports to AppHandler, and this screen finishes.
		if (!isaiurl.contains(".apk")) {
			CallAppWeb(isaiurl);
		} else {
			AppHandler handler = new AppHandler();
			AppFileDownUtils app = new AppFileDownUtils(this, context, handler,
					isaiurl, "ISAI.apk", "ISAI.apk", "apk", true, "0");
			app.start();
			finish();
		}
	}

	private void CallAppWeb(String url) {

		// Takes the text after the first "=" as the store package id, so "...?id=a.b" gives "a.b".
		// A URL with no "=" has no second element, and the indexing throws.
		String[] getgoogleurl = url.split("=");
		String suri = getgoogleurl[1];

		Uri uri = Uri.parse("market://details?id=" + suri);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(it);

		finish();
	}

	// =========長時間作業VAR設定===========

	private Handler handler;

	/**
	 * Replaced by setTheTask before each run, because one AsyncTask cannot be executed twice.
	 */
	private TheTask task = null;

	/**
	 * Result kinds that steps post and dialogs act on. MyHandler and the dialog buttons read the
	 * last value stored in MsgState.
	 */
	public enum MessageState {
		Init, Success, Error, Warning, DisplayGPS, DisplayAppInfo, SoftwareUpdate, UpdateSofeware, ForceUpdate, MainVersion
	}

	public enum TaskStep {
		Init, GetLocation, GetAppInfo, GetISAIVersion
	}

	/**
	 * Must be called before each task.execute.
	 */
	private void setTheTask() {
		task = new TheTask();
	}

	/**
	 * Created on the main thread in every call path, so its messages are handled on the UI thread.
	 */
	private void setMyHandler() {
		handler = new MyHandler();
	}

	/**
	 * 
	 * @ClassName: MyHandler
	 * @Description: 顯示作業結果
	 */
	class MyHandler extends Handler {

		/**
		 * Acts on the shared MsgState, not on msg.what, so the value set last before handling
		 * decides the branch. Success and Init only close the progress dialog.
		 */
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (MsgState) {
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
			case MainVersion:
				showMessageISAI(context.getString(R.string.mainupdate_01),
						msg.obj.toString());
				break;
			}
			// Closes the progress dialog again. The step has already done so in
			// showHandlerMessage, and AsyncTask does so again once doInBackground returns.
			if (task != null) {
				task.onPostExecute(null);
			}

		}
	}

	/**
	 * 
	 * @ClassName: TheTask
	 * @Description: 背景執行目前步驟
	 */
	private class TheTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Shows a non-cancelable indeterminate dialog with showname, so showname must be set
		 * before execute.
		 */
		@Override
		protected void onPreExecute() {
			authProgressDialog = ProgressDialog.show(context, "", showname,

			true, false);
			authProgressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Calls the step method chosen by Step on the worker thread. Init matches no case and
			// does nothing.
			try {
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
				}

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Only closes the progress dialog. Other code also calls it directly to close the dialog
		 * before posting a result.
		 */
		@Override
		protected void onPostExecute(Void result) {
			authProgressDialog.dismiss();

		}
	}

	/**
	 * Stores the result kind in MsgState, then posts the text as msg.obj for MyHandler to show.
	 */
	private void showHandlerMessage(MessageState showtype, String msg) {
		if (task != null) {
			task.onPostExecute(null);
		}

		MsgState = showtype;

		Message message = new Message();

		// The hash code fills what, but MyHandler branches on MsgState instead.
		message.what = showtype.hashCode();
		message.obj = msg;
		handler.sendMessage(message);
	}

	/**
	 * Chosen right before each execute; doInBackground reads it on the worker thread.
	 */
	private TaskStep Step = TaskStep.Init;
	private MessageState MsgState = MessageState.Init;
	private String showname = "";

	private ProgressDialog authProgressDialog = null;

	/**
	 * Shows an error, warning or forced-update dialog, with the text "null" shown as empty.
	 */
	private void showMessage(String title, String msg) {

		if (msg.equals("null")) {
			msg = "";
		}

		AlertDialog alertDialog = getAlertDialog(title, msg);

		alertDialog.show();
	}

	private AlertDialog getAlertDialog(String title, String message) {
		AlertDialog.Builder talkbox = new AlertDialog.Builder(context);
		talkbox.setTitle(title);
		talkbox.setMessage(message);

		// OK acts only for a forced update, where it opens the app's version page for openAppInfo
		// and finishes. In every other state it just closes the dialog.
		talkbox.setPositiveButton(getResString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						switch (MsgState) {
						case ForceUpdate: {
							Intent intent = new Intent(context,
									AppVersionActivity.class);
							intent.putExtra("AppInfo", openAppInfo);
							startActivity(intent);
							finish();
							break;
						}

						}

					}
				});

		talkbox.setOnKeyListener(new Dialog.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean isClick = false;

				switch (keyCode) {
				case KeyEvent.KEYCODE_HOME:
					isClick = true;
					break;
				}

				return isClick;
			}
		});

		return (talkbox.create());
	}

	/**
	 * Receives progress from the download utility and reacts only to what code 3, refreshing the
	 * online-time label in the menu.
	 */
	class AppHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 3:
				lblOnlineTime = (TextView) menu
						.findViewById(R.id.lblOnlineTime);
				String time = AppSettings.getOnlineTime();
				lblOnlineTime.setText(time);
				menu.invalidate();
				break;
			}

		}
	}

	/**
	 * Back first closes an open menu and reports the key as handled; otherwise it takes the
	 * default action.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isClick = true;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (menuOut) {
				starAnimation();
			} else {
				isClick = super.onKeyDown(keyCode, event);
			}
			break;
		default:
			isClick = super.onKeyDown(keyCode, event);
			break;
		}

		return isClick;
	}

	/**
	 * @Method: DisplayLine
	 * @Description: 顯示目前頁面的標題與指示圖案
	 */
	private void DisplayLine() {
		// Shows the indicator and title for PageState and hides the other two indicators; it also
		// refreshes the online time. States outside 0 to 2 leave all indicators hidden.
		ImageView imgtitle = (ImageView) app.findViewById(R.id.imgtitle);
		TextView tvtitle = (TextView) app.findViewById(R.id.tvtitle);

		ImageView imgWeb = (ImageView) app.findViewById(R.id.imgWeb);
		ImageView imgApp = (ImageView) app.findViewById(R.id.imgApp);
		ImageView imgMsg = (ImageView) app.findViewById(R.id.imgMsg);

		imgWeb.setVisibility(View.GONE);
		imgApp.setVisibility(View.GONE);
		imgMsg.setVisibility(View.GONE);

		switch (PageState) {
		case 0:
			imgMsg.setVisibility(View.VISIBLE);
			imgtitle.setBackgroundResource(R.drawable.msg03);
			tvtitle.setText(context.getString(R.string.msg_type));
			break;
		case 1:
			imgApp.setVisibility(View.VISIBLE);
			imgtitle.setBackgroundResource(R.drawable.app09);
			tvtitle.setText(context.getString(R.string.app_title));
			break;
		case 2:
			imgWeb.setVisibility(View.VISIBLE);
			imgtitle.setBackgroundResource(R.drawable.web03);
			tvtitle.setText(context.getString(R.string.web_title));
			break;
		}

		lblOnlineTime = (TextView) menu.findViewById(R.id.lblOnlineTime);
		String time = AppSettings.getOnlineTime();
		lblOnlineTime.setText(time);

	}

	// ================顯示連結程式================
	private AppInfo openAppInfo;

	// 顯示訊息集合的連結事件
	private OnItemClickListener OnItemClickMsg = new OnItemClickListener() {
		// A tap with the menu open only closes it. Otherwise the row id, cast to int, selects the
		// message entry, which is passed to MsgActivity, and this screen finishes.
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// 程式位置與該程式資訊
			if (menuOut) {
				starAnimation();
			} else {
				AppInfo appInfo = alMsgInfo.get((int) id);
				Intent intent = new Intent(context, MsgActivity.class);
				intent.putExtra("AppInfo", appInfo);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			}
		}
	};

	/**
	 * Offers a system uninstall only for type "A" entries whose package is installed. It returns
	 * true only then, so other long presses are not consumed.
	 */
	private OnItemLongClickListener OnItemLongClickApp = new OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// 程式位置與該程式資訊

			boolean flag = false;

			if (menuOut) {
				starAnimation();
			} else {

				AppInfo appInfo = alAppInfo.get(position);

				// isStarApp makes onRestart reload the list once the uninstall screen returns.
				if (appInfo.AppType.equals("A")) {
					PackageInfo packageInfo = null;
					try {
						packageInfo = context.getPackageManager()
								.getPackageInfo(appInfo.Uri, 0);

					} catch (NameNotFoundException e) {
						e.printStackTrace();
					}

					if (packageInfo != null) {
						isStarApp = true;
						Uri packageURI = Uri.parse("package:" + appInfo.Uri);
						Intent uninstallIntent = new Intent(
								Intent.ACTION_UNINSTALL_PACKAGE, packageURI);
						startActivity(uninstallIntent);
						flag = true;
					}
				}
			}

			return flag;
		}
	};

	// 顯示應用程式集合的連結事件
	private OnItemClickListener OnItemClickApp = new OnItemClickListener() {
		// Stores the tapped app in openAppInfo, which the dialog buttons and ShowDialog read, then
		// picks the action in isAppInfo.
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			if (menuOut) {
				starAnimation();
			} else {

				// 程式位置與該程式資訊
				AppInfo appInfo = alAppInfo.get((int) id);
				openAppInfo = appInfo;

				isAppInfo(appInfo, "");
			}
		}
	};

	// 顯示網頁集合的連結事件
	private OnItemClickListener OnItemClickWeb = new OnItemClickListener() {
		// Opens the link in WebViewShow with its URL and name, then finishes this screen.
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			if (menuOut) {
				starAnimation();
			} else {

				// 程式位置與該程式資訊
				AppInfo appInfo = alWebInfo.get((int) id);

				Intent intent = new Intent(context, WebViewShow.class);
				intent.putExtra("AppUrl", appInfo.Uri);
				intent.putExtra("AppName", appInfo.AppName);
				startActivityForResult(intent, 111);

				finish();
				overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			}
		}
	};

	// ===============Application Start===============
	private Dialog dialog;

	private List<Inbox> alInbox;
	private double backDate = 0;
	private boolean closeresult = true;

	/**
	 * Shows the app's unread inbox list, marks the app's inbox entries with the given state code,
	 * then reloads and rebinds the app grid so the counts shown come from the controller again.
	 */
	private void ShowDialog() {

		// 去抓使用者的裝置類型(pad or phone)
		String deviceType = AppSettings.getDeviceType();
		dialog = new Dialog(context, R.style.myDialogTheme);

		dialog.setContentView(R.layout.dialogapp);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		// 这行代码是获取屏幕的宽度
		WindowManager manager = getWindowManager();
		Display display = manager.getDefaultDisplay();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		p.width = (int) (display.getWidth() * 0.85); // 宽度为屏幕宽度*0.85
		p.height = (int) (display.getHeight() * 0.7);

		// 判斷裝置類型(如果是平板裝置)
		if ("AndriodPad".equals(deviceType)) {
			// Tablets get a narrower dialog: on a 1080-wide screen that is 540 instead of 918 at
			// the default 0.85.
			p.width = (int) (display.getWidth() * 0.5); // 宽度为屏幕宽度*0.5
			p.height = (int) (display.getHeight() * 0.7);
		}

		p.alpha = 1.0f; // 透明度
		dialogWindow.setAttributes(p);

		TextView lblTitle = (TextView) dialog.findViewById(R.id.lblTitle);
		lblTitle.setText(openAppInfo.AppName + getResString(R.string.msg_title));

		// READ
		ListView listAppMsg = (ListView) dialog.findViewById(R.id.listAppMsg);
		// The state code and the upper-cased app code are passed as they are to the controller's
		// inbox query.
		alInbox = ctl.getInboxStateInfo("20", openAppInfo.AppCode.toUpperCase());

		DialogListViewAdapter dialAdapter = new DialogListViewAdapter(context,
				alInbox);

		listAppMsg.setSelection(0);
		listAppMsg.setAdapter(dialAdapter);
		listAppMsg.setOnItemClickListener(OnItemlistAppMsg);

		ctl.UpdateAppCodeState(openAppInfo.AppCode.toUpperCase(), "29");

		// 初始化更新App動作
		alAppInfo = ctl.getAppInfo("'A'");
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
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {

				// Back closes the dialog but returns false, so the key is not marked consumed.
				if (KeyEvent.KEYCODE_BACK == keyCode) {
					dialog.dismiss();
				}

				return false;
			}
		});

		dialog.show();
	}

	/**
	 * Picking a message sets MsgCount to 0 so isAppInfo moves past the inbox branch and launches
	 * or updates the app with that message's content.
	 */
	private OnItemClickListener OnItemlistAppMsg = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position,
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
	 * Sets IsNew and IsUpdate on each entry in place by comparing the installed version with the
	 * entry's Version. Returns a new list holding the same objects, with uninstalled apps left at
	 * IsNew "true" and IsUpdate "false".
	 */
	private List<AppInfo> IsCheckPackage(List<AppInfo> alAppInfo) {
		List<AppInfo> alist = new ArrayList<AppInfo>();

		for (AppInfo appinfo : alAppInfo) {

			appinfo.IsNew = "true";
			appinfo.IsUpdate = "false";

			PackageInfo packageInfo = null;
			try {
				packageInfo = context.getPackageManager().getPackageInfo(
						appinfo.Uri, 0);

			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}

			// Not installed: the default flags mean a download is needed, not an update.
			if (packageInfo == null) {
				// 未安裝沒異動版本
				alist.add(appinfo);

				continue;
			}

			String versionName = packageInfo.versionName + "";
			String versionCode = packageInfo.versionCode + "";

			// A null versionName prints as "null", so the integer versionCode is compared instead.
			// With versionName "1.2" and Version "1.3" the app is marked for update; with equal
			// values it is marked launchable.
			if (versionName.endsWith("null")) {

				if (versionCode.equals(appinfo.Version)) {
					appinfo.IsNew = "false";
				} else {
					appinfo.IsUpdate = "true";
				}

			} else {
				if (versionName.equals(appinfo.Version)) {
					appinfo.IsNew = "false";
				} else {
					appinfo.IsUpdate = "true";
				}
			}

			alist.add(appinfo);
		}

		return alist;
	}

	/**
	 * Chooses one action in priority order: unread messages open the inbox dialog; an update gives
	 * a forced or optional prompt; an installed current app is launched; a store command opens the
	 * store; anything else goes to the version page.
	 */
	private void isAppInfo(AppInfo appInfo, String Content) {

		if (appInfo.MsgCount > 0) {
			// 有未讀訊息時顯示訊息清單
			ShowDialog();
		} else if (appInfo.IsUpdate.equals("true")) {
			// 判斷是否需要更新(強制與非強制)

			MsgState = MessageState.UpdateSofeware;
			// A forced update shows only an OK dialog whose button leads to the version page, so
			// the old copy cannot be launched from it.
			if (appInfo.ForceUpdate.equals("true")) {
				MsgState = MessageState.ForceUpdate;
				showMessage(context.getString(R.string.forceupdate_01),
						String.format("%s%s%s",
								context.getString(R.string.forceupdate_02),
								appInfo.Version,
								context.getString(R.string.forceupdate_03)));
			} else {

				// Falls back to the versionCode when the versionName was null.
				String VesionNo = getVerName(appInfo.Uri);
				if (VesionNo.equals("null")) {
					VesionNo = getVerCode(appInfo.Uri);
				}

				String msg = String.format("%s%s%s\n%s%s%s\n%s",
						context.getString(R.string.forceupdate_04), VesionNo,
						context.getString(R.string.forceupdate_05),
						context.getString(R.string.forceupdate_06),
						appInfo.Version,
						context.getString(R.string.forceupdate_05),
						context.getString(R.string.forceupdate_07));

				// An empty installed version means the package lookup failed, so the
				// current-version line is left out.
				if (VesionNo.equals("")) {
					msg = String.format("%s%s%s\n%s",
							context.getString(R.string.forceupdate_06),
							appInfo.Version,
							context.getString(R.string.forceupdate_05),
							context.getString(R.string.forceupdate_07));
				}

				showMessageISAI(context.getString(R.string.mainupdate_01), msg);
			}

		} else if (appInfo.IsNew.equals("false")) {
			// 判斷是否已安裝，有的話直接啟動

			startApplication(appInfo,Content);
		} else if (appInfo.UpdateCommand.contains("storeUri")) {
			// 判斷是否需要連至商店app下載

			PackageInfo packageInfo = null;
			// Checks whether a fixed store updater package is installed, which decides how the
			// store link is opened.
			try {
				packageInfo = context.getPackageManager().getPackageInfo(
						"com.android.vending.updater", 0);

			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}

			ParseXml parseXml = new ParseXml();
			String value = parseXml.getAttribute(appInfo.UpdateCommand, "value");

			Uri uri = Uri.parse(value);
			if (packageInfo == null) {
				try {
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
				} catch (Exception e) {
					Toast.makeText(context, getResString(R.string.other_002),
							Toast.LENGTH_LONG).show();
				}
			} else {

				String[] getgoogleurl = value.split("=");
				String suri = getgoogleurl[1];

				uri = Uri.parse("market://details?id=" + suri);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
		} else {
			// 判斷是否需要連至網頁app下載
			Intent intent = new Intent(context, AppVersionActivity.class);
			// Fallback for apps without a store command: the version page receives the entry and
			// this screen finishes.
			intent.putExtra("AppInfo", appInfo);
			startActivity(intent);
			finish();
		}

	}

	/**
	 * Finds an activity to start. The last exported activity found is kept, but the package's
	 * launcher activity wins when there is one. Any failure, including a package with no
	 * activities, is caught and only printed.
	 */
	private void startApplication(AppInfo appInfo ,String Content) {
		
		String packagename = appInfo.Uri;
		String _sName = "";

		try {
			PackageManager pm;
			pm = context.getPackageManager();
			PackageInfo pi;
			pi = pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);

			ActivityInfo[] list = pi.activities;

			for (ActivityInfo ai : list) {

				if (ai != null) {
					if (ai.exported) // 從MAINFEST中查找到爲true的Activity
					{
						_sName = ai.name;
					}
				}

			}
			// 有啟動畫面時啟動它
			Intent launch = pm.getLaunchIntentForPackage(packagename);
			if (launch != null) {
				_sName = launch.getComponent().getClassName();
			}

			if (!_sName.equals("")) {
				
				// This one package is started through its own URL scheme, carrying the stored
				// account and password, instead of an explicit component.
				if (packagename.equals("com.f5.edge.client_ics")) {
					// F5安全存取程式 
					String url = String.format("f5edgeclient://start?name=SampleVPN&username=%s&password=%s", AppSettings.getAccount(),AppSettings.getPassword());
					Intent url_intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
					url_intent.addCategory("android.intent.category.BROWSABLE");
					url_intent.setPackage(packagename);
					startActivity(url_intent);
					
					isStarApp = true;
					return;
				}
				
				

				// The account is put under the app's own code as the extra key, and the chosen
				// inbox message is passed as CONTENT, which is "" when launched from the grid.
				Intent intent = new Intent();
				intent.setComponent(new ComponentName(packagename, _sName));
				intent.putExtra(appInfo.AppCode,AppSettings.getAccount());
				intent.putExtra("CONTENT", Content);
				startActivity(intent);

				// isStarApp makes onRestart recheck install and update state when the user comes
				// back.
				isStarApp = true;
			}

		} catch (NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

}
