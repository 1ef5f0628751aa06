/*
 * Shows an inbox screen with a message list, a side menu of message types with unread, read and
 * recall counts, and buttons to other screens. The menu slides in and out by animating the main
 * panel. Loading runs on a fresh TheTask each time: the caller sets the shared Step field, the
 * task runs the matching loader in the background, and the loader posts to MyHandler. The handler
 * reads the shared MsgState field to choose which refresh to run on the UI thread. Broadcasts
 * received while the activity is started refresh the same views.
 */
package com.prilevik.isai;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prilevik.framework.AppSettings;
import com.prilevik.framework.data.AppInfo;
import com.prilevik.framework.data.Inbox;
import com.prilevik.framework.data.MessageContent;
import com.prilevik.isai.controller.MsgController;
import com.prilevik.isai.model.ParseXml;
import com.prilevik.isai.xcs.datamodel.InboxType;

import java.util.List;

/**
 * 新消息提示
 *
 */
public class PadMsgActivity extends BaseActivity implements Animation.AnimationListener {
	
	//宣告View
	private View menu;
	private View app;
	private LinearLayout linearmenu;
	/**
	 * True while the main panel is shifted right with the menu showing; flipped only in
	 * onAnimationEnd, so it changes after the slide finishes, not when it starts.
	 */
	private boolean menuOut = false;
	/**
	 * Final position for the main panel, computed in starAnimation and applied by layoutApp once
	 * the slide ends.
	 */
	private AnimParams animParams = new AnimParams();
	//txtPosition
	private TextView lblPosition = null;	
	//txtNoRead
	private TextView lblNoRead = null;
	//txtRead
	private TextView lblRead = null;
	//txtRecall
	private TextView lblRecall = null;
	//txtOnlineTime
	private TextView lblOnlineTime = null;
	//txtUserName
	private TextView lblUserName = null;
	//Message主選單(Index)
	private List<Inbox> alInbox = null;
	/**
	 * Type rows for the side menu; setDispalyType puts a synthetic "%" entry at index 0, so menu
	 * position 0 always means every type.
	 */
	private List<InboxType> alType = null; 
	//ListView_Msg
	private MsgListViewAdapter msgAdapter = null;
	//ListView_Menu
	private MenuListViewAdapter menuAdapter = null;

	private ListView gvList = null;
	private ListView listMenu = null;
	
	//控制類
	private MsgController ctl;
	//宣告Context物件
	private Context context;
	//Handler
	private Handler handler;
	//取得此頻道編號
	private String msgChannelCode = "";
	//取得此APP編號
	private String msgAppCode = "";
	//取得此App資訊
	private AppInfo appInfo = null;
	
	/**
	 * Action string used both to filter the receiver registered in onStart and by whoever sends
	 * the refresh broadcast.
	 */
	private final String BROADCAST_MESSAGE = "Broadcast_Messages";	
	private NewMessageReceiver newMsgReceiver;
	
	/**
	 * MyHandler branches on this value, stored in MsgState. Init and Success have no branch there,
	 * so posting them only dismisses the progress dialog.
	 */
	public enum MessageState{
		/**
		 * 初始化狀態
		 */
		Init,	
		/**
		 * 資料登入成功
		 */
		Success,
		/**
		 * 資料登入錯誤訊息
		 */
		Error,
		/**
		 * 資料登入警告訊息
		 */
		Warning,
		DisplayType,
		DisplayMessage,
		DisplayGPS
	}
	/**
	 * Selects which loader TheTask.doInBackground runs; it is read from the Step field, so Step
	 * must be set before execute().
	 */
	public enum TaskStep{
		/**
		 * 初始化
		 */
		Init,
		GetMessageInfo,
		/**
		 * 取得MessageType
		 */
		GetMessageType,
		/**
		 * 取得定位資料
		 */
		GetLocation
	}
	
	//執行緒執行步驟
	private TaskStep Step = TaskStep.Init;
	//Handler執行步驟
	private MessageState MsgState = MessageState.Init;
	
