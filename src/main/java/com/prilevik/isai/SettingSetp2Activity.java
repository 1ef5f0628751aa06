/*
 * Collects an account name and a password typed twice, then checks them on a background task and
 * signs in through the controller. When the server reports the device as not registered, it
 * registers the device and carries on the same way. Each press of Next builds a fresh Handler and
 * TheTask, sets the progress text and Step, then runs the task, whose background work calls
 * registerAccount. Outcomes reach the UI thread through showHandlerMessage, which stores the state
 * in MsgState and posts the text to MyHandler; the handler picks the dialog from MsgState, and the
 * dialog's OK button returns focus to the field at fault. A successful sign-in saves the
 * credentials and opens the third step.
 */
package com.prilevik.isai;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prilevik.framework.AppSettings;
import com.prilevik.framework.MachineId;
import com.prilevik.framework.OsBuild;
import com.prilevik.framework.Result;
import com.prilevik.framework.ResultCode;
import com.prilevik.framework.net.Network;
import com.prilevik.isai.controller.SettingSetpController;
import com.prilevik.isai.webservice.TripleDesWebServicePushServiceProxy;

public class SettingSetp2Activity extends BaseActivity {

	public enum TaskStep {
		Init, 
		RegisterAccount,
	}

	public enum MessageState {
		Init,
		Success,
		Error,
		Warning,
		Account,
		Password,
	}
	
	/**
	 * Read by the back key and the Previous button: the value "SettingSetp1Activity" returns to
	 * that activity, and any other value returns to SettingSetp1_1Activity.
	 */
	public  static      String PageInfo  = "";

	private Context            context;
	/**
	 * Chosen before each run of TheTask; doInBackground switches on it, so Init does nothing.
	 */
	private TaskStep           Step     = TaskStep.Init;
	/**
	 * Written by showHandlerMessage, usually from the background thread, and read later on the UI
	 * thread by MyHandler and by the dialog's OK button, which resets it to Init.
	 */
	private MessageState       MsgState = MessageState.Init;
	/**
	 * Progress-dialog text read in onPreExecute, so it has to be set before execute is called.
	 */
	private String             showname = "";
	
	private SettingSetpController ctl;
	private EditText txtAccount;
	private EditText txtPassword;
	private EditText txtPasswordCmd;
	
