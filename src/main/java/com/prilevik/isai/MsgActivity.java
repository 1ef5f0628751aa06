/*
 * Shows the inbox of one app as a list that can be filtered by message state. onCreate reads the
 * "AppInfo" extra, wires the buttons and runs TheTask with Step set to GetMessageInfo; that task
 * loads the whole inbox off the main thread and posts DisplayMessage to MyHandler, which rebuilds
 * the list adapter. The filter buttons load alInbox on the main thread first, then run the task
 * with GetMessageType, which only waits and posts the same redraw. alInbox, Step, MsgState, task
 * and handler are fields shared by these paths, so each run must call setMyHandler and setTheTask
 * before task.execute(). A receiver registered in onStart reloads the list when a "Message"
 * broadcast arrives.
 */
package com.prilevik.isai;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prilevik.framework.AppSettings;
import com.prilevik.framework.data.AppInfo;
import com.prilevik.framework.data.Inbox;
import com.prilevik.isai.controller.MsgController;
import com.prilevik.isai.model.AppManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

/**
 * Screen activity for the message list. Tapping a row opens VoteActivity or BPMActivity, and Back
 * returns to MenuAppActivity.
 */
public class MsgActivity extends BaseActivity {
	public enum MessageState {
		Init, Success, Error, Warning, DisplayMessage
	};
	public enum TaskStep {
		Init, GetMessageInfo, GetMessageType
	};
	public enum MsgBtnState {
		All, NRead, Read, Reply
	};

	// 全域
	private View app;
	private Context context;
	/**
	 * The list the adapter shows. The item click indexes into it, so it must stay the same list
	 * that was passed to the current adapter.
	 */
	private List<Inbox> alInbox = null;
	private MsgListViewAdapter msgAdapter = null;
	private ListView gvList = null;
	/**
	 * Holds the channel code in lower case, or empty when no "AppInfo" extra was given.
	 */
	private String msgChannelCode = "";
	/**
	 * Holds the app code in upper case, or empty. It is the key for every inbox query.
	 */
	private String msgAppCode = "";
	private MsgController ctl;

	private TextView lblMsg = null;

	private ImageView imgAll = null;
	private ImageView imgNRead = null;
	private ImageView imgRead = null;
	private ImageView imgReply = null;

	private AppInfo appInfo = null;

	private NewMessageReceiver newMsgReceiver;

	/**
	 * Action name used both to register the receiver and to match incoming broadcasts.
	 */
	private final String BROADCAST_MESSAGE = "Broadcast_Messages";

	private IntentFilter filter;

	private class btnAddClickListener implements View.OnClickListener {

		public void onClick(View v) {
			// Passes the current AppInfo on, so the add screen knows which app it works for. This
			// activity finishes after starting it.
			Intent intent = new Intent(context, BPMAddActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("AppInfo", appInfo);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
			// 轉場動畫
			overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
		}
	}

	private class btnAllClickListener implements View.OnClickListener {

		public void onClick(View v) {

			DisplayLine(MsgBtnState.All);

			// Codes 20, 29 and 39 (unread, read not replied, read and replied) together make up
			// the "All" filter.
			String state = "20,29,39";
			// The query runs here on the main thread. The task that follows only shows the
			// progress dialog and redraws the list.
			alInbox = ctl.getInboxStateInfo(state, msgAppCode);

			setMyHandler();
			setTheTask();

			showname = getResString(R.string.msg_syncdata);

			Step = TaskStep.GetMessageType;

			task.execute();
		}
	}

	private class btnBackClickListener implements View.OnClickListener {

		public void onClick(View v) {
			// Does the same as the Back key in onKeyDown: it resets the menu page, clears the
			// stored app name and returns to the menu.
			MenuAppActivity.PageState = 0;
			AppSettings.setMsgAppName("");
			showIntent(MenuAppActivity.class);
		}
	}

	private class btnEditClickListener implements View.OnClickListener {

		public void onClick(View v) {
			Intent intent = new Intent(context, EditActivity.class);
			intent.putExtra("AppInfo", appInfo);
			startActivity(intent);
			finish();
			// 轉場動畫
			overridePendingTransition(R.anim.zoomin, R.anim.zoomout);

		}
	}