	/**
	 * Text for the progress dialog; it is read in TheTask.onPreExecute, so it has to be set before
	 * each execute().
	 */
	private String showname ="";
	
	//處理中對話框
	private ProgressDialog authProgressDialog = null;
	//AsyncTask
	private TheTask task = null;

	/**
	 * Opens the detail screen for a tapped message, marks some messages with state "29" first, and
	 * then closes this activity.
	 */
	private AdapterView.OnItemClickListener OnItemClickMsg =new AdapterView.OnItemClickListener(){
		public void onItemClick(AdapterView<?> parent,View view,int position,long id){	            	
			
			//取得位置編號
        	Inbox inbox = alInbox.get((int) id);
            
    	    Intent intent = null;
    	    
    	    // msgChannelCode is stored in lower case by onCreate, so it is upper-cased again here
    	    // for the comparison; when there is no AppInfo the code is empty and neither branch
    	    // matches.
    	    if (msgChannelCode.toUpperCase().equals("BULLETIN"))
    	    {
    	    	intent = new Intent(context, BillboardActivity.class);
    	    	
    	    	//修改訊息狀態為已讀
    	    	ctl.UpdateInboxState(inbox.RxMessageId, "29");    	    	
    	    } 
    	    else if (msgChannelCode.toUpperCase().equals("BPM"))
    	    {
    	    	intent = new Intent(context, BPMActivity.class);
    			
    	    	// The reply options are only known after the message XML is parsed, so the BPM
    	    	// branch parses it here; a message with any ReplyInfo keeps its state until it is
    	    	// answered on the next screen.
    	    	ParseXml parsexml = new ParseXml();
    			MessageContent mcontent = parsexml.MessageParsexml(inbox.Content,context);
    			
    			//讀取訊息內容解析後，如果無回覆選項，則直接修改為已讀
    	    	if (mcontent.ReplyInfo.size() == 0)
    	    	{
    	    		ctl.UpdateInboxState(inbox.RxMessageId, "29"); 
    	    	}  
    	    } 
    	    
    	    // Neither bulletin nor BPM (a vote, or no AppInfo): no screen to open, as in MsgActivity.
    	    if (intent == null)
    	    	return;
    	    // The Inbox object goes along as an extra, so the opened screen works on it without
    	    // looking it up again.
    	    intent.putExtra("Inbox", inbox);
    	    startActivity(intent);	
    		finish();
		}
	};	
	/**
	 * Filters the message list by the tapped type and slides the menu closed. The list is queried
	 * here on the UI thread, so the task only waits and then refreshes the display.
	 */
	private AdapterView.OnItemClickListener OnItemClickMenu =new AdapterView.OnItemClickListener(){
		public void onItemClick(AdapterView<?> parent,View view,int position,long id){	            	
			//取得位置編號
        	InboxType itype = alType.get((int) id);
        	// A "%" code (row 0) selects every type; the second "%" is passed as a fixed argument.
        	alInbox = ctl.getTypeData(itype.Code,"%");
		    starAnimation();
		    
		    //啟動Handler
		    setMyHandler();
		    
		    //啟動AsyncTask
		    setTheTask();
		    
	        //開啟Thread
		    showname =getResString(R.string.msg_syncdata);
	        // GetMessageType ends in DisplayType, which refreshes the counts and the message list
	        // but leaves the type menu as it is.
	        Step = TaskStep.GetMessageType;
			task.execute();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.padmsg);

		context = this;
		//宣告控制類
		ctl = new MsgController(context);
		//接收相關參數
		appInfo = (AppInfo)getIntent().getSerializableExtra("AppInfo");
		// Without an AppInfo extra both codes stay empty and are still passed to the controller's
		// count and inbox queries.
		if (appInfo == null)
		{
			msgChannelCode = "";
			msgAppCode = "";
		}
		else
		{
			msgChannelCode = appInfo.ChannelCode.toLowerCase();
			msgAppCode = appInfo.AppCode.toUpperCase();
		}
		
		//判斷是否已註冊成功
		com.prilevik.framework.Result result = ctl.isCheckRegister();			
		// An unregistered device is sent to a setup screen and this activity finishes; code 100
		// picks the first step and any other failure picks the second. The view fields stay null
		// on that path.
		if (!result.getIsSuccessed()) {
			
			//如果資料未取得
			if (100 == result.getCode()) {
				//啟動頁面
				showIntent(SettingSetp1Activity.class);
			} 
			else 
			{
				//啟動頁面
				showIntent(SettingSetp2Activity.class);
			}		
		} 
		else 
		{
			//啟動頁面初始資料
			//1.Menu選單內容
			this.menu = findViewById(R.id.menu);
			// The menu starts GONE; starAnimation makes it visible before sliding out, and
			// onAnimationEnd hides it again after sliding back.
			this.menu.setVisibility(View.GONE);
			//按鈕:定位
			this.menu.findViewById(R.id.ibtnPosition).setOnClickListener(new ibtnPositionClickListener());

			//管理者選單(設定、關於)
			this.menu.findViewById(R.id.iSetting).setOnClickListener(new iSettingClickListener());
			this.menu.findViewById(R.id.iInfo).setOnClickListener(new iInfoClickListener());
			
			// linearmenu gets its right padding from starAnimation, so the menu content fits the
			// strip the panel uncovers.
			this.linearmenu = (LinearLayout) menu.findViewById(R.id.linearmenu);
			
			this.lblOnlineTime = (TextView)menu.findViewById(R.id.lblOnlineTime);
			this.lblUserName = (TextView)menu.findViewById(R.id.lblUserName);
			this.lblPosition = (TextView)menu.findViewById(R.id.lblPosition);
			this.lblNoRead = (TextView)menu.findViewById(R.id.lblNoRead);
			this.lblRead = (TextView)menu.findViewById(R.id.lblRead);
			this.lblRecall = (TextView)menu.findViewById(R.id.lblRecall);
			this.listMenu = (ListView)menu.findViewById(R.id.listMenu);
			
			this.lblPosition.setText("");
			this.lblUserName.setText(AppSettings.getAccount());
			String d = getResString(R.string.menu_06);
			String time = AppSettings.getOnlineTime();
			this.lblOnlineTime.setText(d+time);
			
			//2.Index主畫面
			this.app = findViewById(R.id.app);
			//按鈕:主選單
			this.app.findViewById(R.id.ibtnIsai).setOnClickListener(new ibtnIsaiClickListener());
			this.app.findViewById(R.id.iWeb).setOnClickListener(new iWebClickListener());
			this.app.findViewById(R.id.iApp).setOnClickListener(new iAppClickListener());
			this.app.findViewById(R.id.iMsg).setOnClickListener(new iMsgClickListener());
			this.app.findViewById(R.id.btnEdit).setOnClickListener(new btnEditClickListener());

			//List清單
			this.gvList = (ListView) app.findViewById(R.id.gvList);			
			
			//空白佔位文字
			TextView lblSpace = (TextView)app.findViewById(R.id.lblSpace);
			// Fills the spacer with many blank paragraphs so the view takes up vertical room below
			// the list.
			lblSpace.setText(Html.fromHtml("&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />"));
			
			//啟動Handler
			setMyHandler();
			
			//啟動AsyncTask
			setTheTask();
			
		    //開啟Thread
			showname = getResString(R.string.msg_syncdata);			
	        // The first load fetches the inbox in the background and posts DisplayMessage, which
	        // fills both the message list and the type menu.
	        Step = TaskStep.GetMessageInfo;
			task.execute();
		}
	}
	
