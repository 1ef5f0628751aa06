/*
 * Shows server, account and message settings for editing and, on confirm, checks them against the
 * server before saving them to AppSettings. onCreate fills the fields from AppSettings. The
 * complete button makes a fresh Handler and AsyncTask, whose background step runs CheckData: field
 * checks, a reachability probe, a login (with device registration when the server asks for it),
 * then settings writes, stopping at the first failure. Every outcome goes through
 * showHandlerMessage, which stores the state in the shared MsgState field and posts to the
 * handler. The handler then shows a dialog or returns to the menu screen.
 */
package com.prilevik.isai;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.prilevik.framework.AppSettings;
import com.prilevik.framework.MachineId;
import com.prilevik.framework.OsBuild;
import com.prilevik.framework.Result;
import com.prilevik.framework.ResultCode;
import com.prilevik.framework.net.Network;
import com.prilevik.isai.controller.SettingSetpController;
import com.prilevik.isai.model.AppManager;
import com.prilevik.isai.webservice.TripleDesWebServicePushServiceProxy;

import java.net.URL;

public class SystemSettingActivity extends BaseActivity {

	/**
	 * 狀態
	 */
	public enum TaskStep {
		/**
		 * Init makes the background task do nothing; CheckData makes it run the full validation
		 * and save sequence.
		 */
		Init, CheckData
	}

	/**
	 * 訊息
	 */
	public enum MessageState {
		/**
		 * Account, Password, DomainName, IP and Port each name the field that gets focus when the
		 * dialog's OK button is pressed; Warning, Error and the field states choose the dialog
		 * title, and Success triggers navigation.
		 */
		Init, Success, Error, Warning, Account, Password, DomainName, IP, Port
	}

	/**
	 * 上下文
	 */
	private Context context;

	/**
	 * 輸入
	 */
	private EditText txtPassword, txtDomainName;
	private EditText txtServerIP, txtServerPort;
	private EditText txtAccount;

	/**
	 * Hold the expire days, wait time and receiver day values, which are required by checkColumns
	 * and saved by checkMessageSetting.
	 */
	private EditText txtMessageDay, txtMessageTime;
	private EditText txtWorkDate;

	/**
	 * chkssl is written to AppSettings before any check runs, so checkServer picks https or http
	 * from it; chkShock and chkVoice are saved only after every check passes.
	 */
	private CheckBox chkShock, chkVoice,chkssl;

	/**
	 * 控制器
	 */
	private SettingSetpController ctl;

	/**
	 * Taken from the "ActivityName" intent extra; the values "web", "app", "msg", "edit" and
	 * "msgmenu" pick the return screen for back, previous and success.
	 */
	private String activityName = "";

	/**
	 * 狀態
	 */
	private TaskStep Step = TaskStep.Init;

	/**
	 * Shared between the background task, the handler and the dialog button: set by
	 * showHandlerMessage, read when the message is handled and when OK is pressed, then reset to
	 * Init by the OK button.
	 */
	private MessageState MsgState = MessageState.Init;

