/*
 * Drives the market tab (tab 3) of a started app and checks its domain quote list: row order, row
 * text, the price and change sorts, the leading-digit group popup, and the search screen reached
 * from the header. openMarket opens the tab and returns only once the adapter holds six rows, so
 * every later check sees the full table. codes flattens the shown rows into one comma-joined
 * string, and each ordering assertion compares against that string.
 */
package com.eldera.android.mdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldera.android.mdd.db.Optional_Domain_DAO;
import com.eldera.android.mdd.db.Search_Domain_DAO;
import com.eldera.android.mdd.fragment.HQFragment;
import com.eldera.android.mdd.model.DoMainModel;
import com.eldera.android.mdd.ui.MainActivity;
import com.eldera.android.mdd.ui.R;
import com.eldera.android.mdd.ui.SearchActivity;
import com.eldera.android.mdd.ui.YMInfoActivity;

import org.junit.Test;
import static org.robolectric.Shadows.shadowOf;
import android.app.Application;

public class MarketTest extends AppTestBase {

	private static ListView openMarket(MainActivity main) throws Exception {
		tab(main, 3);
		HQFragment hq = fragment(main, HQFragment.class);
		final ListView list = (ListView) hq.getView().findViewById(R.id.list);
		// Six rows is the whole domain table here; reading the list earlier would compare against
		// an empty or partial list.
		waitFor(() -> list.getAdapter() != null && rows(list).getCount() == 6);
		return list;
	}

	private static String codes(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < rows(list).getCount(); i++) {
			// The comma is added only after the first code, so one row gives "300201" with no
			// separator and an empty list gives "".
			sb.append(sb.length() > 0 ? "," : "").append(domainAt(list, i).getD_code());
		}
		return sb.toString();
	}

	@Test
	public void marketListsTheDomainsAndOpensOneWithItsWatchState() throws Exception {
		MainActivity main = startApp();
		// Putting 400301 into the watch-list table first is why its detail later reads "更多操作",
		// while 500401, never added, reads "添加自选".
		new Optional_Domain_DAO(app()).addModel(new Search_Domain_DAO(app()).findByLike("400301").get(0));
		ListView list = openMarket(main);
		assertEquals("200101,200102,300201,400301,500401,600501", codes(list));
		String row = rowText(list, 0);
		assertTrue(row, row.contains("yuming.com") && row.contains("200101") && row.contains("1300") && row.contains("+4.00%"));
		assertTrue(rowText(list, 1).contains("-3.13%"));
		assertTrue(rowText(list, 2).contains("0.00%"));

		// In code order, row 3 is 400301 and row 4 is 500401.
		tapRow(list, 3);
		YMInfoActivity info = next(main, YMInfoActivity.class);
		assertEquals("400301", ((DoMainModel) info.getIntent().getSerializableExtra("domain")).getD_code());
		assertEquals("更多操作", ((TextView) info.findViewById(R.id.more)).getText().toString());
		tapRow(list, 4);
		assertEquals("添加自选", ((TextView) next(main, YMInfoActivity.class).findViewById(R.id.more)).getText().toString());
	}

	@Test
	public void priceAndChangeSortsCycleAndTheGroupPopupFilters() throws Exception {
		MainActivity main = startApp();
		// the first load shows the local table: a stale price there, which the pull-down refresh replaces
		Search_Domain_DAO table = new Search_Domain_DAO(app());
		DoMainModel stale = table.findByLike("300201").get(0);
		// 641 differs from the 640 the later refresh waits for, so the last assertion can tell
		// refreshed data from the local copy.
		stale.setD_currentprice(641);
		table.updateDomain(stale);
		final ListView list = openMarket(main);
		View header = fragment(main, HQFragment.class).getView();
		View price = list.findViewById(R.id.btn1), change = list.findViewById(R.id.btn2);
		// 300201 at 641 lands ahead of 200101 at 1300, so the first sort runs on the stale local
		// price.
		price.performClick();
		assertEquals("600501,500401,300201,200101,400301,200102", codes(list));
		// btn1_2 gives exactly the reverse of the order just set. The next price tap returns to
		// plain code order, so the price sort cycles through three states.
		header.findViewById(R.id.btn1_2).performClick();
		assertEquals("200102,400301,200101,300201,500401,600501", codes(list));
		price.performClick();
		assertEquals("200101,200102,300201,400301,500401,600501", codes(list));

		// 200102 (-3.13%), 300201 (0.00%) and 200101 (+4.00%) come out in that order, so the first
		// tap sorts by change ascending. A second tap reverses the order, and btn2_2 restores code
		// order.
		change.performClick();
		assertEquals("500401,200102,300201,200101,400301,600501", codes(list));
		change.performClick();
		assertEquals("600501,400301,200101,300201,200102,500401", codes(list));
		header.findViewById(R.id.btn2_2).performClick();
		assertEquals("200101,200102,300201,400301,500401,600501", codes(list));

		list.findViewById(R.id.all_ym).performClick();
		PopupWindow popup = shadowOf((Application) app()).getLatestPopupWindow();
		ListView groups = (ListView) popup.getContentView();
		// There are six entries against five distinct leading digits (2 to 6) among the codes;
		// entry 2 keeps only the codes that start with 3.
		assertEquals(6, groups.getAdapter().getCount());
		groups.performItemClick(null, 2, 2);
		assertEquals("300201", codes(list));
		assertEquals("三开头域名", ((TextView) header.findViewById(R.id.all_ym2)).getText().toString());
		// A sort keeps the group filter, so the lone 300201 row stays alone.
		price.performClick();
		assertEquals("300201", codes(list));

		// The wait expects all six rows and 300201 at 640 in position 2, so this refresh clears
		// the filter as well as replacing the price.
		fragment(main, HQFragment.class).onRefresh();
		waitFor(() -> rows(list).getCount() == 6 && domainAt(list, 2).getD_currentprice() == 640);
		list.findViewById(R.id.all_ym).performClick();
		groups.performItemClick(null, 2, 2);
		// Choosing the same group again shows 640, so the filtered rows come from the refreshed
		// data rather than the stale 641.
		assertEquals(640, domainAt(list, 0).getD_currentprice(), 0);
	}

	@Test
	public void searchMatchesCodeNameOrSuffixAndOpensTheDetail() throws Exception {
		MainActivity main = startApp();
		openMarket(main);
		fragment(main, HQFragment.class).getView().findViewById(R.id.search_btn).performClick();
		SearchActivity search = next(main, SearchActivity.class);
		settle(); // each screen loads the domain table anew as it opens
		ListView results = (ListView) search.findViewById(R.id.list);
		// "0102" matches only 200102's code, giving exactly one row.
		type(search, R.id.search_edit, "0102");
		assertEquals(1, results.getAdapter().getCount());
		// "shang" is matched against names and ".net" against suffixes, as the first result rows
		// show.
		type(search, R.id.search_edit, "shang");
		assertEquals("200102", domainAt(results, 0).getD_code());
		type(search, R.id.search_edit, ".net");
		assertEquals("400301", domainAt(results, 0).getD_code());
		type(search, R.id.search_edit, "nothing");
		assertEquals(0, results.getAdapter().getCount());

		type(search, R.id.search_edit, "abc");
		results.performItemClick(null, 0, 0);
		YMInfoActivity info = next(search, YMInfoActivity.class);
		// isOptional travels as the string "false", not as a boolean extra.
		assertEquals("false", info.getIntent().getStringExtra("isOptional"));
		assertFalse(info.isFinishing());
	}
}