	private class btnNReadClickListener implements View.OnClickListener {

		public void onClick(View v) {

			DisplayLine(MsgBtnState.NRead);

			String state = "20"; // unread state
			alInbox = ctl.getInboxStateInfo(state, msgAppCode);

			setMyHandler();
			setTheTask();

			showname = getResString(R.string.msg_syncdata);

			Step = TaskStep.GetMessageType;

			task.execute();
		}
	}

	private class btnReadClickListener implements View.OnClickListener {

		public void onClick(View v) {

			DisplayLine(MsgBtnState.Read);

			String state = "29,39"; // read state
			alInbox = ctl.getInboxStateInfo(state, msgAppCode);

			setMyHandler();
			setTheTask();

			showname = getResString(R.string.msg_syncdata);

			Step = TaskStep.GetMessageType;

			task.execute();
		}
	}

	private class btnReplyClickListener implements View.OnClickListener {

		public void onClick(View v) {

			DisplayLine(MsgBtnState.Reply);

			String state = "39"; // Reply state
			alInbox = ctl.getInboxStateInfo(state, msgAppCode);

			setMyHandler();
			setTheTask();

			showname = getResString(R.string.msg_syncdata);

			Step = TaskStep.GetMessageType;

			task.execute();
		}
	}

	private AdapterView.OnItemClickListener OnItemClickMsg = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The adapter's getItemId returns the row position, so id indexes alInbox directly.
			Inbox inbox = alInbox.get((int) id);

			Intent intent = null;

			// 20:未讀信件
			// 29:已讀未回覆
			// 39:已讀已回覆
			if (msgChannelCode.toUpperCase().equals("VOTE")) {
				// Finishes any VoteActivity instance that is still open before a new one is
				// started.
				if (VoteActivity.voteActivity != null) {
					VoteActivity.voteActivity.finish();
				}

				intent = new Intent(context, VoteActivity.class);
				// Integer.valueOf throws NumberFormatException if State is not numeric. An unread
				// message (20) is moved to read-not-replied (29) before it is opened.
				if (20 == Integer.valueOf(inbox.State)) {
					ctl.UpdateInboxState(inbox.RxMessageId, "29");
				}
				
			} else {
				intent = new Intent(context, BPMActivity.class);
				if (20 == Integer.valueOf(inbox.State)) {
					ctl.UpdateInboxState(inbox.RxMessageId, "29");
				}
				
			}

