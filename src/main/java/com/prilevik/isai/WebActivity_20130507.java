/*
 * Shows the main screen: a list of apps laid over a hidden side menu with user info, inbox counts
 * and a list of inbox types. onCreate finds the views, wires the click listeners, loads both lists
 * from AppController and binds them through setDisplayInfo and setDispalyType. The Isai button
 * slides the app panel right with a TranslateAnimation to reveal the menu. onAnimationEnd then
 * flips menuOut and moves the panel's real bounds to those stored in animParams. A broadcast
 * receiver, active only between onStart and onStop, refreshes the app list, and every navigation
 * finishes this activity.
 */
package com.prilevik.isai;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prilevik.framework.AppSettings;
import com.prilevik.framework.data.AppInfo;
import com.prilevik.isai.controller.AppController;
import com.prilevik.isai.xcs.datamodel.InboxType;

import java.util.List;

public class WebActivity_20130507 extends BaseActivity implements Animation.AnimationListener {

	private View app, menu;
	private Context context;
	private LinearLayout linearmenu;
	/**
	 * True while the side menu is open; it is flipped only in onAnimationEnd, so a click during an
	 * animation still sees the old state.
	 */
	private boolean menuOut = false;
	/**
	 * Holds the final panel bounds chosen by the click handler and applied by layoutApp once the
	 * animation ends.
	 */
	private AnimParams animParams = new AnimParams();
	private TextView lblPosition = null, lblNoRead = null, lblRead = null,
			lblRecall = null, lblOnlineTime = null, lblUserName = null;

