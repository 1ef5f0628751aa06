package com.prilevik.isai;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.prilevik.pushserver.PushServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Runs the app by hand, with Robolectric as its host (not a test: the name keeps it out of the test
 * run; README "Start" gives the command). Starts the push server stand-in on 8088, launches
 * MainActivity, follows each activity the app starts, runs each service it starts, prints each screen
 * (the views numbered, what each web view loaded, new toasts and notifications) and reads commands
 * from standard input (HELP). It also does the device's part: location, installed packages,
 * broadcasts, pushes and the launcher icon.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	/**
	 * Writes to the process's standard output in UTF-8 with autoflush, so each println shows at
	 * once, before the next input line is read.
	 */
	private static final PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true,
			StandardCharsets.UTF_8);
	/**
	 * Printed at the start and again for any unknown command or wrong word count, an empty line
	 * included.
	 */
	private static final String HELP = "commands (V: a view's id, its [number] or its text): tap V | type V TEXT"
			+ " | pick V POSITION | hold V [POSITION] | back | location LAT LON | install PACKAGE VERSION"
			+ " | broadcast ACTION | push TEXT | start | wait SECONDS | quit";
	private static final String GCM_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The activity in front is peek(). An empty stack means the app has closed.
	 */
	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
	private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
	/** The views of the last printout, by number. */
	private final List<View> shown = new ArrayList<>();
	/**
	 * Notifications are compared by reference, so each posted object is reported once, while a new
	 * object with equal content is reported again.
	 */
	private final Set<Notification> notified = Collections.newSetFromMap(new IdentityHashMap<>());
	private final List<String> notices = new ArrayList<>();
	private int toasts;
	/**
	 * Counts service starts and stops, so broadcast can tell whether sending changed any service.
	 */
	private int serviceEvents;

	public static void main(String[] args) {
		org.junit.runner.Result r = JUnitCore.runClasses(Launcher.class);
		for (Failure f : r.getFailures()) f.getException().printStackTrace();
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		PushServer server = new PushServer(8088, "stubs/pushserver/data/pushserver.xml").start();
		try {
			out.println(HELP);
			start();
			settle();
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
			String line;
			while ((line = in.readLine()) != null) {
				out.println("> " + line);
				// At most three words: the command, its first argument and the rest of the line,
				// so TEXT in "type V TEXT" keeps its spaces.
				String[] w = line.trim().split("\\s+", 3);
				if (w[0].equals("quit")) break;
				try {
					noticeNotifications(); // those posted since the last printout
					command(w, line.trim().substring(w[0].length()).trim());
					settle();
				} catch (Throwable e) {
					// Any failure, a badly formed number included, is printed and the next line is
					// read.
					e.printStackTrace(out);
				}
			}
		} finally {
			for (ServiceController<? extends Service> sc : services.values()) sc.destroy();
			server.stop();
		}
	}

	/** MainActivity, as the launcher icon starts it. */
	private void start() {
		if (!stack.isEmpty()) stack.peek().pause().stop();
		Intent icon = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		stack.push(Robolectric.buildActivity(MainActivity.class, icon).setup());
	}

	private void command(String[] w, String rest) throws Exception {
		int n = w.length;
		// Back goes to the topmost dialog if one shows, else to the activity. The target is chosen
		// once, so down and up reach the same one.
		if (w[0].equals("back") && n == 1 && !stack.isEmpty()) {
			List<Dialog> ds = dialogs();
			for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
				KeyEvent e = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
				if (ds.isEmpty()) stack.peek().get().dispatchKeyEvent(e);
				else ds.get(0).dispatchKeyEvent(e);
			}
		} else if (w[0].equals("start") && n == 1) {
			start();
		} else if (w[0].equals("wait") && n == 2) {
			// SECONDS may be fractional: 0.5 gives 500 ms of wall clock, at about 200 ms per tick.
			// Zero or less runs no tick.
			for (long end = System.currentTimeMillis() + (long) (Double.parseDouble(w[1]) * 1000); System.currentTimeMillis() < end;)
				tick();
		} else if (w[0].equals("location") && n == 3) {
			location(Double.parseDouble(w[1]), Double.parseDouble(w[2]));
		} else if (w[0].equals("install") && n == 3) {
			install(w[1], w[2]);
		} else if (w[0].equals("broadcast") && n == 2) {
			broadcast(new Intent(w[1]));
		} else if (w[0].equals("push") && n >= 2) {
			// A push arrives as the GCM receive broadcast for the app's package, with the rest of
			// the line as its message extra.
			broadcast(new Intent(GCM_RECEIVE).addCategory(app.getPackageName()).putExtra("message", rest));
		} else if ((w[0].matches("tap|type") && n >= 2 || w[0].equals("pick") && n == 3 || w[0].equals("hold"))
				&& !stack.isEmpty() && n >= 2) {
			// tap takes the rest of the line as V
			String name = w[0].equals("tap") ? rest.replaceAll("\\s+", " ") : w[1];
			// Pick needs a POSITION, hold takes one optionally, and type without TEXT clears the
			// field. All of them need an activity in front.
			View v = find(name);
			if (v == null) out.println("no view shown as " + name);
			else act(w[0], v, n == 3 && !w[0].equals("tap") ? w[2] : null);
		} else {
			out.println(HELP);
		}
	}

	private static void act(String what, View v, String arg) {
		if (what.equals("type")) {
			((TextView) v).setText(arg == null ? "" : arg);
			return;
		}
		// a view that takes no tap stands for the list row or the view around it that does
		if (!(v instanceof AdapterView && arg != null))
			while (!(v.getParent() instanceof AdapterView) && !v.isClickable() && !v.isLongClickable() && v.getParent() instanceof View)
				v = (View) v.getParent();
		// The walk up stops at a row, at a view that takes a tap, or at the root. So the enabled
		// state checked here is that of the view the tap lands on.
		if (!v.isEnabled()) {
			out.println("(disabled: nothing happens)");
			return;
		}
		// a list row stands for its position in the list
		AdapterView<?> list = v instanceof AdapterView && arg != null ? (AdapterView<?>) v
				: v.getParent() instanceof AdapterView ? (AdapterView<?>) v.getParent() : null;
		if (list == null) {
			if (what.equals("hold")) v.performLongClick();
			else v.performClick();
			return;
		}
		// A POSITION counts in the adapter, but the row is found among the visible children: with
		// first visible 3, position 5 gives child 2. A position off screen gives no row.
		int pos = list == v ? Integer.parseInt(arg) : list.getPositionForView(v);
		View row = list == v ? list.getChildAt(pos - list.getFirstVisiblePosition()) : v;
		long id = list.getAdapter().getItemId(pos);
		if (what.equals("hold")) list.getOnItemLongClickListener().onItemLongClick(list, row, pos, id);
		else if (list instanceof AbsSpinner) list.setSelection(pos);
		else list.performItemClick(row, pos, id);
	}

	/** The device's location: on, at this position, for every provider. */
	private void location(double lat, double lon) {
		// Both providers are switched on first. The loop then gives each enabled provider the same
		// position, stamped with the current time.
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		for (String provider : lm.getProviders(true)) {
			Location here = new Location(provider);
			here.setLatitude(lat);
			here.setLongitude(lon);
			here.setTime(System.currentTimeMillis());
			shadowOf(lm).setLastKnownLocation(provider, here);
		}
		out.println("(location on: " + lat + ", " + lon + ")");
	}

	private void install(String pkg, String versionName) {
		install(app, pkg, versionName);
		out.println("(installed " + pkg + " " + versionName + ")");
		away();
	}

	/** The screen of another app (a viewer, the installer, an enterprise app) shows in front and is closed. */
	private void away() {
		if (!stack.isEmpty() && !stack.peek().get().isFinishing()) stack.peek().pause().stop().restart().resume();
	}

	/** The package is installed, as the installer does, with one exported activity. */
	static void install(Context context, String pkg, String versionName) {
		// The single activity is named after the package, so p.q gives p.q.MainActivity. It is
		// exported so that another app may start it.
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.versionName = versionName;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pkg;
		ActivityInfo ai = new ActivityInfo();
		ai.name = pkg + ".MainActivity";
		ai.packageName = pkg;
		ai.exported = true;
		ai.applicationInfo = pi.applicationInfo;
		pi.activities = new ActivityInfo[] { ai };
		shadowOf(context.getPackageManager()).installPackage(pi);
	}

	/** Sends a broadcast as the system does, to the receivers of the manifest and the app. */
	private void broadcast(Intent intent) throws Exception {
		List<String> names = new ArrayList<>();
		for (BroadcastReceiver r : shadowOf(app).getReceiversForIntent(intent)) names.add(r.getClass().getSimpleName());
		out.println("(" + intent.getAction() + " to " + (names.isEmpty() ? "no receiver" : String.join(", ", names)) + ")");
		int before = serviceEvents;
		app.sendBroadcast(intent);
		// Receivers run on the main looper, so it is idled before follow looks for services they
		// started.
		shadowOf(Looper.getMainLooper()).idle();
		follow();
		if (serviceEvents == before) out.println("(no service started or stopped)");
	}

	/** Runs the main looper until no task's progress dialog shows, following started activities. */
	private void settle() throws Exception {
		// Ends after five quiet ticks in a row, or after 30 s of wall clock; either way the screen
		// is printed. A tick is quiet when no activity changed and no progress dialog of the top
		// activity shows. Service changes alone do not keep it busy.
		long end = System.currentTimeMillis() + 30000;
		for (int quiet = 0; quiet < 5 && System.currentTimeMillis() < end;) {
			boolean busy = tick();
			for (Dialog d : dialogs()) busy |= d instanceof ProgressDialog;
			quiet = busy ? 0 : quiet + 1;
		}
		show();
	}

	private boolean tick() throws Exception {
		// Advances the looper clock by 100 ms, running the tasks now due. It then sleeps as long,
		// so work on other threads moves on in real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Thread.sleep(100);
		return follow();
	}

	/** Does the host's part when the app starts or stops a service, or starts or finishes an activity. */
	@SuppressWarnings("unchecked")
	private boolean follow() throws ClassNotFoundException {
		// Stops are handled before starts, so a service stopped and started again within one tick
		// ends up running as a new instance.
		Intent svc;
		while ((svc = shadowOf(app).getNextStoppedService()) != null) stopped(svc.getComponent().getClassName());
		for (Iterator<String> it = services.keySet().iterator(); it.hasNext();) {
			String cls = it.next();
			if (shadowOf(services.get(cls).get()).isStoppedBySelf()) {
				services.get(cls).destroy();
				it.remove();
				serviceEvents++;
				out.println("(service stopped itself: " + simpleName(cls) + ")");
			}
		}
		while ((svc = shadowOf(app).getNextStartedService()) != null) {
			String cls = svc.getComponent().getClassName();
			serviceEvents++;
			// Starting a service that is already running only delivers the new intent to
			// onStartCommand. No new instance is created.
			if (services.containsKey(cls)) {
				out.println("(service started again: " + simpleName(cls) + ")");
				services.get(cls).withIntent(svc).startCommand(0, 1);
			} else {
				out.println("(service started: " + simpleName(cls) + ")");
				services.put(cls, Robolectric.buildService((Class<? extends Service>) Class.forName(cls), svc).create().startCommand(0, 1));
			}
		}
		reportServices();
		noticeNotifications();
		Activity a = stack.isEmpty() ? null : stack.peek().get();
		Intent next = shadowOf(app).getNextStartedActivity();
		if (next != null) {
			ShadowActivity.IntentForResult forResult = a == null ? null : shadowOf(a).peekNextStartedActivityForResult();
			boolean same = forResult != null && forResult.intent.filterEquals(next);
			if (same) shadowOf(a).getNextStartedActivityForResult();
			// startActivity records request code -1: such an activity has no caller
			boolean withCaller = same && forResult.requestCode >= 0;
			// An intent without a component gives "", which never has the app's prefix, so it
			// counts as another app's screen.
			String cls = next.getComponent() == null ? "" : next.getComponent().getClassName();
			if (!cls.startsWith(app.getPackageName() + ".")) {
				outside(next);
				away();
				return true;
			}
			ActivityController<? extends Activity> started = Robolectric.buildActivity(activityClass(cls), next);
			// as on a device, an activity started for a result knows its caller
			if (withCaller) shadowOf(started.get()).setCallingActivity(a.getComponentName());
			// The order follows the device: the old activity pauses, the new one is created and
			// resumed, then the old one stops. If it finished itself, it is destroyed and dropped
			// instead; destroy returns the same controller, so remove finds it.
			if (a != null) stack.peek().pause();
			ActivityController<? extends Activity> cur = stack.peek();
			stack.push(started.setup());
			if (a != null && a.isFinishing()) stack.remove(cur.stop().destroy());
			else if (a != null) cur.stop();
			return true;
		}
		// Only one activity change is handled per call; what remains waits for the next tick.
		if (a != null && a.isFinishing()) {
			stack.pop().pause().stop().destroy();
			if (!stack.isEmpty()) stack.peek().restart().resume();
			return true;
		}
		return false;
	}

	private void stopped(String cls) {
		ServiceController<? extends Service> sc = services.remove(cls);
		serviceEvents++;
		out.println("(service stopped: " + simpleName(cls) + (sc == null ? ", was not running)" : ")"));
		if (sc != null) sc.destroy();
	}

	/** The running services, as ActivityManager tells the app on a device. */
	private void reportServices() {
		List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
		for (String cls : services.keySet()) {
			ActivityManager.RunningServiceInfo r = new ActivityManager.RunningServiceInfo();
			r.service = new ComponentName(app.getPackageName(), cls);
			r.started = true;
			running.add(r);
		}
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
	}

	private void noticeNotifications() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications())
			if (notified.add(n)) {
				CharSequence text = n.extras.getCharSequence(Notification.EXTRA_TEXT);
				notices.add(n.extras.getCharSequence(Notification.EXTRA_TITLE) + (text == null ? "" : ": " + text));
			}
	}

	/** Prints an activity of another app that the app starts; the uninstaller removes the package. */
	private void outside(Intent next) {
		StringBuilder s = new StringBuilder("(started outside the app:");
		if (next.getAction() != null) s.append(" action ").append(next.getAction());
		if (next.getDataString() != null) s.append(" data ").append(next.getDataString());
		if (next.getType() != null) s.append(" type ").append(next.getType());
		if (next.getComponent() != null) s.append(" component ").append(next.getComponent().flattenToShortString());
		Bundle extras = next.getExtras();
		if (extras != null) for (String key : extras.keySet()) s.append(" ").append(key).append('=').append(extras.get(key));
		out.println(s.append(")"));
		if (Intent.ACTION_UNINSTALL_PACKAGE.equals(next.getAction()) || Intent.ACTION_DELETE.equals(next.getAction())) {
			shadowOf(app.getPackageManager()).removePackage(next.getData().getSchemeSpecificPart());
			out.println("(uninstalled " + next.getData().getSchemeSpecificPart() + ")");
		}
	}

	private static String simpleName(String cls) {
		return cls.substring(cls.lastIndexOf('.') + 1);
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(String name) {
		try {
			return (Class<? extends Activity>) Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Dialogs of the activity on top now showing, the topmost first. */
	private List<Dialog> dialogs() {
		List<Dialog> ds = new ArrayList<>();
		if (stack.isEmpty()) return ds;
		// Only showing dialogs whose context unwraps to the activity in front are kept. The
		// reversal puts the last one listed first.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			Context c = d.getContext();
			while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
			if (d.isShowing() && c == stack.peek().get()) ds.add(d);
		}
		Collections.reverse(ds);
		return ds;
	}

	/** A view of the last printout: by number, id or shown text. */
	private View find(String name) {
		// Numbers are 1-based as printed: 3, [3] and 3] all give the third view, and a number out
		// of range gives null. A text made only of digits is therefore never looked up as text.
		if (name.matches("\\[?\\d+]?")) {
			int n = Integer.parseInt(name.replaceAll("\\D", ""));
			return n >= 1 && n <= shown.size() ? shown.get(n - 1) : null;
		}
		for (View v : shown) if (name.equals(idName(v))) return v;
		for (View v : shown) if (name.equals(text(v))) return v;
		return null;
	}

	private static String idName(View v) {
		try {
			return v.getId() == View.NO_ID ? null : v.getResources().getResourceEntryName(v.getId());
		} catch (Resources.NotFoundException e) {
			return null;
		}
	}

	private static String text(View v) {
		// Runs of whitespace and no-break spaces become one space, so a text spread over several
		// lines can be named on one line.
		return v instanceof TextView ? ((TextView) v).getText().toString().replaceAll("[\\s\u00a0]+", " ").trim() : "";
	}

	/** What a web view loaded: the text of the HTML it was given, tags left out, or its URL. */
	private static String page(WebView w) {
		ShadowWebView s = shadowOf(w);
		String html = s.getLastLoadDataWithBaseURL() != null ? s.getLastLoadDataWithBaseURL().data
				: s.getLastLoadData() != null ? s.getLastLoadData().data : null;
		if (html == null) return s.getLastLoadedUrl() == null ? "" : "url " + s.getLastLoadedUrl();
		// Style and script blocks are dropped together with their contents. The backreference ends
		// each block at its own closing tag, across lines and in any case.
		html = html.replaceAll("(?is)<(style|script)\\b.*?</\\1>", " ");
		return "\"" + Html.fromHtml(html).toString().replaceAll("[\\s\u00a0\ufffc]+", " ").trim() + "\"";
	}

	private void show() {
		shown.clear();
		if (stack.isEmpty()) {
			out.println("(the app has closed; start opens it again)");
		} else {
			out.println("== " + stack.peek().get().getClass().getSimpleName());
			List<View> roots = new ArrayList<>();
			// Dialogs are printed first, topmost first, then the activity's content. Numbering
			// runs on across all of them.
			for (Dialog d : dialogs()) roots.add(d.findViewById(android.R.id.content));
			roots.add(stack.peek().get().findViewById(android.R.id.content));
			for (int i = 0; i < roots.size(); i++) {
				if (i < roots.size() - 1) out.println("-- dialog");
				print(roots.get(i), "  ", null);
			}
		}
		// Only the latest toast is printed, however many showed since the last printout.
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			out.println("-- toast: " + ShadowToast.getTextOfLatestToast());
		}
		for (String n : notices) out.println("-- notification: " + n);
		notices.clear();
	}

	/**
	 * Prints the shown views that have an id or a text, or take input, numbered: [number] id name, type,
	 * text (a web view: what it loaded), (checked), (disabled); a list row with #position.
	 */
	private void print(View v, String indent, String row) {
		// A hidden view is skipped together with its children. A view that is not printed passes
		// its own indent on to its children.
		if (!v.isShown()) return;
		String id = idName(v);
		String text = v instanceof WebView ? page((WebView) v) : text(v);
		// the framework's own containers (ids 0x01......, as in dialogs) are left out
		boolean named = row != null || (id != null && !(v instanceof ViewGroup && v.getId() >>> 24 == 1)) || !text.isEmpty()
				|| v instanceof EditText || v instanceof AdapterView || v.isClickable();
		if (named) {
			shown.add(v);
			out.println(indent + "[" + shown.size() + "] " + (row == null ? "" : row + " ") + (id == null ? "-" : id) + " " + v.getClass().getSimpleName()
					+ (text.isEmpty() ? "" : v instanceof WebView ? " " + text : " \"" + text + "\"")
					+ (v instanceof CompoundButton && ((CompoundButton) v).isChecked() ? " (checked)" : "")
					+ (v.isEnabled() ? "" : " (disabled)"));
		}
		String in = named ? indent + "  " : indent;
		// The children of a web view are not walked. Children of a list are marked #position,
		// counted from the first visible one.
		if (v instanceof ViewGroup && !(v instanceof WebView)) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++)
				print(g.getChildAt(i), in, v instanceof AdapterView ? "#" + (((AdapterView<?>) v).getFirstVisiblePosition() + i) : null);
		}
	}
}
