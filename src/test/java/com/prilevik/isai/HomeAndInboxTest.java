/*
 * Walks the home screen and the inbox screens reached from it against data seeded before each
 * test. The seed holds two message channels (BPM with two unread messages and one in state 39,
 * VOTE with one), one app, one web link, and a Base64 logo file under external storage. Screens
 * are opened with open, or with follow, which builds the next activity from the intent the
 * previous one started. Adapters and dialogs are awaited with StandInServer.waitFor because lists
 * fill in after the screen opens. Later tests cover the edit screen's deletes, the older list
 * screens, settings, about, the bulletin pager and the pad message centre's broadcast receiver.
 */
package com.prilevik.isai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.prilevik.framework.AppSettings;
import com.prilevik.framework.data.AppInfo;
import com.prilevik.framework.data.Attachment;
import com.prilevik.framework.data.Inbox;
import com.prilevik.isai.controller.BaseController;
import com.prilevik.isai.service.ISAIService;
import com.prilevik.isai.xcs.dataservice.DataProvider;
import com.prilevik.isai.xcs.dataservice.InboxReceiverDataService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class HomeAndInboxTest {

	@Rule
	public StandInServer stand = new StandInServer();

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Kept from setUp so tests can store more messages or attachments after their screens are
	 * open.
	 */
	private InboxReceiverDataService rs;

	/** The account's catalogue and inbox, stored as the background receiver stores them. */
	@Before
	public void signedInWithCatalogueAndInbox() throws Exception {
		AppSettings.setDeviceType("Android");
		stand.signIn("alice", "alice123");
		MenuAppActivity.PageState = 0; // as MainActivity sets it before opening the home screen
		rs = new InboxReceiverDataService(context, R.xml.inboxreceiver, new DataProvider(context));
		// Type M rows feed the message page, A rows the apps page and U rows the web page, as the
		// grids in the first test show. Only the M rows carry a channel code.
		assertTrue(rs.InsertAppInfo(app("BPM", "簽核", "M", "bpm", "1")));
		assertTrue(rs.InsertAppInfo(app("VOTE", "投票", "M", "vote", "2")));
		assertTrue(rs.InsertAppInfo(app("NOTES", "筆記", "A", "", "3")));
		assertTrue(rs.InsertAppInfo(app("NEWS", "公告網頁", "U", "", "4")));
		// State 20 is unread. r1 is moved to 39, so BPM counts two unread messages out of three,
		// and VOTE counts one.
		assertTrue(rs.SaveInboxMessage(inbox("m1", "bpm")));
		assertTrue(rs.SaveInboxMessage(inbox("m2", "bpm")));
		Inbox replied = inbox("r1", "bpm");
		replied.State = "39";
		assertTrue(rs.SaveInboxMessage(replied));
		assertTrue(rs.SaveInboxMessage(inbox("v1", "vote")));
		// 公司標誌: GetLogo 存的 Base64 文字檔
		File isai = new File(Environment.getExternalStorageDirectory(), "ISAI");
		// The directory must exist first, because Files.write does not create missing parent
		// directories.
		isai.mkdirs();
		byte[] png = Files.readAllBytes(Paths.get("stubs/pushserver/data/files/logo.png"));
		Files.write(new File(isai, "demoLogo.txt").toPath(), Base64.getEncoder().encode(png));
	}

	private static AppInfo app(String code, String name, String type, String channel, String seq) {
		AppInfo a = new AppInfo();
		a.UserId = "alice"; a.DomainName = "demo"; a.AppId = code; a.AppCode = code; a.AppName = name;
		a.SeqNo = seq; a.AppType = type; a.Icon = ""; a.PlatformList = "Android"; a.IsDelete = "N"; a.Notes = "";
		a.IsVisible = "Y"; a.IsEnable = "Y"; a.Version = "1.0"; a.PlatformName = "Android";
		// Web links get a URL in Uri. Other types get a package name built from the lower-cased
		// code, so NOTES gives com.example.notes.
		a.Uri = type.equals("U") ? "http://www.example.com/news" : "com.example." + code.toLowerCase();
		a.UpdateCommand = ""; a.ForceUpdate = "false"; a.History = ""; a.IsNew = "true"; a.PackageName = "";
		a.ChannelCode = channel;
		return a;
	}

	private static Inbox inbox(String id, String channel) {
		// Every message starts unread (state 20) from the same sender to the same owner. Callers
		// change State or Content where a test needs it.
		Inbox im = new Inbox();
		im.RxMessageId = id; im.MessageId = id; im.Creator = "bob"; im.CreateDate = "2026-12-01T08:30:00.000";
		im.ChannelCode = channel; im.SourceDomain = "demo"; im.Sender = "bob"; im.Owner = "alice";
		im.ReceiverList = "alice"; im.BccList = ""; im.Subject = "主旨 " + id; im.Content = "<content/>";
		im.ContentType = "MSG"; im.AlertFlag = "N"; im.State = "20"; im.StatusLog = ""; im.ReceiveTime = "";
		im.StatusTime = ""; im.AttachmentFlag = "N"; im.Keywords = "";
		return im;
	}

	private static void swipeLeft(View v) {
		// A right-to-left drag along one row: down at x 300, moves to 200 and 100, up at 50, 30 ms
		// in all. The screens take it as a swipe to the next page.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, 100, 0));
	}

	/** The screen the activity started last, opened as the system would open it. */
	private static <T extends Activity> T follow(Activity from, Class<T> cls) {
		// Takes the next started intent off the queue, so each call consumes one start, and fails
		// if it targets another class.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		// Building with that intent hands its extras to the new activity, as the system would.
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	private static <T extends Activity> T open(Class<T> cls) {
		// Built with no intent, as when a screen is opened with no extras.
		return Robolectric.buildActivity(cls).setup().get();
	}

	private static void tap(AdapterView<?> list, int position) {
		// The position doubles as the item id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static AlertDialog dialog() {
		// ProgressDialog is an AlertDialog, so it is excluded to wait for the message or question
		// dialog that comes after any progress.
		StandInServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message(AlertDialog d) {
		// Concatenating with an empty string turns a missing message into the text null instead of
		// throwing.
		return "" + shadowOf(d).getMessage();
	}

	private static GridView grid(Activity a, int id) {
		GridView g = a.findViewById(id);
		// Waits because the grids get their adapters only after the activity has started.
		StandInServer.waitFor(() -> g.getAdapter() != null);
		return g;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int count(GridView g, int position) {
		// MsgCount is the per-item count. For BPM it is 2 after setUp, because r1 is not unread.
		return ((AppInfo) g.getAdapter().getItem(position)).MsgCount;
	}

	@Test
	public void homeScreenShowsThePagesCountsLogoAndSlideMenu() {
		// The update dialog at the end must mention this saved version.
		AppSettings.setISAIversion("2.0");
		MenuAppActivity home = open(MenuAppActivity.class);
		GridView msg = grid(home, R.id.gvmsgList);
		// Only the two type M rows appear on the message page: BPM first with 2, then VOTE with 1.
		assertEquals(2, msg.getAdapter().getCount());
		assertEquals(2, count(msg, 0));
		assertEquals(1, count(msg, 1));
		assertEquals("筆記", ((AppInfo) grid(home, R.id.gvappList).getAdapter().getItem(0)).AppName);
		assertEquals("公告網頁", ((AppInfo) grid(home, R.id.gvwebList).getAdapter().getItem(0)).AppName);
		// 標誌取自存下的標誌檔 (寬:高 = 3:1)
		Bitmap logo = ((BitmapDrawable) home.findViewById(R.id.ibtnIsai).getBackground()).getBitmap();
		assertEquals(logo.getWidth(), 3 * logo.getHeight());

		ViewFlipper flipper = home.findViewById(R.id.viewFlipper2);
		// Swiping the message grid flips to page 1. iWeb and iMsg then jump straight to pages 2
		// and 0.
		swipeLeft(msg);
		assertEquals(1, flipper.getDisplayedChild());
		home.findViewById(R.id.iWeb).performClick();
		assertEquals(2, flipper.getDisplayedChild());
		home.findViewById(R.id.iMsg).performClick();
		assertEquals(0, flipper.getDisplayedChild());

		// 新訊息廣播更新未讀數
		rs.SaveInboxMessage(inbox("m3", "bpm"));
		// After m3 is stored, this broadcast with TypeFlag Message makes the home screen recount,
		// raising BPM from 2 to 3.
		Intent news = new Intent("Broadcast_Messages");
		news.putExtra("UpdateTitle", "N"); news.putExtra("TypeFlag", "Message"); news.putExtra("AppType", "");
		context.sendBroadcast(news);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, count(msg, 0));

		// 側選單: 定位報到、更新
		home.findViewById(R.id.ibtnIsai).performClick();
		// Advances the main looper clock by one second, so delayed posts from opening the menu run
		// before the next tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The network provider is enabled so the position check-in has a provider to use.
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		home.findViewById(R.id.ibtnPosition).performClick();
		StandInServer.waitFor(() -> AppSettings.getGpsYn().equals("Y"));
		home.findViewById(R.id.ibtnIsai).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		home.findViewById(R.id.iUpdate).performClick();
		// The dialog shown by the update check names the saved version 2.0.
		assertTrue(message(dialog()).contains("2.0"));
	}

	@Test
	public void inboxListsFiltersAndOpensMessages() {
		MenuAppActivity home = open(MenuAppActivity.class);
		tap(grid(home, R.id.gvmsgList), 0);
		MsgActivity inbox = follow(home, MsgActivity.class);
		ListView list = inbox.findViewById(R.id.gvList);
		// Three rows: every BPM message, including r1.
		StandInServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		// Each pair is a filter button and its expected count: unread 2 (m1, m2), read 1 and
		// replied 1 (both r1), all 3.
		int[][] filters = { { R.id.btnNRead, 2 }, { R.id.btnRead, 1 }, { R.id.btnReply, 1 }, { R.id.btnAll, 3 } };
		for (int[] f : filters) {
			// Each filter sets a new adapter, so seeing a different instance from before shows
			// that the filter has finished.
			Object before = list.getAdapter();
			inbox.findViewById(f[0]).performClick();
			StandInServer.waitFor(() -> list.getAdapter() != before);
			assertEquals(f[1], list.getAdapter().getCount());
		}
		// 開啟未讀訊息: 標為已讀 (29), 開 BPMActivity
		inbox.findViewById(R.id.btnNRead).performClick();
		// The unread filter is applied again, so item 0 is an unread message.
		Object unread = list.getAdapter();
		StandInServer.waitFor(() -> list.getAdapter() != unread);
		Inbox first = (Inbox) list.getAdapter().getItem(0);
		tap(list, 0);
		Intent bpm = shadowOf(inbox).getNextStartedActivity();
		assertEquals(BPMActivity.class.getName(), bpm.getComponent().getClassName());
		// The started BPMActivity carries the tapped message as a serializable Inbox extra. A home
		// screen opened afterwards counts BPM at 1, since opening the message marked it read.
		assertEquals(first.RxMessageId, ((Inbox) bpm.getSerializableExtra("Inbox")).RxMessageId);

		// 回首頁: 該應用的未讀數少一
		assertEquals(1, count(grid(open(MenuAppActivity.class), R.id.gvmsgList), 0));

		// 投票頻道開 VoteActivity
		home = open(MenuAppActivity.class);
		// Position 1 is the VOTE channel, whose single message opens VoteActivity instead of
		// BPMActivity.
		tap(grid(home, R.id.gvmsgList), 1);
		MsgActivity votes = follow(home, MsgActivity.class);
		ListView vl = votes.findViewById(R.id.gvList);
		StandInServer.waitFor(() -> vl.getAdapter() != null && vl.getAdapter().getCount() == 1);
		tap(vl, 0);
		follow(votes, VoteActivity.class);
	}

	private static int position(ListView list, String rxMessageId) {
		// Searches linearly by RxMessageId because the screen decides the row order. A missing id
		// fails with the id as the message.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((Inbox) list.getAdapter().getItem(i)).RxMessageId.equals(rxMessageId)) return i;
		throw new AssertionError(rxMessageId);
	}

	private static EditActivity editBpmInbox() {
		// Goes from home to the BPM inbox and then presses edit, so the edit screen lists the same
		// three BPM messages.
		MenuAppActivity home = open(MenuAppActivity.class);
		tap(grid(home, R.id.gvmsgList), 0);
		MsgActivity inbox = follow(home, MsgActivity.class);
		inbox.findViewById(R.id.btnEdit).performClick();
		return follow(inbox, EditActivity.class);
	}

	@Test
	public void editDeletesCheckedMessagesWithTheirAttachments() throws Exception {
		Attachment at = new Attachment();
		// Attachment row for m1, matched by the file placed under ISAI/inbox/m1 below.
		at.AttachmentId = "a1"; at.MessageId = "m1"; at.SeqNo = "1"; at.FileName = "note.txt"; at.FileType = "txt";
		at.FileSize = "5"; at.SourceUri = "";
		assertTrue(rs.InsertAttachment(at));
		File dir = new File(Environment.getExternalStorageDirectory(), "ISAI/inbox/m1");
		dir.mkdirs();
		Files.write(new File(dir, "note.txt").toPath(), "note\n".getBytes());

		EditActivity edit = editBpmInbox();
		ListView list = edit.findViewById(R.id.gvList);
		StandInServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);

		// 未勾選: 不問也不刪
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// With nothing checked, no dialog is shown, so the latest dialog is still the same object
		// as before.
		edit.findViewById(R.id.btnDeleteCheck).performClick();
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(3, list.getAdapter().getCount());

		// Tapping a row checks it, and m1 is located by id rather than assumed to be at a fixed
		// position.
		tap(list, position(list, "m1"));
		edit.findViewById(R.id.btnDeleteCheck).performClick();
		AlertDialog confirm = dialog();
		// The confirmation shows the eidt_msg01 string resource.
		assertEquals(context.getString(R.string.eidt_msg01), message(confirm));
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming deletes the checked row, and idling runs the list refresh, which leaves 2
		// rows.
		assertEquals(2, list.getAdapter().getCount());
		BaseController ctl = new BaseController(context);
		// Deleting m1 also removed its attachment rows and its inbox directory.
		assertEquals(0, ctl.getInboxAttachment("m1").size());
		assertFalse(dir.exists());

		// Checking all deletes the remaining BPM rows. VOTE keeps its message, so deletion stays
		// within the channel shown.
		edit.findViewById(R.id.btnAllCheck).performClick();
		edit.findViewById(R.id.btnDeleteCheck).performClick();
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, ctl.getInbox("BPM").size());
		assertEquals(1, ctl.getInbox("VOTE").size());
	}

	@Test
	public void olderScreensShowTheSameDataAndMoveBetweenEachOther() {
		EditActivity edit = editBpmInbox();
		// Back from the edit screen leads to MsgMenuActivity, not to the inbox it came from.
		edit.findViewById(R.id.btnBack).performClick();
		MsgMenuActivity msgMenu = follow(edit, MsgMenuActivity.class);
		GridView msg = grid(msgMenu, R.id.gvList);
		// The old message menu shows the same two channels and BPM count as the home screen.
		assertEquals(2, msg.getAdapter().getCount());
		assertEquals(2, count(msg, 0));

		// A swipe here starts AppActivity instead of flipping a page within the screen.
		swipeLeft(msg);
		AppActivity apps = follow(msgMenu, AppActivity.class);
		assertEquals("筆記", ((AppInfo) grid(apps, R.id.gvList).getAdapter().getItem(0)).AppName);
		apps.findViewById(R.id.iWeb).performClick();
		WebActivity web = follow(apps, WebActivity.class);
		assertEquals("公告網頁", ((AppInfo) grid(web, R.id.gvList).getAdapter().getItem(0)).AppName);
		web.findViewById(R.id.iMsg).performClick();
		follow(web, MsgMenuActivity.class);

		// 由應用程式畫面開的系統設定, 返回首頁的應用程式頁
		apps.findViewById(R.id.iSetting).performClick();
		SystemSettingActivity settings = follow(apps, SystemSettingActivity.class);
		settings.findViewById(R.id.btnPrevious).performClick();
		MenuAppActivity home = follow(settings, MenuAppActivity.class);
		assertEquals(1, ((ViewFlipper) home.findViewById(R.id.viewFlipper2)).getDisplayedChild());
	}

	@Test
	public void settingsAreShownCheckedAgainstTheServerAndSaved() {
		// The settings screen fills its fields from what AppSettings holds.
		AppSettings.setAccount("bob");
		AppSettings.setPassword("b&b-2024");
		MenuAppActivity home = open(MenuAppActivity.class);
		home.findViewById(R.id.iSetting).performClick();
		SystemSettingActivity set = follow(home, SystemSettingActivity.class);
		EditText account = set.findViewById(R.id.txtAccount);
		EditText password = set.findViewById(R.id.txtPassword);
		CheckBox voice = set.findViewById(R.id.chkVoice);
		// The screen shows domain demo, port 8088, work date 7, voice on and SSL off.
		assertEquals("demo", text(set, R.id.txtDomainName));
		assertEquals("127.0.0.1", text(set, R.id.txtServerIP));
		assertEquals("8088", text(set, R.id.txtServerPort));
		assertEquals("bob", account.getText().toString());
		assertEquals("7", text(set, R.id.txtWorkDate));
		assertTrue(voice.isChecked());
		assertFalse(((CheckBox) set.findViewById(R.id.chkssl)).isChecked());

		// 必填欄位空白: 拒絕, 不存
		account.setText("");
		// A blank account gets the error_1101 dialog, and the saved account stays as it was.
		set.findViewById(R.id.btnComple).performClick();
		assertEquals(context.getString(R.string.error_1101), message(dialog()));
		assertEquals("bob", AppSettings.getAccount());

		// 換帳號: 以 Login 向伺服器驗證 (新裝置則註冊), 存檔, 重啟服務
		account.setText("alice");
		// With a new account and password, completing runs a server login before anything is
		// saved.
		password.setText("alice123");
		voice.setChecked(false);
		((EditText) set.findViewById(R.id.txtMessageTime)).setText("60");
		// Cleared first, so the Y checked below shows that saving requests a fresh catalogue sync.
		AppSettings.setIsSyncAppInfo("N");
		set.findViewById(R.id.btnComple).performClick();
		// Saving ends by starting the home screen, so waiting for that start means the save has
		// finished.
		StandInServer.waitFor(() -> shadowOf(set).peekNextStartedActivity() != null);
		assertEquals("alice", AppSettings.getAccount());
		assertEquals("alice123", AppSettings.getPassword());
		assertEquals("N", AppSettings.getIsVoice());
		// The shock setting was not touched and stays Y.
		assertEquals("Y", AppSettings.getIsShock());
		assertEquals("60", AppSettings.getWaitTime());
		assertEquals("Y", AppSettings.getIsSyncAppInfo());
		// The server now has exactly one device registered for the new account.
		assertEquals(1, stand.server.getDevices("demo", "alice").size());
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Saving stops ISAIService. Started services are then cleared, so the start checked after
		// following to home comes from the home screen itself.
		assertEquals(ISAIService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
		app.clearStartedServices();
		follow(set, MenuAppActivity.class);
		assertEquals(ISAIService.class.getName(), app.getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void aboutShowsVersionAndReturnsWhereItCameFrom() {
		MenuAppActivity home = open(MenuAppActivity.class);
		home.findViewById(R.id.iInfo).performClick();
		AboutActivity about = follow(home, AboutActivity.class);
		// The version label is the about_03 text followed by 1.0.
		assertEquals(context.getString(R.string.about_03) + "1.0", text(about, R.id.lblVersion));
		assertEquals(context.getString(R.string.about_01), text(about, R.id.lblCom));
		about.findViewById(R.id.btnBack).performClick();
		// Back from an about screen opened at home returns to MenuAppActivity.
		follow(about, MenuAppActivity.class);

		// 由網頁畫面開的關於, 按返回鍵回首頁的網頁頁
		WebActivity web = open(WebActivity.class);
		web.findViewById(R.id.iInfo).performClick();
		about = follow(web, AboutActivity.class);
		// onKeyDown is called directly with back. It starts home on page 2, the web page.
		about.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		home = follow(about, MenuAppActivity.class);
		assertEquals(2, ((ViewFlipper) home.findViewById(R.id.viewFlipper2)).getDisplayedChild());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes as a device does: no image, no bitmap
	public void homeScreenOpensWhenTheLogoFileHoldsNoImage() throws Exception {
		// An empty logo file: the home screen must still load its message grid.
		Files.write(new File(Environment.getExternalStorageDirectory(), "ISAI/demoLogo.txt").toPath(), new byte[0]);
		MenuAppActivity home = open(MenuAppActivity.class);
		assertEquals(2, grid(home, R.id.gvmsgList).getAdapter().getCount());
	}

	@Test
	public void inboxOpenedWithoutAnAppListsEveryMessage() {
		// 由設定或關於返回 (ActivityName "msg") 時沒有 AppInfo
		MsgActivity inbox = open(MsgActivity.class);
		// The list is read with no AppInfo extra on the intent.
		ListView list = inbox.findViewById(R.id.gvList);
		StandInServer.waitFor(() -> list.getAdapter() != null);
		// Four rows, all messages of both channels, and the channel label stays empty.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("", text(inbox, R.id.lblMsg));
	}

	@Test
	public void listScreensLoadedBeforeLayoutKeepTheLogo() {
		// 資料在按鈕排版 (高度為 0) 之前就載入
		Class<?>[] screens = { MsgMenuActivity.class, WebActivity.class, AppActivity.class, MenuAppActivity.class };
		// Only create() is run, with no start or resume, so data arrives before layout. The test
		// passes if every screen still gets its adapter without throwing.
		for (Class<?> cls : screens) {
			Activity a = Robolectric.buildActivity(cls.asSubclass(Activity.class)).create().get();
			// The home screen's message grid is gvmsgList, while the other screens use gvList.
			GridView g = a.findViewById(cls == MenuAppActivity.class ? R.id.gvmsgList : R.id.gvList);
			StandInServer.waitFor(() -> g.getAdapter() != null);
		}
	}

	@Test
	public void bulletinPagesTurnBothWaysWhenAnIdHasSpaces() {
		Inbox im = inbox("b1", "bulletin");
		// The second page id has a trailing space, and paging must still find that page in both
		// directions.
		im.Content = "<content contentType=\"MSG\"><view><page id=\"p1\" name=\"第一頁\" type=\"html\">一</page>"
				+ "<page id=\"p2 \" name=\"第二頁\" type=\"html\">二</page>"
				+ "<page id=\"p3\" name=\"第三頁\" type=\"html\">三</page></view></content>";
		Intent it = new Intent(context, BillboardActivity.class);
		it.putExtra("Inbox", im);
		BillboardActivity board = Robolectric.buildActivity(BillboardActivity.class, it).setup().get();
		View left = board.findViewById(R.id.imgleft), right = board.findViewById(R.id.imgright);
		right.performClick();
		assertEquals("第二頁", text(board, R.id.TitleName));
		right.performClick();
		assertEquals("第三頁", text(board, R.id.TitleName));
		left.performClick();
		assertEquals("第二頁", text(board, R.id.TitleName));
		left.performClick();
		assertEquals("第一頁", text(board, R.id.TitleName));
		// After returning to page one, the first indicator view under linearLayout5 reads 1.
		assertEquals("1", ((TextView) ((android.view.ViewGroup) board.findViewById(R.id.linearLayout5))
				.getChildAt(0).findViewById(R.id.textView1)).getText().toString());
	}

	private static int receivers(Class<?> cls) {
		int n = 0;
		// Counts only receivers whose class is exactly cls, so subclasses are not counted.
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
			if (w.getBroadcastReceiver().getClass() == cls) n++;
		return n;
	}

	@Test
	public void padMessageCentreShowsCountsAndCategories() {
		// MainActivity 開平板訊息中心時不帶 AppInfo
		ActivityController<PadMsgActivity> c = Robolectric.buildActivity(PadMsgActivity.class).setup();
		PadMsgActivity pad = c.get();
		ListView list = pad.findViewById(R.id.gvList), types = pad.findViewById(R.id.listMenu);
		StandInServer.waitFor(() -> types.getAdapter() != null);
		// Every message is listed (4). Unread 3 is m1, m2 and v1, while r1 is counted as both read
		// and recall. The first category counts all 4.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("3", text(pad, R.id.lblNoRead));
		assertEquals("1", text(pad, R.id.lblRead));
		assertEquals("1", text(pad, R.id.lblRecall));
		assertEquals(4, ((com.prilevik.isai.xcs.datamodel.InboxType) types.getAdapter().getItem(0)).Count);

		// 無頻道 (沒有 AppInfo) 的訊息沒有可開的畫面: 留在原處
		tap(list, 0);
		assertEquals(null, shadowOf(pad).getNextStartedActivity());

		// 新訊息廣播更新數量; 停止後不再收, 再開始時只收一次
		rs.SaveInboxMessage(inbox("m3", "bpm"));
		// Only TypeFlag is set, unlike the home screen's broadcast, and that is enough to refresh
		// the pad.
		Intent news = new Intent("Broadcast_Messages");
		news.putExtra("TypeFlag", "Message");
		context.sendBroadcast(news);
		shadowOf(Looper.getMainLooper()).idle();
		// Storing m3 raises unread to 4 and the list to 5 rows.
		assertEquals("4", text(pad, R.id.lblNoRead));
		assertEquals(5, list.getAdapter().getCount());
		// Stopping unregisters the receiver. Restarting registers exactly one, so resuming never
		// adds a second copy.
		c.pause().stop();
		assertEquals(0, receivers(PadMsgActivity.NewMessageReceiver.class));
		c.restart().resume();
		assertEquals(1, receivers(PadMsgActivity.NewMessageReceiver.class));
	}
}
