/*
 * Exercises the news tab (tab 2): the radio tags and the pager stay in step, the headline page
 * shows a three-dot carousel above ten rows that grow by four per load, and the watch-list page
 * shows domain quotes. list finds a page's ListView among the news fragment's child fragments.
 * loadMore presses the list footer, and pullDown feeds a synthetic drag to trigger the refresh.
 * Tapped rows open NewsInfoActivity, whose URL, web page and share content are checked.
 */
package com.eldera.android.mdd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.eldera.android.mdd.fragment.News1Fragment;
import com.eldera.android.mdd.fragment.News2Fragment;
import com.eldera.android.mdd.fragment.NewsFragment;
import com.eldera.android.mdd.ui.DemoApplication;
import com.eldera.android.mdd.ui.MainActivity;
import com.eldera.android.mdd.ui.NewsInfoActivity;
import com.eldera.android.mdd.ui.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseShareContent;

import org.junit.Test;

public class NewsTest extends AppTestBase {

	static NewsFragment openNews(MainActivity main) {
		tab(main, 2);
		return fragment(main, NewsFragment.class);
	}

	static ListView list(NewsFragment news, Class<? extends android.support.v4.app.Fragment> page) {
		for (android.support.v4.app.Fragment f : news.getChildFragmentManager().getFragments()) {
			// Matching is by class among the attached child fragments, and the page fragment's
			// root view is cast to ListView itself.
			if (page.isInstance(f)) {
				return (ListView) f.getView();
			}
		}
		throw new AssertionError("no page");
	}

	static void loadMore(ListView list) {
		HeaderViewListAdapter a = (HeaderViewListAdapter) list.getAdapter();
		// The last adapter position is the footer, so clicking a freshly built view for it is how
		// "load more" is pressed.
		a.getView(a.getCount() - 1, null, list).performClick();
	}