	/**
	 * @param savedInstanceState
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before the findViewById calls below, or they would find nothing.
		this.setContentView(R.layout.systemsetting);

		this.context = this;

		this.ctl = new SettingSetpController(this.context);

		// Kept for the whole activity and compared with equals in several places.
		this.activityName = this.getIntent().getStringExtra("ActivityName");

		txtDomainName = (EditText) this.findViewById(R.id.txtDomainName);
		txtServerIP = (EditText) this.findViewById(R.id.txtServerIP);
		txtServerPort = (EditText) this.findViewById(R.id.txtServerPort);
		txtAccount = (EditText) this.findViewById(R.id.txtAccount);
		txtPassword = (EditText) this.findViewById(R.id.txtPassword);

		txtMessageDay = (EditText) this.findViewById(R.id.txtMessageDay);
		txtMessageTime = (EditText) this.findViewById(R.id.txtMessageTime);
		txtWorkDate = (EditText) this.findViewById(R.id.txtWorkDate);

		chkShock = (CheckBox) this.findViewById(R.id.chkShock);
		chkVoice = (CheckBox) this.findViewById(R.id.chkVoice);
		chkssl = (CheckBox) this.findViewById(R.id.chkssl);
		// Puts the password field back on the default typeface, so its hint and text match the
		// other fields.
		txtPassword.setTypeface(Typeface.DEFAULT);

		this.findViewById(R.id.btnPrevious).setOnClickListener(
				new btnPreviousClickListener());
		this.findViewById(R.id.btnComple).setOnClickListener(
				new btnCompleClickListener());

		// Runs last, because it writes into the views looked up above.
		this.setDisplayInfo();
	}

	// 取語系檔訊息
	private String getResString(int resid) {
		// Returns an empty string instead of failing when the context has not been set yet.
		return this.context == null ? "" : this.context.getString(resid);
	}

	/**
	 * 更新顯示資訊
	 */
	private void setDisplayInfo() {

		String domainName = AppSettings.getDomainName();
		String serverip = AppSettings.getIP();
		String serverport = AppSettings.getPort();
		String account = AppSettings.getAccount();
		String password = AppSettings.getPassword();
		String msgday = AppSettings.getExpireDays();
		String msgtime = AppSettings.getWaitTime();
		String receiverday = AppSettings.getReceiverDay();
		String isshock = AppSettings.getIsShock();
		String isvoice = AppSettings.getIsVoice();
		String sslState=AppSettings.getSSLState();

		txtDomainName.setText(domainName);
		txtServerIP.setText(serverip);
		txtServerPort.setText(serverport);
		txtAccount.setText(account);
		txtPassword.setText(password);

		txtMessageDay.setText(msgday);
		txtMessageTime.setText(msgtime);
		txtWorkDate.setText(receiverday);
		// Boxes are only ever switched on here; any stored value other than "Y" leaves the box in
		// its layout default.
		if (isshock.equals("Y")) {
			chkShock.setChecked(true);
		}
		if (isvoice.equals("Y")) {
			chkVoice.setChecked(true);
		}
		if (sslState.equals("Y")) {
			chkssl.setChecked(true);
		}
	}

	/**
	 * 返回事件
	 */
	private void showIntent(Class<?> cls) {

		// Only these three simple names change MenuAppActivity.PageState (0, 1 or 2); other
		// classes leave it as it was, and the intent always opens MenuAppActivity whatever cls is.
		if ("MsgMenuActivity".equals(cls.getSimpleName())) {
			MenuAppActivity.PageState = 0;
		}

		if ("AppActivity".equals(cls.getSimpleName())) {
			MenuAppActivity.PageState = 1;
		}

		if ("WebActivity".equals(cls.getSimpleName())) {
			MenuAppActivity.PageState = 2;
		}

		// 切換 activiy
		Intent intent = new Intent(this.context, MenuAppActivity.class);
		this.startActivity(intent);
		// Finishing removes this screen from the back stack, so going back from the menu does not
		// return here.
		this.finish();
		// Must come right after startActivity/finish to replace the default transition with the
		// zoom animations.
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	}

