/*
 * Runs in the background and reacts to new-message broadcasts by posting a status-bar
 * notification, then vibrating or playing a short sound according to the ringer mode and the shock
 * and voice preferences. onCreate builds the inbox receiver and outbox sender and reads those
 * preferences once. onStart hands both workers a fresh MyHandler and registers NewMessageReceiver
 * for the GCM_Messages_Found broadcast. A broadcast runs NotificationVoice, which posts the
 * notification and sends PLAY_SHOCK or PLAY_VOICE to the handler. The handler ends the whole
 * process on CLOSE_SERVICE or when AppSettings reports the GCM state as CLOSE.
 */
package com.prilevik.isai.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import com.google.code.microlog4android.Level;
import com.prilevik.framework.AppSettings;
import com.prilevik.framework.Logger;
import com.prilevik.isai.MenuAppActivity;
import com.prilevik.isai.R;
import com.prilevik.isai.model.InboxReceiver;
import com.prilevik.isai.model.OutboxSender;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ISAIService extends Service {

	private static double receiveDate = 0;
	private final IBinder myBinder = new MyBinder();
	private Context context;
	private InboxReceiver inboxReceiver;
	private OutboxSender outboxSender;
	private Handler handler;
	/**
	 * These are the message codes MyHandler acts on. PLAY_SHOCK and PLAY_VOICE are handled alike,
	 * and the ringer mode decides what actually happens.
	 */
	private final int PLAY_SHOCK = 1;
	private final int PLAY_VOICE = 2;
	private final int CLOSE_SERVICE = 3;
	private AudioManager audioManager;
	private final String BROADCAST_MESSAGE = "GCM_Messages_Found";
	private String GcmSubject = "";
	/**
	 * A non-null filter marks the receiver as registered, so repeated onStart calls register it
	 * only once.
	 */
	private IntentFilter filter;
	private NewMessageReceiver newMsgReceiver;
	private String isShock = "";
	private String isVoice = "";

	@Override
	public IBinder onBind(Intent intent) {
		return myBinder;
	}

	@Override
	public void onCreate() {
		context = ISAIService.this;
		inboxReceiver = new InboxReceiver(context);
		outboxSender = new OutboxSender(context);
		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);

		SharedPreferences res = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Preferences are read once here, so later changes take effect only when the service is
		// created again.
		isShock = res.getString("isshock", context.getString(R.string.isshock));
		isVoice = res.getString("isvoice", context.getString(R.string.isvoice));
	}

	private void init() {

	}

	@Override
	public void onStart(Intent intent, int startId) {

		try {
			// Each start creates a new handler and passes it to both workers, replacing the
			// previous one.
			handler = new MyHandler();
			inboxReceiver.Start(handler);
			outboxSender.Start(handler);
			if(filter == null){
				filter = new IntentFilter(BROADCAST_MESSAGE);
				newMsgReceiver = new NewMessageReceiver();
				registerReceiver(newMsgReceiver, filter);
			}
		} catch (Exception e) {
			Logger.write(Level.ERROR, "ISAIService_onStart", e.getMessage());
		}
	}

	@Override
	public void onDestroy() {
		try {
			inboxReceiver.Stop();
			outboxSender.Destroy();
			if(newMsgReceiver!=null)
				unregisterReceiver(newMsgReceiver);
		} catch (Exception e) {
			Logger.write(Level.ERROR, "ISAIService_onDestroy", e.getMessage());
		}
		// Clearing filter lets a later onStart register the receiver afresh.
		inboxReceiver = null;
		handler = null;
		newMsgReceiver = null;
		filter = null;
	}

	public class MyBinder extends Binder {
		ISAIService getService() {
			return ISAIService.this;
		}
	}

	class MyHandler extends Handler {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			SharedPreferences res = PreferenceManager
					.getDefaultSharedPreferences(context);
			String gcmtime = res.getString("gcmtime",
					context.getString(R.string.gcmtime));
			String receivetime = res.getString("receivetime",
					context.getString(R.string.receivetime));
			// When a receive time is stored, a gcmtime numerically greater than it suppresses any
			// alert for this message, e.g. gcmtime 5 against receivetime 3 returns here. An empty
			// gcmtime takes a fixed fallback value, and both strings must parse as numbers.
			if (!receivetime.equals("")) {
				if (gcmtime.equals(""))
					gcmtime = "20140304000000";
				double gcmDate = Double.parseDouble(gcmtime);
				double receiveDate = Double.parseDouble(receivetime);
				if (gcmDate > receiveDate)
					return;
			}
			
			int ringerMode = audioManager.getRingerMode();
			// The ring volume doubled becomes the music volume while the sound plays, e.g. ring
			// level 4 gives music level 8. The current music level is saved so it can be put back
			// afterwards.
			int currentRing = audioManager
					.getStreamVolume(AudioManager.STREAM_RING) * 2;
			int currentMusic = audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			switch (msg.what) {
			case PLAY_SHOCK:
			case PLAY_VOICE:

				// Silent mode gives no alert. Vibrate mode vibrates for one second unless isShock
				// is "N", and any other mode plays the sound unless isVoice is "N". Those early
				// returns also skip the GCM-state check at the end.
				switch (ringerMode) {
				case AudioManager.RINGER_MODE_SILENT:
					break;
				case AudioManager.RINGER_MODE_VIBRATE:
					if (isShock.equals("N"))
						return;
					try {
						Vibrator myVibrator = (Vibrator) context
								.getSystemService(Service.VIBRATOR_SERVICE);
						myVibrator.vibrate(1000);
					} catch (Exception e) {
					}
					break;
				default:
					if (isVoice.equals("N"))
						return;
					try {
						audioManager.setStreamVolume(
								AudioManager.STREAM_MUSIC, currentRing, 0);
						MediaPlayer mPlayer = MediaPlayer.create(context,
								R.raw.doorbbll);
						try {
							mPlayer.prepare(); // prepare
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// The player releases itself once playback ends.
						mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							public void onCompletion(MediaPlayer mp) {
								mp.release();
							}
						});
						mPlayer.start();
						try {
							// The handler's thread sleeps one second so the sound starts at the
							// raised volume before the music level is restored.
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						audioManager.setStreamVolume(
								AudioManager.STREAM_MUSIC, currentMusic, 0);
					} catch (Exception e) {
					}
					break;
				}
				break;
			case CLOSE_SERVICE:
				// Stops the service, then kills the app's own process.
				context.stopService(new Intent(context, ISAIService.class));
				android.os.Process.killProcess(android.os.Process.myPid());
				break;
			}

			// The CLOSE state is reset to "N" before shutting down.
			if (AppSettings.getGCMState().equals("CLOSE")) {
				System.out.print("GCMState關閉服務");
				AppSettings.setGCMState("N");
				context.stopService(new Intent(context, ISAIService.class));
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}
	}

	private void NotificationVoice(CharSequence text) {
		// in the status bar
		CharSequence tickerText = "ISAI"
				+ context.getString(R.string.inbox_receiver_01);
		// what time to show on the notification
		long when = System.currentTimeMillis();
		// used in the expanded status bar notification
		CharSequence contentTitle = "ISAI"
				+ context.getString(R.string.inbox_receiver_01);
		// used in the expanded status bar notification
		CharSequence contentText = text;
		// The text "APPLIST" swaps in fixed string resources for both the title and the body.
		if (text.equals("APPLIST")) {
			contentText = context.getString(R.string.other_004);
			contentTitle = context.getString(R.string.other_005);
		}
		// Message
		final Message msg = new Message();

		final NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// status bar icon
		int icon = R.drawable.logo;

		PendingIntent contentIntent;
		// When this app is in the foreground, the notification carries an empty intent, PLAY_SHOCK
		// is sent, and the notification is cancelled after 2000 ms. Otherwise tapping it opens
		// MenuAppActivity, and PLAY_VOICE is sent. Both branches use R.drawable.logo as the id, so
		// a new notification replaces the previous one, and handler must be non-null here.
		if (isTopActivity(ISAIService.this.context)) {
			contentIntent = PendingIntent.getActivity(
					ISAIService.this.context, 0, new Intent(), 0);
			Notification notification = new Notification(icon, tickerText, when);

			// make this notification automatically dismissed when the user
			// touches it
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.setLatestEventInfo(ISAIService.this.context,
					contentTitle, contentText, contentIntent);
			mNotificationManager.notify(R.drawable.logo, notification);

			msg.what = PLAY_SHOCK;
			msg.obj = "";
			handler.sendMessage(msg);
			handler.postDelayed(new Runnable() {
				public void run() {
					mNotificationManager.cancel(R.drawable.logo);
				}
			}, 2000);
		} else {
			Intent mesintent = new Intent(ISAIService.this.context,
					MenuAppActivity.class);
			contentIntent = PendingIntent.getActivity(
					ISAIService.this.context, 0, mesintent, 0);
			Notification notification = new Notification(icon, tickerText, when);
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.setLatestEventInfo(ISAIService.this.context,
					contentTitle, contentText, contentIntent);
			mNotificationManager.notify(R.drawable.logo, notification);
			msg.what = PLAY_VOICE;
			msg.obj = "";
			handler.sendMessage(msg);

		}

	}

	/**
	 * Returns true when the top activity of the most recent running task belongs to this app's
	 * package, and false when no task is reported.
	 */
	protected boolean isTopActivity(Context context) {
		String packageName = context.getPackageName();
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
		if (tasksInfo.size() > 0)
			if (packageName.equals(tasksInfo.get(0).topActivity
					.getPackageName()))
				return true;
		return false;
	}

	public class NewMessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Creates the handler if none exists so NotificationVoice can post to it. Appending ""
			// turns a missing GCMMessage extra into the text "null".
			if (handler == null)
				handler = new MyHandler();
			GcmSubject = intent.getStringExtra("GCMMessage") + "";
			NotificationVoice(GcmSubject);
		}
	}
	
	/**
	 * Formats the current time with the given SimpleDateFormat pattern.
	 */
	public static String getDate(String dateFormat) {
		String returnValue = "";
		Date d = new Date();
		if (d != null) {
			SimpleDateFormat df = new SimpleDateFormat(dateFormat);
			returnValue = df.format(d);
		}
		return returnValue;
	}

}
