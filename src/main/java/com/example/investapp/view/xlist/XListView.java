/*
 * The pulled height lives in the header container's layout params. onTouchEvent adds a damped
 * share of each finger move to it, and updateHeaderHeight switches the hint between its normal and
 * ready texts. On release the list either enters refreshing and calls the listener or just
 * animates back. resetHeaderHeight starts a Scroller, and computeScroll copies its current value
 * into the height each frame until it ends. mPullRefreshing and mPullLoading hold a running
 * refresh or load until stopRefresh or stopLoadMore clears them, so more pulls or footer taps
 * meanwhile do not call the listener again.
 */
package com.example.investapp.view.xlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * A ListView with pull-down refresh and a "load more" footer. Pulling the list down at its top
 * past the header's height and letting go calls IXListViewListener.onRefresh; a tap on the footer
 * calls onLoadMore. The caller ends them with stopRefresh / stopLoadMore. Header and footer are
 * built in code.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	/**
	 * Milliseconds the header takes to animate back.
	 */
	private static final int SCROLL_DURATION = 400;
	// the header grows by the finger's way divided by this
	private static final float OFFSET_RATIO = 1.8f;
	/**
	 * Height the pulled header must exceed to arm a refresh; it is also the height the header
	 * keeps while refreshing.
	 */
	private static final int HEADER_HEIGHT_DP = 60;
	private static final int FOOTER_HEIGHT_DP = 50;

	/**
	 * These only choose the hint text and progress visibility in setHeaderState; no current state
	 * is stored.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	private IXListViewListener mListViewListener;
	private Scroller mScroller;
	/**
	 * -1 marks no gesture in progress; the next event seeds it, so a move whose down was missed
	 * starts with a delta of 0.
	 */
	private float mLastY = -1;

	// header
	private LinearLayout mHeaderView;
	private LinearLayout mHeaderContainer;
	private TextView mHeaderHint;
	private ProgressBar mHeaderProgress;
	private int mHeaderViewHeight;
	private boolean mEnablePullRefresh = false;
	private boolean mPullRefreshing = false;

	// footer
	private LinearLayout mFooterView;
	private LinearLayout mFooterContent;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	/**
	 * Set once the footer has been added in setAdapter, so later adapters do not add it a second
	 * time.
	 */
	private boolean mIsFooterReady = false;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mScroller = new Scroller(context, new DecelerateInterpolator());
		float density = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: at density 1.33, 79.8 + 0.5 gives 80 instead of a truncated
		// 79.
		mHeaderViewHeight = (int) (HEADER_HEIGHT_DP * density + 0.5f);

		// header: the list's header view wraps a container whose height is the pulled part
		// (a ListView would measure a 0-high header at its full size, a LinearLayout does not)
		mHeaderView = new LinearLayout(context);
		mHeaderView.setOrientation(LinearLayout.VERTICAL);
		mHeaderContainer = new LinearLayout(context);
		mHeaderContainer.setGravity(Gravity.CENTER);
		mHeaderContainer.setOrientation(LinearLayout.HORIZONTAL);
		mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderContainer.addView(mHeaderProgress);
		mHeaderHint = new TextView(context);
		mHeaderHint.setPadding((int) (8 * density), 0, 0, 0);
		mHeaderContainer.addView(mHeaderHint);
		// Starting at height 0 keeps the header hidden until a pull grows it.
		mHeaderView.addView(mHeaderContainer, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0));
		setHeaderState(STATE_NORMAL);
		// Added as not selectable, so the header is not treated as a clickable list row.
		addHeaderView(mHeaderView, null, false);

		// footer: the content is hidden while load more is off
		mFooterView = new LinearLayout(context);
		mFooterView.setOrientation(LinearLayout.VERTICAL);
		mFooterContent = new LinearLayout(context);
		mFooterContent.setGravity(Gravity.CENTER);
		mFooterContent.setOrientation(LinearLayout.HORIZONTAL);
		mFooterContent.setMinimumHeight((int) (FOOTER_HEIGHT_DP * density + 0.5f));
		mFooterProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mFooterProgress.setVisibility(View.GONE);
		mFooterContent.addView(mFooterProgress);
		mFooterHint = new TextView(context);
		mFooterHint.setPadding((int) (8 * density), 0, 0, 0);
		mFooterContent.addView(mFooterHint);
		mFooterView.addView(mFooterContent, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// A tap on the footer is the only trigger for load more here; reaching the end of the list
		// does not start it.
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		setFooterLoading(false);
		// The footer stays hidden until setPullLoadEnable(true) shows it.
		mFooterContent.setVisibility(View.GONE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// the footer goes in once, with the first adapter
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			// Added before super.setAdapter, the order older ListView versions need for a footer
			// to appear.
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			// Collapses any pulled header at once, without animation.
			setHeaderVisibleHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			mPullLoading = false;
			mFooterContent.setVisibility(View.GONE);
		} else {
			// Shows the footer with the text that matches a load that may still be running.
			setFooterLoading(mPullLoading);
			mFooterContent.setVisibility(View.VISIBLE);
		}
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListViewListener = listener;
	}

	public void stopRefresh() {
		// Has no effect when no refresh is running, so a late or repeated call changes nothing.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			// With the flag cleared first, resetHeaderHeight animates the header back to 0 rather
			// than to full height.
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterLoading(false);
		}
	}

	public boolean getPullLoading() {
		return mPullLoading;
	}

	private void startLoadMore() {
		// Ignores taps while load more is off or a load is already running, so onLoadMore is not
		// called twice.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterLoading(true);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private void setFooterLoading(boolean loading) {
		if (loading) {
			mFooterProgress.setVisibility(View.VISIBLE);
			mFooterHint.setText("正在加载...");
		} else {
			mFooterProgress.setVisibility(View.GONE);
			mFooterHint.setText("查看更多");
		}
	}

	private void setHeaderState(int state) {
		if (state == STATE_LOADING) {
			mHeaderProgress.setVisibility(View.VISIBLE);
			mHeaderHint.setText("正在刷新...");
		} else if (state == STATE_READY) {
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderHint.setText("松开刷新");
		} else {
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderHint.setText("下拉刷新");
		}
	}

	private int getHeaderVisibleHeight() {
		// Reads the height that setHeaderVisibleHeight writes, which is the pulled amount and not
		// the measured one.
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		// Pushing up past the top would give a negative height; it is held at 0.
		if (height < 0) {
			height = 0;
		}
		ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
		lp.height = height;
		mHeaderContainer.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		// The delta is truncated to int before it is added, so small damped moves are dropped: a
		// 1.5 px finger move gives 0.83, which adds 0.
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		// While refreshing, the hint stays on its loading text whatever the height.
		if (mEnablePullRefresh && !mPullRefreshing) {
			if (getHeaderVisibleHeight() > mHeaderViewHeight) {
				setHeaderState(STATE_READY);
			} else {
				setHeaderState(STATE_NORMAL);
			}
		}
		// Keeps position 0, the header, at the top while it grows, so the rows are pushed down
		// rather than scrolled.
		setSelection(0);
	}

	/**
	 * Scrolls the header back: to nothing, or to its full height while refreshing.
	 */
	private void resetHeaderHeight() {
		int height = getHeaderVisibleHeight();
		if (height == 0) {
			return;
		}
		// While refreshing, a header at or below full height stays where it is; only an overpull
		// is scrolled back down to full height.
		if (mPullRefreshing && height <= mHeaderViewHeight) {
			return;
		}
		int finalHeight = mPullRefreshing ? mHeaderViewHeight : 0;
		// The scroller's y runs from the current height to the target: from 200 to a target of 90
		// gives dy = -110 over 400 ms.
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		// Triggers a redraw, which calls computeScroll and starts the animation.
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			// Here the scroller's y is the header height, not a scroll offset.
			setHeaderVisibleHeight(mScroller.getCurrY());
			// Asks for another frame so computeScroll runs again until the scroller finishes.
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Raw screen coordinates keep the delta steady while the header resizes the list's
			// contents under the finger.
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// A pull starts only at the list's top and only downward; once the header is open,
			// upward moves shrink it too.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RATIO);
				// Consuming the move keeps ListView from scrolling the rows during a pull.
				return true;
			}
			break;
		default:
			// up or cancel
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// Arms the refresh only if the header was pulled past its full height and no
				// refresh is running yet.
				if (mEnablePullRefresh && !mPullRefreshing
						&& getHeaderVisibleHeight() > mHeaderViewHeight) {
					mPullRefreshing = true;
					setHeaderState(STATE_LOADING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				// Runs either way: it snaps back to 0, or to full height when a refresh has just
				// started.
				resetHeaderHeight();
			}
			break;
		}
		// Down events, moves that are not pulls, and releases still reach ListView for normal
		// scrolling and clicks.
		return super.onTouchEvent(ev);
	}
}
