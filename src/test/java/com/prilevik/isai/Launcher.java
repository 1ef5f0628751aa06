package com.prilevik.isai;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the app by hand, with Robolectric as its host (not a test: the name keeps it out of the test
 * run; README "Start" gives the command). Starts the push server stand-in on 8088, launches
 * MainActivity, follows each activity the app starts, prints each screen and reads commands from
 * standard input: tap ID | type ID TEXT | pick ID POSITION | back | quit.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	private static final PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true,
			StandardCharsets.UTF_8);
	private static final String HELP = "commands: tap ID | type ID TEXT | pick ID POSITION | back | quit";
	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private int toasts;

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
			stack.push(Robolectric.buildActivity(MainActivity.class).setup());
			settle();
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
			String line;
			while (!stack.isEmpty() && (line = in.readLine()) != null) {
				out.println("> " + line);
				String[] w = line.trim().split("\\s+", 3);
				if (w[0].equals("quit")) break;
				try {
					command(w);
					settle();
				} catch (Throwable e) {
					e.printStackTrace(out);
				}
			}
			if (stack.isEmpty()) out.println("(the app has closed)");
		} finally {
			for (ServiceController<? extends Service> sc : services.values()) sc.destroy();
			server.stop();
		}
	}

	private void command(String[] w) {
		if (w[0].equals("back")) {
			List<Dialog> ds = dialogs();
			for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
				KeyEvent e = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
				if (ds.isEmpty()) stack.peek().get().dispatchKeyEvent(e);
				else ds.get(0).dispatchKeyEvent(e);
			}
			return;
		}
		if (!(w[0].matches("tap|type") && w.length >= 2 || w[0].equals("pick") && w.length == 3)) {
			out.println(HELP);
			return;
		}
		View v = find(w[1]);
		if (v == null) {
			out.println("no view shown with id " + w[1]);
		} else if (w[0].equals("tap")) {
			v.performClick();
		} else if (w[0].equals("type")) {
			((TextView) v).setText(w.length == 3 ? w[2] : "");
		} else {
			AdapterView<?> list = (AdapterView<?>) v;
			int pos = Integer.parseInt(w[2]);
			list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos,
					list.getAdapter().getItemId(pos));
		}
	}

	/** Runs the main looper until no task's progress dialog shows, following started activities. */
	private void settle() throws Exception {
		long end = System.currentTimeMillis() + 30000;
		for (int quiet = 0; quiet < 5 && !stack.isEmpty() && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
			boolean busy = follow();
			for (Dialog d : dialogs()) busy |= d instanceof ProgressDialog;
			quiet = busy ? 0 : quiet + 1;
		}
		if (!stack.isEmpty()) show();
	}

	/** Does the host's part when the app starts or stops a service, or starts or finishes an activity. */
	@SuppressWarnings("unchecked")
	private boolean follow() throws ClassNotFoundException {
		Intent svc;
		while ((svc = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null) {
			ServiceController<? extends Service> sc = services.remove(svc.getComponent().getClassName());
			if (sc != null) sc.destroy();
		}
		while ((svc = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			String cls = svc.getComponent().getClassName();
			if (!services.containsKey(cls)) services.put(cls,
					Robolectric.buildService((Class<? extends Service>) Class.forName(cls), svc).create().startCommand(0, 1));
		}
		ActivityController<? extends Activity> cur = stack.peek();
		Activity a = cur.get();
		Intent next = shadowOf(a).getNextStartedActivity();
		if (next != null) {
			String cls = next.getComponent() == null ? "" : next.getComponent().getClassName();
			if (!cls.startsWith(a.getPackageName() + ".")) {
				out.println("(started outside the app: " + next + ")");
				return true;
			}
			cur.pause();
			stack.push(Robolectric.buildActivity(activityClass(cls), next).setup());
			if (a.isFinishing()) stack.remove(cur.stop().destroy());
			else cur.stop();
			return true;
		}
		if (a.isFinishing()) {
			stack.pop().pause().stop().destroy();
			if (!stack.isEmpty()) stack.peek().restart().resume();
			return true;
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(String name) {
		try {
			return (Class<? extends Activity>) Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Dialogs now showing, the topmost first. */
	private static List<Dialog> dialogs() {
		List<Dialog> ds = new ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) ds.add(d);
		Collections.reverse(ds);
		return ds;
	}

	private List<View> roots() {
		List<View> roots = new ArrayList<>();
		for (Dialog d : dialogs()) roots.add(d.findViewById(android.R.id.content));
		roots.add(stack.peek().get().findViewById(android.R.id.content));
		return roots;
	}

	private View find(String name) {
		for (View root : roots()) {
			View v = find(root, name);
			if (v != null) return v;
		}
		return null;
	}

	private static View find(View v, String name) {
		if (!v.isShown()) return null;
		if (name.equals(idName(v))) return v;
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = find(g.getChildAt(i), name);
				if (f != null) return f;
			}
		}
		return null;
	}

	private static String idName(View v) {
		try {
			return v.getId() == View.NO_ID ? null : v.getResources().getResourceEntryName(v.getId());
		} catch (Resources.NotFoundException e) {
			return null;
		}
	}

	private void show() {
		out.println("== " + stack.peek().get().getClass().getSimpleName());
		List<View> roots = roots();
		for (int i = 0; i < roots.size(); i++) {
			if (i < roots.size() - 1) out.println("-- dialog");
			print(roots.get(i), "  ");
		}
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			out.println("-- toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	/** Prints the shown views that have an id or a text: id name, type, text; list rows as #position. */
	private static void print(View v, String indent) {
		if (!v.isShown()) return;
		String id = idName(v);
		String text = v instanceof TextView
				? ((TextView) v).getText().toString().replaceAll("[\\s\u00a0]+", " ").trim() : "";
		// the framework's own containers (ids 0x01......, as in dialogs) are left out
		boolean named = (id != null && !(v instanceof ViewGroup && v.getId() >>> 24 == 1)) || !text.isEmpty();
		if (named) out.println(indent + (id == null ? "-" : id) + " " + v.getClass().getSimpleName()
				+ (text.isEmpty() ? "" : " \"" + text + "\""));
		String in = named ? indent + "  " : indent;
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				if (v instanceof AdapterView) out.println(in + "#" + (((AdapterView<?>) v).getFirstVisiblePosition() + i));
				print(g.getChildAt(i), v instanceof AdapterView ? in + "  " : in);
			}
		}
	}
}