	private ProgressDialog authProgressDialog = null;
	private TheTask        task               = null;
	private Handler        handler;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settingstep2_1);
        
		context = this;
		ctl = new SettingSetpController(context);
		txtAccount = (EditText) findViewById(R.id.txtAccount);
		txtPassword = (EditText) findViewById(R.id.txtPassword);
		txtPasswordCmd = (EditText) findViewById(R.id.txtPasswordCmd);
		txtPassword.setTypeface(Typeface.DEFAULT);
		txtPasswordCmd.setTypeface(Typeface.DEFAULT);
		
        /* Version 版本 */
        String Version = "";
        try {
			// Concatenating with "" turns a null versionName into the text "null", so the label
			// would read "ISAI For Android vnull"; a lookup failure leaves Version empty and the
			// label ends in "v".
			Version = context.getPackageManager().getPackageInfo( context.getPackageName(), 0).versionName + "";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		TextView lblVersion = (TextView) findViewById(R.id.lblVersion);
		lblVersion.setText("ISAI For Android v" + Version);
	
		findViewById(R.id.btnNext).setOnClickListener(new btnNextClickListener());
		findViewById(R.id.btnPrevious).setOnClickListener(new btnPreviousClickListener());
    }
    
	private String getResString(int Id){
		return context == null ? "" : context.getString(Id);
	}
	
	// 回上一頁
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flg = false;
		// 判斷手機的按鈕
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (PageInfo.equals("SettingSetp1Activity"))
					showIntent(SettingSetp1Activity.class);
				else
					showIntent(SettingSetp1_1Activity.class);
				// Returning true consumes the back key, so the system's own back handling does not
				// run after the page switch.
				flg = true;
				break;
			default:
				flg = super.onKeyDown(keyCode, event);
				break;
		}
		return flg;
	}
	
	private class btnPreviousClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			if (PageInfo.equals("SettingSetp1Activity"))
				showIntent(SettingSetp1Activity.class);
			else
				showIntent(SettingSetp1_1Activity.class);
		}
	}
	
	private class btnNextClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// An AsyncTask instance can run only once, so each press builds a new task; the
			// Handler is created here on the UI thread, so the messages it receives are handled
			// there.
			setMyHandler();
			setTheTask();
			// showname and Step must be set before execute, because onPreExecute reads the first
			// and doInBackground reads the second.
			showname = getResString(R.string.setp2_01);
			Step = TaskStep.RegisterAccount;
			task.execute();
		}
	}
	
	private void showIntent(Class<?> className)	{
		Intent it = new Intent(context, className);
		this.startActivity(it);
		this.finish();
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	}
	
	// 註冊帳號
	private void registerAccount() {
		// Adding "" turns the Editable into a String, and trimming means "  bob " is sent as "bob"
		// while an entry of only spaces counts as empty.
		String account = (txtAccount.getText() + "").trim();
		String password = (txtPassword.getText() + "").trim();
		String passwordCmd = (txtPasswordCmd.getText() + "").trim();
		// The checks run in this order and stop at the first failure; account and password
		// problems carry the Account or Password state so the OK button can focus the matching
		// field.
		if (account.equals("")) 
			showHandlerMessage(MessageState.Account, getResString(R.string.error_1101));
		else if (password.equals("")) 
			showHandlerMessage(MessageState.Password, getResString(R.string.error_1102));
		else if(!password.equals(passwordCmd))
			showHandlerMessage(MessageState.Password, getResString(R.string.setp2_passwrod_error));
		else if( !Network.isNetworkAvailable() )
			showHandlerMessage(MessageState.Warning, getResString(R.string.error_1004));
		else {
			MachineId       machineid = new MachineId(context);
			String          deviceType  = AppSettings.getDeviceType();
			Result          result;
			String message = "";
			
			// Runs on TheTask's background thread, so this blocking call does not hold up the UI
			// thread; the last two arguments are passed empty.
			result = ctl.Login(account, password, deviceType, machineid.getMachineId(), context.getPackageName(), "", "");
			
			if (!result.getIsSuccessed()) {
				ResultCode resultcode = new ResultCode(context);
				// For this code the result's message holds a session id, which is handed to the
				// push-service proxy before the device is registered with the same credentials.
				if( resultcode.DeviceNotRegister == result.getCode() ){//新帳號
					
					String sessionId = result.getMessage();
					new TripleDesWebServicePushServiceProxy().setSessionId(sessionId);
					setDeviceRegistration(account, password);
				}
				else{
					
					// Any other failure wipes the stored account and password before the warning
					// is shown.
					AppSettings.setAccount("");
					AppSettings.setPassword("");
					
					message = "";
					try {
						// If turning the code into text throws, message stays empty and an empty
						// warning is shown.
						message = resultcode.getResultMessage(result.getCode(), result.getMessage() );
					} catch (Exception e) {}
					
					showHandlerMessage(MessageState.Warning, message);
				}
			}
			else {
				// The account is saved in lower case, so "Bob" and "bob" are stored alike; a
				// failed save of either value shows an Error and does not open step three.
				if (!AppSettings.setAccount(account.toLowerCase()))
					showHandlerMessage(MessageState.Error, getResString(R.string.error_1103));
				else if (!AppSettings.setPassword(password))
					showHandlerMessage(MessageState.Error, getResString(R.string.error_1104));
				else {
					showIntent(SettingSetp3Activity.class);
				}
			}
		}
	}
	
	/**
	 * Registers this device for the account, sending its machine id, OS build details, push
	 * registration id and the push switch "Y". It then ends the way a sign-in does: failure clears
	 * the stored credentials and shows an Error, while success saves them and opens step three.
	 */
	private void setDeviceRegistration(String account, String password) {
		String deviceType = AppSettings.getDeviceType();
		String machineName = null;
		MachineId machine = new MachineId(context);
		machineName = machine.getMachineId();
		OsBuild os = new OsBuild();
		String operationSystem = "Android";
		String phoneversion = os.phoneversion;
		String manufacturer = os.manufacturer;
		String model = os.model;
		String registrationId = AppSettings.getRegistrationId();
		String pushSwitch = "Y";
		String extendRegistId = "";
		Result result;
		String message = "";
		result = ctl.RegisterEx(account,
								deviceType,
								machineName,
								operationSystem,
								phoneversion,
								manufacturer,
								model,
								registrationId,
								pushSwitch,
								extendRegistId);
		
		if (!result.getIsSuccessed()) {
			AppSettings.setAccount("");
			AppSettings.setPassword("");
			ResultCode resultcode = new ResultCode(context);
			message = "";
			try {
				message = resultcode.getResultMessage(result.getCode(), result.getMessage() );
			} catch (Exception e) {}
			showHandlerMessage(MessageState.Error, message);
		}
		else {
			if (!AppSettings.setAccount(account.toLowerCase()))
				showHandlerMessage(MessageState.Error, getResString(R.string.error_1103));
			else if (!AppSettings.setPassword(password))
				showHandlerMessage(MessageState.Error, getResString(R.string.error_1104));
			else {
				showIntent(SettingSetp3Activity.class);
			}
		}
	}
	
	class MyHandler extends Handler {
		/**
		 * Runs on the UI thread and branches on the shared MsgState rather than on msg.what, so
		 * Init and Success show no dialog; it then dismisses the progress dialog.
		 */
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (MsgState) {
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
			// Indeterminate and not cancelable, so the user cannot dismiss it while the request
			// runs.
			authProgressDialog = ProgressDialog.show( context, "", showname, true, false); 
			authProgressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Short pause before the work; an interrupt skips the work and only prints the
				// stack trace.
				Thread.sleep(50);
			    switch (Step) {
				    case RegisterAccount:
				    registerAccount();
					break;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Called by AsyncTask after the background work, and also directly by
			// showHandlerMessage and MyHandler, so the dialog closes as soon as an outcome is
			// posted.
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
			public void onClick(DialogInterface dialog, int which) {
				/* ******************************** Message Dialog 按下Button */
				switch (MsgState) {
					case Account:
					txtAccount.requestFocus();
					break;
					case Password:
					txtPassword.requestFocus();
					break;
				}
				MsgState = MessageState.Init;
			}
		});
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean flg = false;
				switch (keyCode) {
					// 關閉Home
					case KeyEvent.KEYCODE_HOME:
					// Returning true consumes HOME while the dialog has focus, and every other key
					// passes through.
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
		// The state is stored before posting because the handler reads this field, not the
		// message.
		MsgState = state;
		Message msg = new Message();  
       	msg.what = state.hashCode();
       	msg.obj  = text;
    	// handler must already exist; the Next button creates it with setMyHandler before starting
    	// the task.
    	handler.sendMessage(msg);
	}


}
