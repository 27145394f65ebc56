/*
 * Checks the quote detail screen reached from the market tab. It covers the header figures and
 * colours, the chart ranges, the trade and news lists and the screens they open, and adding and
 * deleting a watch entry both logged out and logged in. It also covers sharing, request-thread
 * cleanup, and ending the refresh after a failure. openDetail opens a row and waits until both the
 * chart and the trade list are in, and the small helpers read texts, colours and the chart view.
 */
package com.eldera.android.mdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.eldera.android.mdd.db.Optional_Domain_DAO;
import com.eldera.android.mdd.db.Search_Domain_DAO;
import com.eldera.android.mdd.fragment.HQFragment;
import com.eldera.android.mdd.model.DoMainModel;
import com.eldera.android.mdd.ui.DemoApplication;
import com.eldera.android.mdd.ui.MainActivity;
import com.eldera.android.mdd.ui.NewsInfoActivity;
import com.eldera.android.mdd.ui.NewsListActivity;
import com.eldera.android.mdd.ui.R;
import com.eldera.android.mdd.ui.TradeDomainListActivity;
import com.eldera.android.mdd.ui.YMInfoActivity;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYSeries;
import org.junit.Test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class DetailTest extends AppTestBase {

	/** Opens the detail of market row i and waits until its header, news, chart and trades are in. */
	static YMInfoActivity openDetail(MainActivity main, int row) throws Exception {
		// Tab 3 is the market tab; its list holds six domains once loaded.
		tab(main, 3);
		final ListView list = (ListView) fragment(main, HQFragment.class).getView().findViewById(R.id.list);
		waitFor(() -> list.getAdapter() != null && rows(list).getCount() == 6);
		// tapRow adds the list's header count, so row is a data-row index.
		tapRow(list, row);
		final YMInfoActivity info = next(main, YMInfoActivity.class);
		// The chart is added as a child view only once its data arrives, so a null chart means it
		// is still loading.
		waitFor(() -> chart(info) != null && ((ListView) info.findViewById(R.id.tradedomain_list)).getAdapter() != null);
		return info;
	}

	static GraphicalView chart(YMInfoActivity info) {
		ViewGroup layout = (ViewGroup) info.findViewById(R.id.chart_layout);
		for (int i = 0; i < layout.getChildCount(); i++) {
			if (layout.getChildAt(i) instanceof GraphicalView) {
				return (GraphicalView) layout.getChildAt(i);
			}
		}
		return null;
	}

	static String text(YMInfoActivity info, int id) {
		return ((TextView) info.findViewById(id)).getText().toString();
	}

	static int color(YMInfoActivity info, int id) {
		return ((TextView) info.findViewById(id)).getCurrentTextColor();
	}

	@Test
	public void detailShowsTheQuoteTradesAndNewsAndOpensThem() throws Exception {
		MainActivity main = startApp();
		YMInfoActivity info = openDetail(main, 0);
		assertEquals("yuming.com", text(info, R.id.name));
		assertEquals("(200101)", text(info, R.id.message));
		// Expected texts, paired by index with the ids below; for example, +50.0 is 4.00% of 1250,
		// the t6 figure.
		String[] expected = { "1300", "+50.0", "+4.00%", "1255", "1250", "1320", "1240", "260.00万", "2000个", "1800", "800" };
		int[] ids = { R.id.t1, R.id.t3, R.id.t4, R.id.t5, R.id.t6, R.id.t7, R.id.t8, R.id.t9, R.id.t10, R.id.t15, R.id.t16 };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(expected[i], text(info, ids[i]));
		}
		// A rise shows in red.
		assertEquals(info.getResources().getColor(R.color.red), color(info, R.id.t4));
		// A move over the chart leaves the header price unchanged at 1300.
		chart(info).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 40, 40, 0));
		assertEquals("1300", text(info, R.id.t1));

		ListView trades = (ListView) info.findViewById(R.id.tradedomain_list);
		// The detail page shows five trades; the full list opened from it holds eight.
		assertEquals(5, trades.getAdapter().getCount());
		assertEquals(View.VISIBLE, info.findViewById(R.id.tradedomain_layout).getVisibility());
		ListView news = (ListView) info.findViewById(R.id.list);
		assertEquals(3, rows(news).getCount());

		trades.performItemClick(null, 0, 0);
		final TradeDomainListActivity all = next(info, TradeDomainListActivity.class);
		final ListView allTrades = (ListView) all.findViewById(R.id.tradedomain_list);
		waitFor(() -> rows(allTrades).getCount() == 8);
		assertTrue(rowText(allTrades, 0).contains("yuming1.com"));
		// The sticky view stays hidden until the list is scrolled to position 4.
		View sticky = all.findViewById(R.id.view);
		assertEquals(View.GONE, sticky.getVisibility());
		allTrades.setSelection(4);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, sticky.getVisibility());

		tapRow(news, 1);
		NewsInfoActivity article = next(info, NewsInfoActivity.class);
		// The second news row opens the article whose url the intent carries.
		assertEquals("http://api.newsapp.example/article/7.html", article.getIntent().getStringExtra("url"));

		info.findViewById(R.id.more_news_btn).performClick();
		NewsListActivity more = next(info, NewsListActivity.class);
		final ListView moreList = (ListView) more.findViewById(R.id.list);
		waitFor(() -> rows(moreList).getCount() == 3);
		// The more-news screen is titled with the domain name plus a suffix.
		assertEquals("yuming.com相关新闻", ((TextView) more.findViewById(R.id.title)).getText().toString());
		tapRow(moreList, 2);
		assertEquals("http://api.newsapp.example/article/13.html", next(more, NewsInfoActivity.class).getIntent().getStringExtra("url"));
	}

	@Test
	public void flatAndFallingQuotesAndADomainWithoutTrades() throws Exception {
		MainActivity main = startApp();
		// the local table's stale 641 shows first, then the server's flat quote replaces its change
		Search_Domain_DAO table = new Search_Domain_DAO(app());
		// Row 2 of the market list is this domain; waitFor holds until the server's 640 replaces
		// the stored 641.
		DoMainModel stale = table.findByLike("300201").get(0);
		stale.setD_currentprice(641);
		table.updateDomain(stale);
		final YMInfoActivity flat = openDetail(main, 2);
		waitFor(() -> text(flat, R.id.t1).equals("640"));
		// An unchanged price shows in grey, with a zero change and 0.00%.
		assertEquals(flat.getResources().getColor(R.color.grey), color(flat, R.id.t1));
		assertEquals(flat.getResources().getColor(R.color.grey), color(flat, R.id.t4));
		assertEquals("0.0", text(flat, R.id.t3));
		assertEquals("0.00%", text(flat, R.id.t4));
		YMInfoActivity falling = openDetail(main, 4);
		// A fall shows negative figures in green.
		assertEquals("-25.0", text(falling, R.id.t3));
		assertEquals("-5.21%", text(falling, R.id.t4));
		assertEquals(falling.getResources().getColor(R.color.green), color(falling, R.id.t3));
		YMInfoActivity none = openDetail(main, 5);
		// Row 5 has no trades, so its trade section is hidden.
		assertEquals(View.GONE, none.findViewById(R.id.tradedomain_layout).getVisibility());
	}

	@Test
	public void eachRangeButtonLoadsItsOwnChart() throws Exception {
		MainActivity main = startApp();
		final YMInfoActivity info = openDetail(main, 0);
		int[] buttons = { R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5 };
		// Expected point counts per range, each allowed 12 either way: the first, 4 * 48 = 192,
		// passes from 180 to 204.
		int[] slots = { 4 * 48, 6 * 24, 29 * 8, 360 };
		for (int i = 0; i < buttons.length; i++) {
			final GraphicalView before = chart(info);
			info.findViewById(buttons[i]).performClick();
			waitFor(() -> chart(info) != before);
			XYSeries series = chart(info).getDataset().getSeriesAt(0);
			assertTrue("range " + i + ": " + series.getItemCount(), Math.abs(series.getItemCount() - slots[i]) <= 12);
			// Each chart carries two series; only the first is read here.
			assertEquals(2, chart(info).getDataset().getSeriesCount());
			if (i == 0) {
				// 5 days: the records 120 and 90 minutes back (1279, 1297) each lie one interval before the next
				Set<Double> prices = new HashSet<>();
				// Collects distinct y values, so the check does not depend on where in the series
				// the two prices fall.
				for (int k = 0; k < series.getItemCount(); k++) {
					prices.add(series.getY(k));
				}
				assertTrue(prices.toString(), prices.contains(1279.0) && prices.contains(1297.0));
			}
		}
		// year: the middle label, of 371 daily slots, lies 46 days after the record 220 days back
		String middle = text(((ViewGroup) ((ViewGroup) info.findViewById(R.id.chart_layout)).getChildAt(3)).getChildAt(1));
		// 220 - 46 = 174 days back, formatted as MM-dd to match the first five characters of the
		// label.
		Date due = new Date(System.currentTimeMillis() - 174L * 24 * 3600 * 1000);
		assertEquals(new SimpleDateFormat("MM-dd").format(due), middle.substring(0, 5));
		// The selected range button, btn5, turns white while btn1 stays grey.
		assertEquals(info.getResources().getColor(R.color.white), color(info, R.id.btn5));
		assertEquals(info.getResources().getColor(R.color.index_item_grey), color(info, R.id.btn1));
	}

	@Test
	public void loggedOutAddKeepsTheDomainLocallyAndShareSendsTheScreen() throws Exception {
		MainActivity main = startApp();
		YMInfoActivity info = openDetail(main, 1);
		info.findViewById(R.id.more).performClick();
		// Logged out, adding succeeds at once and is stored locally under row 1's code, 200102.
		assertEquals("添加成功", lastToast());
		assertEquals("更多操作", text(info, R.id.more));
		assertNotNull(new Optional_Domain_DAO(app()).findByCode2("200102"));

		// Share opens once, as counted by the share controller, and sends a screenshot of the view
		// minus the bottom bar.
		int opened = DemoApplication.mController.getOpenedShares();
		info.findViewById(R.id.share_btn).performClick();
		assertEquals(opened + 1, DemoApplication.mController.getOpenedShares());
		Bitmap shared = DemoApplication.mController.getShareImage().getBitmap();
		View screen = info.findViewById(R.id.view);
		assertEquals(screen.getHeight() - info.findViewById(R.id.bottom_layout).getHeight(), shared.getHeight());
	}

	@Test
	public void loggedInAddThenDeleteGoesThroughTheServer() throws Exception {
		MainActivity main = startApp();
		loginDemo(main);
		// Logged in, adding row 5 goes through the server; the label switches to the more-actions
		// text when the answer arrives.
		final YMInfoActivity info = openDetail(main, 5);
		info.findViewById(R.id.more).performClick();
		waitFor(() -> "更多操作".equals(text(info, R.id.more)));
		assertEquals("添加成功!", lastToast());

		info.findViewById(R.id.more).performClick();
		// The more button now opens a popup whose delete button removes the entry on the server.
		PopupWindow popup = shadowOf((Application) app()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.delete_btn).performClick();
		waitFor(() -> "添加自选".equals(text(info, R.id.more)));
		assertEquals("删除成功!", lastToast());
	}

	static long requestThreads() {
		// Counts live Volley NetworkDispatcher threads, the workers a request queue starts.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher && t.isAlive()).count();
	}

	@Test
	public void aClosedDetailStopsItsRequestThreads() throws Exception {
		MainActivity main = startApp();
		tab(main, 3);
		// Settling first gives a steady baseline before the detail adds its own threads.
		settle();
		long before = requestThreads();
		openDetail(main, 0);
		assertTrue(requestThreads() > before);
		// Takes the detail activity, the last one next() built, through pause, stop and destroy.
		lastStarted.pause().stop().destroy();
		waitFor(() -> requestThreads() == before);
	}

	@Test
	public void aFailedRequestEndsTheListRefresh() throws Exception {
		MainActivity main = startApp();
		YMInfoActivity info = openDetail(main, 0);
		server.stop();
		// With the backend stopped the refresh request fails, and the list's refreshing hint must
		// still disappear.
		info.findViewById(R.id.refresh_btn).performClick();
		final ListView list = (ListView) info.findViewById(R.id.list);
		assertTrue(text(list).contains("正在刷新..."));
		waitFor(() -> !text(list).contains("正在刷新..."));
	}
}