	/**
	 * 取得程式資源字串
	 * @param resID
	 * @return
	 */
	private String getResString(int resID)
	{
		// Returns an empty string when context is still null, which is the case before onCreate
		// assigns it.
		return context == null ? "" : context.getString(resID);			
	}
	
	/**
	 * 取得訊息資料
	 */
	private void getMessageInfo()
	{
		//表格
		alInbox = ctl.getInbox(msgAppCode);
		
		// Runs on the AsyncTask thread. The pause keeps the progress dialog on screen briefly even
		// when the query is fast.
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		// DisplayMessage makes the handler refresh the counts and message list, then rebuild the
		// type menu.
		showHandlerMessage(MessageState.DisplayMessage,"");				
	}

	@Override
	protected void onStart(){
		// The receiver is registered on every onStart (and unregistered in onStop) and refreshes
		// counts and lists whenever the "Broadcast_Messages" broadcast arrives.
		super.onStart();

		// 註冊廣播接收器，接收到訊息時將新增資料顯示在UI上    
		IntentFilter intentFilter = new IntentFilter(BROADCAST_MESSAGE);    
		// A new receiver is made on each onStart, so the instance unregistered in onStop is always
		// the one registered last.
		newMsgReceiver = new NewMessageReceiver();    
		registerReceiver(newMsgReceiver, intentFilter);    
	}
	