			if (intent != null) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("Inbox", inbox);
				bundle.putSerializable("AppInfo", appInfo);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}
		}
	};

	/**
	 * Returns "" when context is not yet set, which is the case before onCreate assigns it.
	 */
	private String getResString(int resId) {
		Context ct = this.context;
		if (ct == null) {
			return "";
		}
		return ct.getString(resId);
	}

	/**
	 * 功能說明： 顯示畫面中的Label有顯示
	 */
	private void DisplayLine(MsgBtnState state) {
		// Hides all four markers first, so at most one stays visible after the switch.
		imgAll.setVisibility(View.GONE);
		imgNRead.setVisibility(View.GONE);
		imgRead.setVisibility(View.GONE);
		imgReply.setVisibility(View.GONE);

		switch (state) {
		case All:
			imgAll.setVisibility(View.VISIBLE);
			break;
		case NRead:
			imgNRead.setVisibility(View.VISIBLE);
			break;
		case Read:
			imgRead.setVisibility(View.VISIBLE);
			break;
		case Reply:
			imgReply.setVisibility(View.VISIBLE);
			break;
		}

	}

	/**
	 * Decodes a Base64 string into a bitmap. BitmapFactory returns null if the bytes are not an
	 * image, and a null icon throws NullPointerException.
	 */
	private Bitmap getIcon(String icon) {
		Base64 base64 = new Base64();
		byte[] byteimg = base64.decode(icon.getBytes());
		return BitmapFactory.decodeByteArray(byteimg, 0,
				byteimg.length);
	}

	// New Message To Refresh The List
	public class NewMessageReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			// Appending a missing extra gives the text "null", so flag is never null and equals
			// cannot throw.
			String flag = new StringBuilder().append(
					intent.getStringExtra("TypeFlag")).toString();

			if (flag.equals("Message")) {

				// This runs on the main thread and reloads the whole inbox for the app, so the marker
				// moves to "All".
				alInbox = ctl.getInbox(msgAppCode);
				DisplayLine(MsgBtnState.All);

				setDisplayInfo();
			}
		}
	}

	private String showname = "";

	private MyHandler handler;

	/**
	 * Runs on the task's background thread and fetches the full inbox. It then waits 500 ms and
	 * asks the handler to redraw.
	 */
	private void getMessageInfo() {
		alInbox = ctl.getInbox(msgAppCode);

		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		showHandlerMessage(MessageState.DisplayMessage, "");
	}

	/**
	 * Does no loading, because the click handler has already filled alInbox. It only waits and
	 * then triggers the redraw.
	 */
	private void getMessageType() {

		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		showHandlerMessage(MessageState.DisplayMessage, "");
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The null check stops a second registration. onStop clears both fields, so the next
		// onStart registers again.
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

	private void setDisplayInfo() {
		if (alInbox == null) {
			// Replaces null with an empty list, so the adapter's getCount and getView never see
			// null.
			alInbox = new ArrayList<Inbox>();
		}

		// Builds a new adapter on each refresh instead of calling setList on the old one.
		msgAdapter = new MsgListViewAdapter(this.context, alInbox);

		gvList = (ListView) this.app.findViewById(R.id.gvList);

		gvList.setSelection(0);

		gvList.setAdapter(msgAdapter);

		gvList.setOnItemClickListener(OnItemClickMsg);
	}

	private void showIntent(Class<?> cls) {
		Intent intent = new Intent(context, cls);
		startActivity(intent);
		finish();
		// 轉場動畫
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	}

	/**
	 * Read by doInBackground when the task runs, so it must be set before task.execute(). Init
	 * makes the task do nothing but wait.
	 */
	private TaskStep Step = TaskStep.Init;

	// 任務
	private void setTheTask() {
		// An AsyncTask can run only once, so every load needs a new instance.
		task = new TheTask();
	}

	private class TheTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			// The dialog is indeterminate and cannot be cancelled, so it stays up until
			// onPostExecute dismisses it.
			authProgressDialog = ProgressDialog.show(context, "", showname,
					true, false);
			authProgressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(50);

				switch (Step) {
				case GetMessageInfo:
					getMessageInfo();
					break;
				case GetMessageType:
					getMessageType();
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

	// 事件 Handler
	private void setMyHandler() {
		// A Handler made with no arguments binds to the creating thread's looper. It is created on
		// the main thread, so handleMessage can touch views.
		handler = new MyHandler();
	}

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Switches on the MsgState field, not on msg.what, so it acts on whichever state was
			// set last.
			switch (MsgState) {
			case Success:
				break;
			case Error:
				// msg.obj holds the text passed to showHandlerMessage.
				showMessage(getResString(R.string.error), msg.obj.toString());
				break;
			case Warning:
				showMessage(getResString(R.string.warning), msg.obj.toString());
				break;
			case DisplayMessage:
				setDisplayInfo();
				break;
			}
			// Dismisses the progress dialog once the message has been handled.
			if (task != null) {
				task.onPostExecute(null);
			}

		}
	}

	private TheTask task;
	private MessageState MsgState = MessageState.Init;
	private ProgressDialog authProgressDialog = null;

	private void showMessage(String title, String message) {
		// Text reading "null", for example from concatenating a null, is shown as an empty
		// message.
		AlertDialog alertDialog = getAlertDialog(title, message.equals("null") ? "" : message);
		alertDialog.show();

	}

	private AlertDialog getAlertDialog(String title, String message) {
		// 初始化 AlertDialog.Builder
		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);

		// 設置對話框標題
		builder.setTitle(title);

		// 設置對話框要顯示的訊息
		builder.setMessage(message);

		// 設置對話框的按鈕文字
		builder.setPositiveButton(getResString(R.string.ok),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

					}
				});

		// 監聽對話框中的鍵盤事件
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			// Consumes the HOME key while the dialog is open. All other keys fall through to the
			// default handling.
			public boolean onKey(DialogInterface dialog, int keyCode,
					android.view.KeyEvent event) {
				boolean ret = false;
				switch (keyCode) {
				case android.view.KeyEvent.KEYCODE_HOME:// 主畫面鍵盤事件
					ret = true;
					break;
				}
				return ret;
			}

		});

		// 建立對話框
		return builder.create();
	}

	private void showHandlerMessage(MessageState State, String message) {

		if (task != null) {
			task.onPostExecute(null);
		}

		// The state is stored in a field before the message is sent, because MyHandler reads the
		// field and not the message.
		MsgState = State;
		Message mm = new Message();
		// The enum's hash code is put in what, but MyHandler never reads it.
		mm.what = State.hashCode();
		mm.obj = message;
		handler.sendMessage(mm);

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
		// Back is consumed and returns to the menu. All other keys go to the superclass.
		case KeyEvent.KEYCODE_BACK:
			AppSettings.setMsgAppName("");
			MenuAppActivity.PageState = 0;
			showIntent(MenuAppActivity.class);
			ret = true;
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg);
		context = this;

		// 取出 bundle records
		this.appInfo = (AppInfo) this.getIntent().getSerializableExtra(
				"AppInfo");

		this.ctl = new MsgController(this.context);

		// Without the extra, both codes stay empty, so the inbox queries use an empty app code.
		if (this.appInfo == null) {
			this.msgChannelCode = "";
			this.msgAppCode = "";
		} else {
			this.msgChannelCode = this.appInfo.ChannelCode.toLowerCase();
			this.msgAppCode = this.appInfo.AppCode.toUpperCase();
		}

		// 清除狀態列上的通知
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes the status-bar notification whose id is R.drawable.logo.
		nm.cancel(R.drawable.logo);

		this.app = findViewById(R.id.app);
		// Top button OnClick event
		{
			this.app.findViewById(R.id.btnAdd)
					.setOnClickListener(new btnAddClickListener());

			this.app.findViewById(R.id.btnEdit)
					.setOnClickListener(new btnEditClickListener());

			this.app.findViewById(R.id.btnBack)
					.setOnClickListener(new btnBackClickListener());
		}

		// Footer button OnClick event
		{
			this.app.findViewById(R.id.btnAll)
					.setOnClickListener(new btnAllClickListener());

			this.app.findViewById(R.id.btnRead)
					.setOnClickListener(new btnReadClickListener());

			this.app.findViewById(R.id.btnNRead)
					.setOnClickListener(new btnNReadClickListener());

			this.app.findViewById(R.id.btnReply)
					.setOnClickListener(new btnReplyClickListener());
		}

		// Component

		lblMsg = (TextView) this.app.findViewById(R.id.lblMsg);
		TextView lblSpace = (TextView) this.app.findViewById(R.id.lblSpace);

		// Fills lblSpace with a long column of non-breaking-space paragraphs, which gives the
		// label height.
		lblSpace
				.setText(Html
						.fromHtml("&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />"));

		this.imgAll = (ImageView) this.app.findViewById(R.id.imgAll);

		this.imgNRead = (ImageView) this.app.findViewById(R.id.imgNRead);

		this.imgRead = (ImageView) this.app.findViewById(R.id.imgRead);

		this.imgReply = (ImageView) this.app.findViewById(R.id.imgReply);

		// Starts with the "All" marker, which matches the full-inbox load queued below.
		DisplayLine(MsgBtnState.All);

		// Hides the Add button even though a listener was attached to it above.
		this.app.findViewById(R.id.btnAdd).setVisibility(View.GONE);

		// Without the "AppInfo" extra the title is blank, as in EditActivity.
		lblMsg.setText(appInfo == null ? "" : appInfo.AppName);

		AppSettings.setMsgAppName(appInfo == null ? "" : appInfo.AppName);

		// The handler and task must exist before execute, because the background step ends in
		// showHandlerMessage, which uses handler.
		this.setMyHandler();
		this.setTheTask();

		showname = getResString(R.string.msg_syncdata);
		Step = TaskStep.GetMessageInfo;
		task.execute();

		AppManager appManager = new AppManager();
		// Starts the app's service through AppManager once the first load has been queued.
		appManager.ISAIStartService(this.context);
	}
}
