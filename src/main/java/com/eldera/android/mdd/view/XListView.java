/*
 * Extends ListView with a pull-to-refresh header and a load-more footer, driven by its own touch
 * handling. onTouchEvent grows the header with the finger while the list is at its top, and on
 * release either starts a refresh or collapses the header. Callers end each phase with stopRefresh
 * or stopLoadMore, and the refreshing and loading flags block a second start until then. The list
 * listens to its own scrolling and forwards events to the one listener a caller sets.
 */
package com.eldera.android.mdd.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Description: 下拉刷新、上拉加载更多的列表。
 * Its own pull-down header is the one header view it adds, in the constructor, so every screen's
 * positions count it. Pulling the header down past its height calls onRefresh; pulling up at the
 * end of the list, or tapping the footer, calls onLoadMore when loading is enabled.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Drag damping: the header grows by the finger's travel divided by this, so a 90 px drag adds
	 * 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f;
	/**
	 * Full header height, 60 dp in pixels, which is 120 px at density 2; releasing beyond it
	 * refreshes.
	 */
	private final int headerHeight;

	private LinearLayout headerView;
	private TextView headerHint, headerTime;
	private TextView footerView;
	private IXListViewListener listener;
	private OnScrollListener scrollListener;

	private boolean enablePullRefresh = true, enablePullLoad, refreshing, loading, footerAdded;
	/**
	 * -1 means no previous touch position; it is reset whenever a gesture ends.
	 */
	private float lastY = -1;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headerHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		initView(context);
	}

	private void initView(Context context) {
		// Registers on the superclass, because this class's own setOnScrollListener only stores
		// the caller's listener for forwarding.
		super.setOnScrollListener(this);
		headerView = new LinearLayout(context);
		headerView.setOrientation(LinearLayout.VERTICAL);
		headerView.setGravity(Gravity.CENTER);
		headerHint = new TextView(context);
		headerHint.setText("下拉刷新");
		headerHint.setTextColor(Color.GRAY);
		headerTime = new TextView(context);
		headerTime.setTextColor(Color.GRAY);
		headerTime.setTextSize(12);
		headerView.addView(headerHint);
		headerView.addView(headerTime);
		setHeaderVisibleHeight(0);
		addHeaderView(headerView, null, false);

		footerView = new TextView(context);
		footerView.setGravity(Gravity.CENTER);
		footerView.setPadding(0, 30, 0, 30);
		footerView.setTextColor(Color.GRAY);
		footerView.setText("查看更多");
		footerView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	// The list keeps its own bookkeeping in the header's layout params, so only the height changes.
	private void setHeaderVisibleHeight(int height) {
		android.view.ViewGroup.LayoutParams lp = headerView.getLayoutParams();
		if (lp == null) {
			lp = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		}
		// Never below 1 px: a height of 1 with INVISIBLE is the collapsed state, which
		// onTouchEvent tells apart by getHeight() > 1.
		lp.height = Math.max(height, 1);
		headerView.setLayoutParams(lp);
		headerView.setVisibility(height > 0 ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Adds the footer only once, even when setAdapter runs again, and does so before the
		// superclass wraps the adapter.
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footerView, null, false);
			footerView.setVisibility(enablePullLoad ? View.VISIBLE : View.GONE);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		enablePullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		enablePullLoad = enable;
		footerView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setRefreshTime(String time) {
		headerTime.setText("最后更新: " + time);
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	/** Shows the refreshing header only; the caller sends its request itself. */
	public void startRefresh() {
		refreshing = true;
		headerHint.setText("正在刷新...");
		setHeaderVisibleHeight(headerHeight);
	}

	public void stopRefresh() {
		refreshing = false;
		headerHint.setText("下拉刷新");
		setHeaderVisibleHeight(0);
	}

	public void stopLoadMore() {
		loading = false;
		footerView.setText("查看更多");
	}

	private void startLoadMore() {
		// Ignored while disabled or already loading, so onLoadMore fires once per stopLoadMore.
		if (!enablePullLoad || loading) {
			return;
		}
		loading = true;
		footerView.setText("正在加载...");
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The first event after a reset may not be ACTION_DOWN, so this seeds the position and
		// that event gives a zero delta.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// Pulls only at the top of the list, and only downward unless the header is already
			// open.
			if (enablePullRefresh && !refreshing && getFirstVisiblePosition() == 0
					&& (headerView.getHeight() > 1 || deltaY > 0)) {
				// With the header at 1 px and a 90 px move down, the height becomes 1 + 90 / 1.8 =
				// 51 px.
				int height = (int) (headerView.getLayoutParams().height + deltaY / OFFSET_RADIO);
				setHeaderVisibleHeight(height);
				headerHint.setText(height > headerHeight ? "松开刷新数据" : "下拉刷新");
				setSelection(0);
			} else if (enablePullLoad && getLastVisiblePosition() == getCount() - 1 && deltaY < -headerHeight / 2) {
				startLoadMore();
			}
			break;
		default:
			lastY = -1;
			if (getFirstVisiblePosition() == 0 && !refreshing) {
				// A release past full height starts a refresh; a shorter pull collapses the header
				// back.
				if (enablePullRefresh && headerView.getLayoutParams().height > headerHeight) {
					startRefresh();
					if (listener != null) {
						listener.onRefresh();
					}
				} else {
					setHeaderVisibleHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		scrollListener = l;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	/**
	 * 刷新、加载更多的回调
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