	@Override
	protected void onStop(){
		unregisterReceiver(newMsgReceiver);
		super.onStop();
	}
	
	//資料顯示
	private void setDisplayInfo()
	{
		//設定線上時間
		String d = getResString(R.string.menu_06);
		String time = AppSettings.getOnlineTime();
		this.lblOnlineTime.setText(d+time);
		//設定統計資料
		this.lblNoRead.setText(ctl.getInboxCount("20",msgAppCode));
		this.lblRead.setText(ctl.getInboxCount("29,39",msgAppCode));
		this.lblRecall.setText(ctl.getInboxCount("39",msgAppCode));
        
        if (alInbox != null)
        {
        	//設定內容資料
            msgAdapter = new MsgListViewAdapter(context, alInbox);
			// A new adapter is built on every refresh, so the list always shows the current
			// alInbox reference.
			gvList.setSelection(0);
	        gvList.setAdapter(msgAdapter); 
	        
	        gvList.setOnItemClickListener(OnItemClickMsg);	        
        }				
	}
	
	//顯示類別
	private void setDispalyType()
	{
		//設定類別資料
		alType = ctl.getTypeInfo("%");

		// Builds the "all types" row: code "%", a resource label, and the total over the state
		// codes "20,29,39". parseInt throws if the controller returns text that is not a number.
		InboxType itype = new InboxType();
		itype.Code = "%";		
		itype.Keyword = getResString(R.string.menu_07);
		itype.Count = Integer.parseInt(ctl.getInboxCount("20,29,39", msgAppCode));
		// Inserted at index 0, so it is the first row of the menu and shifts every type from the
		// controller down by one position.
		alType.add(0, itype);
		
		if (alType != null)
        {
			//設定內容資料
            menuAdapter = new MenuListViewAdapter(context, alType);
			listMenu.setSelection(0);
	        listMenu.setAdapter(menuAdapter); 
	        
	        listMenu.setOnItemClickListener(OnItemClickMenu);	        
        }				
	}

	/**
	 * Slides the main panel 80% of its width right to reveal the menu, or back left to hide it.
	 * For a width of 1000: left is 800 and right is 200. Sliding out ends at (800, 0, 1800, h) and
	 * sliding in ends at (0, 0, 1000, h).
	 */
	private void starAnimation() {
		int w1 = this.app.getMeasuredWidth();
		int h  = this.app.getMeasuredHeight();
		
		// The menu content is padded on its right by the remaining 20% so it fits inside the
		// uncovered strip.
		int left = (int) (this.app.getMeasuredWidth() * 0.8);
		int right = w1 - left;
		linearmenu.setPadding(0, 0, right, 0);
		
		Animation anim = null;
		
		// The direction comes from menuOut before it is flipped; repeating a call before the
		// animation ends sends the same direction again.
		if (!menuOut) 
		{
			anim = new TranslateAnimation(0, left, 0, 0);
			this.menu.setVisibility(View.VISIBLE);
			animParams.init(left, 0, left + w1, h);
		} 
		else 
		{
			anim = new TranslateAnimation(0, -left, 0, 0);
			animParams.init(0, 0, w1, h);
		}

		anim.setDuration(500);
		anim.setAnimationListener(this);
		// fillAfter keeps the panel drawn at the end offset until layoutApp moves the real view
		// there and clears the animation.
		anim.setFillAfter(true);
		
		app.startAnimation(anim);		
	}