	/**
	 * @param keyCode
	 * @param event
	 * @return 是否已處理
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result = false;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			// If the name matches none of the five values, nothing opens, but the back key is
			// still reported as handled, so the screen stays.
			if (this.activityName.equals("web")) {
				this.showIntent(WebActivity.class);
			} else if (this.activityName.equals("app")) {
				this.showIntent(AppActivity.class);
			} else if (this.activityName.equals("msg")) {
				this.showIntent(MsgActivity.class);
			} else if (this.activityName.equals("edit")) {
				this.showIntent(EditActivity.class);
			} else if (this.activityName.equals("msgmenu")) {
				this.showIntent(MsgMenuActivity.class);
			}

			result = true;
			break;
		default:
			// Every other key keeps the base activity behaviour.
			result = super.onKeyDown(keyCode, event);
			break;
		}

		return result;
	}

	/*
	 * 執行-檢查資料
	 */
	private void CheckData() {
		
		
		//ssl
		AppSettings.setSSLState("N");
		// Written before the network and server checks because checkServer reads the SSL state
		// from AppSettings rather than from the checkbox.
		if (chkssl.isChecked()) {
			AppSettings.setSSLState("Y");
		}
		
		

		// 檢查網路狀態
		if (!Network.isNetworkAvailable()) {
			// With no network no check runs, and the earlier SSL write is the only setting
			// changed.
			this.showHandlerMessage(MessageState.Warning,
					this.getResString(R.string.error_1004));
		} else if (this.checkColumns() && this.checkServer()
				&& this.checkAccount() && this.checkMessageSetting()) {

			// Reset to "N" first so an unchecked box overwrites an earlier "Y".
			AppSettings.setIsShock("N");
			if (chkShock.isChecked()) {
				AppSettings.setIsShock("Y");
			}

			AppSettings.setIsVoice("N");
			if (chkVoice.isChecked()) {
				AppSettings.setIsVoice("Y");
			}

			// 停止service
			AppManager app = new AppManager();
			app.ISAIStopService(this.context);
			try {
				// Blocks the background thread for 3000 ms between the stop request and
				// InsertAppInfo; an interrupt is only logged and the flow goes on.
				Thread.sleep(3000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			// 新增資料庫訊息
			Result result = this.ctl.InsertAppInfo();
			if (!result.getIsSuccessed()) {
				ResultCode resultcode = new ResultCode(this.context);

				String resultMsg = "";
				try {
					// If mapping the code to text throws, the dialog shows an empty message
					// instead.
					resultMsg = resultcode.getResultMessage(result.getCode(),
							result.getMessage());
				} catch (Exception ex) {

				}

				this.showHandlerMessage(MessageState.Warning, resultMsg);
			}

			else {
				// On success these three ISAI values are cleared before the Success state sends
				// the user back.
				AppSettings.setISAIversion("");
				AppSettings.setISAIDirections("");
				AppSettings.setISAIUrl("");

				this.showHandlerMessage(MessageState.Success, "");
			}
		}

	}

	/**
	 * 檢查資料欄位
	 */
	private boolean checkColumns() {
		boolean result = false;

		// Concatenating with "" turns the Editable into a String before trimming, so a field
		// holding only spaces counts as empty.
		String account = ("" + this.txtAccount.getText()).trim();
		String password = ("" + this.txtPassword.getText()).trim();
		String domainName = ("" + this.txtDomainName.getText()).trim();
		String serverIP = ("" + this.txtServerIP.getText()).trim();
		String serverPort = ("" + this.txtServerPort.getText()).trim();

		String messageday = ("" + this.txtMessageDay.getText()).trim();
		String messageTime = ("" + this.txtMessageTime.getText()).trim();
		String workdate = ("" + this.txtWorkDate.getText()).trim();

		// Checks run in a fixed order and only the first empty field is reported; for example,
		// with both account and port empty, only error_1101 is shown.
		if (account.equals("")) {
			this.showHandlerMessage(MessageState.Account,
					this.getResString(R.string.error_1101));
		} else if (password.equals("")) {
			this.showHandlerMessage(MessageState.Password,
					this.getResString(R.string.error_1102));
		} else if (domainName.equals("")) {
			this.showHandlerMessage(MessageState.DomainName,
					this.getResString(R.string.error_1001));
		} else if (serverIP.equals("")) {
			this.showHandlerMessage(MessageState.IP,
					this.getResString(R.string.error_1002));
		} else if (serverPort.equals("")) {
			this.showHandlerMessage(MessageState.Port,
					this.getResString(R.string.error_1003));
		} else if (workdate.equals("")) {
			this.showHandlerMessage(MessageState.Error,
					this.getResString(R.string.sys_1001));
		} else if (messageTime.equals("")) {
			this.showHandlerMessage(MessageState.Error,
					this.getResString(R.string.sys_1002));
		} else if (messageday.equals("")) {
			this.showHandlerMessage(MessageState.Error,
					this.getResString(R.string.sys_1003));
		} else {
			result = true;
		}

		return result;
	}

	// 驗証訊息設定值
	private boolean checkMessageSetting() {
		boolean result = false;

		String account = ("" + this.txtAccount.getText()).trim();
		String password = ("" + this.txtPassword.getText()).trim();
		String domainName = ("" + this.txtDomainName.getText()).trim();
		String serverIP = ("" + this.txtServerIP.getText()).trim();
		String serverPort = ("" + this.txtServerPort.getText()).trim();

		String messageday = ("" + this.txtMessageDay.getText()).trim();
		String messageTime = ("" + this.txtMessageTime.getText()).trim();
		String workdate = ("" + this.txtWorkDate.getText()).trim();

		// Each setter returns false when it rejects the value; the domain name and account are
		// saved in lower case, for example "ISAI" becomes "isai".
		if (!AppSettings.setDomainName(domainName.toLowerCase())) {
			// The first five settings are blanked when rejected, while receiver day, wait time and
			// expire days keep their old stored values.
			AppSettings.setDomainName("");
			this.showHandlerMessage(MessageState.Error,
					this.getResString(R.string.error_1005));
		} else if (!AppSettings.setIP(serverIP)) {
			AppSettings.setIP("");
			this.showHandlerMessage(MessageState.Error,
					this.getResString(R.string.error_1008));
		} else if (!AppSettings.setPort(serverPort)) {
			AppSettings.setPort("");
			this.showHandlerMessage(MessageState.Error,
					this.getResString(R.string.error_1009));
		}

		else if (!AppSettings.setAccount(account.toLowerCase())) {
			AppSettings.setAccount("");
			this.showHandlerMessage(MessageState.Error,
					this.getResString(R.string.error_1103));
		} else if (!AppSettings.setPassword(password)) {
			AppSettings.setPassword("");
			this.showHandlerMessage(MessageState.Error,
					this.getResString(R.string.error_1104));
		} else if (!AppSettings.setReceiverDay(workdate)) {
			this.showHandlerMessage(MessageState.Error,
					this.getResString(R.string.sys_1004));
		} else if (!AppSettings.setWaitTime(messageTime)) {
			this.showHandlerMessage(MessageState.Error,
					this.getResString(R.string.sys_1005));
		} else if (!AppSettings.setExpireDays(messageday)) {
			this.showHandlerMessage(MessageState.Error,
					this.getResString(R.string.sys_1006));
		} else {
			// Reaching here means every value was accepted and is now stored.
			result = true;
		}

		return result;
	}

	private boolean checkAccount() {

		String domainName = ("" + this.txtDomainName.getText()).trim();
		String serverIP = ("" + this.txtServerIP.getText()).trim();
		String serverPort = ("" + this.txtServerPort.getText()).trim();

		String account = ("" + this.txtAccount.getText()).trim();
		String password = ("" + this.txtPassword.getText()).trim();

		boolean result = true;

		MachineId machineid = new MachineId(this.context);
		String DeviceType = AppSettings.getDeviceType();

		// The login uses the typed values, not the stored ones, because checkMessageSetting has
		// not saved them yet at this point.
		Result re = this.ctl.Login(account, password, DeviceType,
				machineid.getMachineId(), this.context.getPackageName(), "", "",
				serverIP, serverPort, domainName);

		// A successful login leaves result true and skips device registration.
		if (!re.getIsSuccessed()) {
			ResultCode resultcode = new ResultCode(this.context);

			// 33: 使用者已在線上，需重新註冊裝置
			if (resultcode.DeviceNotRegister != re.getCode()) {
				String resultMsg = "";
				try {
					resultMsg = resultcode.getResultMessage(re.getCode(),
							re.getMessage());
				} catch (Exception ex) {

				}

				this.showHandlerMessage(MessageState.Warning, resultMsg);
				result = false;
			} else {
				// For the DeviceNotRegister code, the result message holds a session id; it is set
				// on the proxy before RegisterEx so the registration call can use that session.
				String sessionId = re.getMessage();
				TripleDesWebServicePushServiceProxy proxy = new TripleDesWebServicePushServiceProxy();
				proxy.setSessionId(sessionId);
				// The outcome of this login check then depends only on whether the device
				// registration succeeds.
				result = setDeviceRegistration(account);

			}
		}

		return result;
	}

	// 註冊設定
	private boolean setDeviceRegistration(String account) {

		boolean result = false;

		String domainName = ("" + this.txtDomainName.getText()).trim();
		String serverIP = ("" + this.txtServerIP.getText()).trim();
		String serverPort = ("" + this.txtServerPort.getText()).trim();
		String UserAccount = account;
		String DeviceType = AppSettings.getDeviceType();
		MachineId machineid = new MachineId(this.context);
		String MachineID = machineid.getMachineId();
		OsBuild os = new OsBuild();
		// The OS name is fixed, while version, brand and model come from OsBuild, and the push
		// token comes from the stored registration id.
		String OS = "Android";
		String OSversion = os.phoneversion;
		String Brand = os.manufacturer;
		String Model = os.model;
		String PushToken = AppSettings.getRegistrationId();
		String PushSwitch = "Y";
		String DeviceToken = "";

		Result re = this.ctl.RegisterEx(UserAccount, DeviceType, MachineID, OS,
				OSversion, Brand, Model, PushToken, PushSwitch, DeviceToken,
				serverIP, serverPort, domainName);

		if (!re.getIsSuccessed()) {
			ResultCode resultcode = new ResultCode(this.context);

			String resultMsg = "";
			try {
				resultMsg = resultcode.getResultMessage(re.getCode(),
						re.getMessage());
			} catch (Exception ex) {

			}

			// Registration failures use the Error title, while login failures use Warning.
			this.showHandlerMessage(MessageState.Error, resultMsg);

			result = false;
		} else {
			result = true;
		}

		return result;
	}

	/**
	 * 檢查網址
	 */
	private boolean checkServer() {

		String domainName = ("" + this.txtDomainName.getText()).trim();
		String serverIP = ("" + this.txtServerIP.getText()).trim();
		String serverPort = ("" + this.txtServerPort.getText()).trim();
		
		String  sslState=AppSettings.getSSLState();

		boolean result = true;
		try {
			URL url;
			
			if(sslState.equals("Y"))
			{
				url = new URL(String.format("https://%s:%s/%s/pss/cryptopushservice.asmx",
						serverIP, serverPort, domainName));
			}
			else
			{
				url = new URL(String.format("http://%s:%s/%s/pss/cryptopushservice.asmx",
						serverIP, serverPort, domainName));
			}
			
			// Opening and closing the stream only tests that the address answers; any exception,
			// including a malformed URL, shows error_1006 and returns false.
			url.openStream().close();
		} catch (Exception e) {
			this.showHandlerMessage(MessageState.Error,
					this.getResString(R.string.error_1006));
			result = false;
		}

		if (result) {
			result = true;
		}
		return result;
	}

	/*
	 * 新增任務
	 */
	private TheTask task = null;

	private void setTheTask() {
		// A new task is made on every press, since an AsyncTask instance can be executed only
		// once.
		this.task = new TheTask();
	}

	private class TheTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			// The dialog is indeterminate and not cancelable, and its text is showname, which the
			// complete button sets before execute.
			SystemSettingActivity.this.authProgressDialog = ProgressDialog
					.show(SystemSettingActivity.this.context, "",
							SystemSettingActivity.this.showname, true, false);
			SystemSettingActivity.this.authProgressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				Thread.sleep(50);
				// Step is read here on the background thread, so it must be set before execute is
				// called.
				switch (SystemSettingActivity.this.Step) {
				case Init:
					break;
				case CheckData:
					SystemSettingActivity.this.CheckData();
					break;
				}

			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// showHandlerMessage and the handler also call this method directly, so the dialog
			// closes as soon as a message is posted, not only when the task ends.
			SystemSettingActivity.this.authProgressDialog.dismiss();

		}
	}

