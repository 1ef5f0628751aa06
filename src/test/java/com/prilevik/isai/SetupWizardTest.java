/*
 * Drives each wizard screen by hand. opened waits until an activity has recorded its next intent,
 * takes that intent and checks its target class; next also builds and sets up that screen. message
 * waits for the latest alert dialog that is not a progress dialog, so it skips the spinner shown
 * during server calls. firstRun clears domain, IP and port so that MainActivity opens step 1.
 * Tests that skip firstRun start from the settings as the StandInServer rule leaves them, or from
 * a sign-in made through the rule.
 */
package com.prilevik.isai;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.prilevik.framework.AppSettings;
import com.prilevik.isai.controller.MainController;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;


/** The start and the setup wizard, run from MainActivity against the push server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SetupWizardTest {
	@Rule
	public StandInServer stand = new StandInServer();


	/** Waits for the activity to open the next screen and checks which. */
	private static Intent opened(Activity from, Class<? extends Activity> expected) throws InterruptedException {
		// peek leaves the intent queued while polling; the get below removes it, so a later opened
		// call on the same activity waits for a new screen.
		StandInServer.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** As opened, then starts that screen. */
	private static Activity next(Activity from, Class<? extends Activity> expected) throws InterruptedException {
		return Robolectric.buildActivity(expected, opened(from, expected)).setup().get();
	}

	/** Waits for the message dialog (not the progress dialog) and gives its text. */
	private static String message() throws InterruptedException {
		// ProgressDialog extends AlertDialog, so without the second condition the spinner could be
		// returned before the message appears.
		StandInServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return shadowOf(dialog).getMessage().toString();
	}

	private static Activity firstRun() throws InterruptedException {
		AppSettings.setDomainName("");
		AppSettings.setIP("");
		AppSettings.setPort("");
		return next(Robolectric.buildActivity(MainActivity.class).setup().get(), SettingSetp1Activity.class);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void startOpensStep2WhenOnlyTheAccountIsMissing() throws Exception {
		opened(Robolectric.buildActivity(MainActivity.class).setup().get(), SettingSetp2Activity.class);
	}

	@Test
	public void findServerByDomainListsTheGateServersAndSavesTheOneTapped() throws Exception {
		Activity step1 = firstRun();
		step1.findViewById(R.id.ibtnSearch).performClick();
		assertEquals(step1.getString(R.string.error_1001), message());

		// Clears the recorded dialogs, dropping the error dialog left by the empty-domain search
		// before the second search runs.
		ShadowDialog.reset();
		type(step1, R.id.txtDomainName, "demo");
		step1.findViewById(R.id.ibtnSearch).performClick();
		ListView list = step1.findViewById(R.id.listview);
		// The search runs in the background, so this waits until the adapter holds exactly the one
		// server expected for "demo".
		StandInServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// getView with a null convertView builds a new row for position 0; the item id 0 goes with
		// it.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

		next(step1, SettingSetp2Activity.class);
		assertEquals("demo", AppSettings.getDomainName());
		assertEquals("127.0.0.1", AppSettings.getIP());
		assertEquals("8088", AppSettings.getPort());
		assertEquals("N", AppSettings.getSSLState());
	}

	@Test
	public void enterServerByHandProbesItThenBackFromStep2ReturnsToIt() throws Exception {
		Activity step1 = firstRun();
		step1.findViewById(R.id.ibtnEdit).performClick();
		Activity manual = next(step1, SettingSetp1_1Activity.class);
		type(manual, R.id.txtDomainName, "Demo");
		type(manual, R.id.txtServerIP, "127.0.0.1");
		type(manual, R.id.txtServerPort, "8088");
		manual.findViewById(R.id.ibtnNext).performClick();

		Activity step2 = next(manual, SettingSetp2Activity.class);
		// "Demo" was typed, so the domain is stored lower-cased.
		assertEquals("demo", AppSettings.getDomainName());
		assertEquals("N", AppSettings.getSSLState());
		// Only ACTION_DOWN is sent; step 2 is expected to reopen the manual-entry screen on that
		// event alone.
		step2.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		next(step2, SettingSetp1_1Activity.class);
	}

	@Test
	public void logInRegistersTheNewDeviceAndAWrongPasswordIsRefused() throws Exception {
		Activity step2 = next(Robolectric.buildActivity(MainActivity.class).setup().get(), SettingSetp2Activity.class);
		type(step2, R.id.txtAccount, "bob");
		type(step2, R.id.txtPassword, "wrong");
		type(step2, R.id.txtPasswordCmd, "wrong");
		step2.findViewById(R.id.btnNext).performClick();
		assertEquals(step2.getString(R.string.resultcode_1010), message());
		// A refused password leaves both stored values as empty strings.
		assertEquals("", AppSettings.getAccount());
		assertEquals("", AppSettings.getPassword());

		type(step2, R.id.txtAccount, "Alice");
		type(step2, R.id.txtPassword, "alice123");
		type(step2, R.id.txtPasswordCmd, "alice123");
		step2.findViewById(R.id.btnNext).performClick();
		next(step2, SettingSetp3Activity.class);
		// "Alice" was typed, yet the device is registered under "alice", and exactly once.
		assertEquals(1, stand.server.getDevices("demo", "alice").size());
		assertEquals("alice", AppSettings.getAccount());
		assertEquals("alice123", AppSettings.getPassword());
		assertTrue(new MainController(RuntimeEnvironment.getApplication()).isCheckRegister().getIsSuccessed());
	}

	@Test
	public void settingsWithAnEmptyPortWarnsAndOpensNoScreen() throws Exception {
		stand.signIn("alice", "alice123");
		Activity settings = Robolectric.buildActivity(SystemSettingActivity.class,
				new Intent().putExtra("ActivityName", "msgmenu")).setup().get();
		type(settings, R.id.txtServerPort, "");
		settings.findViewById(R.id.btnComple).performClick();
		assertEquals(settings.getString(R.string.error_1003), message());
		// Null means no screen was started after the warning.
		assertEquals(null, shadowOf(settings).getNextStartedActivity());
	}

	@Test
	public void completeSetsTheCatalogueSyncFlagAndOpensTheHomeScreen() throws Exception {
		stand.signIn("alice", "alice123");
		// Setting "N" first makes the later "Y" the result of the Complete tap, not a value left
		// over from the rule.
		AppSettings.setIsSyncAppInfo("N");
		Activity step3 = Robolectric.setupActivity(SettingSetp3Activity.class);
		step3.findViewById(R.id.btnComple).performClick();
		opened(step3, MenuAppActivity.class);
		assertEquals("Y", AppSettings.getIsSyncAppInfo());
	}
}