	/**
	 * Moves the view to the stored bounds and then removes the animation transform, so the panel
	 * stays in place and touches land on the new position. The argument is not used.
	 */
	private void layoutApp(boolean menuOut) {
		app.layout(animParams.left, animParams.top, animParams.right, animParams.bottom);
		app.clearAnimation();		
	}

	/**
	 * Plain holder for the four view bounds passed to View.layout.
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

	@Override
	public void onAnimationEnd(Animation animation) {
		// The flip happens here, after the slide, so menuOut describes where the panel now is.
		menuOut = !menuOut;

		// INVISIBLE rather than GONE, so the menu keeps its layout space for the next slide.
		if (!menuOut) {
			this.menu.setVisibility(View.INVISIBLE);
		}
		layoutApp(menuOut);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
	@Override
	public void onAnimationStart(Animation animation) {
	}

	//按鈕:主選單
	private class ibtnIsaiClickListener implements View.OnClickListener 
	{
		@Override
		public void onClick(View v) {			
			starAnimation();
		}
	}

	/**
	 * Shared navigation: start the target screen, finish this one, then use the zoom transition.
	 */
	private void showIntent(Class<?> cls) {
		Intent intent = new Intent(context, cls);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);		
	}
	
	//執行緒
	private class TheTask extends AsyncTask<Void,Void,Void>{
		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(50);
				// The background work depends only on the shared Step field, and each loader then
				// posts its own result to the handler.
				switch(Step){
				case Init:
					break;
				case GetMessageInfo:
					getMessageInfo();
					break;
				case GetLocation:
					getLocation();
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
		protected void onPostExecute(Void result){			
			authProgressDialog.dismiss();
		}
		@Override
		protected void onPreExecute(){
			// The dialog is indeterminate and cannot be cancelled, so it stays until onPostExecute
			// or the handler dismisses it.
			authProgressDialog = ProgressDialog.show(PadMsgActivity.this, "", showname,true,false);
			authProgressDialog.show();				
		}
	}
	
	//取得訊息類別
	private void getMessageType()
	{
		// This step does no fetching; callers have already loaded alInbox, and the one-second wait
		// only holds the dialog before the refresh.
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		// DisplayType refreshes the counts and message list only, so a filtered list is not
		// replaced by the full inbox.
		showHandlerMessage(MessageState.DisplayType,"");			
	}
	
	//取得定位資料
	private void getLocation()
	{
		LocationManager locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
		// Only the network location provider is checked. When it is off, the handler shows a toast
		// and opens the location settings.
		if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) 
		{
			this.showHandlerMessage(MessageState.DisplayGPS, "");
		}
		else
		{
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			// Records that location is on; Success has no branch in MyHandler, so the only visible
			// effect is the dialog closing.
			AppSettings.setGpsYn("Y");
			this.showHandlerMessage(MessageState.Success, "");  
		}			
	}
	
	//設定GPS資料
	private void setDisplayGPS()
	{
		// Runs on the UI thread from MyHandler: the toast explains why the system location
		// settings screen is about to open.
		Toast.makeText(this.context,getResString(R.string.location), Toast.LENGTH_LONG).show();
		//開啟GPS設定頁面
		startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));	
	}
	
	//按鈕:定位
	private class ibtnPositionClickListener implements View.OnClickListener 
	{
		@Override
		public void onClick(View v) {			
			starAnimation();
			
			//啟動Handler
			setMyHandler();

			//啟動AsyncTask
			setTheTask();
			
	        //開啟Thread
			showname = getResString(R.string.menu_08);			
	        // Closes the menu and then checks the location provider in the background with the
	        // menu_08 text as the dialog message.
	        Step = TaskStep.GetLocation;
			task.execute();
		}
	}

	//按鈕:未讀資訊
	private class ibtnNoReadClickListener implements View.OnClickListener 
	{
		@Override
		public void onClick(View v) {	
			// Loads the messages with state "20" across all apps ("%") on the UI thread, then uses
			// the GetMessageType step only to close the menu and refresh.
			String state = "20";
			alInbox = ctl.getInboxStateInfo(state, "%");		
			
			starAnimation();
			
			//啟動Handler
			setMyHandler();

			//啟動AsyncTask
			setTheTask();
			
	        //開啟Thread
			showname = getResString(R.string.msg_syncdata);			
	        Step = TaskStep.GetMessageType;
			task.execute();
		}
	}
	
	//按鈕:已讀資訊
	private class ibtnReadClickListener implements View.OnClickListener 
	{
		@Override
		public void onClick(View v) {	
			String state = "29,39";
			alInbox = ctl.getInboxStateInfo(state, "%");		

			starAnimation();
			
			//啟動Handler
			setMyHandler();

			//啟動AsyncTask
			setTheTask();
			
	        //開啟Thread
			showname = getResString(R.string.msg_syncdata);			
	        Step = TaskStep.GetMessageType;
			task.execute();
		}
	}
	
	//按鈕:已註銷資訊
	private class ibtnRecallClickListener implements View.OnClickListener 
	{
		@Override
		public void onClick(View v) {	
			String state = "39";
			alInbox = ctl.getInboxStateInfo(state, "%");		
			
			starAnimation();
			
			//啟動Handler
			setMyHandler();

			//啟動AsyncTask
			setTheTask();
			
	        //開啟Thread
			showname = getResString(R.string.msg_syncdata);			
	        Step = TaskStep.GetMessageType;
			task.execute();
		}
	}

	//按鈕：單位
	private class ibtnTypeClickListener implements View.OnClickListener 
	{
		@Override
		public void onClick(View v) {	
			// Shows the type list, which the slide-out menu contains.
			listMenu.setVisibility(View.VISIBLE);
		}
	}
	
	//新增頁面
	private class btnEditClickListener implements View.OnClickListener 
	{
		@Override
		public void onClick(View v) {
			//啟動頁面
			showIntent(EditActivity.class);			
		}		
	}
	//按鈕:系統設定
	private class iSettingClickListener implements View.OnClickListener 
	{
		@Override
		public void onClick(View v) {			
			Intent intent = new Intent(PadMsgActivity.this.context, SystemSettingActivity.class);
			// The "msg" extra is passed to the settings screen so it knows which screen it was
			// opened from.
			intent.putExtra("ActivityName", "msg");
    		startActivity(intent);
    		finish();
    		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);			
		}
	}
	//按鈕:系統資訊
	private class iInfoClickListener implements View.OnClickListener 
	{
		@Override
		public void onClick(View v) {			
			Intent intent = new Intent(PadMsgActivity.this.context, AboutActivity.class);
			intent.putExtra("ActivityName", "msg");
    		startActivity(intent);
    		finish();
    		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);			
		}
	}
	
	//Apps主選單
	private class iWebClickListener implements View.OnClickListener 
	{
		@Override
		public void onClick(View v) {
			//啟動頁面
			showIntent(WebActivity.class);			
		}		
	}
	//Apps主選單
	private class iAppClickListener implements View.OnClickListener 
	{
		@Override
		public void onClick(View v) {
			//啟動頁面
			showIntent(AppActivity.class);			
		}		
	}
	//Message主選單(目前頁面，不處理)
	private class iMsgClickListener implements View.OnClickListener 
	{
		@Override
		public void onClick(View v) {
		}		
	}
	
	//訊息顯示
	private void showMessage(String title,String message){
		// A message text equal to the string "null" is shown as an empty dialog body.
		AlertDialog alertDialog = getAlertDialog(title,message.equals("null") ? "" : message);
		alertDialog.show();
	}
	//訊息顯示
    private AlertDialog getAlertDialog(String title,String message){
    	AlertDialog.Builder builder = new AlertDialog.Builder(context); 
    	builder.setTitle(title);
    	builder.setMessage(message); 
    	builder.setPositiveButton(getResString(R.string.ok), new DialogInterface.OnClickListener() {             
    		public void onClick(DialogInterface dialog, int whichButton){
    		}
    	});    
    	// Returning true for KEYCODE_HOME consumes that key while the dialog is open; every other
    	// key falls through as unhandled.
    	builder.setOnKeyListener(new DialogInterface.OnKeyListener() {     
    		@Override    
    		public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) { 
    			boolean result=false;
    			switch(keyCode){
    			case KeyEvent.KEYCODE_HOME:
    				result=true;
    				break;
    			}
    			return result;
    		}
    	});    	
    	return builder.create();
    }  
	
	/**
	 * A new handler is made on the UI thread before each task, so messages posted from the
	 * background run on the main looper.
	 */
	private void setMyHandler(){
		handler = new MyHandler();
	}
	
	/**
	 * Runs on the UI thread and picks its action from the shared MsgState field rather than from
	 * msg.what. Error and Warning expect msg.obj to be non-null.
	 */
	class MyHandler extends Handler{
		public void handleMessage(Message msg){
			super.handleMessage(msg);		
			switch(MsgState){
				case Error:
					showMessage(getResString(R.string.error),msg.obj.toString());
					break;
				case Warning:
			        showMessage(getResString(R.string.warning),msg.obj.toString());
				    break;
				case DisplayType:
					setDisplayInfo();
					break;
				case DisplayMessage:
					setDisplayInfo();
					setDispalyType();
					break;
				case DisplayGPS:
					setDisplayGPS();
				    break;
			}		
			// Dismisses the progress dialog through onPostExecute once the UI refresh is done.
			if (task != null)
			{
				task.onPostExecute(null);
			}
		}
	};
	
	/**
	 * Called from the background loaders. It closes the dialog, sets MsgState, and only then
	 * sends, so the handler reads the new state.
	 */
	private void showHandlerMessage(MessageState state,String msg){
		//結束執行緒
		if (task != null)
		{
			task.onPostExecute(null);
		}
		MsgState = state;
		Message m =new Message();
		// what holds the enum's hash only; the handler ignores it and reads MsgState.
		m.what = state.hashCode();
		m.obj = msg;
		handler.sendMessage(m);
	}
	
	/**
	 * Must run before each execute(), because an AsyncTask instance can only be executed once.
	 */
	private void setTheTask(){
		task = new TheTask();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			// While the menu is out, Back slides it closed and is consumed; otherwise Back is
			// handled as usual.
			if (menuOut) {
				starAnimation();
			} else {
				return super.onKeyDown(keyCode, event);		
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);		
	}
	
	/**
	 * Inner class, so onReceive updates this activity's alInbox and views directly on the main
	 * thread.
	 */
	public class NewMessageReceiver extends BroadcastReceiver {  
		  
	    @Override  
	    public void onReceive(Context context, Intent intent) {  
	        String newMessage = intent.getStringExtra("TypeFlag");  
	        // Appending "" turns a missing extra into the text "null", so the equals check below
	        // never meets a null.
	        String typeFlag = newMessage + "";
	        
	        if (typeFlag.equals("Message"))
	        {
	        	// Only a "Message" flag reloads the inbox for this app's code; any other flag
	        	// still refreshes the counts and both lists with the current data.
	        	alInbox = ctl.getInbox(msgAppCode);
	        }
	        
	        //顯示資料
	        setDisplayInfo();
	        setDispalyType();
	    }  
	}  	
}
