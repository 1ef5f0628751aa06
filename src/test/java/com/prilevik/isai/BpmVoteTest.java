/*
 * Exercises the BPM and vote screens end to end under Robolectric with StandInServer. Every test
 * signs in, takes a message from ReceivingByDay, stores it through InboxReceiverDataService and
 * opens it from MsgActivity by tapping its row. Outcomes are read back through the app's own data
 * services and the server's transmitted list. The inbox is 20 as stored, 29 once opened or after a
 * withdrawal, and 39 after a reply. An outbox row is 10 while queued and 29 once sent. Background
 * work is awaited with StandInServer.waitFor.
 */
package com.prilevik.isai;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prilevik.framework.MachineId;
import com.prilevik.framework.Result;
import com.prilevik.framework.data.AppInfo;
import com.prilevik.framework.data.Attachment;
import com.prilevik.framework.data.Inbox;
import com.prilevik.isai.controller.BPMController;
import com.prilevik.isai.model.OutboxSender;
import com.prilevik.isai.model.WebServiceParseData;
import com.prilevik.isai.webservice.TripleDesWebServicePushServiceProxy;
import com.prilevik.isai.xcs.dataservice.BPMDataService;
import com.prilevik.isai.xcs.dataservice.DataProvider;
import com.prilevik.isai.xcs.dataservice.DataRow;
import com.prilevik.isai.xcs.dataservice.InboxReceiverDataService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/**
 * BPM replies, votes and attachments, opened from the inbox (MsgActivity) as a user does, against the
 * push server stand-in. Messages are the stand-in's, read with ReceivingByDay and stored with the
 * receiver's own data-service commands.
 */
@RunWith(RobolectricTestRunner.class)
public class BpmVoteTest {
	/**
	 * This is an instance field, so JUnit applies the rule around every test. Tests use
	 * stand.server to read what was transmitted or to stop it.
	 */
	@Rule
	public StandInServer stand = new StandInServer();

	private final Context context = RuntimeEnvironment.getApplication();
	private TripleDesWebServicePushServiceProxy proxy;

	@Before
	public void signInAsTheReceiverDoes() {
		stand.signIn("alice", "alice123");
		proxy = new TripleDesWebServicePushServiceProxy("127.0.0.1", StandInServer.PORT, StandInServer.DOMAIN);
		String machineId = new MachineId(context).getMachineId();
		Result login = proxy.Login("alice", "alice123", "Android", machineId, context.getPackageName(), "", "");
		// Login's message becomes the session id through the static setter, which ISAIUpload later
		// reads with getSessionId. When Login answers with code 33, the device is registered with
		// RegisterEx, which must succeed.
		TripleDesWebServicePushServiceProxy.setSessionId(login.getMessage());
		if (login.getCode() == 33)
			assertTrue(proxy.RegisterEx("alice", "Android", machineId, "Android", "15", "b", "m", "", "Y", "").getIsSuccessed());
	}

