/*
 * Handles push messages delivered through GCM. It stores the registration id, flags in preferences
 * that a push arrived, splits the message into a title and body, and posts a status-bar
 * notification unless this app owns the top activity. Posting also uses two timestamps kept in
 * default preferences to decide whether to play a chime or vibrate, according to the ringer mode.
 * The same service start check used by the broadcast receivers is also kept here, alongside small
 * date and preference helpers.
 */
package com.prilevik.isai;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.code.microlog4android.Level;
import com.prilevik.framework.AppSettings;
import com.prilevik.framework.Logger;
import com.prilevik.isai.service.ISAIService;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * GCM以Google CoreGCMIntentService遞送訊息給行動裝置時，在行動裝置內所會觸發的事件處理
 */
public class GCMIntentService extends GCMBaseIntentService {

	public final static String NEW_MESSAGES_FOUND = "GCM_Messages_Found";
	public final static int NOTIFICATION_ID = 7531;
	private static double receiveDate = 0.0;

	private static final String TAG = "GCMIntentService";
	
	private AudioManager audioManager;

	/**
	 * GCMIntentService constructor
	 */
	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	/**
	 * Method called on device registered
	 * 
	 * @param context
	 *            application's context.
	 * @param registrationId
	 *            the Registration ID provided by the GCM server.
	 */
	@Override
	protected void onRegistered(Context context, String registrationId) {

		AppSettings.setRegistrationId(registrationId);
	}