	private WebListViewAdapter webAdapter = null;
	private MenuListViewAdapter menuAdapter = null;
	private ListView gvList = null, listMenu = null;
	private NewMessageReceiver newMsgReceiver;
	private AppController ctl;
	private List<AppInfo> alAppInfo = null;
	private List<InboxType> alType = null;
	/**
	 * Action name matched by the receiver's filter; senders must broadcast exactly this string.
	 */
	private final String BROADCAST_MESSAGE = "Broadcast_Messages";

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);
		context = this;
		ctl = new AppController(context);

		// 菜单栏
		menu = findViewById(R.id.menu);
		menu.setVisibility(View.GONE);
		menu.findViewById(R.id.ibtnPosition).setOnClickListener(
				new ibtnPositionClickListener());
		menu.findViewById(R.id.iSetting).setOnClickListener(
				new iSettingClickListener());
		menu.findViewById(R.id.iInfo).setOnClickListener(
				new iInfoClickListener());
		linearmenu = (LinearLayout) menu.findViewById(R.id.linearmenu);

		// 用户信息，在线时间，当前位置
		lblOnlineTime = (TextView) menu.findViewById(R.id.lblOnlineTime);
		lblUserName = (TextView) menu.findViewById(R.id.lblUserName);
		lblPosition = (TextView) menu.findViewById(R.id.lblPosition);
		lblNoRead = (TextView) menu.findViewById(R.id.lblNoRead);
		lblRead = (TextView) menu.findViewById(R.id.lblRead);
		lblRecall = (TextView) menu.findViewById(R.id.lblRecall);
		listMenu = (ListView) menu.findViewById(R.id.listMenu);
		lblUserName.setText("");
		lblPosition.setText("");

		// 显示在线时间
		String text = getResString(R.string.menu_06);
		String tmp = AppSettings.getOnlineTime();
		lblOnlineTime.setText(text + tmp);

		// Icon菜单栏
		app = findViewById(R.id.app);
		app.findViewById(R.id.ibtnIsai).setOnClickListener(
				new ibtnIsaiClickListener());
		app.findViewById(R.id.iWeb).setOnClickListener(
				new iWebClickListener());
		app.findViewById(R.id.iApp).setOnClickListener(
				new iAppClickListener());
		app.findViewById(R.id.iMsg).setOnClickListener(
				new iMsgClickListener());

		gvList = (ListView) app.findViewById(R.id.gvList);
		// The quoted code string is passed to AppController as it stands; the receiver later
		// reloads the list with a different code.
		alAppInfo = ctl.getAppInfo("'U'");
		alType = ctl.getTypeInfo("%");

		TextView lblSpace = (TextView) app.findViewById(R.id.lblSpace);
		// Renders as forty blank paragraphs, which makes the label tall while it shows no visible
		// text.
		lblSpace
				.setText(
						Html.fromHtml("&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />" +
								"&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />" +
								"&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />" +
								"&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />" +
								"&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />" +
								"&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />" +
								"&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />" +
								"&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />"));

		setDisplayInfo();
		setDispalyType();
	}

	/**
	 * 开始接收系统消息
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// A new receiver is registered on each start and unregistered on each stop, so updates
		// arrive only while the screen is visible and two registrations never overlap.
		IntentFilter filter = new IntentFilter(BROADCAST_MESSAGE);
		newMsgReceiver = new NewMessageReceiver();
		registerReceiver(newMsgReceiver, filter);
	}

	@Override
	protected void onStop() {
		unregisterReceiver(newMsgReceiver);
		super.onStop();
	}

	/**
	 * 从服务器端接收到数据时，刷新界面数据
	 */
	private void setDisplayInfo() {
		// A new adapter is built on every call, so the list shows whatever alAppInfo holds at that
		// moment; a null list leaves the current view untouched.
		if (alAppInfo != null) {
			webAdapter = new WebListViewAdapter(context, alAppInfo);
			gvList.setSelection(0);
			gvList.setAdapter(webAdapter);
			gvList.setOnItemClickListener(OnItemClickWeb);
		}
	}

	private void setDispalyType() {
		// The counts come back as strings and go straight to the labels; the codes are
		// comma-separated lists passed as they stand.
		lblNoRead.setText(ctl.getInboxCount("20", "%"));
		lblRead.setText(ctl.getInboxCount("29,39", "%"));
		lblRecall.setText(ctl.getInboxCount("39", "%"));

		alType = ctl.getTypeInfo("%");
		// A synthetic first entry with Code "%" carries the total count for all three codes;
		// parseInt throws NumberFormatException if the returned count is not numeric.
		InboxType itype = new InboxType();
		itype.Code = "%";
		itype.Keyword = getResString(R.string.menu_07);
		itype.Count = Integer.parseInt(ctl.getInboxCount("20,29,39", "%"));
		alType.add(0, itype);

		if (alType != null) {
			menuAdapter = new MenuListViewAdapter(context, alType);
			listMenu.setSelection(0);
			listMenu.setAdapter(menuAdapter);
			listMenu.setOnItemClickListener(OnItemClickMenu);
		}
	}

	private class iAppClickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			showIntent(AppActivity.class);
		}

	}

	private class iMsgClickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			showIntent(MainActivity.class);
		}

	}

	private class iSettingClickListener implements
			android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			showIntent(SystemSettingActivity.class);
		}
	}

	private class iInfoClickListener implements
			android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			showIntent(AboutActivity.class);
		}
	}

	private class ibtnIsaiClickListener implements
			android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {

			Animation anim;
			View content = WebActivity_20130507.this.app;
			// Example with a measured width of 1000: wx is 800 and nx is 200, so the menu gets 200
			// of right padding and its content fits in the 800 left pixels the panel uncovers.
			int w = content.getMeasuredWidth();
			int h = content.getMeasuredHeight();
			int wx = (int) (content.getMeasuredWidth() * 0.8);
			int nx = w - wx;

			linearmenu.setPadding(0, 0, nx, 0);

			if (!menuOut) {
				// Opening slides the panel right by wx and records its end bounds, (800, 0, 1800,
				// h) in the example; closing slides it back by wx from that laid-out position and
				// records (0, 0, 1000, h).
				anim = new TranslateAnimation(0, wx, 0, 0);
				menu.setVisibility(View.VISIBLE);
				animParams.init(wx, 0, wx + w, h);
			} else {
				anim = new TranslateAnimation(0, -wx, 0, 0);
				animParams.init(0, 0, w, h);
			}

			anim.setDuration(500);
			anim.setAnimationListener(WebActivity_20130507.this);
			// fillAfter keeps the panel drawn at its end offset until onAnimationEnd lays it out
			// there for real.
			anim.setFillAfter(true);
			content.startAnimation(anim);
		}
	}

	private class iWebClickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
		}

	}

	private static class AnimParams {
		int left;
		int top;
		int right;
		int bottom;

		void init(int nLeft, int nTop, int nRight, int nBottom) {
			left = nLeft;
			top = nTop;
			right = nRight;
			bottom = nBottom;
		}

	}

	private void layoutApp(boolean open) {
		// A view animation moves only the drawing, not the bounds, so the panel is laid out at the
		// recorded position and its animation cleared; without clearing, the kept translation
		// would be added on top, and without the layout, touches would still land on the old area.
		app.layout(animParams.left, animParams.top, animParams.right, animParams.bottom);
		app.clearAnimation();
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The state flips only after the slide finishes; when the menu closes it is hidden again.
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
	 * 当前位置
	 */
	private class ibtnPositionClickListener implements
			android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
		}

	}

	/**
	 * 全部
	 */
	private class ibtnNoReadClickListener implements
			android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			showIntent(MainActivity.class);
		}

	}

	/**
	 * 已读
	 */
	private class ibtnReadClickListener implements
			android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			showIntent(MainActivity.class);
		}

	}

	/**
	 * 需要手动召回的邮件
	 */
	private class ibtnRecallClickListener implements
			android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			showIntent(MainActivity.class);
		}

	}

	/**
	 * Unlike the app list click, this passes no extras to the next screen.
	 */
	private void showIntent(Class<?> cls) {
		Intent intent = new Intent(context, cls);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	}

	private AdapterView.OnItemClickListener OnItemClickWeb = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The row id equals the position because WebListViewAdapter.getItemId returns the
			// position, so the id can index alAppInfo directly.
			AppInfo appInfo = alAppInfo.get((int) id);
			Intent intent = new Intent(context, WebViewShow.class);
			// The app's address and name go out as the AppUrl and AppName extras, the same keys
			// VoteWebViewShow reads.
			intent.putExtra("AppUrl", appInfo.Uri);
			intent.putExtra("AppName", appInfo.AppName);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
		}
	};

	private AdapterView.OnItemClickListener OnItemClickMenu = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			InboxType type = alType.get((int) id);

			// Every menu row, including the synthetic first one, opens MainActivity.
			showIntent(MainActivity.class);
		}
	};

	private String getResString(int id) {
		return context == null ? "" : context.getString(id);
	}

	/**
	 * 接收服务器消息
	 */
	public class NewMessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String typeFlag = intent.getStringExtra("TypeFlag");

			// typeFlag must be non-null because equals is called on it; only the "AppInfo" flag
			// reloads the list, with the code "'A'" instead of the "'U'" used at startup, while
			// other flags just rebind the current list.
			if (typeFlag.equals("AppInfo"))
				alAppInfo = ctl.getAppInfo("'A'");

			setDisplayInfo();
		}
	}
}