	static void pullDown(ListView list) {
		long t = SystemClock.uptimeMillis();
		// Every event shares one timestamp. The finger goes down at y=10 and moves in 50 px steps
		// from 60 to 460, a 450 px downward drag before release.
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 60; y <= 460; y += 50) {
			list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 460, 0));
	}

	@Test
	public void tabsAndPagerFollowEachOther() throws Exception {
		MainActivity main = startApp();
		NewsFragment news = openNews(main);
		RadioGroup tags = (RadioGroup) news.getView().findViewById(R.id.tags);
		ViewPager pager = (ViewPager) news.getView().findViewById(R.id.vPager2);
		assertEquals("要闻", ((RadioButton) tags.getChildAt(0)).getText().toString());
		assertEquals("自选新闻", ((RadioButton) tags.getChildAt(1)).getText().toString());
		// Clicking the second tag moves the pager to item 1; setting the pager back to 0 checks
		// the first button, whose id is 0 here.
		tags.getChildAt(1).performClick();
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(0);
		assertEquals(0, tags.getCheckedRadioButtonId());
	}

	@Test
	public void headlinesCarouselAndPagedNews() throws Exception {
		MainActivity main = startApp();
		NewsFragment news = openNews(main);
		final ListView list = list(news, News1Fragment.class);
		waitFor(() -> rows(list).getCount() == 10);
		final ViewGroup dots = (ViewGroup) list.findViewById(R.id.tishi);
		final TextView title = (TextView) list.findViewById(R.id.title);
		assertEquals(3, dots.getChildCount());
		assertEquals("双拼域名本周成交活跃", title.getText().toString());
		final ViewPager carousel = (ViewPager) list.findViewById(R.id.vp);
		// The carousel advances from item 0 to 1 on its own, and the caption beneath it follows.
		waitFor(() -> carousel.getCurrentItem() == 1);
		assertEquals("短数字域名价格回升", title.getText().toString());

		loadMore(list);
		// One load adds four rows (10 to 14). The next load adds none, shows a toast, and leaves
		// the count at 14.
		waitFor(() -> rows(list).getCount() == 14);
		loadMore(list);
		waitFor(() -> "没有更多的数据...".equals(lastToast()));
		assertEquals(14, rows(list).getCount());
		// offline, the footer gives up at once
		ConnectivityManager network = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		// With no active network the footer click loads nothing and its label stays "查看更多".
		// Restoring the saved info lets the pull-down that follows load again.
		shadowOf(network).setActiveNetworkInfo(null);
		loadMore(list);
		HeaderViewListAdapter rowsAndFooter = (HeaderViewListAdapter) list.getAdapter();
		assertEquals("查看更多", ((TextView) rowsAndFooter.getView(rowsAndFooter.getCount() - 1, null, list)).getText().toString());
		shadowOf(network).setActiveNetworkInfo(online);
		pullDown(list);
		// The pull-down brings the list back to its first ten rows.
		waitFor(() -> rows(list).getCount() == 10);

		tapRow(list, 0);
		// Row 0 opens article 1, so row n opens article n+1; row 13 on the watch-list page
		// likewise opens article 14.
		assertEquals("http://api.newsapp.example/article/1.html", next(main, NewsInfoActivity.class).getIntent().getStringExtra("url"));
		carousel.getChildAt(0).performClick();
		// A carousel page is clickable too and opens an article URL of the same form.
		assertTrue(next(main, NewsInfoActivity.class).getIntent().getStringExtra("url").startsWith("http://api.newsapp.example/article/"));
	}

	@Test
	public void watchListNewsCarriesTheDomainQuote() throws Exception {
		MainActivity main = startApp();
		NewsFragment news = openNews(main);
		final ListView all = list(news, News2Fragment.class);
		waitFor(() -> rows(all).getCount() == 10);
		String row = rowText(all, 0);
		// The first watch-list news row carries 200101's quote: domain, price 1300 and +4.00%.
		assertTrue(row, row.contains("yuming.com") && row.contains("1300") && row.contains("+4.00%"));
		assertTrue(rowText(all, 4).contains("-5.21%"));
		loadMore(all);
		waitFor(() -> rows(all).getCount() == 14);
		tapRow(all, 13);
		assertEquals("http://api.newsapp.example/article/14.html", next(main, NewsInfoActivity.class).getIntent().getStringExtra("url"));
	}

	@Test
	public void loggedInWatchListNewsIsThatUsersOnly() throws Exception {
		MainActivity main = startApp();
		WatchListTest.loggedInList(main);
		final ListView mine = list(openNews(main), News2Fragment.class);
		// Logged in, the watch-list page has seven rows instead of ten, drawn from that user's
		// domains.
		waitFor(() -> rows(mine).getCount() == 7);
		assertTrue(rowText(mine, 1).contains("abc.net"));
	}

	@Test
	public void anArticleShowsItsPageAndSharesIt() throws Exception {
		MainActivity main = startApp();
		final ListView list = list(openNews(main), News1Fragment.class);
		waitFor(() -> rows(list).getCount() == 10);
		tapRow(list, 2);
		NewsInfoActivity article = next(main, NewsInfoActivity.class);
		assertEquals("新后缀注册量创新高", ((TextView) article.findViewById(R.id.title)).getText().toString());
		WebView web = (WebView) article.findViewById(R.id.webView);
		// The web view loads the same URL that the list row passed in.
		assertEquals("http://api.newsapp.example/article/3.html", shadowOf(web).getLastLoadedUrl());

		article.findViewById(R.id.share_btn).performClick();
		// The share press fills the QQ content with the article's title, summary, URL and image;
		// five platforms are configured.
		BaseShareContent qq = DemoApplication.mController.getShareContent(SHARE_MEDIA.QQ);
		assertEquals("新后缀注册量创新高", qq.getTitle());
		assertEquals("关于新后缀注册量创新高的摘要", qq.getShareContent());
		assertEquals("http://api.newsapp.example/article/3.html", qq.getTargetUrl());
		assertEquals("http://api.quotes.example/img/news3.png", qq.getShareImage().getUrl());
		assertEquals(5, DemoApplication.mController.getConfig().getPlatforms().size());
	}
}