	@Test
	public void bpmReplyIsStoredThenSentByTheOutboxSender() {
		// Walks all four pages with the right arrow and submits a reason. It checks the reply is
		// queued locally, then lets OutboxSender transmit it.
		Inbox im = receive("msg-0801");
		BPMActivity bpm = open("BPM", im, BPMActivity.class);
		TextView title = bpm.findViewById(R.id.TitleName);
		assertEquals("申請", title.getText().toString());
		assertTrue(page(bpm).contains("bob 申請筆電一台"));

		// page1 → page2 → 附件 → 回覆內容, as the right arrow goes
		bpm.findViewById(R.id.imgright).performClick();
		assertEquals("預算", title.getText().toString());
		assertTrue(page(bpm).contains("35000"));
		bpm.findViewById(R.id.imgright).performClick();
		assertEquals(context.getString(R.string.attachment), title.getText().toString());
		assertEquals(1, attachments(bpm).getAdapter().getCount());
		bpm.findViewById(R.id.imgright).performClick();
		assertEquals(context.getString(R.string.bpm_msg01), title.getText().toString());
		assertEquals(View.GONE, bpm.findViewById(R.id.imgright).getVisibility());

		// The reason box is found as the EditText whose text is still empty, and the submit button
		// by its R.string.submit label.
		find(bpm.findViewById(R.id.weblayout), EditText.class, "").setText("部門需要");
		find(bpm.findViewById(R.id.weblayout), Button.class, context.getString(R.string.submit)).performClick();
		// Submitting returns to MsgActivity. Before anything is transmitted, the inbox is already
		// 39 and one outbox row at 10 exists, addressed to the message's sender.
		assertEquals(MsgActivity.class.getName(), shadowOf(bpm).getNextStartedActivity().getComponent().getClassName());
		assertEquals("39", inboxState(im.RxMessageId));
		List<DataRow> out = outbox(im.RxMessageId);
		assertEquals(1, out.size());
		assertEquals("10", out.get(0).getString("state"));
		assertEquals("bob", out.get(0).getString("receiverlist"));

		// The sender is started with a main-looper Handler. Destroy sits in finally so the sender
		// stops even when waitFor gives up.
		OutboxSender sender = new OutboxSender(context);
		sender.Start(new Handler(getMainLooper()));
		try {
			StandInServer.waitFor(() -> outbox(im.RxMessageId).get(0).getString("state").equals("29"));
		} finally {
			sender.Destroy();
		}
		// The first transmitted message is the reply: state 20, type REPLY. Its content holds the
		// typed reason and a decision of Approve, although the test never chose one.
		Map<String, String> sent = stand.server.getTransmitted().get(0);
		assertEquals(im.RxMessageId, sent.get("messageId"));
		assertEquals("20", sent.get("state"));
		assertEquals("REPLY", sent.get("contentType"));
		assertTrue(sent.get("content"), sent.get("content").contains("value=\"部門需要\""));
		assertTrue(sent.get("content"), sent.get("content").contains("value=\"Approve\""));
	}

	@Test
	public void emptyRequiredInputIsRefused() {
		Inbox im = receive("msg-0801");
		BPMActivity bpm = replyPage(im);

		// With the required reason still empty, submitting shows the field's name followed by
		// bpm_msg02. The screen stays open, no outbox row is written and the inbox stays at 29
		// rather than 39.
		find(bpm.findViewById(R.id.weblayout), Button.class, context.getString(R.string.submit)).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("理由" + context.getString(R.string.bpm_msg02), shadowOf(dialog).getMessage().toString());
		assertFalse(bpm.isFinishing());
		assertEquals(0, outbox(im.RxMessageId).size());
		assertEquals("29", inboxState(im.RxMessageId));
	}

	@Test
	public void repliedMessageShowsItsStoredReply() {
		Inbox im = receive("msg-0801");
		BPMActivity bpm = replyPage(im);
		find(bpm.findViewById(R.id.weblayout), EditText.class, "").setText("部門需要");
		find(bpm.findViewById(R.id.weblayout), Button.class, "不准").performClick();
		find(bpm.findViewById(R.id.weblayout), Button.class, context.getString(R.string.submit)).performClick();

		// Reopening a replied message lands on its reply page, now rendered from the stored reply
		// with each field's name and value as list items.
		BPMActivity again = open("BPM", im, BPMActivity.class);
		assertEquals(context.getString(R.string.bpm_msg01), ((TextView) again.findViewById(R.id.TitleName)).getText().toString());
		String html = page(again);
		assertTrue(html, html.contains("<li class=\"title\">理由</li><li>部門需要</li>"));
		assertTrue(html, html.contains("<li class=\"title\">決定</li><li>不准</li>"));
	}

