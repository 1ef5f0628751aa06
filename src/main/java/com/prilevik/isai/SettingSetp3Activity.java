/*
 * Final setup step: shows the app version, and when the Complete button or the back key is pressed
 * it runs a background task that asks the controller to insert app info, then moves on to
 * MenuAppActivity. The flow matches the previous step. The trigger builds a fresh Handler and
 * TheTask, sets the progress text and Step, and executes. SyncData posts a Success state through
 * showHandlerMessage, and MyHandler, reading the shared MsgState on the UI thread, opens the menu
 * and finishes this activity.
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
import android.widget.TextView;

import com.prilevik.framework.AppSettings;
import com.prilevik.isai.controller.SettingSetpController;

public class SettingSetp3Activity extends BaseActivity {

	public enum TaskStep {
		Init, 
		SyncData,
	}

	public enum MessageState {
		Init,
		Success,
		Error,
		Warning,
		Account,
		Password,
	}
		
	private Context            context;
	/**
	 * Set to SyncData before each run; doInBackground does nothing for Init.
	 */
	private TaskStep           Step     = TaskStep.Init;
	/**
	 * Set by showHandlerMessage on the background thread and read by MyHandler on the UI thread;
	 * Success is the only state this class ever posts.
	 */
	private MessageState       MsgState = MessageState.Init;
	private String             showname = "";
	
	private SettingSetpController ctl;
	private ProgressDialog authProgressDialog = null;
	private TheTask        task               = null;
	private Handler        handler;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settingstep3_1);
		context = this;
		ctl = new SettingSetpController(context);
		
        /* Version 版本 */
        String Version = "";
        try {
			// A null versionName becomes the text "null" through the concatenation, and a lookup
			// failure leaves the label ending in "v".
			Version = context.getPackageManager().getPackageInfo( context.getPackageName(), 0).versionName + "";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		TextView lblVersion = (TextView) findViewById(R.id.lblVersion);
		lblVersion.setText("ISAI For Android v" + Version);
	
		findViewById(R.id.btnComple).setOnClickListener(new btnCompleClickListener());
		setDisplayInfo();
    }
    
/// <summary>
/// 回傳資源訊息設定目前的系統語言
/// </summary>
	private String getResString(int Id){
		return context == null ? "" : context.getString(Id);
	}
	
	private void setDisplayInfo() {
		getResString(R.string.setp3_content).replace("@Account", AppSettings.getAccount());
	}

	// 回上一頁
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flg = false;
		// 判斷手機的按鈕
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back does not return to step two: it starts the same sync as Complete and
				// consumes the key, so pressing back leads to the menu.
				setMyHandler();
				setTheTask();
				showname = getResString(R.string.setp3_01);
				Step = TaskStep.SyncData;
				task.execute();	
				flg = true;
				break;
			default:
				flg = super.onKeyDown(keyCode, event);
				break;
		}
		return flg;
	}
	
	private class btnCompleClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// A new task is built on each press because an AsyncTask runs only once; the handler
			// is made here so its messages run on the UI thread.
			setMyHandler();
			setTheTask();
			showname = getResString(R.string.setp3_01);
			Step = TaskStep.SyncData;
			task.execute();	
		}
	}
	
	private void showIntent(Class<?> className)	{
		Intent it = new Intent(context, className);
		this.startActivity(it);
		this.finish();
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	}
	
	// 同步資料
	private void SyncData() {
		// Runs on the background thread; whatever InsertAppInfo returns is ignored, and Success is
		// posted once it finishes.
		ctl.InsertAppInfo();
		showHandlerMessage(MessageState.Success, "");
	}
		  
	class MyHandler extends Handler {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Success opens MenuAppActivity and finishes this activity, the other branches show a
			// titled dialog, and the progress dialog is dismissed afterwards in every case.
			switch (MsgState) {
				case Success:
					showIntent(MenuAppActivity.class);
					break;
				case Error:
					showMessage(getResString(R.string.error), msg.obj.toString() );
					break;
				case Warning:
				case Account:
				case Password:
					showMessage(getResString(R.string.warning), msg.obj.toString() );
					break;
			}
			if (task != null)
				task.onPostExecute(null);
		}

	}
	
	private class TheTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			// Indeterminate and not cancelable while the sync runs.
			authProgressDialog = ProgressDialog.show( context, "", showname, true, false); 
			authProgressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Short pause before the work; an interrupt skips the sync and only prints the
				// stack trace.
				Thread.sleep(50);
			    switch (Step) {
				    case SyncData:
				    	SyncData();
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
	
	private void setTheTask() {
		task = new TheTask();
	}

	private void setMyHandler() {
		handler = new MyHandler();
	}
	
	private void showMessage(String caption, String message) {
		// The literal text "null" is shown as an empty message body.
		AlertDialog dialog = getAlertDialog(caption, message.equals("null") ? "" : message);
		dialog.show();
	}

	private AlertDialog getAlertDialog(String caption, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(caption);
		builder.setMessage(message);
		// positive button
		builder.setPositiveButton(getResString(R.string.ok), new DialogInterface.OnClickListener() {
			// The OK button only closes the dialog.
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean flg = false;
				switch (keyCode) {
					// 關閉Home
					case KeyEvent.KEYCODE_HOME:
					flg = true;
					break;
				}
				return flg;
			}
		});
		return builder.create();
	}

	
	private  void showHandlerMessage(MessageState state, String text){
		// 關閉進度視窗
		if (task != null)
			task.onPostExecute(null);
		// Stored before posting because MyHandler decides from this field, not from the message.
		MsgState = state;
		Message msg = new Message();  
       	msg.what = state.hashCode();
       	msg.obj  = text;
    	handler.sendMessage(msg);
	}


}
