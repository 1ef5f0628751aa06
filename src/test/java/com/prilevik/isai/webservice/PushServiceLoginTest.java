/*
 * Calls the login, device registration and receive web-service methods directly against the local
 * push server from StandInServer, with no service threads running. The session id returned in a
 * login result's message is stored in the proxy's static before each call that needs it. As the
 * assertions show, code 33 marks a device that is not registered yet and code 20 a wrong password.
 */
package com.prilevik.isai.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.prilevik.framework.Result;
import com.prilevik.framework.data.Inbox;
import com.prilevik.isai.StandInServer;
import com.prilevik.isai.controller.SettingSetpController;
import com.prilevik.isai.model.WebServiceParseData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushServiceLoginTest {
	@Rule
	public StandInServer stand = new StandInServer();

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * A fixed account and device id, so registration and the later logins all refer to the same
	 * device.
	 */
	private Result login(SettingSetpController ctl, String password) {
		return ctl.Login("alice", password, "Android", "device-1", context.getPackageName(), "", "");
	}

	@Test
	public void newDeviceIsRegisteredThenLogsIn() {
		SettingSetpController ctl = new SettingSetpController(context);
		Result first = login(ctl, "alice123");
		assertFalse(first.getIsSuccessed());
		assertEquals(33, first.getCode());

		// Even the failed login with code 33 returns a session id, and RegisterEx runs under that
		// session.
		TripleDesWebServicePushServiceProxy.setSessionId(first.getMessage());
		Result reg = ctl.RegisterEx("alice", "Android", "device-1", "Android", "15", "brand", "model", "", "N", "");
		assertTrue(reg.getMessage(), reg.getIsSuccessed());
		assertTrue(stand.server.getDevices("demo", "alice").containsKey("device-1"));

		Result again = login(ctl, "alice123");
		assertTrue(again.getMessage(), again.getIsSuccessed());
	}

	@Test
	public void wrongPasswordFailsWithItsCode() {
		Result r = login(new SettingSetpController(context), "nope");
		assertFalse(r.getIsSuccessed());
		assertEquals(20, r.getCode());
	}

	@Test
	public void receivingByDayAnswersThePendingRows() {
		SettingSetpController ctl = new SettingSetpController(context);
		TripleDesWebServicePushServiceProxy.setSessionId(login(ctl, "alice123").getMessage());
		ctl.RegisterEx("alice", "Android", "device-1", "Android", "15", "brand", "model", "", "N", "");
		// A fresh login after registering, which the first test shows then succeeds, gives the
		// session for the receive call.
		TripleDesWebServicePushServiceProxy.setSessionId(login(ctl, "alice123").getMessage());

		// Calls the proxy directly with the rule's host, port and domain; the parsed rows must
		// match the server's pending list in count, with the first row's id and subject.
		Result r = new TripleDesWebServicePushServiceProxy("127.0.0.1", "8088", "demo").ReceivingByDay(5, 7);
		assertTrue(r.getMessage(), r.getIsSuccessed());
		List<Inbox> rows = new WebServiceParseData(context).getListInbox(r.getMessage());
		assertEquals(stand.server.getPending("demo", "alice").size(), rows.size());
		assertEquals("msg-0001", rows.get(0).MessageId);
		assertEquals("請假申請：bob 兩天", rows.get(0).Subject);
	}

	@Test
	public void passwordWithAnAmpersandArrivesAsTyped() {
		// The login succeeds only if the password containing '&' reaches the server unaltered.
		Result r = new SettingSetpController(context).Login("bob", "b&b-2024", "Android", "bob-device", context.getPackageName(), "", "");
		assertTrue(r.getMessage(), r.getIsSuccessed());
	}
}