	@Test
	public void voteIsSentThenLinkOpensAndVoteIsWithdrawn() {
		// Ticks two programmes and votes, follows 看結果 to the result page and back, then withdraws
		// the vote from the reopened screen.
		Inbox im = receive("msg-0802");
		VoteActivity vote = open("VOTE", im, VoteActivity.class);
		vote.findViewById(R.id.imgright).performClick();
		find(vote.findViewById(R.id.weblayout), CheckBox.class, "魔術").setChecked(true);
		find(vote.findViewById(R.id.weblayout), CheckBox.class, "抽獎").setChecked(true);
		Button ok = vote.findViewById(R.id.btnOK);
		assertEquals("投票", ok.getText().toString());
		ok.performClick();
		// The vote goes out in the background. The inbox reaching 39 together with a disabled OK
		// button marks it as done.
		StandInServer.waitFor(() -> "39".equals(inboxState(im.RxMessageId)) && !vote.findViewById(R.id.btnOK).isEnabled());

		Map<String, String> sent = stand.server.getTransmitted().get(0);
		assertEquals("REPLY", sent.get("contentType"));
		assertEquals("20", sent.get("state"));
		assertEquals("RE:尾牙節目投票", sent.get("subject"));
		// Both ticked values are sent as a single value joined by |.
		assertTrue(sent.get("content"), sent.get("content").contains("value=\"magic|lottery\""));
		List<DataRow> out = outbox(im.RxMessageId);
		assertEquals(1, out.size());
		assertEquals("29", out.get(0).getString("state"));
		// The outbox row is marked 29 and keeps the transmitted message's id in txmessageid.
		assertEquals(sent.get("messageId"), out.get(0).getString("txmessageid"));

		// 看結果: the vote's page in VoteWebViewShow, then back to the vote
		Button link = vote.findViewById(R.id.btnLink);
		assertEquals("看結果", link.getText().toString());
		link.performClick();
		Intent web = shadowOf(vote).getNextStartedActivity();
		assertEquals(VoteWebViewShow.class.getName(), web.getComponent().getClassName());
		VoteWebViewShow show = Robolectric.buildActivity(VoteWebViewShow.class, web).setup().get();
		String url = shadowOf((WebView) show.findViewById(R.id.webview1)).getLastLoadedUrl();
		// The result URL keeps its own query and gains a SessionId parameter.
		assertTrue(url, url.startsWith("http://www.example.com/vote/result?msgId=msg-0802&SessionId="));
		show.findViewById(R.id.btnBack).performClick();
		Intent back = shadowOf(show).getNextStartedActivity();
		assertEquals(VoteActivity.class.getName(), back.getComponent().getClassName());

		// The back intent is built into a fresh VoteActivity. It restores the stored choices and
		// offers 撤回 in place of voting.
		VoteActivity again = Robolectric.buildActivity(VoteActivity.class, back).setup().get();
		again.findViewById(R.id.imgright).performClick();
		assertTrue(find(again.findViewById(R.id.weblayout), CheckBox.class, "抽獎").isChecked());
		Button withdraw = again.findViewById(R.id.btnCancel);
		assertEquals("撤回", withdraw.getText().toString());
		// Withdrawing sends a second message of type UPDATE. It puts the inbox back to 29, enables
		// OK again and removes the outbox row.
		withdraw.performClick();
		StandInServer.waitFor(() -> "29".equals(inboxState(im.RxMessageId)) && again.findViewById(R.id.btnOK).isEnabled());
		assertEquals(2, stand.server.getTransmitted().size());
		assertEquals("UPDATE", stand.server.getTransmitted().get(1).get("contentType"));
		assertEquals(0, outbox(im.RxMessageId).size());
	}

