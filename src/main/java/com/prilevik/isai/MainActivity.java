/*
 * Acts as the app's launch screen: it clears a notification, marks the device type, asks
 * MainController whether the app is registered, and routes to one of two setup screens or onward
 * to the main menu. When registered, it compares the installed version name with the version
 * AppSettings reports and shows a toast if they differ. A dialog builder wires its buttons to
 * either continue to the message screen or fetch the update, by downloading an .apk or opening a
 * market page. A progress handler and the back key share myProgress, and reaching 100 repeats the
 * same registration routing.
 */
package com.prilevik.isai;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.prilevik.framework.AppSettings;
import com.prilevik.framework.Result;
import com.prilevik.isai.controller.MainController;
import com.prilevik.isai.model.AppFileDownUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class MainActivity extends BaseActivity {
	private Context context;
	private ProgressBar myProgressBar;
	private int myProgress = 0;
	private MainController ctl;
	/**
	 * Each message adds one to myProgress; starting from 0, the 100th message reaches 100 and runs
	 * the routing. Every later message runs it again while the value stays above 99.
	 */
	Handler myHandle = new Handler() {
		public void handleMessage(Message msg) {
			myProgress++;
			myProgressBar.setProgress(myProgress);
			if (myProgress > 99) {
				ctl = new MainController(context);
				Result result = ctl.isCheckRegister();
				if (!result.getIsSuccessed()) {
					// Code 100 sends the user to the first setup step; any other failure code goes
					// to the second step.
					if (100 == result.getCode()) {
						showIntent(SettingSetp1Activity.class);
					} else {
						showIntent(SettingSetp2Activity.class);
					}
				} else {
					// 系统完成登录后的跳转处理
					String versionNo = getVerName(context.getPackageName());
					String newVersionNo = AppSettings.getISAIversion();
					// 版本更新
					if (!newVersionNo.equals("") && !versionNo.equals(newVersionNo)) {
						String message = String.format("%s%s \n%s%s", context.getString(R.string.mainupdate_02),
								versionNo, context.getString(R.string.mainupdate_03), newVersionNo);
						// Stores the update state that the dialog buttons check before acting.
						MsgState = MessageState.SoftwareUpdate;
						Toast.makeText(context, getResString(R.string.mainupdate_01), Toast.LENGTH_LONG).show();
					} else {
						// 开始跳转
						if (AppSettings.getDeviceType().equals("Android")) {
							showIntent(MsgMenuActivity.class);
						} else {
							showIntent(PadMsgActivity.class);
						}
						return;
					}
				}
			}
		}
	};

	/**
	 * Only Init and SoftwareUpdate are ever assigned to MsgState in this class.
	 */
	public enum MessageState {
		/** 常规 */
		Init,
		/** 成功 */
		Success,
		/** 错误 */
		Error,
		/** 警告 */
		Warning,
		/** 软件更新 */
		SoftwareUpdate
	};

	private MessageState MsgState = MessageState.Init;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		context = this;
		//清除图标
	    NotificationManager nmanager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE); 
	    // Cancels the notification whose id is the logo drawable's resource id.
	    nmanager.cancel(R.drawable.logo);
	    
		// 设置移动终端类型
		AppSettings.setDeviceType("Android");
		myProgressBar = (ProgressBar) findViewById(R.id.progressbar);
		myProgressBar.setProgress(myProgress);
		//系统初始化
		ctl = new MainController(context);
		Result result = ctl.isCheckRegister();
		if (!result.getIsSuccessed()) {
			if (100 == result.getCode()) {
				showIntent(SettingSetp1Activity.class);
			} else {
				showIntent(SettingSetp2Activity.class);
			}
		} else {
			// 系统完成登录后的跳转处理
			String versionNo = getVerName(context.getPackageName());
			String newVersionNo = AppSettings.getISAIversion();
			// 版本更新
			if (!newVersionNo.equals("") && !versionNo.equals(newVersionNo)) {
				String message = String.format("%s%s \n%s%s", context.getString(R.string.mainupdate_02), versionNo,
						context.getString(R.string.mainupdate_03), newVersionNo);
				MsgState = MessageState.SoftwareUpdate;
				Toast.makeText(context, getResString(R.string.other_003), Toast.LENGTH_LONG).show();
			}

			// The device type was set to "Android" a few lines above, so the menu branch is chosen
			// unless AppSettings returns another value.
			if (AppSettings.getDeviceType().equals("Android")) {
				// Resets the menu's shared page state before it opens.
				MenuAppActivity.PageState = 0;
				showIntent(MenuAppActivity.class);
			} else {
				showIntent(PadMsgActivity.class);
			}
		}
	}

	public static boolean copyFile(String sourcePath, String destPath) {
		boolean flag = false;
		try {
			File storageDir = Environment.getExternalStorageDirectory();
			if (storageDir.canWrite()) {

				File sourceFile = new File(sourcePath);
				File destFile = new File(destPath);
				// Any existing destination file is deleted and recreated, so the copy always
				// starts from an empty file.
				if (!destFile.exists()) {
					destFile.createNewFile();
				} else {
					// copy file成功前，将原文件删除
					destFile.delete();
					destFile.createNewFile();
				}
				if (sourceFile.exists()) {
					InputStream is = new FileInputStream(sourceFile);
					OutputStream os = new FileOutputStream(destFile);

					int len = 0;
					byte[] b = new byte[1024];

					// Copies in 1024-byte chunks until read returns zero or -1.
					while ((len = is.read(b)) > 0) {
						os.write(b, 0, len);
					}

					is.close();
					os.close();
				}
			}
			flag = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return flag;// flag 为false Copy失败；
	}

	private String getResString(int id) {
		// Returns an empty string when no context has been set yet, which lets callers use it
		// before onCreate.
		return context == null ? "" : context.getString(id);
	}

	/**
	 * Returns an empty string when the package is not found, after logging the error.
	 */
	private String getVerName(String packName) {
		String verName = "";
		try {
			verName = context.getPackageManager().getPackageInfo(packName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("", e.getMessage());
		}
		return verName;
	}

	private void showIntent(Class<?> cls) {
		Intent intent = new Intent(context, cls);
		startActivity(intent);
		finish();
		// Called after startActivity so that the zoom animation applies to this transition.
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	}

	/**
	 * 简单消息框
	 * 
	 * @param title
	 *            主题
	 * @param message
	 *            内容
	 */
	private void showMessage(String title, String message) {
		String msg = "";
		// A message that is the literal text "null" is shown as an empty dialog body.
		msg = message.equals("null") ? "" : message;
		AlertDialog alertDialog = this.getAlertDialog(title, msg);
		alertDialog.show();
	}

	/** 创建一个消息框 */
	private AlertDialog getAlertDialog(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(getResString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The button labelled with the cancel string skips the update and continues to the
				// message screen, but only while in the update state.
				if (MessageState.SoftwareUpdate == MsgState) {
					// 开始跳转
					if (AppSettings.getDeviceType().equals("Android")) {
						showIntent(MsgMenuActivity.class);
						finish();
					} else {
						showIntent(PadMsgActivity.class);
					}
				}
			}
		});

		builder.setNegativeButton(getResString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (MessageState.SoftwareUpdate == MsgState) {					
					String isaiurl = AppSettings.getISAIUrl();
					String ip = AppSettings.getIP();
					String port = AppSettings.getPort();
					String domainName = AppSettings.getDomainName();
					String sslstate = AppSettings.getSSLState();
					String sslhttp = "http";
					if (sslstate.equals("Y")) {
						sslhttp = "https";
					}
					isaiurl =isaiurl.replace("$PUSHSERVER", sslhttp + "://" + ip);
					isaiurl=isaiurl.replace("$PSPORT", port);
					isaiurl=isaiurl.replace("$DOMAINNAME", domainName);
					// apk地址直接下载；非apk地址则打开应用市场
					if (isaiurl.contains(".apk")) {
						Handler handler = new MyHandler();
						AppFileDownUtils app = new AppFileDownUtils(MainActivity.this, context, handler, isaiurl,
								"ISAI.apk", "ISAI.apk", "apk", true, "0");		        
						app.start();
						finish();
					} else {
						CallAppWeb(isaiurl);
					}			
				}
			}
		});
		builder.setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean isPress = true;
				switch (keyCode) {
				// Back and Home both leave the dialog for the menu screen and report the key as
				// consumed; other keys fall through to default handling.
				case KeyEvent.KEYCODE_BACK:
				case KeyEvent.KEYCODE_HOME:
					if (AppSettings.getDeviceType().equals("Android")) {
						showIntent(MsgMenuActivity.class);
						finish();
					} else {
						showIntent(PadMsgActivity.class);
						finish();
					}
					break;
				default:
					isPress = false;
				}
				return isPress;
			}
		});
		return builder.create();
	}

	/**
	 * Opens the market page for the app id taken from the URL.
	 * 
	 * @param id The URL containing the app id after "=".
	 */
	private void CallAppWeb(String id) {

		// Extract the app id from the URL
		String[] urlarray = id.split("=");
		// The URL must contain "=", and only the text between the first and second "=" is used;
		// "x?id=abc" yields "abc".
		String suri = urlarray[1];

		// Launch the Market Application
		Uri uri = Uri.parse("market://details?id=" + suri);

		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		
		startActivity(it);

		finish();
	}

	/**
	 * Defers everything to Handler's default handling and is passed to the download helper.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ck = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back does not go to the superclass; it jumps progress to 95, so five more handler
			// messages reach 100 and trigger routing.
			myProgress = 95;
			ck = false;
			break;
		default:
			ck = super.onKeyDown(keyCode, event);
			break;
		}
		return ck;
	}

}
