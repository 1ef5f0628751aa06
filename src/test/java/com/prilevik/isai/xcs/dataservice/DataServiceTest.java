/*
 * Tests the database layer on its own, with no server: DataBaseHelper creates the tables, the data
 * services write Inbox and Outbox rows, and BaseController or OutboxSenderDataService reads them
 * back. Each data service is built from a context, an XML resource id and a new DataProvider. The
 * account and domain are set in AppSettings before any inbox rows are saved.
 */
package com.prilevik.isai.xcs.dataservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.prilevik.framework.AppSettings;
import com.prilevik.framework.data.Inbox;
import com.prilevik.framework.data.Outbox;
import com.prilevik.isai.R;
import com.prilevik.isai.controller.BaseController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataServiceTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Fills every Inbox field so a save needs no defaults. The id serves as both the rx and the
	 * message id, and the channel is given in the case the caller passes, lower case in these
	 * tests.
	 */
	private static Inbox inbox(String id, String channel) {
		Inbox im = new Inbox();
		im.RxMessageId = id; im.MessageId = id; im.Creator = "boss"; im.CreateDate = "2026-12-01T08:30:00.000";
		im.ChannelCode = channel; im.SourceDomain = "Demo"; im.Sender = "boss"; im.Owner = "Alice";
		im.ReceiverList = "alice"; im.BccList = ""; im.Subject = "請假單 " + id; im.Content = "<x/>";
		im.ContentType = "BPM"; im.AlertFlag = "N"; im.State = "20"; im.StatusLog = ""; im.ReceiveTime = "";
		im.StatusTime = ""; im.AttachmentFlag = "N"; im.Keywords = "請假";
		return im;
	}

	@Test
	public void databaseIsCreatedFromCreateTableOnFirstUse() {
		SQLiteDatabase db = new DataBaseHelper(context).getReadableDatabase();
		Cursor c = db.rawQuery("select name from sqlite_master where type='table'", null);
		StringBuilder names = new StringBuilder();
		while (c.moveToNext()) names.append(c.getString(0).toLowerCase()).append(' ');
		c.close();
		for (String t : new String[] { "inbox", "outbox", "inboxattachment", "outboxattachment", "usermenu" })
			assertTrue(names.toString(), names.toString().contains(t + " "));
	}

	@Test
	public void inboxRowIsListedCountedAndMarked() {
		AppSettings.setAccount("alice");
		AppSettings.setDomainName("demo");
		InboxReceiverDataService rs = new InboxReceiverDataService(context, R.xml.inboxreceiver, new DataProvider(context));
		assertTrue(rs.SaveInboxMessage(inbox("m1", "bpm")));
		assertTrue(rs.SaveInboxMessage(inbox("m2", "vote")));

		BaseController ctl = new BaseController(context);
		// The save was given "bpm" and the query asks for "BPM", yet only m1 comes back, not m2 on
		// "vote".
		List<Inbox> list = ctl.getInbox("BPM");
		assertEquals(1, list.size());
		assertEquals("請假單 m1", list.get(0).Subject);
		// Counts come back as strings.
		assertEquals("1", ctl.getInboxCount("20", "BPM"));

		assertTrue(ctl.UpdateInboxState("m1", "29"));
		assertEquals("0", ctl.getInboxCount("20", "BPM"));
		// The state argument is a comma-separated list, so "29,39" counts rows in either state.
		assertEquals("1", ctl.getInboxCount("29,39", "BPM"));
	}

	@Test
	public void outboxRowIsReadBackBySender() {
		Outbox o = new Outbox();
		o.TxMessageId = "t1"; o.ChannelCode = "BPM"; o.SourceDomain = "demo"; o.Sender = "alice"; o.ReceiverType = "";
		o.ReceiverList = "boss"; o.BccList = ""; o.Subject = "同意"; o.Content = "<Reply/>"; o.ContentType = "BPM";
		o.AttachmentList = ""; o.AlertFlag = "N"; o.MessageId = "m1"; o.State = "10"; o.StatusLog = "";
		o.TransmitTime = "2026-12-01 09:00:00"; o.StatusTime = "2026-12-01 09:00:00";
		BPMDataService bs = new BPMDataService(context, R.xml.bpm, new DataProvider(context));
		assertTrue(bs.InsertOutbox(o));

		// The row written by BPMDataService is read back through the sender's own data service,
		// with its columns looked up by lower-case name.
		List<DataRow> rows = new OutboxSenderDataService(context, R.xml.outboxsender, new DataProvider(context)).getOuboxInfo();
		assertEquals(1, rows.size());
		assertEquals("t1", rows.get(0).getString("txmessageid"));
		assertEquals("<Reply/>", rows.get(0).getString("content"));
	}

	@Test
	public void saveInsideATransactionIsCommittedOrRolledBack() {
		AppSettings.setAccount("alice");
		AppSettings.setDomainName("demo");
		InboxReceiverDataService rs = new InboxReceiverDataService(context, R.xml.inboxreceiver, new DataProvider(context));
		rs.BeginTransaction();
		assertTrue(rs.SaveInboxMessage(inbox("m1", "bpm"))); // a select, then the insert
		rs.Commit();
		rs.BeginTransaction();
		assertTrue(rs.SaveInboxMessage(inbox("m2", "bpm")));
		// The first save is committed and the second rolled back, so only m1 is listed afterwards.
		rs.Rollback();

		List<Inbox> list = new BaseController(context).getInbox("BPM");
		assertEquals(1, list.size());
		assertEquals("請假單 m1", list.get(0).Subject);
	}
}
