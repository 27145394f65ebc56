/*
 * Drives the login, registration, password reset, personal tab, settings and update flows end to
 * end against the test backend. Each test starts the main activity through startApp, clicks real
 * views, and follows started activities with next(). It polls with waitFor because network answers
 * arrive on other threads. Results are checked on screen, in toasts, and in the local database
 * tables and Storage values the app keeps.
 */
package com.eldera.android.mdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.eldera.android.mdd.db.Optional_Domain_DAO;
import com.eldera.android.mdd.db.Search_Domain_DAO;
import com.eldera.android.mdd.db.User_DAO;
import com.eldera.android.mdd.db.User_Prop_DAO;
import com.eldera.android.mdd.fragment.HQFragment;
import com.eldera.android.mdd.fragment.IndexFragment;
import com.eldera.android.mdd.fragment.MeFragment;
import com.eldera.android.mdd.help.Storage;
import com.eldera.android.mdd.ui.FindPasswordActivity;
import com.eldera.android.mdd.ui.LoginActivity;
import com.eldera.android.mdd.ui.MainActivity;
import com.eldera.android.mdd.ui.MddServiceActivity;
import com.eldera.android.mdd.ui.R;
import com.eldera.android.mdd.ui.RegisterActivity;
import com.eldera.android.mdd.ui.SettingActivity;
import com.eldera.android.mdd.ui.WebViewActivity;
import com.eldera.android.mdd.ui.YKStatisticsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class AccountTest extends AppTestBase {

	/**
	 * Tab 4 is the personal tab; returns the view of its fragment.
	 */
	static View me(MainActivity main) {
		tab(main, 4);
		return fragment(main, MeFragment.class).getView();
	}

	@Test
	public void tabsKeepTheirStateAndOneBackPressAsksAgain() throws Exception {
		MainActivity main = startApp();
		tab(main, 3);
		final ListView market = (ListView) fragment(main, HQFragment.class).getView().findViewById(R.id.list);
		// The market list loads asynchronously; six rows means the server's answer is in.
		waitFor(() -> market.getAdapter() != null && rows(market).getCount() == 6);
		// Taps the list's btn1, then checks that switching to tab 2 and back keeps the fragment
		// and its first row, 600501.
		market.findViewById(R.id.btn1).performClick();
		tab(main, 2);
		tab(main, 3);
		assertTrue(fragment(main, HQFragment.class).isVisible());
		assertEquals("600501", domainAt(market, 0).getD_code());
		// tabSelected counts from 0, so index 2 is the tab that tab(main, 3) tapped.
		assertTrue(((ViewGroupHolder) () -> main).tabSelected(2));

		// A single back press with a null event only shows the confirm-exit toast; the activity
		// keeps running.
		main.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		assertEquals("再按一次退出程序", lastToast());
		assertFalse(main.isFinishing());
	}

	/**
	 * Functional interface whose default method does the tab bar check; the lambda where it is
	 * used only supplies the activity.
	 */
	interface ViewGroupHolder {
		MainActivity main();

		default boolean tabSelected(int index) {
			// The bottom bar is the second child of the fragment container's parent, as in
			// AppTestBase.tab.
			android.view.ViewGroup bar = (android.view.ViewGroup) ((android.view.ViewGroup) main().findViewById(R.id.main_activity_fragment_layout).getParent()).getChildAt(1);
			// True only when, of the first four tabs, exactly the given one is selected.
			for (int i = 0; i < 4; i++) {
				if (bar.getChildAt(i).isSelected() != (i == index)) {
					return false;
				}
			}
			return true;
		}
	}

	@Test
	public void loginChecksItsFieldsAndReportsTheServersAnswer() throws Exception {
		MainActivity main = startApp();
		// An empty password fails before any request, so its toast is there at once without
		// waitFor.
		LoginActivity login = login(main, "demo", "");
		assertEquals("请输入用户名或密码!", lastToast());
		type(login, R.id.password_edit, "wrong");
		login.findViewById(R.id.login_btn).performClick();
		// The wrong password needs a server round trip, hence the wait.
		waitFor(() -> "用户名或密码错误!".equals(lastToast()));
		assertFalse(login.isFinishing());
		assertNull(new User_DAO(app()).findByAll());
	}

	@Test
	public void loginUploadsTheLocalListAndFetchesTheHoldings() throws Exception {
		MainActivity main = startApp();
		// A watch entry saved before login, so the test can check that it is uploaded and merged.
		new Optional_Domain_DAO(app()).addModel(new Search_Domain_DAO(app()).findByLike("300201").get(0));
		loginDemo(main);
		assertEquals("演示用户", new User_DAO(app()).findByAll().getU_nickname());
		assertFalse(Storage.getString(app(), "token").equals(""));
		// After login the holdings fill four property rows and four list rows, with the uploaded
		// 300201 second.
		assertEquals(4, new User_Prop_DAO(app()).findByAll().size());
		final ListView list = (ListView) fragment(main, IndexFragment.class).getView().findViewById(R.id.list);
		waitFor(() -> rows(list).getCount() == 4);
		assertEquals("300201", domainAt(list, 1).getD_code());
		assertTrue(text(fragment(main, IndexFragment.class).getView()).contains("当日盈亏"));
	}

	@Test
	public void qqAndWeChatSignInThroughTheirEndpoints() throws Exception {
		MainActivity main = startApp();
		LoginActivity login = login(main, "", "");
		login.findViewById(R.id.qq_login).performClick();
		// The third-party button signs in without typed fields and closes the login screen on
		// success.
		waitFor(login::isFinishing);
		assertTrue(new User_DAO(app()).findByAll().getU_nickname().startsWith("QQ用户"));
		assertEquals("1", Storage.getString(app(), "utype"));

		// Removes the stored user so the nickname read back afterwards belongs to the second
		// sign-in.
		new User_DAO(app()).deleteModel();
		LoginActivity again = login(main, "", "");
		again.findViewById(R.id.wx_login).performClick();
		waitFor(again::isFinishing);
		assertTrue(new User_DAO(app()).findByAll().getU_nickname().startsWith("微信用户"));
	}

	@Test
	public void registrationShowsTheTermsAndEndsLoggedInWithTheLocalList() throws Exception {
		MainActivity main = startApp();
		Optional_Domain_DAO local = new Optional_Domain_DAO(app());
		// Two local entries, added in this order, are expected back as two rows with 300201 first.
		local.addModel(new Search_Domain_DAO(app()).findByLike("300201").get(0));
		local.addModel(new Search_Domain_DAO(app()).findByLike("600501").get(0));
		LoginActivity login = login(main, "", "");
		login.findViewById(R.id.register_btn).performClick();
		final RegisterActivity register = next(login, RegisterActivity.class);
		register.findViewById(R.id.service_btn).performClick();
		MddServiceActivity terms = next(register, MddServiceActivity.class);
		// The terms page loads a bundled asset file, checked through the WebView shadow.
		assertEquals("file:///android_asset/information.html", shadowOf((android.webkit.WebView) terms.findViewById(R.id.webView)).getLastLoadedUrl());

		type(register, R.id.uname_edit, "demo");
		type(register, R.id.password_edit, "secret");
		register.findViewById(R.id.register_btn).performClick();
		// A missing phone number is caught before any request, so the toast is immediate.
		assertEquals("请输入用户名、密码和手机号!", lastToast());
		type(register, R.id.phone_edit, "13900000000");
		register.findViewById(R.id.register_btn).performClick();
		// The name demo is already taken on the server, so only a new name gets through.
		waitFor(() -> "用户名已存在!".equals(lastToast()));
		type(register, R.id.uname_edit, "newcomer");
		register.findViewById(R.id.register_btn).performClick();
		waitFor(register::isFinishing);
		// Success closes both the register and the login screens.
		waitFor(login::isFinishing);
		// Resumes the main activity, as returning to it would, before its list is checked.
		mainController.resume();
		assertEquals("newcomer", new User_DAO(app()).findByAll().getU_name());
		final ListView list = (ListView) fragment(main, IndexFragment.class).getView().findViewById(R.id.list);
		waitFor(() -> list.getVisibility() == View.VISIBLE && rows(list).getCount() == 2 && local.findByAll().size() == 2);
		assertEquals("300201", domainAt(list, 0).getD_code());
	}

	@Test
	public void findPasswordSetsANewOneThatThenLogsIn() throws Exception {
		MainActivity main = startApp();
		LoginActivity login = login(main, "", "");
		login.findViewById(R.id.wj_password).performClick();
		// The first phone number does not match the account, so the reset is refused until it is
		// corrected.
		final FindPasswordActivity find = next(login, FindPasswordActivity.class);
		type(find, R.id.uname_edit, "demo");
		type(find, R.id.phone_edit, "13800000001");
		type(find, R.id.password_edit, "fresh1");
		find.findViewById(R.id.ok_btn).performClick();
		waitFor(() -> "用户名或手机号不正确!".equals(lastToast()));
		type(find, R.id.phone_edit, "13800000000");
		find.findViewById(R.id.ok_btn).performClick();
		waitFor(find::isFinishing);
		// The same login screen is still open and now accepts the new password.
		type(login, R.id.uname_edit, "demo");
		type(login, R.id.password_edit, "fresh1");
		login.findViewById(R.id.login_btn).performClick();
		waitFor(login::isFinishing);
		assertNotNull(new User_DAO(app()).findByAll());
	}

	@Test
	public void meTabShowsTheUserAndOpensItsPages() throws Exception {
		MainActivity main = startApp();
		View me = me(main);
		// Logged out, the header shows the not-logged-in label, and both the header and btn2 lead
		// to login.
		assertEquals("未登录", ((TextView) me.findViewById(R.id.nickname)).getText().toString());
		me.findViewById(R.id.user_info_layout).performClick();
		next(main, LoginActivity.class);
		me.findViewById(R.id.btn2).performClick();
		next(main, LoginActivity.class);

		Button zc = (Button) me.findViewById(R.id.zc_btn);
		// zc_btn toggles zc_layout and swaps its right drawable between the closed and opened
		// images; it starts opened.
		zc.performClick();
		assertEquals(View.GONE, me.findViewById(R.id.zc_layout).getVisibility());
		assertEquals(R.drawable.personal_page_closed, shadowOf(zc.getCompoundDrawables()[2]).getCreatedFromResId());
		zc.performClick();
		assertEquals(View.VISIBLE, me.findViewById(R.id.zc_layout).getVisibility());
		assertEquals(R.drawable.personal_page_opened, shadowOf(zc.getCompoundDrawables()[2]).getCreatedFromResId());

		me.findViewById(R.id.btn4).performClick();
		WebViewActivity feedback = next(main, WebViewActivity.class);
		assertEquals("意见反馈", ((TextView) feedback.findViewById(R.id.title)).getText().toString());
		// btn4 opens WebViewActivity with the feedback title and url extras, which it shows as its
		// title and loads.
		assertEquals("http://api.newsapp.example/news/spaecial196.html", shadowOf((android.webkit.WebView) feedback.findViewById(R.id.webView)).getLastLoadedUrl());
		me.findViewById(R.id.btn5).performClick();
		assertEquals("帮助中心", next(main, WebViewActivity.class).getIntent().getStringExtra("name"));
		me.findViewById(R.id.btn3).performClick();
		next(main, SettingActivity.class);

		me.findViewById(R.id.btn1).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(fragment(main, IndexFragment.class).isVisible());

		loginDemo(main);
		// Pausing and resuming refreshes the personal tab with the logged-in nickname.
		mainController.pause().resume();
		assertEquals("演示用户", ((TextView) me.findViewById(R.id.nickname)).getText().toString());
		me.findViewById(R.id.click_layout).performClick();
		next(main, SettingActivity.class);
		// Logged in, btn2 opens the statistics screen instead of login.
		me.findViewById(R.id.btn2).performClick();
		next(main, YKStatisticsActivity.class);
	}

	@Test
	public void settingsShowTheVersionAndLogOut() throws Exception {
		MainActivity main = startApp();
		WatchListTest.loggedInList(main);
		me(main).findViewById(R.id.btn3).performClick();
		SettingActivity settings = next(main, SettingActivity.class);
		// The version label is compared exactly, including its two trailing spaces.
		assertEquals("1.0  ", ((TextView) settings.findViewById(R.id.version)).getText().toString());
		Button out = (Button) settings.findViewById(R.id.login_out_btn);
		assertEquals("退出当前账号", out.getText().toString());
		settings.findViewById(R.id.update_layout).performClick();
		waitFor(() -> "已是最新版本!".equals(lastToast()));

		// Logging out asks for confirmation, and the positive button of the latest dialog confirms
		// it.
		out.performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// After logout the button shows the login label, and the user, token, watch entries and
		// properties are all cleared.
		assertEquals("登录", out.getText().toString());
		assertNull(new User_DAO(app()).findByAll());
		assertEquals("", Storage.getString(app(), "token"));
		assertEquals(0, new Optional_Domain_DAO(app()).findByAll().size());
		assertEquals(0, new User_Prop_DAO(app()).findByAll().size());
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, fragment(main, IndexFragment.class).getView().findViewById(R.id.add_layout).getVisibility());
		// Logged out, the same button now opens the login screen.
		out.performClick();
		next(settings, LoginActivity.class);

		// a failed check closes its dialog and says so
		server.stop();
		// With the backend stopped the check fails, and the activity's progress dialog must be
		// closed.
		settings.findViewById(R.id.update_layout).performClick();
		waitFor(() -> "获取服务器更新信息失败".equals(lastToast()));
		assertFalse(settings.dlg.isShowing());
	}

	@Test
	public void aNewerVersionIsOfferedAndAnUnsignedDownloadIsRefused() throws Exception {
		// A server version above the installed 1.0, with lastver 1.0, makes an optional offer at
		// startup; the same answer's start image name and version are stored, the image as a full
		// url.
		server.setVersion(new JSONObject("{\"version\":\"1.1\",\"message\":\"修复问题\",\"lastver\":\"1.0\",\"state\":\"1\",\"state_image\":\"start.png\",\"state_image_ver\":2}"));
		MainActivity main = startApp();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("修复问题", shadowOf(offer).getMessage().toString());
		assertEquals("2", Storage.getString(app(), "loding_image_state_image_ver"));
		assertEquals("http://api.quotes.example/img/start.png", Storage.getString(app(), "loding_image_state_image"));

		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		final ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		waitFor(() -> "下载新版本失败".equals(lastToast()));
		// The progress reaches its maximum, yet the failure toast follows and no apk file is left
		// in the download folder.
		assertTrue(progress.getMax() > 0);
		assertEquals(progress.getMax(), progress.getProgress());
		assertFalse(new java.io.File(com.eldera.android.mdd.help.GbbHelpClass.getSDPath() + "/mddForAndroid/download/mddForAndroid1.1.apk").exists());
	}

	@Test
	public void theLastVersionAllowedForcesTheUpdate() throws Exception {
		// lastver equal to the installed version brings no dialog, which is checked after settle
		// has let answers arrive.
		server.setVersion(new JSONObject("{\"version\":\"1.0\",\"message\":\"\",\"lastver\":\"1.0\",\"state\":\"1\",\"state_image\":\"start.png\",\"state_image_ver\":1}"));
		startApp();
		settle();
		assertNull("the installed last version asks nothing", ShadowAlertDialog.getLatestAlertDialog());
		// lastver 1.1, above the installed 1.0, turns the offer into the forced-update message.
		server.setVersion(new JSONObject("{\"version\":\"1.1\",\"message\":\"修复问题\",\"lastver\":\"1.1\",\"state\":\"1\",\"state_image\":\"start.png\",\"state_image_ver\":1}"));
		startApp();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("当前版本太低"));
	}
}