	/*
	 * 新增error訊息
	 */
	private Handler handler;

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message mesg) {

			super.handleMessage(mesg);

			// Branches on the shared MsgState field, which showHandlerMessage sets just before
			// posting, instead of on the message's what value.
			switch (SystemSettingActivity.this.MsgState) {
			case Success: {
				// Success goes back by the same ActivityName routing as the back key, ending this
				// screen.
				if (SystemSettingActivity.this.activityName.equals("web")) {
					SystemSettingActivity.this.showIntent(WebActivity.class);
				} else if (SystemSettingActivity.this.activityName.equals("app")) {
					SystemSettingActivity.this.showIntent(AppActivity.class);
				} else if (SystemSettingActivity.this.activityName.equals("msg")) {
					SystemSettingActivity.this.showIntent(MsgActivity.class);
				} else if (SystemSettingActivity.this.activityName.equals("edit")) {
					SystemSettingActivity.this.showIntent(EditActivity.class);
				} else if (SystemSettingActivity.this.activityName
						.equals("msgmenu")) {
					SystemSettingActivity.this
							.showIntent(MsgMenuActivity.class);
				}
				break;
			}
			case Error:
				// mesg.obj carries the text passed to showHandlerMessage, which may be an empty
				// string when no result message could be resolved.
				SystemSettingActivity.this.showMessage(
						SystemSettingActivity.this
								.getResString(R.string.error), mesg.obj
								.toString());
				break;
			case Warning:
			case Account:
			case Password:
			case DomainName:
			case IP:
			case Port:
				SystemSettingActivity.this.showMessage(
						SystemSettingActivity.this
								.getResString(R.string.warning), mesg.obj
								.toString());
				break;
			default:
				break;
			}

			// Closes the progress dialog once the outcome is on screen.
			if (SystemSettingActivity.this.task != null) {
				SystemSettingActivity.this.task.onPostExecute(null);
			}
		}
	}

	private void setMyHandler() {
		// The Handler is created inside the button's click handler on the UI thread, so messages
		// posted from the background task are handled on that thread.
		this.handler = new MyHandler();
	}

	/*
	 * 顯示提示訊息
	 */
	private void showMessage(String title, String message) {
		// A message equal to the literal text "null" is shown as an empty message.
		AlertDialog dlg = getAlertDialog(title, message
				.equals("null") ? "" : message);
		dlg.show();
	}

	/*
	 * 對講視窗
	 */
	private AlertDialog getAlertDialog(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);

		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(this.getResString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

						// Moves focus to the field named by the current state, so the user lands
						// on the value that failed the check.
						switch (SystemSettingActivity.this.MsgState) {
						case Account:
							SystemSettingActivity.this.txtAccount
									.requestFocus();
							break;
						case Password:
							SystemSettingActivity.this.txtPassword
									.requestFocus();
							break;

						case DomainName:
							SystemSettingActivity.this.txtDomainName
									.requestFocus();
							break;
						case IP:
							SystemSettingActivity.this.txtServerIP
									.requestFocus();
							break;
						case Port:
							SystemSettingActivity.this.txtServerPort
									.requestFocus();
							break;
						default:
							break;
						}

						// Resetting here means the next message starts from Init, not from the
						// last error state.
						SystemSettingActivity.this.MsgState = MessageState.Init;
					}
				});
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean result = false;
				switch (keyCode) {
				// Consumes the home key while the dialog is open; returning false lets every other
				// key, including back, keep its default handling.
				case KeyEvent.KEYCODE_HOME:
					result = true;
					break;
				default:
					result = false;
					break;
				}

				return result;
			}
		});

		return builder.create();
	}

	private void showHandlerMessage(MessageState MsgType, String Msg) {

		if (this.task != null) {
			this.task.onPostExecute(null);
		}

		this.MsgState = MsgType;

		Message mes = new Message();
		// The what value is only a tag; the state the handler acts on travels in the MsgState
		// field set above.
		mes.what = MsgType.hashCode();
		mes.obj = Msg;

		// Requires setMyHandler to have run first, which the complete button does before starting
		// the task.
		this.handler.sendMessage(mes);
	}

	// 自訂等待
	private ProgressDialog authProgressDialog = null;
	/**
	 * Text for the progress dialog; it is empty until the complete button fills it.
	 */
	private String showname = "";

	/**
	 * 完成設定
	 */
	private class btnCompleClickListener implements View.OnClickListener {

		@Override
		public void onClick(View src) {
			// The handler must exist before the task runs, because every path of CheckData ends in
			// showHandlerMessage.
			SystemSettingActivity.this.setMyHandler();
			SystemSettingActivity.this.setTheTask();

			SystemSettingActivity.this.showname = SystemSettingActivity.this
					.getResString(R.string.setp3_01);
			SystemSettingActivity.this.Step = TaskStep.CheckData;
			SystemSettingActivity.this.task.execute();

		}

	}

	/**
	 * 返回事件
	 */
	private class btnPreviousClickListener implements View.OnClickListener {

		@Override
		public void onClick(View src) {
			// Same routing as the back key; with no matching name, pressing the button does
			// nothing.
			if (SystemSettingActivity.this.activityName.equals("web")) {
				SystemSettingActivity.this.showIntent(WebActivity.class);
			} else if (SystemSettingActivity.this.activityName.equals("app")) {
				SystemSettingActivity.this.showIntent(AppActivity.class);
			} else if (SystemSettingActivity.this.activityName.equals("msg")) {
				SystemSettingActivity.this.showIntent(MsgActivity.class);
			} else if (SystemSettingActivity.this.activityName.equals("edit")) {
				SystemSettingActivity.this.showIntent(EditActivity.class);
			} else if (SystemSettingActivity.this.activityName.equals("msgmenu")) {
				SystemSettingActivity.this.showIntent(MsgMenuActivity.class);
			}

		}

	}

}
