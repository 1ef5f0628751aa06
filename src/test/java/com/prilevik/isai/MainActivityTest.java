/*
 * Checks how MainActivity routes a start by the stored settings: it finishes itself at once and
 * records the next screen, which startNext builds, runs and follows with one idle of the main
 * looper. The single test clears the domain name to reach the wizard's first step, then sets
 * StandInServer.DOMAIN and signs in through the rule to reach MenuAppActivity with the user's
 * name. Since Robolectric holds the main looper paused, the side-menu check advances it in 100 ms
 * steps for up to 10 seconds.
 */
package com.prilevik.isai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.prilevik.framework.AppSettings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Rule
	public StandInServer stand = new StandInServer();

	/** Starts MainActivity, which finishes itself, then the activity it opened. */
	private Activity startNext() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// MainActivity is expected to finish during setup; a screen that stays open fails here
		// before any intent is read.
		assertTrue(main.isFinishing());
		Intent next = shadowOf(main).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) classOf(next);
		Activity a = Robolectric.buildActivity(cls, next).setup().get();
		// Runs the tasks the new screen posted while it was being set up, so the caller sees their
		// effects.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private static Class<?> classOf(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			// An AssertionError turns a missing class into a plain test failure and needs no
			// checked exception on the helpers.
			throw new AssertionError(e);
		}
	}

	@Test
	public void firstRunOpensTheWizardThenASignedInRunOpensTheHome() {
		AppSettings.setDomainName("");
		assertEquals(SettingSetp1Activity.class, startNext().getClass());

		AppSettings.setDomainName(StandInServer.DOMAIN);
		stand.signIn("bob", "b&b-2024");
		Activity home = startNext();
		assertEquals(MenuAppActivity.class, home.getClass());
		assertEquals("bob", ((TextView) home.findViewById(R.id.lblUserName)).getText().toString());
		// the app list task ends by showing the side menu behind the home panel
		View menu = home.findViewById(R.id.menu);
		// The loop ends on the first VISIBLE or after 10 seconds, whichever comes first, and the
		// assertion below reports which.
		for (long end = System.currentTimeMillis() + 10000; menu.getVisibility() != View.VISIBLE
				&& System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertEquals(View.VISIBLE, menu.getVisibility());
	}
}
