package com.eldera.android.mdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.support.v4.app.Fragment;

import com.eldera.android.mdd.model.DoMainModel;
import android.widget.TextView;

import backend.BackendServer;

import com.eldera.android.mdd.ui.LoginActivity;
import com.eldera.android.mdd.ui.MainActivity;
import com.eldera.android.mdd.ui.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Runs each test against a fresh stand-in backend, reached through the JVM's proxy setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected BackendServer server;

	@Before
	public void startBackend() throws Exception {
		server = new BackendServer(BackendServer.defaultDataDir());
		int port = server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	@After
	public void stopBackend() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (answers arrive on other threads). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** Lets pending answers arrive for a while, for checks that something did not happen. */
	protected static void settle() throws Exception {
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	protected static ActivityController<MainActivity> mainController;

	protected static MainActivity startApp() throws Exception {
		mainController = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity main = mainController.get();
		final ListView list = (ListView) main.findViewById(R.id.list);
		waitFor(() -> list.getVisibility() == View.VISIBLE || main.findViewById(R.id.add_layout).getVisibility() == View.VISIBLE);
		// the main screen and the watch list each load the domain table anew; both are done before a test reads it
		settle();
		return main;
	}

	/** The controller of the activity that next() created last, to take it through its end. */
	protected static ActivityController<? extends Activity> lastStarted;

	/** The activity the given one started, created and resumed as Android would. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ActivityController<T> started = Robolectric.buildActivity(type, intent).setup();
		lastStarted = started;
		return started.get();
	}

	/** Every shown text under root, joined by newlines. */
	protected static String text(View root) {
		StringBuilder sb = new StringBuilder();
		collect(root, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static void type(Activity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	/** Logs in through the login screen, opened from the watch list's 登录 line. */
	protected static LoginActivity login(MainActivity main, String name, String password) throws Exception {
		main.findViewById(R.id.login_btn).performClick();
		mainController.pause();
		LoginActivity login = next(main, LoginActivity.class);
		type(login, R.id.uname_edit, name);
		type(login, R.id.password_edit, password);
		login.findViewById(R.id.login_btn).performClick();
		return login;
	}

	protected static void loginDemo(MainActivity main) throws Exception {
		final LoginActivity login = login(main, "demo", "demo123");
		waitFor(login::isFinishing);
		mainController.resume();
	}

	/** Taps bottom tab n (1 to 4); the fragments hold views with the same ids. */
	protected static void tab(MainActivity main, int n) {
		ViewGroup bar = (ViewGroup) ((ViewGroup) main.findViewById(R.id.main_activity_fragment_layout).getParent()).getChildAt(1);
		bar.getChildAt(n - 1).performClick();
	}

	/** The shown fragment of the given type, after its tab was selected. */
	@SuppressWarnings("unchecked")
	protected static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return (T) f;
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " in " + main.getSupportFragmentManager().getFragments());
	}

	/** The adapter behind a list's headers and footer. */
	protected static ListAdapter rows(ListView list) {
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	protected static DoMainModel domainAt(ListView list, int i) {
		return (DoMainModel) rows(list).getItem(i);
	}

	/** The text one row of the list shows. */
	protected static String rowText(ListView list, int i) {
		return text(rows(list).getView(i, null, list));
	}

	/** Taps data row i, counting the list's headers as the list does. */
	protected static void tapRow(ListView list, int i) {
		int position = i + list.getHeaderViewsCount();
		list.performItemClick(null, position, position);
	}

	protected static android.content.Context app() {
		return RuntimeEnvironment.getApplication();
	}
}
