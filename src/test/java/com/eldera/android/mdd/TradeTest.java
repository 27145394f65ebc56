/*
 * Covers the holding and profit figures of a logged-in user who, through loggedInList, holds
 * 200101 and 400301. holdings opens the holding screen from a detail and waits until its count
 * leaves "0" and its record list has rows; statistics opens the profit statistics from the Me tab.
 * The tests record a buy and a sale through CCYKActivity and check the input checks, the prompt
 * for selling the whole holding, and the statistics totals, including a sale with no local buys
 * and an expired token.
 */
package com.eldera.android.mdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eldera.android.mdd.db.User_Prop_DAO;
import com.eldera.android.mdd.fragment.MeFragment;
import com.eldera.android.mdd.help.Storage;
import com.eldera.android.mdd.ui.CCYKActivity;
import com.eldera.android.mdd.ui.DemoApplication;
import com.eldera.android.mdd.ui.MainActivity;
import com.eldera.android.mdd.ui.MyCCYKActivity;
import com.eldera.android.mdd.ui.R;
import com.eldera.android.mdd.ui.YKStatisticsActivity;
import com.eldera.android.mdd.ui.YMInfoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class TradeTest extends AppTestBase {

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static MyCCYKActivity holdings(YMInfoActivity info) throws Exception {
		info.findViewById(R.id.cc_layout).performClick();
		final MyCCYKActivity my = next(info, MyCCYKActivity.class);
		// The screen shows "0" until its data arrives, so both the count and the list are waited
		// on before any figure is read.
		waitFor(() -> !text(my, R.id.t4).equals("0") && rows((ListView) my.findViewById(R.id.list)).getCount() > 0);
		return my;
	}

	static YKStatisticsActivity statistics(MainActivity main) {
		tab(main, 4);
		fragment(main, MeFragment.class).getView().findViewById(R.id.btn2).performClick();
		return next(main, YKStatisticsActivity.class);
	}

	@Test
	public void holdingsShowTheRecordsAndTheirFigures() throws Exception {
		MainActivity main = startApp();
		WatchListTest.loggedInList(main);
		YMInfoActivity info = DetailTest.openDetail(main, 0);
		// 200101: buys 10 at 1200 and 10 at 1220, a sale of 5 at 1260, all on earlier days; close 1250, now 1300
		assertEquals(View.VISIBLE, info.findViewById(R.id.cc_layout).getVisibility());
		// +750 is today's 15 × (1300 − 1250). +1350 is 15 × (1300 − 1210), with 1210 = (10 × 1200
		// + 10 × 1220) / 20, and 1.95万 is 15 × 1300 = 19500.
		assertEquals("+750", text(info, R.id.t11));
		assertEquals("+1350", text(info, R.id.t12));
		assertEquals("15个", text(info, R.id.t13));
		assertEquals("1.95万", text(info, R.id.t14));

		MyCCYKActivity my = holdings(info);
		assertEquals("+1350", text(my, R.id.t1));
		assertEquals("+750.00", text(my, R.id.t2));
		// the held units' rate: (1300 - 1210) / 1210, a gain like the profit beside it
		assertEquals("+7.44%", text(my, R.id.t3));
		// The rate is 90 / 1210 = 0.0744, and it is drawn in the red used for a gain.
		assertEquals(my.getResources().getColor(R.color.red), ((TextView) my.findViewById(R.id.t3)).getCurrentTextColor());
		assertEquals("15个", text(my, R.id.t4));
		assertEquals("1.95万", text(my, R.id.t5));
		ListView list = (ListView) my.findViewById(R.id.list);
		// Three rows: two buys and the sale, with the sale third.
		assertEquals(3, rows(list).getCount());
		assertTrue(rowText(list, 2).contains("卖出"));

		// The share press is counted by the controller's opened-share tally, which rises by
		// exactly one.
		int opened = DemoApplication.mController.getOpenedShares();
		my.findViewById(R.id.share_btn).performClick();
		assertEquals(opened + 1, DemoApplication.mController.getOpenedShares());
		my.findViewById(R.id.add_btn).performClick();
		next(my, CCYKActivity.class);
	}

	@Test
	public void aBuyTodayReachesServerTablesAndFigures() throws Exception {
		MainActivity main = startApp();
		WatchListTest.loggedInList(main);
		YMInfoActivity info = DetailTest.openDetail(main, 3);
		MyCCYKActivity my = holdings(info);
		my.findViewById(R.id.add_btn).performClick();
		final CCYKActivity ccyk = next(my, CCYKActivity.class);
		type(ccyk, R.id.num_edit, "5");
		type(ccyk, R.id.price_edit, "2500");
		ccyk.findViewById(R.id.save).performClick();
		waitFor(ccyk::isFinishing);
		// Two local records for 400301 after saving: the earlier buy of 4 and this buy of 5.
		assertEquals(2, new User_Prop_DAO(app()).findByCode("400301").size());

		final MyCCYKActivity again = holdings(info);
		// Figures are read only after the count reaches 9 = 4 + 5.
		waitFor(() -> text(again, R.id.t4).equals("9个"));
		// 4 at 2300 two days ago (close 2400) and 5 at 2500 today: average 2411.11, now 2520
		assertEquals("+980", text(again, R.id.t1));
		assertEquals("+1024.44", text(again, R.id.t2));
		assertEquals("+4.52%", text(again, R.id.t3));
		assertEquals("2.27万", text(again, R.id.t5));
	}

	@Test
	public void theChecksRunInOrderAndSendNothing() throws Exception {
		MainActivity main = startApp();
		WatchListTest.loggedInList(main);
		YMInfoActivity info = DetailTest.openDetail(main, 5);
		info.findViewById(R.id.more).performClick();
		// The first press on more is awaited until its label reads "更多操作"; only the second press
		// opens the popup that holds ccyk_btn.
		waitFor(() -> "更多操作".equals(text(info, R.id.more)));
		info.findViewById(R.id.more).performClick();
		shadowOf((Application) app()).getLatestPopupWindow().getContentView().findViewById(R.id.ccyk_btn).performClick();
		CCYKActivity ccyk = next(info, CCYKActivity.class);
		// The price stays 10 while the count steps through empty, non-numeric, zero and above the
		// total. Each step passes the checks before it, so each save shows the toast of the next
		// check in order.
		String[][] cases = { { "", "10", "请输入数量或价格!" }, { "1a", "10", "输入格式有误!" }, { "00", "10", "输入不能为0!" },
				{ "9001", "10", "输入数量不能大于域名总数量!" } };
		for (String[] c : cases) {
			type(ccyk, R.id.num_edit, c[0]);
			type(ccyk, R.id.price_edit, c[1]);
			ccyk.findViewById(R.id.save).performClick();
			assertEquals(c[2], lastToast());
		}
		settle();
		// After failing every check, the screen stays open and no record for 600501 exists.
		assertFalse(ccyk.isFinishing());
		assertEquals(0, new User_Prop_DAO(app()).findByCode("600501").size());
	}

	@Test
	public void sellingTheWholeHoldingAsksFirstAndClearsTheRecords() throws Exception {
		MainActivity main = startApp();
		WatchListTest.loggedInList(main);
		YMInfoActivity info = DetailTest.openDetail(main, 0);
		MyCCYKActivity my = holdings(info);
		my.findViewById(R.id.add_btn).performClick();
		final CCYKActivity ccyk = next(my, CCYKActivity.class);
		ccyk.findViewById(R.id.state).performClick();
		// The item_popupwindows_Photo entry of the state dialog switches the trade to a sale, as
		// the label then shows.
		ShadowDialog.getLatestDialog().findViewById(R.id.item_popupwindows_Photo).performClick();
		assertEquals("卖出", text(ccyk, R.id.state));
		// 15 equals the whole holding of 200101, which raises the confirmation before anything is
		// saved.
		type(ccyk, R.id.num_edit, "15");
		type(ccyk, R.id.price_edit, "1300");
		ccyk.findViewById(R.id.save).performClick();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(shadowOf(ask).getMessage().toString().contains("卖出数量等于持仓数量"));
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(ccyk::isFinishing);
		// Confirming removes every local record of 200101, not only the buys.
		assertEquals(0, new User_Prop_DAO(app()).findByCode("200101").size());
	}

	@Test
	public void statisticsTotalTheHeldDomainsAndOpenTheirRecords() throws Exception {
		MainActivity main = startApp();
		WatchListTest.loggedInList(main);
		final YKStatisticsActivity stats = statistics(main);
		final ListView list = (ListView) stats.findViewById(R.id.list);
		// Waiting for two rows and a non-zero value keeps the defaults shown before loading from
		// being read.
		waitFor(() -> rows(list).getCount() == 2 && !text(stats, R.id.ymsz_text).equals("0"));
		// 2230 = 1350 + 4 × (2520 − 2300). 8.15% = 2230 / (15 × 1210 + 4 × 2300) = 2230 / 27350.
		// 1230 = 750 + 4 × (2520 − 2400). 29580 = 15 × 1300 + 4 × 2520.
		assertEquals("2230", text(stats, R.id.ccyk_text));
		assertEquals("8.15%", text(stats, R.id.ccykl_text));
		assertEquals("1230", text(stats, R.id.dryk_text));
		assertEquals("29580", text(stats, R.id.ymsz_text));
		String row = rowText(list, 0);
		assertTrue(row, row.contains("yuming.com") && row.contains("1210") && row.contains("15个") && row.contains("1350") && row.contains("7.44%"));

		stats.findViewById(R.id.refresh_btn).performClick();
		// The list shows "正在刷新..." until the refresh completes, and the same two rows remain
		// afterwards.
		waitFor(() -> !text(list).contains("正在刷新..."));
		assertEquals(2, rows(list).getCount());
		tapRow(list, 1);
		assertEquals("400301", ((com.eldera.android.mdd.model.DoMainModel) next(stats, MyCCYKActivity.class)
				.getIntent().getSerializableExtra("domain")).getD_code());
	}

	@Test
	public void statisticsBearASaleWhoseBuysAreNotOnThisDevice() throws Exception {
		MainActivity main = startApp();
		WatchListTest.loggedInList(main);
		MyCCYKActivity my = holdings(DetailTest.openDetail(main, 3));
		// this device lacks the buys of 400301 (as when the login's fetch of the records failed)
		new User_Prop_DAO(app()).deleteModelToCode("400301");
		my.findViewById(R.id.add_btn).performClick();
		final CCYKActivity ccyk = next(my, CCYKActivity.class);
		ccyk.findViewById(R.id.state).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.item_popupwindows_Photo).performClick();
		type(ccyk, R.id.num_edit, "1");
		type(ccyk, R.id.price_edit, "2500");
		ccyk.findViewById(R.id.save).performClick();
		waitFor(ccyk::isFinishing);
		final YKStatisticsActivity stats = statistics(main);
		final ListView list = (ListView) stats.findViewById(R.id.list);
		waitFor(() -> rows(list).getCount() == 2 && !text(stats, R.id.ymsz_text).equals("0"));
		// Without local buys for 400301, the statistics still list it as row 1, with a 0.0% rate.
		assertTrue(rowText(list, 1), rowText(list, 1).contains("0.0%"));
	}

	@Test
	public void anExpiredSessionEndsTheStatisticsRefresh() throws Exception {
		MainActivity main = startApp();
		WatchListTest.loggedInList(main);
		// With the saved token overwritten, the statistics load ends in the 登录过期! toast, and the
		// refreshing text is gone from the list.
		Storage.saveString(app(), "token", "expired");
		final YKStatisticsActivity stats = statistics(main);
		waitFor(() -> "登录过期!".equals(lastToast()));
		assertFalse(text((ListView) stats.findViewById(R.id.list)).contains("正在刷新..."));
	}
}
