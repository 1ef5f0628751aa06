/*
 * Drives the app's background service and push receiver under Robolectric against the local push
 * server that the StandInServer rule starts for each test. Each test checks what one job leaves
 * behind: database rows, files, notifications, broadcasts and the records the server keeps. A test
 * first sets the account and settings, then starts ISAIService through AppManager with
 * startService, then polls with await, which idles the main looper between short sleeps so that
 * work the worker threads post to it gets run. The query helpers open the app's isai.db through
 * DataProvider so that its tables exist first. After each test, stopThreads destroys the service
 * and interrupts any thread still inside an inbox or outbox runnable, and the proxy's static
 * session id is emptied both before and after each test.
 */
package com.prilevik.isai.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import com.prilevik.framework.AppSettings;
import com.prilevik.isai.GCMIntentService;
import com.prilevik.isai.MenuAppActivity;
import com.prilevik.isai.R;
import com.prilevik.isai.StandInServer;
import com.prilevik.isai.controller.SettingSetpController;
import com.prilevik.isai.model.AppManager;
import com.prilevik.isai.webservice.TripleDesWebServicePushServiceProxy;
import com.prilevik.isai.xcs.dataservice.DataProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

/**
 * The background service (ISAIService with its InboxReceiver and OutboxSender threads) against the
 * push server stand-in: one test per job. The threads are stopped after each test.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {
	/**
	 * JUnit runs the rule's before() ahead of shortWaits and its after() once stopThreads is done,
	 * so the server is up for the whole test, cleanup included.
	 */
	@Rule
	public StandInServer stand = new StandInServer();

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Null until startService runs. stopThreads checks it for null, and sendsQueuedReplies sets it
	 * back to null after destroying the service early, so the service is not destroyed a second
	 * time.
	 */
	private ServiceController<ISAIService> service;

	@Before
	public void shortWaits() {
		// The session id is static on the proxy, so clearing it makes the service log in afresh
		// instead of reusing a session from an earlier test.
		TripleDesWebServicePushServiceProxy.setSessionId("");
		AppSettings.setWaitTime("1"); // the receive long-poll: 1 s
		// With the sync flag off, only the tests that set it to "Y" see a catalogue sync.
		AppSettings.setIsSyncAppInfo("N");
	}

	@After
	public void stopThreads() throws InterruptedException {
		if (service != null)
			service.destroy();
		// the threads leave at their next step; cut a pause they may be in
		for (Thread t : Thread.getAllStackTraces().keySet())
			for (int i = 0; i < 60 && isWorker(t); i++) {
				// Each worker thread gets up to 60 rounds of interrupt plus a 100 ms join, about 6
				// s in all; after that the loop moves on without failing the test.
				t.interrupt();
				t.join(100);
			}
		// Cleared again so that a session stored during this test cannot carry into the next one.
		TripleDesWebServicePushServiceProxy.setSessionId("");
	}

	/**
	 * Picks out the worker threads by stack frames whose class name ends in one of the two inner
	 * runnable names, so other threads are never interrupted. A thread whose stack no longer holds
	 * either frame counts as finished.
	 */
	private static boolean isWorker(Thread t) {
		for (StackTraceElement e : t.getStackTrace())
			if (e.getClassName().endsWith("InboxReceiver$inboxRunnable") || e.getClassName().endsWith("OutboxSender$outboxRunnable"))
				return true;
		return false;
	}

	/** Starts ISAIService the way the screens do (AppManager), and runs what was started. */
	private void startService() {
		new DataProvider(app); // the screens have opened the database before they start the service
		new AppManager().ISAIStartService(app);
		// AppManager only asks the context to start the service, and Robolectric just records that
		// intent. So the test pops the intent, checks that it targets ISAIService, and builds the
		// service from it to run create and then startCommand with flags 0 and start id 1.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(ISAIService.class.getName(), started.getComponent().getClassName());
		service = Robolectric.buildService(ISAIService.class, started).create().startCommand(0, 1);
	}

	/** Waits, running the main looper, until the condition holds. */
	private void await(String what, long ms, BooleanSupplier cond) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			// Every turn idles the main looper so posted work runs, then sleeps 50 ms; for
			// example, a 3000 ms wait checks the condition about 60 times before failing.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// One last idle after the condition holds runs any work the workers posted along with the
		// change, such as a notification or broadcast that follows a database write.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private SQLiteDatabase db() {
		new DataProvider(app); // creates the tables on first use
		// A separate handle that each helper closes after one use, so a condition polled in await
		// sees the data as it stands at that moment.
		return app.openOrCreateDatabase("isai.db", Context.MODE_PRIVATE, null);
	}

	/**
	 * Returns the first column of every row as strings; no rows gives an empty list, which the
	 * tests compare with List.of().
	 */
	private List<String> column(String sql, String... args) {
		List<String> l = new ArrayList<>();
		SQLiteDatabase db = db();
		Cursor c = db.rawQuery(sql, args);
		while (c.moveToNext())
			l.add(c.getString(0));
		c.close();
		db.close();
		return l;
	}

	private void exec(String sql, Object... args) {
		SQLiteDatabase db = db();
		// The args are bound to the ? placeholders in order.
		db.execSQL(sql, args);
		db.close();
	}

	/**
	 * Scans every report the server has received and keeps the state of the last one with this id,
	 * so a message reported more than once yields its latest state; returns null when nothing
	 * matches.
	 */
	private String receivedState(String rxMessageId) {
		String state = null;
		for (Map<String, String> r : stand.server.getReceived())
			if (r.get("rxMessageId").equals(rxMessageId))
				state = r.get("state");
		return state;
	}

	private Notification notification() {
		// getNotification returns null when no notification with the logo id is showing, which the
		// tests use to see that a notice went away.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(R.drawable.logo);
	}

	private static String text(Notification n) {
		// String.valueOf turns a missing title into the text "null" rather than throwing.
		return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
	}

	private boolean broadcast(String typeFlag) {
		// Checks every broadcast sent so far. Calling typeFlag.equals on the extra gives false,
		// not an exception, for an intent without a TypeFlag extra.
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if ("Broadcast_Messages".equals(i.getAction()) && typeFlag.equals(i.getStringExtra("TypeFlag")))
				return true;
		return false;
	}

	/** The device's identity, as the stand-in has it for bob. */
	private void onBobsDevice() {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("bob-device");
		stand.signIn("bob", "b&b-2024");
	}

	/** Bob's device, signed in as the wizard leaves it (the sender uses the receiver's session). */
	private void signedInOnBobsDevice() {
		onBobsDevice();
		SettingSetpController ctl = new SettingSetpController(app);
		// On success, Login's result message carries the session id, which the sender then uses as
		// if the receiver had logged in.
		TripleDesWebServicePushServiceProxy.setSessionId(ctl.Login("bob", "b&b-2024", "Android", "bob-device", app.getPackageName(), "", "").getMessage());
	}

	/** ISAI is the task in front. */
	private void inFront() {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// The one task reported has MenuAppActivity as both its top and base activity, so any code
		// that asks ActivityManager for the front task sees this app.
		task.topActivity = task.baseActivity = new ComponentName(app, MenuAppActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	@Test
	public void startsTheServiceWhenItIsNotRunning() {
		// setup takes the activity through its lifecycle, which starts the service. Each of the
		// three triggers below is checked by popping the next recorded start.
		Robolectric.buildActivity(MenuAppActivity.class).setup();
		assertEquals(ISAIService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ISAIService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ISAIService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// running, and its receiver stepped just now: nothing starts it again
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, ISAIService.class);
		running.started = true;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
		// The receive time is written as local yyyyMMddHHmmss. Setting it to now, with the service
		// reported as running and started, is the state in which AppManager and both broadcasts
		// leave the service alone.
		android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("inboxreceivetime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())).commit();
		new AppManager().ISAIStartService(app);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedService gives null once no start is queued, so none of the three triggers
		// started the service.
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void receivesStoresAcknowledgesAndNotifies() throws Exception {
		stand.signIn("alice", "alice123");
		inFront();
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Every media source reports a 500 ms length with no preparation delay, and each player's
		// shadow is collected so the test can see the door bell play.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		startService();

		// The server's pending list empties once the service has reported each message received.
		await("the messages acknowledged", 10000, () -> stand.server.getPending("demo", "alice").isEmpty());
		Map<String, String> device = stand.server.getDevices("demo", "alice").values().iterator().next();
		assertEquals("Y", device.get("pushSwitch")); // RegisterEx after the 33
		assertEquals(Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry(), device.get("language")); // UpdateDeviceInfo
		assertEquals("20", receivedState("msg-0001-alice"));
		// Five messages reach the Inbox table, sorted here by message id.
		assertEquals(List.of("msg-0001", "msg-0002", "msg-0003", "msg-0801", "msg-0802"),
				column("select messageid from Inbox order by messageid"));
		assertEquals(List.of("att-0001", "att-0002"),
				column("select attachmentid from InboxAttachment where messageid=? order by attachmentid", "msg-0002"));
		// Attachments are saved under external storage in a folder named after the message id, and
		// the message content is rewritten to point at them with file URLs.
		String photo = Environment.getExternalStorageDirectory() + "/ISAI/inbox/msg-0002/photo.png";
		assertTrue(new File(photo).isFile());
		assertTrue(column("select content from Inbox where messageid='msg-0002'").get(0).contains("file://"));

		await("the notification", 3000, () -> notification() != null);
		assertTrue(broadcast("Message"));
		await("the door bell", 3000, () -> !players.isEmpty());
		// STARTED shows that the door bell was actually played, not just created.
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
	}

	@Test
	public void syncsTheAppCatalogue() throws Exception {
		stand.signIn("alice", "alice123");
		AppSettings.setIsSyncAppInfo("Y"); // as wizard step 3 leaves it
		startService();

		// The service sets the flag back to "N" once the catalogue sync is finished.
		await("the flag cleared", 10000, () -> AppSettings.getIsSyncAppInfo().equals("N"));
		assertEquals(List.of("BPM", "NEWS", "NOTES", "VOTE"),
				column("select appcode from usermenu where userid='alice' and icon<>'' order by appcode"));
		assertEquals("1.0", AppSettings.getISAIversion());
		assertEquals(4, stand.server.getInstallReports().size());
		// The logo file is named after the domain set by the rule.
		File logo = new File(Environment.getExternalStorageDirectory() + "/ISAI/demoLogo.txt");
		await("the logo file", 3000, () -> logo.isFile() && logo.length() > 0);
		assertTrue(broadcast("AppInfo"));
	}

	@Test
	public void obeysRecallUpdateAndWipeCommands() throws Exception {
		stand.signIn("dora", "dora123");
		// Seeds an inbox row with an attachment row, a sent outbox row and an attachment file on
		// disk, so the wipe has something to remove in every place it clears.
		exec("insert into Inbox (rxmessageid, messageid, subject) values ('old-dora', 'old-1', 'old')");
		exec("insert into InboxAttachment (attachmentid, messageid, filename) values ('a-1', 'old-1', 'a.txt')");
		exec("insert into Outbox (txmessageid, messageid, subject, state) values ('t-1', 'r-1', 'sent', '29')");
		File old = new File(Environment.getExternalStorageDirectory() + "/ISAI/inbox/old-1/a.txt");
		old.getParentFile().mkdirs();
		new FileOutputStream(old).close();
		startService();

		// The wipe's acknowledgement is awaited last; by then the recall and the update have been
		// handled.
		await("the wipe acknowledged", 10000, () -> "20".equals(receivedState("msg-0008-dora")));
		assertEquals("90", receivedState("msg-0006-dora")); // the recall, answered once removed
		assertEquals("20", receivedState("msg-0007-dora"));
		// After the wipe, all three tables are empty and the seeded file is gone.
		assertEquals(List.of(), column("select messageid from Inbox"));
		assertEquals(List.of(), column("select messageid from InboxAttachment"));
		assertEquals(List.of(), column("select messageid from Outbox"));
		assertFalse(old.exists());
		// SYS UPDATE set the sync flag: the next pass fills the catalogue and clears it
		await("the catalogue synced", 3000, () -> column("select appcode from usermenu where userid='dora'").equals(List.of("BPM")));
	}

	@Test
	public void purgesExpiredMessages() throws Exception {
		stand.signIn("alice", "alice123");
		AppSettings.setExpireDays("7");
		// The old row's create date lies years back and the new one is now, in the same yyyy-MM-dd
		// HH:mm:ss form, so only the old row is past the 7-day limit.
		exec("insert into Inbox (rxmessageid, messageid, createdate) values ('x-old', 'm-old', '2000-01-01 08:00:00')");
		exec("insert into InboxAttachment (attachmentid, messageid) values ('a-old', 'm-old')");
		exec("insert into Inbox (rxmessageid, messageid, createdate) values ('x-new', 'm-new', ?)",
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		// An empty folder for the old message, which the purge must remove along with its rows.
		File folder = new File(Environment.getExternalStorageDirectory() + "/ISAI/inbox/m-old");
		folder.mkdirs();
		startService();

		await("the old message purged", 10000, () -> column("select messageid from Inbox where messageid='m-old'").isEmpty());
		assertEquals(List.of(), column("select attachmentid from InboxAttachment where messageid='m-old'"));
		assertFalse(folder.exists());
		assertEquals(List.of("m-new"), column("select messageid from Inbox where messageid='m-new'"));
	}

	@Test
	public void sendsQueuedReplies() throws Exception {
		signedInOnBobsDevice();
		// State "10" marks a reply as queued; the sender picks the row up, transmits it, and marks
		// it "29".
		exec("insert into Outbox (txmessageid, channelcode, sourcedomain, sender, receiverlist, subject, content, contenttype, messageid, state) "
				+ "values ('t-1', 'BPM', 'demo', 'bob', 'alice', 'RE: 請假', '<Reply/>', 'BPM', 'reply-1', '10')");
		startService();

		await("the reply marked sent", 10000, () -> column("select state from Outbox where messageid='reply-1'").equals(List.of("29")));
		// The server records the transmitted message with state "20".
		Map<String, String> sent = stand.server.getTransmitted().get(0);
		assertEquals("reply-1", sent.get("messageId"));
		assertEquals("20", sent.get("state"));
		await("the sent notice", 3000, () -> notification() != null && text(notification()).equals(app.getString(R.string.outboxsender_02)));

		// Destroying the service while the sent notice is showing must clear the notice. service
		// is then nulled so stopThreads does not destroy it again.
		service.destroy();
		service = null;
		await("the notice cleared", 3000, () -> notification() == null);
	}

	@Test
	public void uploadsTheDeviceLocation() throws Exception {
		onBobsDevice();
		// "Y" asks the service for a location report. The GPS provider below is enabled and given
		// a last known fix to report.
		AppSettings.setGpsYn("Y");
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(25.0330);
		here.setLongitude(121.5654);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		startService();

		await("the location reported", 10000, () -> !stand.server.getLocations().isEmpty());
		assertEquals(List.of(), shadowOf(lm).getLocationUpdateListeners()); // the position's listener removed
		Map<String, String> at = stand.server.getLocations().get(0);
		assertEquals("bob", at.get("account"));
		// The latitude set as 25.0330 arrives as "25.033", since a double's string form drops the
		// trailing zero.
		assertEquals("25.033", at.get("latitude"));
		assertEquals("121.5654", at.get("longitude"));
		// Once the report is sent, the service sets the request flag back to "N".
		await("the setting reset", 3000, () -> AppSettings.getGpsYn().equals("N"));

		// a second check-in while the service runs: the sender asks the main thread for the position again
		await("the reported notice", 3000, () -> notification() != null && text(notification()).equals(app.getString(R.string.outboxsender_03)));
		// Setting "Y" again asks for a second report, which can only arrive within 6 s because the
		// pause is cut.
		AppSettings.setGpsYn("Y");
		cutPause("OutboxSender.CancelNotification"); // the notice stays 10 s before the sender goes on
		await("the second report", 6000, () -> stand.server.getLocations().size() == 2);
	}

	/** Cuts the pause of the worker thread that is in the given method. */
	private static void cutPause(String method) {
		// Builds the simple class name (the text after the last dot) plus "." plus the method name
		// for each frame of every live thread, and interrupts each thread with a match; for
		// example, class com.x.OutboxSender in method CancelNotification gives
		// OutboxSender.CancelNotification. A thread that is not in that method at this moment is
		// left alone.
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet())
			for (StackTraceElement f : e.getValue())
				if ((f.getClassName().substring(f.getClassName().lastIndexOf('.') + 1) + "." + f.getMethodName()).equals(method))
					e.getKey().interrupt();
	}

	@Test
	public void pushRaisesTheReceiveFlagAndAlerts() throws Exception {
		// A REGISTRATION intent carrying registration_id makes the service store that id in
		// AppSettings.
		push(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-42")).startCommand(0, 1);
		await("the registration id", 3000, () -> AppSettings.getRegistrationId().equals("reg-42"));

		ServiceController<GCMIntentService> gcm = push(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "簽核:bob 的假單"));
		((AudioManager) gcm.get().getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		gcm.startCommand(0, 1);
		Vibrator vibrator = (Vibrator) gcm.get().getSystemService(Context.VIBRATOR_SERVICE);
		await("the vibration", 3000, () -> shadowOf(vibrator).getMilliseconds() == 1000);
		assertEquals("Y", AppSettings.getGCMState()); // the receiver's Listening gate polls at once on it
		// The expected title is the message text before the colon.
		assertEquals("簽核", text(notification()));
	}

	/** Delivers a GCM intent as Google's service does: a broadcast that the library's receiver hands to GCMIntentService. */
	private ServiceController<GCMIntentService> push(Intent intent) {
		// GCM broadcasts carry the app's package name as their category. The service start this
		// leads to is popped, checked and built, but not started, so the caller can adjust the
		// service before calling startCommand.
		app.sendBroadcast(intent.addCategory(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildService(GCMIntentService.class, started).create();
	}

	@Test
	public void newMessageBroadcastInFrontRingsWithoutHoldingTheMainThread() {
		inFront();
		List<ShadowMediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		startService();

		// Delivers a found-message broadcast directly; a single idle of the main looper then runs
		// the receiver.
		app.sendBroadcast(new Intent("GCM_Messages_Found").putExtra("GCMMessage", "簽核"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(notification() != null); // shown for 2 s, the receiver already returned
		assertEquals(1, players.size());
		// Advancing the looper's clock by 2 s runs the delayed removal of the notice.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		assertNull(notification());
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState()); // the door bell released once played
	}

	/** Running, and its receiver last stepped three minutes ago, before the hour turned. */
	@Test
	public void leavesTheServiceRunningAcrossTheHour() {
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, ISAIService.class);
		running.started = true;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
		// The default time zone is JVM-wide, so it is saved here and restored in finally;
		// otherwise later tests would run in the shifted zone.
		TimeZone zone = TimeZone.getDefault();
		// the device's clock stands one minute past the hour
		int minute = Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.MINUTE);
		// An offset of (61 - minute) % 60 minutes puts the local clock at one minute past the
		// hour. For example, GMT minute 45 gives offset 16 and local minute 01; GMT minute 1 gives
		// offset 0.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT+00:%02d", (61 - minute) % 60)));
		try {
			// Three minutes back from one minute past the hour falls in the previous hour, for
			// example 11:58 against 12:01.
			android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putString("inboxreceivetime",
					new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis() - 180000))).commit();
			new AppManager().ISAIStartService(app);
			// No start is queued, so the hour change alone does not make AppManager start the
			// service again.
			assertNull(shadowOf(app).getNextStartedService());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void acknowledgesAfterAShortOutageWithoutSpinning() throws Exception {
		stand.signIn("alice", "alice123");
		// the network drops for two seconds as the receiver first reports a message received
		AtomicLong down = new AtomicLong();
		AtomicInteger refused = new AtomicInteger();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				new NetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, true)) {
					@Override
					public boolean isConnected() {
						// The outage begins the first time the online-time setting starts with
						// this marker text; compareAndSet keeps only that first start time.
						if (AppSettings.getOnlineTime().startsWith("回傳伺服器中"))
							down.compareAndSet(0, System.currentTimeMillis());
						// Connected before the outage, and again once more than 2000 ms have
						// passed since it began.
						boolean up = down.get() == 0 || System.currentTimeMillis() - down.get() > 2000;
						if (!up)
							refused.incrementAndGet();
						return up;
					}

					@Override
					public boolean isAvailable() {
						// Only isConnected reports the drop; isAvailable stays true throughout.
						return true;
					}
				});
		startService();

		await("the messages acknowledged", 20000, () -> stand.server.getPending("demo", "alice").isEmpty());
		assertTrue(down.get() > 0);
		// Fewer than 10 refused checks during the 2 s outage show that the service waits between
		// tries instead of polling in a tight loop.
		assertTrue("calls while down: " + refused.get(), refused.get() < 10);
	}

	@Test
	public void sendsAReplyWhoseAttachmentsAreGone() throws Exception {
		signedInOnBobsDevice();
		// The attachment list names a file under the outbox folder that the test never creates.
		// The reply must still be transmitted with state "20" and its row marked "29".
		exec("insert into Outbox (txmessageid, channelcode, sourcedomain, sender, receiverlist, subject, content, contenttype, attachmentlist, messageid, state) "
				+ "values ('t-2', 'BPM', 'demo', 'bob', 'alice', 'RE: 請假', '<Reply/>', 'BPM', ?, 'reply-2', '10')",
				Environment.getExternalStorageDirectory() + "/ISAI/outbox/deleted.jpg");
		startService();

		await("the reply marked sent", 10000, () -> column("select state from Outbox where messageid='reply-2'").equals(List.of("29")));
		assertEquals("20", stand.server.getTransmitted().get(0).get("state"));
	}
}