	@Test
	public void attachmentIsDownloadedThenOpenedWithItsMimeType() throws Exception {
		Inbox im = receive("msg-0002");
		BPMActivity bpm = open("BPM", im, BPMActivity.class);
		bpm.findViewById(R.id.ibtnAtt).performClick();
		ListView list = attachments(bpm);
		int pos = position(list, "note.txt");
		// The file must not exist yet, so the first tap downloads rather than opens.
		File f = new File(Environment.getExternalStorageDirectory(), "ISAI/inbox/msg-0002/note.txt");
		assertFalse(f.exists());

		// The first tap downloads the file and shows actbpmdownload07. The saved bytes must match
		// the server's copy under stubs/pushserver/data/files.
		list.performItemClick(null, pos, pos);
		StandInServer.waitFor(() -> context.getString(R.string.actbpmdownload07).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(new String(Files.readAllBytes(new File("stubs/pushserver/data/files/note.txt").toPath()), "UTF-8"),
				new String(Files.readAllBytes(f.toPath()), "UTF-8"));

		// A second tap finds the file already saved and opens it with ACTION_VIEW. The MIME type
		// comes from the extension, so .txt gives text/plain.
		list.performItemClick(null, pos, pos);
		Intent view = shadowOf(bpm).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("text/plain", view.getType());
		assertEquals(Uri.fromFile(f), view.getData());
	}

	@Test
	public void failedDownloadShowsTheFailureMessage() {
		Inbox im = receive("msg-0002");
		BPMActivity bpm = open("BPM", im, BPMActivity.class);
		bpm.findViewById(R.id.ibtnAtt).performClick();
		ListView list = attachments(bpm);
		int pos = position(list, "photo.png");
		stand.server.stop(); // the server can no longer be reached

		// With no server, the tap shows downloadfailure, leaves no photo.png behind and starts no
		// activity.
		list.performItemClick(null, pos, pos);
		StandInServer.waitFor(() -> context.getString(R.string.downloadfailure).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(new File(Environment.getExternalStorageDirectory(), "ISAI/inbox/msg-0002/photo.png").exists());
		assertNull(shadowOf(bpm).getNextStartedActivity());
	}

	@Test
	public void pageIdsWithSpacesStillTurnThePages() {
		// Pads page1's id with spaces. The arrows must still move to page2 and back, showing each
		// page's name.
		Inbox im = receive("msg-0801", "id=\"page1\"", "id=\" page1 \"");
		BPMActivity bpm = open("BPM", im, BPMActivity.class);
		TextView title = bpm.findViewById(R.id.TitleName);
		bpm.findViewById(R.id.imgright).performClick();
		assertEquals("預算", title.getText().toString());
		bpm.findViewById(R.id.imgleft).performClick();
		assertEquals("申請", title.getText().toString());
	}

	@Test
	public void anEmptyRequiredChoiceIsRefusedWhateverFollowsIt() {
		String two = "<input id=\"a\" name=\"甲\" isNullable=\"false\" type=\"MultiSelect\" defaultValue=\"\"><option id=\"a1\" name=\"A1\" value=\"1\" /></input>"
				+ "<input id=\"b\" name=\"乙\" isNullable=\"false\" type=\"MultiSelect\" defaultValue=\"\"><option id=\"b1\" name=\"B1\" value=\"1\" /></input>";
		// Replaces the single reason box with two required MultiSelect inputs, 甲 and 乙. Ticking
		// only 乙's option must still refuse the reply on 甲, so an answer to a later input cannot
		// cover an earlier empty one.
		Inbox im = receive("msg-0801", "<input id=\"reason\" name=\"理由\" isNullable=\"false\" type=\"TextBox\" defaultValue=\"\" />", two);
		BPMActivity bpm = replyPage(im);
		find(bpm.findViewById(R.id.weblayout), CheckBox.class, "B1").setChecked(true);
		find(bpm.findViewById(R.id.weblayout), Button.class, context.getString(R.string.submit)).performClick();
		assertEquals("甲" + context.getString(R.string.bpm_msg02), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		assertEquals(0, outbox(im.RxMessageId).size());

		// a vote: a required single choice before the programmes, then a programme that takes a comment, unticked
		Inbox vm = receive("msg-0802", "<input id=\"show\"", "<input id=\"hall\" name=\"場地\" isNullable=\"false\" type=\"SingleSelect\" defaultValue=\"\">"
				+ "<option id=\"h1\" name=\"A廳\" value=\"A\" /><option id=\"h2\" name=\"B廳\" value=\"B\" /></input><input id=\"show\"");
		// The vote form gets a required SingleSelect 場地 ahead of the programme input. Answering it
		// leaves the required 節目 empty, which must be refused before anything is transmitted.
		VoteActivity vote = open("VOTE", vm, VoteActivity.class);
		vote.findViewById(R.id.imgright).performClick();
		find(vote.findViewById(R.id.weblayout), android.widget.RadioButton.class, "A廳").setChecked(true);
		vote.findViewById(R.id.btnOK).performClick();
		assertEquals("節目" + context.getString(R.string.bpm_msg02), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		assertEquals(0, stand.server.getTransmitted().size());
	}

	@Test
	public void anUntickedCommentOptionDoesNotFillARequiredChoice() {
		// Gives the lottery option allowComment. With nothing ticked, its comment box must not
		// count as an answer to the required 節目 choice.
		Inbox im = receive("msg-0802", "value=\"lottery\"", "value=\"lottery\" allowComment=\"true\"");
		VoteActivity vote = open("VOTE", im, VoteActivity.class);
		vote.findViewById(R.id.imgright).performClick();
		vote.findViewById(R.id.btnOK).performClick();
		assertEquals("節目" + context.getString(R.string.bpm_msg02), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		assertEquals(0, stand.server.getTransmitted().size());
	}

	@Test
	public void aCommentOfASingleChoiceIsSentEscapedAndReadBack() {
		// Inserts a required 場地 choice whose 其他 option takes a comment, then votes with that
		// option, a comment and 樂團 ticked.
		Inbox im = receive("msg-0802", "<input id=\"show\"", "<input id=\"hall\" name=\"場地\" isNullable=\"false\" type=\"SingleSelect\" defaultValue=\"\">"
				+ "<option id=\"h1\" name=\"其他\" value=\"other\" allowComment=\"true\" /><option id=\"h2\" name=\"B廳\" value=\"B\" /></input><input id=\"show\"");
		VoteActivity vote = open("VOTE", im, VoteActivity.class);
		vote.findViewById(R.id.imgright).performClick();
		find(vote.findViewById(R.id.weblayout), android.widget.RadioButton.class, "其他").setChecked(true);
		// The comment mixes &, quotes and angle brackets. These must be escaped when sent and come
		// back exactly as typed.
		find(vote.findViewById(R.id.weblayout), EditText.class, "").setText("R&D \"<大>\" 廳");
		find(vote.findViewById(R.id.weblayout), CheckBox.class, "樂團").setChecked(true);
		vote.findViewById(R.id.btnOK).performClick();
		StandInServer.waitFor(() -> "39".equals(inboxState(im.RxMessageId)) && !vote.findViewById(R.id.btnOK).isEnabled());

		// the stored vote, as the screen reads it back
		VoteActivity again = open("VOTE", im, VoteActivity.class);
		// Reopening reads the stored vote back: 樂團 is ticked, and the comment box holds the typed
		// text unchanged.
		again.findViewById(R.id.imgright).performClick();
		assertTrue(find(again.findViewById(R.id.weblayout), CheckBox.class, "樂團").isChecked());
		assertTrue(find(again.findViewById(R.id.weblayout), EditText.class, "R&D \"<大>\" 廳") != null);
	}

	@Test
	public void replyIsStoredAsWrittenAndShownAsText() {
		Inbox im = receive("msg-0801");
		BPMActivity bpm = replyPage(im);
		// Markup typed into the reason must be kept verbatim in the outbox reply. It must still be
		// shown escaped when the reply page renders it as HTML.
		find(bpm.findViewById(R.id.weblayout), EditText.class, "").setText("<b>R&D</b>");
		find(bpm.findViewById(R.id.weblayout), Button.class, context.getString(R.string.submit)).performClick();
		boolean found = false;
		for (com.prilevik.framework.data.Reply r : new BPMController(context).getOutboxContent(im.RxMessageId))
			found |= r.id.equals("reason") && r.Value.equals("<b>R&D</b>");
		assertTrue(found);

		String html = page(open("BPM", im, BPMActivity.class));
		assertTrue(html, html.contains("<li>&lt;b&gt;R&amp;D&lt;/b&gt;</li>"));
	}

	@Test
	public void voteLinkWithoutQueryGetsItsSessionAsAQuery() {
		// Strips the result link's query, so the session must start a new query as ?SessionId=.
		Inbox im = receive("msg-0802", "result?msgId=msg-0802", "result");
		VoteActivity vote = open("VOTE", im, VoteActivity.class);
		vote.findViewById(R.id.imgright).performClick();
		find(vote.findViewById(R.id.weblayout), CheckBox.class, "魔術").setChecked(true);
		vote.findViewById(R.id.btnOK).performClick();
		StandInServer.waitFor(() -> vote.findViewById(R.id.btnLink).isEnabled());
		vote.findViewById(R.id.btnLink).performClick();
		VoteWebViewShow show = Robolectric.buildActivity(VoteWebViewShow.class, shadowOf(vote).getNextStartedActivity()).setup().get();
		String url = shadowOf((WebView) show.findViewById(R.id.webview1)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://www.example.com/vote/result?SessionId="));
	}

	@Test
	public void pagesGetTheLocationOnlyWhenTheUserAllows() {
		Inbox im = receive("msg-0802");
		VoteActivity vote = open("VOTE", im, VoteActivity.class);
		// Takes the vote screen's own page and a VoteWebViewShow page. Both WebChromeClients must
		// ask before granting location.
		WebView page = (WebView) ((ViewGroup) vote.findViewById(R.id.web2layout)).getChildAt(0);
		Intent link = new Intent(context, VoteWebViewShow.class).putExtra("AppUrl", "http://www.example.com/vote/result?msgId=msg-0802")
				.putExtra("AppName", "看結果").putExtra("Inbox", im);
		VoteWebViewShow show = Robolectric.buildActivity(VoteWebViewShow.class, link).setup().get();
		for (WebView w : new WebView[] { page, (WebView) show.findViewById(R.id.webview1) }) {
			// A one-element array lets the lambda record the answer. Null means the callback has
			// not been called yet.
			final Boolean[] allowed = { null };
			shadowOf(w).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://www.example.com",
					(origin, allow, retain) -> allowed[0] = allow);
			assertNull(allowed[0]);
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			// Drains the main looper so any work queued by the button click runs before the answer
			// is checked.
			shadowOf(getMainLooper()).idle();
			assertEquals(Boolean.FALSE, allowed[0]);
		}
	}

	@Test
	public void voteAttachmentFollowsTheSslSetting() {
		// Stores msg-0802 flagged as having attachments and gives it msg-0801's attachment rows,
		// re-pointed by MessageId.
		Inbox im = receive("msg-0802", "", "");
		im.AttachmentFlag = "true";
		InboxReceiverDataService ds = new InboxReceiverDataService(context, R.xml.inboxreceiver, new DataProvider(context));
		assertTrue(ds.SaveInboxMessage(im));
		for (Attachment a : new WebServiceParseData(context).getListAttachmentInfo(proxy.DownloadMessageAttachment("msg-0801", false).getMessage())) {
			a.MessageId = "msg-0802";
			assertTrue(ds.InsertAttachment(a));
		}
		com.prilevik.framework.AppSettings.setSSLState("Y"); // the plain-HTTP stand-in can't answer HTTPS
		VoteActivity vote = open("VOTE", im, VoteActivity.class);
		vote.findViewById(R.id.ibtnAtt).performClick();
		ListView list = attachments(vote);
		// Tapping the first attachment must end in downloadfailure and leave no quote.txt behind.
		list.performItemClick(null, 0, 0);
		StandInServer.waitFor(() -> context.getString(R.string.downloadfailure).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(new File(Environment.getExternalStorageDirectory(), "ISAI/inbox/msg-0802/quote.txt").exists());
	}

	// ---------------------------------------------------------------- helpers

	/** Takes the stand-in's message and stores it as the receiver does: unread (20), with its attachment rows. */
	private Inbox receive(String messageId) {
		return receive(messageId, "", "");
	}

	/** The same, with the message's content text {@code from} read as {@code to}: another form from the sender. */
	private Inbox receive(String messageId, String from, String to) {
		// The message list is fetched anew on every call. Only the message with the given id is
		// stored and returned.
		Result r = proxy.ReceivingByDay(5, 7);
		assertTrue(r.getMessage(), r.getIsSuccessed());
		InboxReceiverDataService ds = new InboxReceiverDataService(context, R.xml.inboxreceiver, new DataProvider(context));
		for (Inbox im : new WebServiceParseData(context).getListInbox(r.getMessage())) {
			if (!im.MessageId.equals(messageId))
				continue;
			im.State = "20";
			// from must occur in the content, so a rewrite that matches nothing fails the test
			// instead of quietly testing the unchanged form. replace changes every occurrence.
			if (!from.isEmpty()) {
				assertTrue(im.Content.contains(from));
				im.Content = im.Content.replace(from, to);
			}
			assertTrue(ds.SaveInboxMessage(im));
			// Attachment rows are added only when the flag is the string "true".
			if (im.AttachmentFlag.equals("true")) {
				Result at = proxy.DownloadMessageAttachment(messageId, false);
				for (Attachment a : new WebServiceParseData(context).getListAttachmentInfo(at.getMessage()))
					assertTrue(ds.InsertAttachment(a));
			}
			return im;
		}
		throw new AssertionError("no message " + messageId);
	}

	/** Opens the app's inbox and taps the message; returns the screen it starts. */
	private <T extends Activity> T open(String appCode, Inbox im, Class<T> screen) {
		// MsgActivity receives an AppInfo with the app code, its lower-case form as the channel
		// code, and the code again as the name.
		AppInfo app = new AppInfo();
		app.AppCode = appCode;
		app.ChannelCode = appCode.toLowerCase();
		app.AppName = appCode;
		MsgActivity inbox = Robolectric.buildActivity(MsgActivity.class,
				new Intent(context, MsgActivity.class).putExtra("AppInfo", app)).setup().get();
		ListView list = inbox.findViewById(R.id.gvList);
		// The inbox list fills in the background, so the helper waits until it has at least one
		// row.
		StandInServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		int pos = -1;
		// Rows are matched by RxMessageId. The loop does not stop at a match, so with duplicates
		// the last one is tapped.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((Inbox) list.getAdapter().getItem(i)).RxMessageId.equals(im.RxMessageId))
				pos = i;
		assertTrue(pos >= 0);
		list.performItemClick(null, pos, pos);
		// Robolectric only records the started intent. Here it is checked against the expected
		// class and then built into that screen.
		Intent intent = shadowOf(inbox).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The BPM screen of the message, turned to its reply page as a user does: past the attachments, then right. */
	private BPMActivity replyPage(Inbox im) {
		BPMActivity bpm = open("BPM", im, BPMActivity.class);
		// ibtnAtt jumps to the attachment page, and one step right from there is the reply page,
		// matching the page order walked in the first test.
		bpm.findViewById(R.id.ibtnAtt).performClick();
		bpm.findViewById(R.id.imgright).performClick();
		return bpm;
	}

	private String page(Activity a) {
		// The form's WebView is the first child of web2layout. Its page is the HTML last passed to
		// loadDataWithBaseURL.
		WebView w = (WebView) ((ViewGroup) a.findViewById(R.id.web2layout)).getChildAt(0);
		return shadowOf(w).getLastLoadDataWithBaseURL().data;
	}

	private ListView attachments(Activity a) {
		// The attachment list is the first child of attlayout.
		return (ListView) ((ViewGroup) a.findViewById(R.id.attlayout)).getChildAt(0);
	}

	private static int position(ListView list, String fileName) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((Attachment) list.getAdapter().getItem(i)).FileName.equals(fileName))
				return i;
		// Fails the test rather than returning -1 when no attachment has that file name.
		throw new AssertionError("no attachment " + fileName);
	}

	private String inboxState(String rxMessageId) {
		// Looks in the BPM inbox first, then VOTE. Returns null when neither holds the message.
		for (String app : new String[] { "BPM", "VOTE" })
			for (Inbox im : new BPMController(context).getInbox(app))
				if (im.RxMessageId.equals(rxMessageId))
					return im.State;
		return null;
	}

	private List<DataRow> outbox(String rxMessageId) {
		// Returns the outbox rows kept for the received message, read with the bpm data service
		// definition.
		return new BPMDataService(context, R.xml.bpm, new DataProvider(context)).getOutboxContent(rxMessageId);
	}

	@SuppressWarnings("unchecked")
	private static <V extends View> V find(View root, Class<V> type, String text) {
		// Searches depth first in child order and returns the first view of the type whose text
		// equals text exactly. The TextView cast holds because every caller passes a TextView
		// subclass.
		if (type.isInstance(root) && ((TextView) root).getText().toString().equals(text))
			return (V) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				V v = find(((ViewGroup) root).getChildAt(i), type, text);
				if (v != null)
					return v;
			}
		return null;
	}

	@Test
	public void eachPageIsReadFromItsOwnTag() {
		Inbox im = receive("msg-0001");
		// the first page has no name, the last one no attributes at all
		im.Content = im.Content.replaceAll("<view>.*</view>",
				"<view><page id=\"page1\">甲頁內容</page><page id=\"page2\" name=\"乙\">乙頁內容</page><page>丙頁內容</page></view>");
		// Saves the three-page view over the stored message. The title reads empty, then 乙. The
		// third page's HTML must hold its text without its own <page> tag.
		assertTrue(new InboxReceiverDataService(context, R.xml.inboxreceiver, new DataProvider(context)).SaveInboxMessage(im));
		BPMActivity bpm = open("BPM", im, BPMActivity.class);
		TextView title = bpm.findViewById(R.id.TitleName);
		assertEquals("", title.getText().toString());
		assertTrue(page(bpm).contains("甲頁內容"));
		bpm.findViewById(R.id.imgright).performClick();
		assertEquals("乙", title.getText().toString());
		bpm.findViewById(R.id.imgright).performClick();
		assertTrue(page(bpm), page(bpm).contains("丙頁內容") && !page(bpm).contains("<page>"));
	}
}
