/*
 * Opens the web page named by the intent extras in an embedded WebView and returns to the vote
 * screen when the user leaves. onCreate wires the buttons and warns when the network is down.
 * setDisplayInfo then builds the URL, configures the WebView with its chrome and view clients, and
 * starts the load. The clients drive the two progress indicators and show an error dialog when a
 * load fails. Back first walks the WebView history; once that is empty, onKeyDown and the back
 * button both call showIntent, which hands the received Inbox and AppInfo back to VoteActivity and
 * finishes this activity.
 */
package com.prilevik.isai;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prilevik.framework.data.AppInfo;
import com.prilevik.framework.data.Inbox;
import com.prilevik.framework.net.Network;
import com.prilevik.isai.webservice.TripleDesWebServicePushServiceProxy;

public class VoteWebViewShow extends BaseActivity {

	private AppInfo appInfo;
	private ImageButton btnTurn;
	private Context context;
	/**
	 * Inbox and AppInfo are only carried through: they are read from the starting intent in
	 * onCreate and passed on unchanged by showIntent.
	 */
	private Inbox im;
	private ProgressBar loadingProgress, progress_horizontal;
	private WebView webview = null;
	private TextView lblTitle = null;

	private View.OnClickListener btnTurnOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reloads, then flips the requested orientation; any value other than landscape,
			// including unspecified, switches to landscape, so the first press from a default
			// state goes landscape.
			webview.reload();
			int orientation = ((Activity) context).getRequestedOrientation();
			if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
				((Activity) context)
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			else
				((Activity) context)
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 显示进度条
		getWindow().requestFeature(Window.FEATURE_PROGRESS);

		setContentView(R.layout.webview);
		// context must be set before any getResString call, because getResString returns an empty
		// string while context is null.
		context = this;

		getWindow().setFeatureInt(Window.FEATURE_PROGRESS,
				Window.PROGRESS_VISIBILITY_ON);

		im = (Inbox) getIntent().getSerializableExtra("Inbox");
		appInfo = (AppInfo) getIntent().getSerializableExtra("AppInfo");

		// 旋转
		btnTurn = (ImageButton) findViewById(R.id.btnTurn);
		btnTurn.setOnClickListener(btnTurnOnClick);

		// 设定Back按钮
		findViewById(R.id.btnBack).setOnClickListener(new btnBackListener());

		// Activity控件赋值
		webview = (WebView) findViewById(R.id.webview1);

		lblTitle = (TextView) findViewById(R.id.lblTitle);
		loadingProgress = (ProgressBar) findViewById(R.id.loadingProcessBar);
		progress_horizontal = (ProgressBar) findViewById(R.id.progress_horizontal);

		// 判断网络是否正常
		if (!Network.isNetworkAvailable())
			showMessage("", getResString(R.string.error_1004));

		setDisplayInfo();

	}

	// 根据资源ID获取字符串
	private String getResString(int id) {
		return context == null ? "" : context.getString(id);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void setDisplayInfo() {
		// Concatenating with "" turns a missing extra into the text "null" instead of a null
		// reference.
		String url = "" + getIntent().getCharSequenceExtra("AppUrl");
		String name = "" + getIntent().getCharSequenceExtra("AppName");

		lblTitle.setText(name);

		if (!url.contains("http"))
			url = "http://" + url;

		new TripleDesWebServicePushServiceProxy();
		url = url.replace("$SessionId",
				TripleDesWebServicePushServiceProxy.getSessionId());
		url = url
				+ (url.contains("?") ? "&" : "?") + "SessionId="
				+ TripleDesWebServicePushServiceProxy.getSessionId();

		// Clearing the cache including disk files and disabling the app cache makes each visit
		// fetch the page again instead of showing stored content.
		webview.clearCache(true);
		// 设置缓存
		webview.getSettings().setAppCacheMaxSize(0);
		webview.getSettings().setAppCacheEnabled(false);
		// 设置是否可用JavaScript脚本交互
		webview.getSettings().setJavaScriptEnabled(true);
		// 设置是否可使用预览
		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setLoadWithOverviewMode(true);
		// 设置是否可缩放
		webview.getSettings().setSupportZoom(true);
		// 设置可缩放UI组件
		webview.getSettings().setBuiltInZoomControls(true);
		webview.getSettings().setDomStorageEnabled(true);
		// 使用数据库存储数据
		webview.getSettings().setDatabaseEnabled(true);
		webview.setWebChromeClient(new WebChromeClient() {
			// webView进度条
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progress_horizontal.setProgress(newProgress);
				// At 100 the bar is hidden and reset so the next load starts from zero;
				// onPageStarted makes it visible again.
				if (newProgress == 100) {
					progress_horizontal.setVisibility(View.INVISIBLE);
					progress_horizontal.setProgress(0);
				}
			}

			// 詢問使用者是否允許定位
			@Override
			public void onGeolocationPermissionsShowPrompt(final String origin,
					final GeolocationPermissions.Callback callback) {
				// The user's answer is passed back for this origin only; the last argument false
				// means the choice is not retained, so the prompt can appear again on the next
				// request.
				new AlertDialog.Builder(context)
						.setMessage(getString(R.string.geolocation_prompt, origin))
						.setPositiveButton(getResString(R.string.ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								callback.invoke(origin, true, false);
							}
						})
						.setNegativeButton(getResString(R.string.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								callback.invoke(origin, false, false);
							}
						}).show();
			}
		});

		webview.getSettings().setDomStorageEnabled(true);
		// 滚动条覆盖在内容之上
		webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progress_horizontal.setVisibility(View.VISIBLE);
				loadingProgress.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load the URL itself; only tel: links are handed
				// to another app through ACTION_VIEW and consumed by returning true.
				boolean ret = false;
				if (url.startsWith("file://") || url.startsWith("file:///")) {
					ret = false;
				} else if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
					ret = true;
				}
				return ret;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				loadingProgress.setVisibility(View.GONE);
				progress_horizontal.setVisibility(View.GONE);
				progress_horizontal.setProgress(0);
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Only the spinner is hidden here, and the same network error message is shown for
				// any load error.
				loadingProgress.setVisibility(View.GONE);
				showMessage("", getResString(R.string.error_1004));
			}
		});

		webview.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back is consumed only while the page has history; otherwise false lets the key
				// reach onKeyDown, which leaves for VoteActivity.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& webview.canGoBack()) {
						webview.goBack();
						return true;
					}
				}
				return false;
			}
		});

		webview.loadUrl(url);
	}

	private class btnBackListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			showIntent(VoteActivity.class);
		}
	}

	private void showIntent(Class<?> cls) {
		Intent intent = new Intent(context, cls);
		Bundle bundle = new Bundle();
		bundle.putSerializable("Inbox", im);
		bundle.putSerializable("AppInfo", appInfo);
		intent.putExtras(bundle);
		startActivity(intent);
		// finish removes this screen from the back stack, and the transition override after it
		// applies the zoom animations to this switch.
		finish();
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			showIntent(VoteActivity.class);
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showMessage(String title, String message) {
		// A message equal to the text "null", such as one built from a missing value, is shown as
		// an empty message.
		if (message.equals("null"))
			message = "";

		AlertDialog alertDialog = getAlertDialog(title, message);

		alertDialog.show();
	}

	private AlertDialog getAlertDialog(String title, String message) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(getResString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		// Returning true for HOME marks that key as handled by the dialog; other keys keep their
		// default handling, so Back still cancels the dialog.
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_HOME: // 按下Home键
					return true;
				}
				return false;
			}
		});

		return builder.create();
	}

}
