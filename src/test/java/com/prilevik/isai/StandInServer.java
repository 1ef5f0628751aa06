package com.prilevik.isai;

import com.prilevik.framework.AppSettings;
import com.prilevik.pushserver.PushServer;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.util.function.BooleanSupplier;

/**
 * Starts the push server stand-in (stubs/pushserver) on this machine for one test, with the app's
 * server settings pointed at it: domain demo, 127.0.0.1:8088, no SSL. The service gate's fixed
 * host gateway.example resolves to 127.0.0.1 through the hosts file that surefire names.
 */
public class StandInServer extends ExternalResource {
	public static final String DOMAIN = "demo";
	public static final String PORT = "8088";
	public PushServer server;

	@Override
	protected void before() throws Throwable {
		// AppSettings takes the port as text, the server as an int, so one constant feeds both.
		server = new PushServer(Integer.parseInt(PORT), "stubs/pushserver/data/pushserver.xml").start();
		AppSettings.setDomainName(DOMAIN);
		AppSettings.setIP("127.0.0.1");
		AppSettings.setPort(PORT);
		AppSettings.setSSLState("N");
	}

	/** Saves the account as the finished wizard does. */
	public void signIn(String account, String password) {
		AppSettings.setAccount(account);
		AppSettings.setPassword(password);
	}

	/** Runs the main looper while the app's background tasks talk to the stand-in, until done holds (30 s at most). */
	public static void waitFor(BooleanSupplier done) {
		// The condition is checked before the deadline, so a condition already true returns at
		// once, even after a slow step.
		for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean();) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			// Background tasks post their results to the main looper, and nothing runs it unless
			// this loop idles it.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	@Override
	protected void after() {
		// Stopping here frees port 8088 for the next test's before().
		server.stop();
	}
}
