/*
 * Covers the watch list tab (IndexFragment) logged out and logged in. Logged out, the list comes
 * from the local watch-list table. loggedInList logs in a demo user and waits until the list shows
 * the server's three domains (200101, 400301, 500401) under three header views; the other test
 * classes start from this helper too. The tests check the summary figures, sorting and
 * leading-digit filtering of the shown rows, the expired-token toast after a refresh broadcast,
 * and the edit dialog's check-all and delete, both through the server and locally.
 */
package com.eldera.android.mdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.eldera.android.mdd.db.Optional_Domain_DAO;
import com.eldera.android.mdd.db.User_Prop_DAO;
import com.eldera.android.mdd.fragment.IndexFragment;
import com.eldera.android.mdd.help.Storage;
import com.eldera.android.mdd.ui.LoginActivity;
import com.eldera.android.mdd.ui.MainActivity;
import com.eldera.android.mdd.ui.R;
import com.eldera.android.mdd.ui.SearchActivity;
import com.eldera.android.mdd.ui.YKStatisticsActivity;
import com.eldera.android.mdd.ui.YMInfoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class WatchListTest extends AppTestBase {

	static ListView watchList(MainActivity main) {
		return (ListView) fragment(main, IndexFragment.class).getView().findViewById(R.id.list);
	}

	static String codes(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < rows(list).getCount(); i++) {
			// Codes are joined in display order, so sorting and filtering show up directly in the
			// string.
			sb.append(sb.length() > 0 ? "," : "").append(domainAt(list, i).getD_code());
		}
		return sb.toString();
	}

	static ListView loggedInList(MainActivity main) throws Exception {
		loginDemo(main);
		final ListView list = watchList(main);
		// Three data rows under three headers mark the logged-in layout; logged out, the list has
		// two headers.
		waitFor(() -> list.getVisibility() == View.VISIBLE && rows(list).getCount() == 3 && list.getHeaderViewsCount() == 3);
		return list;
	}

	@Test
	public void loggedOutTheListIsLocalAndTheEmptyPromptOpensSearch() throws Exception {
		MainActivity main = startApp();
		View root = fragment(main, IndexFragment.class).getView();
		root.findViewById(R.id.add_btn).performClick();
		SearchActivity search = next(main, SearchActivity.class);
		settle(); // each screen loads the domain table anew as it opens
		// "8866" finds 300201 (8866.cn). Opening it and pressing more adds it to the local watch
		// list, as the label change shows.
		type(search, R.id.search_edit, "8866");
		((ListView) search.findViewById(R.id.list)).performItemClick(null, 0, 0);
		YMInfoActivity info = next(search, YMInfoActivity.class);
		info.findViewById(R.id.more).performClick();
		assertEquals("更多操作", ((TextView) info.findViewById(R.id.more)).getText().toString());

		final ListView list = watchList(main);
		// The added domain appears without an explicit refresh; the add area is hidden and two
		// headers sit above the single row.
		waitFor(() -> list.getVisibility() == View.VISIBLE && rows(list).getCount() == 1);
		String row = rowText(list, 0);
		assertTrue(row, row.contains("8866.cn") && row.contains("300201") && row.contains("640") && row.contains("0.00%"));
		assertEquals(View.GONE, root.findViewById(R.id.add_layout).getVisibility());
		assertEquals(2, list.getHeaderViewsCount());
		root.findViewById(R.id.refresh_btn).performClick();
		// The refresh button puts "正在刷新..." in the list at once; after the reload it is gone and
		// the row is still there.
		assertTrue(text(list).contains("正在刷新..."));
		waitFor(() -> !text(list).contains("正在刷新...") && rows(list).getCount() == 1);

		root.findViewById(R.id.login_btn).performClick();
		next(main, LoginActivity.class);
	}

	@Test
	public void loggedInTheListAndSummaryComeFromTheServerHoldings() throws Exception {
		MainActivity main = startApp();
		ListView list = loggedInList(main);
		assertEquals("200101,400301,500401", codes(list));
		View root = fragment(main, IndexFragment.class).getView();
		assertEquals(View.GONE, root.findViewById(R.id.bottom_layout).getVisibility());
		// 200101: 15 held at 1210 average (earlier days), close 1250, now 1300; 400301: 4 at 2300, close 2400, now 2520
		assertEquals("+1230", ((TextView) list.findViewById(R.id.dangriyingkui_text)).getText().toString());
		assertEquals("+2230", ((TextView) list.findViewById(R.id.leijiyingkui_text)).getText().toString());
		assertEquals("29580", ((TextView) list.findViewById(R.id.yumingshizhi_text)).getText().toString());
		// The login also writes the three domains into the local table, with 200101 carrying its
		// held count of 15.
		assertEquals(3, new Optional_Domain_DAO(app()).findByAll().size());
		assertEquals(15, new Optional_Domain_DAO(app()).findByCode2("200101").getNum());

		// performItemClick counts the three header views, so position 1 is a header that opens the
		// statistics screen; tapRow(list, 1) lands on the second data row, 400301.
		list.performItemClick(null, 1, 1);
		next(main, YKStatisticsActivity.class);
		tapRow(list, 1);
		assertEquals("400301", ((com.eldera.android.mdd.model.DoMainModel) next(main, YMInfoActivity.class)
				.getIntent().getSerializableExtra("domain")).getD_code());
	}

	@Test
	public void anExpiredSessionIsReported() throws Exception {
		MainActivity main = startApp();
		loggedInList(main);
		Storage.saveString(app(), "token", "expired");
		// The broadcast reloads the list with the overwritten token, and the failure surfaces as
		// the 登录过期! toast.
		app().sendBroadcast(new Intent("refresh_optional_list"));
		waitFor(() -> "登录过期!".equals(lastToast()));
	}

	@Test
	public void sortsAndTheGroupFilterWorkOnTheShownList() throws Exception {
		MainActivity main = startApp();
		ListView list = loggedInList(main);
		View root = fragment(main, IndexFragment.class).getView();
		// Each header button (btn1_2, btn2_2) reverses the order its sort button just set;
		// pressing btn2 after btn2_2 returns to code order.
		list.findViewById(R.id.btn1).performClick();
		assertEquals("500401,200101,400301", codes(list));
		root.findViewById(R.id.btn1_2).performClick();
		assertEquals("400301,200101,500401", codes(list));
		list.findViewById(R.id.btn2).performClick();
		assertEquals("500401,200101,400301", codes(list));
		root.findViewById(R.id.btn2_2).performClick();
		assertEquals("400301,200101,500401", codes(list));
		list.findViewById(R.id.btn2).performClick();
		assertEquals("200101,400301,500401", codes(list));

		list.findViewById(R.id.all_ym).performClick();
		ListView groups = (ListView) shadowOf((Application) app()).getLatestPopupWindow().getContentView();
		// There are four entries for three leading digits (2, 4, 5); entry 2 is the digit-4 group,
		// and the later price sort keeps that filter.
		assertEquals(4, groups.getAdapter().getCount());
		assertEquals("四开头域名", groups.getAdapter().getItem(2));
		groups.performItemClick(null, 2, 2);
		assertEquals("400301", codes(list));
		list.findViewById(R.id.btn1).performClick();
		assertEquals("400301", codes(list));
	}

	@Test
	public void editDeletesTheCheckedDomainsThroughTheServerWhenLoggedIn() throws Exception {
		MainActivity main = startApp();
		final ListView list = loggedInList(main);
		fragment(main, IndexFragment.class).getView().findViewById(R.id.edit_btn).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		View content = edit.findViewById(R.id.list).getRootView();
		TextView all = (TextView) content.findViewById(R.id.all_check_btn);
		// The check-all label flips to 取消 and the static IndexFragment.ids holds all three
		// entries; a second press empties it.
		all.performClick();
		assertEquals("取消", all.getText().toString());
		assertEquals(3, IndexFragment.ids.size());
		all.performClick();
		assertEquals(0, IndexFragment.ids.size());

		ListView rows = (ListView) content.findViewById(R.id.list);
		// Rows are built fresh from the dialog adapter. Checking rows 0 and 2 picks 200101 and
		// 500401, whose names the confirmation lists.
		CheckBox first = (CheckBox) rows.getAdapter().getView(0, null, rows).findViewById(R.id.check);
		first.performClick();
		CheckBox third = (CheckBox) rows.getAdapter().getView(2, null, rows).findViewById(R.id.check);
		third.performClick();
		content.findViewById(R.id.delete_btn).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确定删除'yuming.com'、'jinrong.cc'等域名?", ((TextView) confirm.findViewById(R.id.title)).getText().toString());
		confirm.findViewById(R.id.ok).performClick();
		// The server delete leaves 400301 alone and removes 200101's local records. The day profit
		// drops to +480 = 4 × (2520 − 2400).
		waitFor(() -> rows(list).getCount() == 1);
		assertEquals("400301", codes(list));
		assertEquals(0, new User_Prop_DAO(app()).findByCode("200101").size());
		assertEquals("+480", ((TextView) list.findViewById(R.id.dangriyingkui_text)).getText().toString());
	}

	@Test
	public void editDeletesLocallyWhenLoggedOut() throws Exception {
		MainActivity main = startApp();
		Optional_Domain_DAO dao = new Optional_Domain_DAO(app());
		// Logged out, domains go straight into the local table, and the broadcast makes the
		// fragment reload them.
		dao.addModel(new com.eldera.android.mdd.db.Search_Domain_DAO(app()).findByLike("200102").get(0));
		dao.addModel(new com.eldera.android.mdd.db.Search_Domain_DAO(app()).findByLike("300201").get(0));
		app().sendBroadcast(new Intent("refresh_optional_list"));
		final ListView list = watchList(main);
		waitFor(() -> list.getVisibility() == View.VISIBLE && rows(list).getCount() == 2);
		list.findViewById(R.id.all_ym).performClick();
		((ListView) shadowOf((Application) app()).getLatestPopupWindow().getContentView()).performItemClick(null, 2, 2);
		// With 200102 and 300201 listed, entry 2 is the digit-3 group, so only 300201 shows before
		// the edit.
		assertEquals("300201", codes(list));
		fragment(main, IndexFragment.class).getView().findViewById(R.id.edit_btn).performClick();
		View content = ShadowDialog.getLatestDialog().findViewById(R.id.list).getRootView();
		ListView rows = (ListView) content.findViewById(R.id.list);
		((CheckBox) rows.getAdapter().getView(0, null, rows).findViewById(R.id.check)).performClick();
		content.findViewById(R.id.delete_btn).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.ok).performClick();
		// Idling the main looper lets queued main-thread work run before the table and the list
		// are read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(dao.findByCode2("300201"));
		assertEquals("200102", codes(list));
		// one group is left, so the filter starts over and a sort still finds its group
		assertEquals("全部域名", ((TextView) list.findViewById(R.id.all_ym)).getText().toString());
		list.findViewById(R.id.btn1).performClick();
		assertEquals("200102", codes(list));
		// nothing is left checked, so 删除 asks nothing
		content.findViewById(R.id.delete_btn).performClick();
		// The dialog is still the earlier one, so no confirmation was opened.
		assertSame(confirm, ShadowDialog.getLatestDialog());

		// Checking all and deleting empties the list, which brings back the add area.
		content.findViewById(R.id.all_check_btn).performClick();
		content.findViewById(R.id.delete_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, fragment(main, IndexFragment.class).getView().findViewById(R.id.add_layout).getVisibility());
	}
}