	/**
	 * Method called on device unregistered
	 * */
	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "unregistered = " + registrationId);
	}

	/**
	 * Method called on Receiving a new message
	 **/
	@Override
	protected void onMessage(Context context, Intent intent) {
		try {
			audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
			
			// The flag is written before any parsing, so it is set even when a later step throws
			// and the exception is only logged.
			setResValue(context,"gcmstate", "Y");//全域變數

			// String.valueOf turns a missing extra into the text "null", so the code below never
			// sees a null string.
			String gcmMessage = String.valueOf(intent.getStringExtra("message"));
			
			String title = "";
			String content = gcmMessage;

			// 訊息格式為「標題:內容」
			int colon = gcmMessage.indexOf(":");
			if ( -1 != colon){
				title = gcmMessage.substring(0, colon );
				content = gcmMessage.substring(colon+1);
			}

			// GCM 推播提醒如果iSAI程式在前景，就不顯示GCM推播提醒使用者
			boolean isForeground = isIsaiActivated(context, title);

			// Sound and vibration happen inside ISAINotification, so a message that arrives while
			// the app is on top gets neither.
			if (!isForeground) {
				ISAINotification(context, title, content);
			}
		} catch (Exception e) {
			// Any failure in the steps above, including the notification and sound code, is logged
			// at ERROR level, and nothing further is done with the message.
			Logger.write(Level.ERROR, "DownloadInboxMessage", e.getMessage());
		}
	}

	public void ISAINotification(Context context, String title, String content) {
		// 設定當使用者點選了notification後，要幹麻？
		// 從context跳到mesintent
		String tickerText = title;
		String contentTitle = title;
		Intent mesintent = new Intent(context, MenuAppActivity.class);
		// 設定pendingIntent
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, mesintent, 0);
		
		// A body of APPLIST swaps both the ticker and the title for fixed resource strings. The
		// empty-ticker check below runs afterwards, so it tests whichever text is in place by
		// then.
		if (content.equals("APPLIST")){			
			tickerText = context.getString(R.string.other_004);
			contentTitle = context.getString(R.string.other_005);
		}


		// 設定要在狀態列上顯示的訊息
		int icon = R.drawable.logo;
		// 通知的時間
		long when = System.currentTimeMillis();
		if (tickerText.equals("")) {
			tickerText = context.getString(R.string.inbox_receiver_01);
			contentTitle = context.getString(R.string.inbox_receiver_01);

		}
		// 如果啟動了notification功能後怎麼顯示tip
		Notification notification = new Notification(icon, tickerText, when);
		// 設定是否點選了notificatio後，狀態列上會消失訊息
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		// 在notification偷偷設定啟動activity
		notification.setLatestEventInfo(context, contentTitle, content, contentIntent);

		// 將這個東西放到狀態列上
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The drawable id doubles as the notification id, so each new post replaces the previous
		// notification instead of stacking.
		mNotificationManager.notify(R.drawable.logo, notification);
		
		final SharedPreferences res = PreferenceManager.getDefaultSharedPreferences(context);
		String gcmtime =  res.getString("gcmtime", context.getString(R.string.gcmtime));
		String receivetime = res.getString("receivetime", context.getString(R.string.receivetime));
		
		// Timestamps are stored as yyyyMMddHHmmss strings. An empty gcmtime is stamped with the
		// current time before any comparison.
		if ( gcmtime.equals("")){
			gcmtime = getDate("yyyyMMddHHmmss");
			res.edit().putString("gcmtime",gcmtime +"").commit();
		}
		
		// Both stamps are parsed as numbers, which keeps time order because the fields run from
		// year down to second. If receivetime is later than gcmtime, gcmtime is refreshed and the
		// method returns before any alert. An empty receivetime skips the comparison, and a
		// non-numeric stamp throws to onMessage.
		if ( !receivetime.equals(""))
		{
			double gcmDate = Double.parseDouble(gcmtime);
			double receivedDate = Double.parseDouble(receivetime);
			
			if ( receivedDate > gcmDate ){
				gcmtime = getDate("yyyyMMddHHmmss");
				res.edit().putString("gcmtime",gcmtime +"").commit();
				return;
			}
			
		}
		gcmtime = getDate("yyyyMMddHHmmss");
		res.edit().putString("gcmtime",gcmtime +"").commit();
		
		int ringerMode = audioManager.getRingerMode();
		int ringVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
		// The music stream is raised to twice the ring volume for the chime, so a ring volume of 5
		// sets music to 10. The old music level is read first so it can be restored.
		int volume= ringVolume*2;
		int musicVolume= audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		switch (ringerMode) {
		case AudioManager.RINGER_MODE_SILENT:
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			//執行震動
			try{
				// Vibrate mode gives a single 1000 ms pulse, and any exception from the vibrator
				// is ignored.
				Vibrator myVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
				myVibrator.vibrate(1000);
			}catch(Exception ex){
				
			}
		 	
			break;
		case AudioManager.RINGER_MODE_NORMAL:		
			//執行聲音
			try{		
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0); 
				MediaPlayer mPlayer = MediaPlayer.create(context, R.raw.doorbbll);
				try {
					mPlayer.prepare();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The player is released in its completion callback, because no reference to it is
				// kept after this method.
				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				mPlayer.start();
				// 播放一段時間後再還原音樂音量
				try {
					// The one-second sleep blocks this thread so the chime plays at the raised
					// volume before the music level is put back.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}			
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, musicVolume, 0);
			}catch(Exception ex){
				
			}
			break;
		}
	}

	// 判斷將要執行的intent目標是否存在
	public boolean isIntentAvailable(Context context, Intent intent) {
		final PackageManager packageManager = context.getPackageManager();
		// 取得可執行此intent的activity清單
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
		// True when at least one activity can handle the intent; an empty list means the intent
		// has no target.
		return list.size() > 0;
	}

	/**
	 * 判斷本程式是否在執行中的工作內
	 */
	@SuppressWarnings("deprecation")
	private boolean isAppRunning(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Checks up to 100 tasks and reports true if any of them has this package as its top or
		// base activity, so a task in the background also counts.
		List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(100);

		String MY_PKG_NAME = context.getPackageName();
		boolean isAppRunning = false;
		for (ActivityManager.RunningTaskInfo info : list) {

			if (info.topActivity.getPackageName().equals(MY_PKG_NAME) || info.baseActivity.getPackageName().equals(MY_PKG_NAME)) {
				isAppRunning = true;
			}
		}
		return isAppRunning;
	}

	/**
	 * 確認ISAI是否在前景執行
	 * 
	 * @param context
	 * @param msg
	 * @return
	 */
	protected boolean isIsaiActivated(Context context, String msg) {

	       boolean isAppRunning = false;
	       final String MY_PKG_NAME = context.getPackageName();
	       ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	       // get the info from the currently running task
	       List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);

	       if (taskInfo.size() > 0) {
	           String ComponentInfo = taskInfo.get(0).topActivity.getPackageName();
	           isAppRunning = MY_PKG_NAME.equals(ComponentInfo);
	       }
	       return isAppRunning;
	}

	/**
	 * Method called on Error
	 * */
	@Override
	protected void onError(Context context, String errorId) {
		Log.i(TAG, "Received error: " + errorId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * 將日期資料依指定格式轉成字串
	 * 
	 * @param date
	 * @return
	 */
	public static String convertDateToString(Date date, String pType) {
		String _returnValue = "";

		if (date != null) {
			SimpleDateFormat _df = new SimpleDateFormat(pType);

			_returnValue = _df.format(date);
		}

		return _returnValue;
	}
	
	public static void ISAIStartService(Context mContext) {
		if (!isServiceWorked(mContext)) {
			Intent i = new Intent(mContext, ISAIService.class);
			mContext.startService(i);
		}
	}

	private static boolean isServiceWorked(Context mContext) {
		ActivityManager myManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(100);
		for (int i = 0; i < runningService.size(); i++) {
			if (runningService.get(i).service.getClassName().equals(mContext.getPackageName() + ".service.ISAIService")) {
				return runningService.get(i).started;
			}
		}
		return false;
	}
	
	public static String getDate(String dateFormat){
		String returnValue="";
		Date date=new Date();
		
		if(date!=null)
		{
			SimpleDateFormat sf=new SimpleDateFormat(dateFormat);
			returnValue=sf.format(date);
		}
		
		return returnValue;
	}	
	
	/**
	 * Returns false for a null context; otherwise it returns the result of a synchronous commit,
	 * which tells the caller whether the value was written.
	 */
	private boolean setResValue(Context pContext, String pResKey, String pResValue)
	{
		if (pContext == null)
		{
			return false;
		}
		
		SharedPreferences _setting = PreferenceManager.getDefaultSharedPreferences(pContext);
		
		return (_setting.edit().putString(pResKey, pResValue).commit());
	}
	
	/**
	 * Falls back to the string resource pResId when the key is absent, and returns an empty string
	 * when the context is null.
	 */
	private String getResValue(Context pContext,String pResKey, int pResId)
	{
		if (pContext == null)
		{
			return "";
		}
		
		SharedPreferences res = PreferenceManager.getDefaultSharedPreferences(pContext);

		return res.getString(pResKey, pContext.getString(pResId));
	}
}
