/*
 * Drives the home screen's apps page, web page and slide menu from end to end. Each test seeds
 * catalogue rows, and sometimes inbox messages, through InboxReceiverDataService, then opens
 * MenuAppActivity and taps grid items or menu buttons. It then follows the started intents into
 * AppVersionActivity, WebViewShow or the package installer and checks what the server rule
 * recorded. Background work is awaited with idleUntil, which alternates short sleeps with draining
 * the main looper so that results posted back to the main thread are delivered. Tests that need a
 * session call login first, which stores the session id on TripleDesWebServicePushServiceProxy.
 */
package com.prilevik.isai;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.prilevik.framework.AppSettings;
import com.prilevik.framework.Result;
import com.prilevik.framework.data.AppInfo;
import com.prilevik.framework.data.Inbox;
import com.prilevik.isai.controller.SettingSetpController;
import com.prilevik.isai.model.OutboxSender;
import com.prilevik.isai.webservice.TripleDesWebServicePushServiceProxy;
import com.prilevik.isai.xcs.dataservice.DataProvider;
import com.prilevik.isai.xcs.dataservice.InboxReceiverDataService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

/**
 * Enterprise apps (A), web links (U), the app's own update and the position check-in, each run from the
 * home screen (MenuAppActivity) against the push server stand-in. The catalogue is stored with the data
 * service the catalogue sync uses; Robolectric's package manager plays the device's installed apps.
 * ISAIService, which the home screen starts, is only recorded by Robolectric and not run.
 */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseAppsTest {
	@Rule
	public StandInServer stand = new StandInServer();

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void signIn() {
		// Runs after the rule has started, so every test begins with the same account signed in.
		stand.signIn("bob", "b&b-2024");
	}

	/** A catalogue row as the catalogue sync stores it. */
	private void store(String code, String name, String type, String version, String uri, String updateCommand) {
		// Fills every column so the insert has no null fields. The code is used as id, app code
		// and channel code alike, so a message saved with that ChannelCode carries the same code
		// as the app.
		AppInfo a = new AppInfo();
		a.UserId = "bob"; a.DomainName = StandInServer.DOMAIN; a.AppId = code; a.AppCode = code; a.AppName = name;
		a.SeqNo = "1"; a.AppType = type; a.Icon = ""; a.PlatformList = "Android"; a.IsDelete = "false"; a.Notes = "";
		a.IsVisible = "true"; a.IsEnable = "true"; a.Version = version; a.PlatformName = "Android"; a.Uri = uri;
		a.UpdateCommand = updateCommand; a.ForceUpdate = "false"; a.History = "第一版"; a.IsNew = "false";
		a.PackageName = ""; a.ChannelCode = code;
		// InsertApp reports failure as false; asserting here stops a test with no stored catalogue
		// from failing later on an empty grid.
		assertTrue(new InboxReceiverDataService(context, R.xml.inboxreceiver, new DataProvider(context)).InsertApp(a));
	}

	/** The device has the package installed, with one exported activity. */
	private void install(String pkg, String versionName) {
		Launcher.install(context, pkg, versionName);
	}

	private MenuAppActivity home() throws InterruptedException {
		// setup() runs create, start and resume, so the home screen's receivers and its catalogue
		// load have begun before the wait below.
		MenuAppActivity a = Robolectric.buildActivity(MenuAppActivity.class).setup().get();
		// the catalogue is read by the home screen's AsyncTask
		GridView grid = a.findViewById(R.id.gvappList);
		// Waits only until an adapter exists, not until it has rows;
		// appInstalledBeforeTheSyncIsOfferedItsUpdateAfterIt relies on this to open home on an
		// empty catalogue.
		idleUntil(() -> grid.getAdapter() != null);
		return a;
	}

	private static void tap(AdapterView<?> grid, int position) {
		// Builds a fresh item view from the adapter and passes the adapter's own id, so the
		// listener gets the view, position and id a real tap would give.
		View v = grid.getAdapter().getView(position, null, grid);
		grid.performItemClick(v, position, grid.getAdapter().getItemId(position));
		// Draining the main looper runs whatever the click posted, such as showing a dialog or
		// starting an activity, before the caller inspects it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * String.format template whose %s becomes the version, so version 1.3 gives a path ending in
	 * /Android/1.3/notes.apk. The $-prefixed parts are not touched here.
	 */
	private static final String NOTES_APK = "$PUSHSERVER:$PSPORT/$DOMAINNAME/App/NOTES/Android/%s/notes.apk";

	/** The update command as the stand-in's catalogue carries it. */
	private static String installCommand(String version) {
		// Wraps the formatted notes.apk path as the sourceUri of a single Install action.
		// appWithAnEmptyReleaseTimeOpensItsVersionScreen blanks the release time attribute by
		// string replacement.
		return "<updateScript releaseTime=\"2024-04-30\"><updateItem><action command=\"Install\"><param name=\"sourceUri\" value=\""
				+ String.format(NOTES_APK, version) + "\" /></action></updateItem></updateScript>";
	}

	/** The session the background service keeps after its login. */
	private void login() {
		// Logs in against the server rule with the app's own package name as the caller.
		Result r = new SettingSetpController(context).Login("bob", "b&b-2024", "Android", "bob-device",
				context.getPackageName(), "", "");
		// On failure the message is the server's error text, so it becomes the assertion message.
		// On success the same message carries the session id.
		assertTrue(r.getMessage(), r.getIsSuccessed());
		// Tests that check a download report or the session in a web link call login first, so the
		// session is present without the background service running.
		TripleDesWebServicePushServiceProxy.setSessionId(r.getMessage());
	}

	private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
		boolean ok = false;
		// The condition is evaluated in the loop test and stored in ok, so a condition already
		// true on entry skips every sleep. Otherwise it is checked up to 600 times, 50 ms apart,
		// about 30 seconds in all.
		for (int i = 0; i < 600 && !(ok = done.getAsBoolean()); i++) {
			Thread.sleep(50);
			// Each round drains the main looper, so callbacks that background threads post to it
			// run before the next check.
			shadowOf(Looper.getMainLooper()).idle();
		}
		// ok holds the result of the last check, so this fails only when all 600 checks were
		// false.
		assertTrue("timed out", ok);
	}

	/** The next activity started from any context, also from a worker thread. */
	private Intent nextStarted() throws InterruptedException {
		// Peeks while waiting so the intent stays queued for the get below, which removes it.
		idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The slide menu's position button, as the user taps it. */
	private static void checkIn(MenuAppActivity home) throws InterruptedException {
		// The slide menu button has to be tapped before the position button inside that menu.
		home.findViewById(R.id.ibtnIsai).performClick();
		home.findViewById(R.id.ibtnPosition).performClick();
		// The wait ends once AppSettings holds Y for the position flag.
		// eachPositionCheckInIsReportedByTheOutboxSender waits for the sender to turn it back.
		idleUntil(() -> AppSettings.getGpsYn().equals("Y"));
	}

	@Test
	public void installedAppStartsWithAccountAndPickedMessage() throws Exception {
		// Catalogue and device agree on version 1.2, so the tap starts the app rather than
		// offering an update or a download.
		store("NOTES", "筆記", "A", "1.2", "com.example.notes", "");
		install("com.example.notes", "1.2");
		// A message on the app's channel code gives the tap a message list to pick from.
		Inbox im = new Inbox();
		im.RxMessageId = "n1"; im.MessageId = "n1"; im.Creator = "boss"; im.CreateDate = "2026-12-01T08:30:00.000";
		im.ChannelCode = "NOTES"; im.SourceDomain = StandInServer.DOMAIN; im.Sender = "boss"; im.Owner = "bob";
		im.ReceiverList = "bob"; im.BccList = ""; im.Subject = "新筆記"; im.Content = "note-42";
		im.ContentType = "MSG"; im.AlertFlag = "N"; im.State = "20"; im.StatusLog = ""; im.ReceiveTime = "";
		im.StatusTime = ""; im.AttachmentFlag = "N"; im.Keywords = "";
		assertTrue(new InboxReceiverDataService(context, R.xml.inboxreceiver, new DataProvider(context)).SaveInboxMessage(im));

		MenuAppActivity home = home();
		// Tapping an installed app that has messages shows a dialog listing them. Picking the
		// first entry starts the app.
		tap(home.findViewById(R.id.gvappList), 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView messages = dialog.findViewById(R.id.listAppMsg);
		tap(messages, 0);

		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals(new ComponentName("com.example.notes", "com.example.notes.MainActivity"), started.getComponent());
		// The account goes in an extra named after the app code, and the picked message's content
		// goes under CONTENT.
		assertEquals("bob", started.getStringExtra("NOTES"));
		assertEquals("note-42", started.getStringExtra("CONTENT"));
	}

	@Test
	public void installedAppStartsAtItsLauncherScreenAmongSeveralExported() throws Exception {
		store("NOTES", "筆記", "A", "1.2", "com.example.notes", "");
		install("com.example.notes", "1.2");
		ComponentName main = new ComponentName("com.example.notes", "com.example.notes.MainActivity");
		// the launcher screen first, then a second exported one
		ActivityInfo first = shadowOf(context.getPackageManager()).removeActivity(main);
		ActivityInfo share = new ActivityInfo(first);
		share.name = "com.example.notes.ShareActivity";
		shadowOf(context.getPackageManager()).addOrUpdateActivity(first);
		shadowOf(context.getPackageManager()).addOrUpdateActivity(share);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// Only MainActivity gets the MAIN/LAUNCHER filter, so the assertion shows the launch is
		// chosen by that filter and not by whichever activity is listed.
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, launcher);

		MenuAppActivity home = home();
		tap(home.findViewById(R.id.gvappList), 0);
		assertEquals(main, shadowOf(home).getNextStartedActivity().getComponent());
	}

	@Test
	public void appWithAnEmptyReleaseTimeOpensItsVersionScreen() throws Exception {
		// The package is not installed. Replacing the date text leaves an empty releaseTime
		// attribute in the script.
		store("NOTES", "筆記", "A", "1.2", "com.example.notes", installCommand("1.2").replace("2024-04-30", ""));

		MenuAppActivity home = home();
		tap(home.findViewById(R.id.gvappList), 0);
		Intent open = shadowOf(home).getNextStartedActivity();
		AppVersionActivity version = Robolectric.buildActivity(AppVersionActivity.class, open).setup().get();
		// With an empty release time the label shows its prefix alone, with nothing appended.
		assertEquals("發布時間：", ((TextView) version.findViewById(R.id.lblReleaseTime)).getText().toString());
	}

	@Test
	public void missingAppIsDownloadedReportedAndHandedToTheInstaller() throws Exception {
		// login supplies the session. The test checks at the end that the server recorded the
		// download.
		login();
		store("NOTES", "筆記", "A", "1.2", "com.example.notes", installCommand("1.2"));

		MenuAppActivity home = home();
		// With the package missing, the tap opens AppVersionActivity and finishes the home screen
		// instead of asking anything.
		tap(home.findViewById(R.id.gvappList), 0);
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(AppVersionActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(home.isFinishing());

		// The version screen is built from the intent that home started, so its labels reflect
		// what that intent carries.
		AppVersionActivity version = Robolectric.buildActivity(AppVersionActivity.class, open).setup().get();
		assertEquals("筆記", ((TextView) version.findViewById(R.id.lblAppName)).getText().toString());
		assertEquals("版本：1.2", ((TextView) version.findViewById(R.id.lblVersion)).getText().toString());
		assertEquals("發布時間：2024-04-30", ((TextView) version.findViewById(R.id.lblReleaseTime)).getText().toString());
		Button install = version.findViewById(R.id.btnInstall);
		install.performClick();
		// The button is disabled as soon as the download starts, before any result arrives.
		assertFalse(install.isEnabled());

		// The installer intent comes only after the download, hence the wait instead of a direct
		// read.
		Intent installer = nextStarted();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		File apk = new File(installer.getData().getPath());
		assertEquals("notes.apk", apk.getName());
		// The saved APK must match the server's file byte for byte, so a truncated or altered
		// download fails here.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/pushserver/data/files/notes.apk")), Files.readAllBytes(apk.toPath()));
		// Exactly one report is expected, and it names the downloaded app's code.
		assertEquals(1, stand.server.getDownloadReports().size());
		assertEquals("NOTES", stand.server.getDownloadReports().get(0).get("appCode"));
	}

	@Test
	public void olderAppWhoseDownloadFailsGetsItsButtonBack() throws Exception {
		login();
		store("NOTES", "筆記", "A", "1.3", "com.example.notes", installCommand("1.3"));
		// Installed 1.2 against catalogue 1.3 makes the tap ask about the new version instead of
		// starting the app.
		install("com.example.notes", "1.2");

		MenuAppActivity home = home();
		tap(home.findViewById(R.id.gvappList), 0);
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		// The negative button is the one that leads to the version screen. Idling runs the
		// activity start it posts.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent open = shadowOf(home).getNextStartedActivity();

		AppVersionActivity version = Robolectric.buildActivity(AppVersionActivity.class, open).setup().get();
		Button install = version.findViewById(R.id.btnInstall);
		// With an older version installed, the button carries the update text rather than the
		// install text.
		assertEquals("更新", install.getText().toString());
		install.performClick();
		assertEquals("下載中…", install.getText().toString());
		// During the download the button is disabled with its downloading text. After the failure
		// it is enabled again and shows the install text.
		idleUntil(install::isEnabled);
		assertEquals("安裝", install.getText().toString());
		// No installer was started after the failed download.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void appInstalledBeforeTheSyncIsOfferedItsUpdateAfterIt() throws Exception {
		// The package is installed before the catalogue has its row, so the home screen first
		// loads an empty apps page.
		install("com.example.notes", "1.2");
		MenuAppActivity home = home();
		// the catalogue sync stores the app, then tells the home screen
		store("NOTES", "筆記", "A", "1.3", "com.example.notes", installCommand("1.3"));
		// This broadcast with TypeFlag AppInfo makes the open home screen reload its catalogue.
		// Without it the grid would still have no row to tap.
		context.sendBroadcast(new Intent("Broadcast_Messages").putExtra("UpdateTitle", "N")
				.putExtra("TypeFlag", "AppInfo").putExtra("AppType", ""));
		shadowOf(Looper.getMainLooper()).idle();

		tap(home.findViewById(R.id.gvappList), 0);
		// Nothing is started. Catalogue 1.3 against installed 1.2 shows the new-version dialog,
		// whose message names 1.3.
		assertNull(shadowOf(home).getNextStartedActivity());
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("有新版本", shadowOf(ask).getTitle().toString());
		assertTrue(shadowOf(ask).getMessage().toString().contains("最新的版本為1.3"));
	}

	@Test
	public void longPressUninstallsTheInstalledApp() throws Exception {
		store("NOTES", "筆記", "A", "1.2", "com.example.notes", "");
		install("com.example.notes", "1.2");

		MenuAppActivity home = home();
		GridView grid = home.findViewById(R.id.gvappList);
		// The long-click listener is called directly and must return true, which tells Android the
		// press was consumed so no item click follows.
		assertTrue(grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getAdapter().getView(0, null, grid), 0, 0));

		Intent uninstall = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
		// The package named in the uninstall URI matches the catalogue row's Uri field, since its
		// PackageName is empty.
		assertEquals("package:com.example.notes", uninstall.getDataString());
	}

	@Test
	public void webLinkOpensInTheWebViewAndBackReturnsHome() throws Exception {
		login();
		// Read after login so the expected URL can be built from the same id.
		String sid = TripleDesWebServicePushServiceProxy.getSessionId();
		store("NEWS", "公告網頁", "U", "1.0", "http://www.example.com/news?u=$SessionId", "");

		MenuAppActivity home = home();
		// iWeb switches home to its web-link page, whose grid gvwebList is tapped next.
		home.findViewById(R.id.iWeb).performClick();
		tap(home.findViewById(R.id.gvwebList), 0);
		// Web links are opened for a result, so the intent is read from the for-result queue. The
		// home screen finishes as it opens them.
		ShadowActivity.IntentForResult open = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(WebViewShow.class.getName(), open.intent.getComponent().getClassName());
		assertTrue(home.isFinishing());

		ActivityController<WebViewShow> ctl = Robolectric.buildActivity(WebViewShow.class, open.intent);
		// Android tells the activity started for a result who started it; Robolectric leaves that to the test
		shadowOf(ctl.get()).setCallingActivity(home.getComponentName());
		WebViewShow web = ctl.setup().get();
		assertEquals("公告網頁", ((TextView) web.findViewById(R.id.lblTitle)).getText().toString());
		WebView page = web.findViewById(R.id.webview1);
		// $SessionId in the stored link is replaced by the session id, and a SessionId parameter
		// is appended. For session S the loaded URL ends in ?u=S&SessionId=S.
		assertEquals("http://www.example.com/news?u=" + sid + "&SessionId=" + sid, shadowOf(page).getLastLoadedUrl());

		// Back is dispatched as a key event. The web screen starts MenuAppActivity again and
		// finishes itself instead of only closing.
		web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MenuAppActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
		assertTrue(web.isFinishing());
	}

	@Test
	public void selfUpdateDownloadsTheSavedApkAndStartsItsInstall() throws Exception {
		// Sets the app's own installed version to 0.9 in the package manager shadow, below the
		// saved 1.0.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = "0.9";
		// what the catalogue sync saves from GetAppActiveVersionInfo
		AppSettings.setISAIversion("1.0");
		AppSettings.setISAIUrl("$PUSHSERVER:$PSPORT/$DOMAINNAME/App/ISAI/Android/1.0/isai.apk");

		MenuAppActivity home = home();
		// With installed 0.9 and saved 1.0, imgIsai is visible before any menu is opened.
		assertEquals(View.VISIBLE, home.findViewById(R.id.imgIsai).getVisibility());
		home.findViewById(R.id.ibtnIsai).performClick();
		home.findViewById(R.id.iUpdate).performClick();
		// ProgressDialog is a subclass of AlertDialog, so the second test skips any progress
		// dialog and waits for the question dialog that follows.
		idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		Intent installer = nextStarted();
		assertEquals("application/vnd.android.package-archive", installer.getType());
		File apk = new File(installer.getData().getPath());
		// The download is saved as ISAI.apk while the server file is isai.apk, and the bytes must
		// still match.
		assertEquals("ISAI.apk", apk.getName());
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/pushserver/data/files/isai.apk")), Files.readAllBytes(apk.toPath()));
		// Handing the APK to the installer also finishes the home screen.
		assertTrue(home.isFinishing());
	}

	@Test
	public void eachPositionCheckInIsReportedByTheOutboxSender() throws Exception {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Enabling the network provider makes getProviders(true) list it. Each enabled provider
		// then gets the same last known fix, so whichever one the check-in reads has a location.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		for (String provider : lm.getProviders(true)) {
			Location here = new Location(provider);
			here.setLatitude(25.0330);
			here.setLongitude(121.5654);
			shadowOf(lm).setLastKnownLocation(provider, here);
		}

		MenuAppActivity home = home();
		checkIn(home);
		// the outbox sender of the background service, started as ISAIService.onStart does
		OutboxSender sender = new OutboxSender(context);
		// The sender posts to a main-looper handler, which idleUntil drains between its checks.
		sender.Start(new Handler(Looper.getMainLooper()));
		try {
			// a report ends with gpsyn back at "N"
			idleUntil(() -> stand.server.getLocations().size() == 1 && AppSettings.getGpsYn().equals("N"));
			checkIn(home);
			// the sender's thread must outlive the first check-in to report the second
			idleUntil(() -> stand.server.getLocations().size() == 2 && AppSettings.getGpsYn().equals("N"));
		} finally {
			// Runs even when a wait times out, so the sender's thread does not carry over into
			// later tests.
			sender.Destroy();
		}
		Map<String, String> reported = stand.server.getLocations().get(1);
		assertEquals("bob", reported.get("account"));
		// The second report is checked. Latitude 25.0330 is compared as the text 25.033, without
		// the trailing zero.
		assertEquals("25.033", reported.get("latitude"));
		assertEquals("121.5654", reported.get("longitude"));
		assertEquals("CHECK", reported.get("actionType"));
	}
}
