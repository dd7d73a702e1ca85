/*
 * ListView with a pull-down refresh header and a bottom footer that loads more either on a click
 * or on an upward pull at the end of the list. onTouchEvent tracks finger movement to resize the
 * header or build up an upward pull distance, and on release starts onRefresh or onLoadMore
 * through the listener. The flags mPullRefreshing and mPullLoading block a second start until the
 * owner calls stopRefresh or stopLoadMore. The header and footer are extra list rows, so the
 * header occupies position 0 and every data row is shifted by one.
 */
package com.hc.findlayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hc.findlayer.R;

/**
 * 下拉刷新、上拉加载更多的ListView，头部为第0项
 */
public class XListView extends ListView {
	/**
	 * Finger movement is divided by this factor, so a 90-pixel drag opens the header by 50 pixels.
	 */
	private final static float OFFSET_RADIO = 1.8f;// 下拉阻尼
	/**
	 * The upward pull, in raw pixels, that must be exceeded at the bottom before a release loads
	 * more.
	 */
	private final static int PULL_LOAD_MORE_DELTA = 50;// 上拉超过该距离松开即加载

	/**
	 * -1 means no previous y is known. It is set on DOWN and cleared on release.
	 */
	private float mLastY = -1;
	/**
	 * Upward distance built up during one gesture while the last row is visible. It is reset on
	 * DOWN and on release.
	 */
	private float mPullUpY = 0;
	private IXListViewListener mListViewListener;

	// 头部
	private LinearLayout mHeaderView;
	private View mHeaderContainer;
	private View mHeaderViewContent;
	private TextView mHeaderHintView;
	private TextView mHeaderTimeView;
	private ProgressBar mHeaderProgressBar;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	// 底部
	private View mFooterView;
	private View mFooterViewContent;
	private TextView mFooterHintView;
	private ProgressBar mFooterProgressBar;
	/**
	 * Load-more stays off, with the footer content hidden, until setPullLoadEnable(true) is
	 * called.
	 */
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	/**
	 * Ensures the footer is added only on the first setAdapter call, so a second adapter does not
	 * add a second footer.
	 */
	private boolean mIsFooterReady = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		// 头部：外层高度为可见高度，内容贴底
		mHeaderView = new LinearLayout(context);
		mHeaderContainer = inflater.inflate(R.layout.xlistview_header, null);
		// The inner container starts at height 0, so the header row takes no space. Its layout
		// height is the visible header height read and set by the two helpers below.
		mHeaderView.addView(mHeaderContainer, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0));
		mHeaderViewContent = mHeaderContainer.findViewById(R.id.xlistview_header_content);
		mHeaderHintView = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTimeView = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_time);
		mHeaderProgressBar = (ProgressBar) mHeaderContainer.findViewById(R.id.xlistview_header_progressbar);
		addHeaderView(mHeaderView);
		// 底部：点击加载更多
		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterViewContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterHintView = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		// Hidden until setPullLoadEnable(true), so a list without paging shows no footer text.
		mFooterViewContent.setVisibility(View.GONE);
		mFooterView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Goes through startLoadMore, so a click does nothing while loading is disabled or
				// a load is already pending.
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部只添加一次，且在最后
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			// Added as a non-selectable row with no data object. Adding it here means it comes
			// after the header added in the constructor.
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			// Clears any pending-load flag as well, so enabling again lets a new load start even
			// if stopLoadMore was never called.
			mPullLoading = false;
			setFooterState(false);
			mFooterViewContent.setVisibility(View.VISIBLE);
		} else {
			mFooterViewContent.setVisibility(View.GONE);
		}
	}

	public void stopRefresh() {
		// Must be called once the refresh triggered by onRefresh has finished. Until then the
		// header stays open at content height and no new refresh can start.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderVisibleHeight(0);
			setHeaderState(R.string.xlistview_header_hint_normal);
		}
	}

	public void stopLoadMore() {
		// Must be called once onLoadMore's work has finished. Otherwise startLoadMore and the
		// bottom pull stay blocked.
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(false);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTimeView.setText(time);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	// 头部提示：下拉刷新/松开刷新数据/正在加载...
	private void setHeaderState(int hint) {
		mHeaderHintView.setText(hint);
		// The progress bar shows only for the loading hint. Normal and ready hide it.
		mHeaderProgressBar.setVisibility(hint == R.string.xlistview_header_hint_loading ? View.VISIBLE : View.GONE);
	}

	// 底部提示：查看更多/松开载入更多，加载中显示进度条
	private void setFooterState(boolean ready) {
		// Reads mPullLoading, so callers change that flag before calling. A pending load hides the
		// hint text and shows the bar.
		mFooterHintView.setVisibility(mPullLoading ? View.INVISIBLE : View.VISIBLE);
		mFooterProgressBar.setVisibility(mPullLoading ? View.VISIBLE : View.GONE);
		mFooterHintView.setText(ready ? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
	}

	private int getHeaderVisibleHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
		// Negative heights are clamped to 0, so a fast upward drag closes the header without going
		// below zero.
		lp.height = Math.max(height, 0);
		mHeaderContainer.setLayoutParams(lp);
	}

	private void startLoadMore() {
		// Both guards stop onLoadMore from firing twice while a load is still pending.
		if (mEnablePullLoad && !mPullLoading) {
			mPullLoading = true;
			setFooterState(false);
			if (mListViewListener != null) {
				mListViewListener.onLoadMore();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If a MOVE arrives with no DOWN recorded, the current position becomes the start, which
		// avoids a large jump in the first delta.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPullUpY = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive when the finger moves down. mLastY is updated on every move, so each delta
			// covers one step only.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header is handled only at the top of the list, and only when it is already open
			// or the finger is moving down. An upward drag therefore shrinks an open header before
			// the list scrolls.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				// 下拉头部
				setHeaderVisibleHeight(getHeaderVisibleHeight() + (int) (deltaY / OFFSET_RADIO));
				if (!mPullRefreshing) {
					// The hint switches to ready once the visible height passes the content's
					// height, and it is left alone while a refresh is running.
					setHeaderState(getHeaderVisibleHeight() > mHeaderViewContent.getHeight()
							? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
				}
				// Keeps the list pinned at the first row while the header grows.
				setSelection(0);
			} else if (mEnablePullLoad && !mPullLoading
					&& getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
				// 在底部上拉
				mPullUpY -= deltaY;
				setFooterState(mPullUpY > PULL_LOAD_MORE_DELTA);
			}
			break;
		default:
			// Up, cancel and other actions all count as the end of the gesture.
			mLastY = -1;
			if (getHeaderVisibleHeight() > 0) {
				// 松开：超过头部高度则刷新，刷新时停在头部高度
				if (mEnablePullRefresh && !mPullRefreshing
						&& getHeaderVisibleHeight() > mHeaderViewContent.getHeight()) {
					mPullRefreshing = true;
					setHeaderState(R.string.xlistview_header_hint_loading);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				// While a refresh runs, the header settles at the content's height; otherwise it
				// collapses to 0.
				setHeaderVisibleHeight(mPullRefreshing ? mHeaderViewContent.getHeight() : 0);
			}
			// Release after more than 50 pixels of upward pull. startLoadMore still checks the
			// enable and pending flags.
			if (mPullUpY > PULL_LOAD_MORE_DELTA) {
				startLoadMore();
			}
			mPullUpY = 0;
			break;
		}
		// Every event also goes to ListView, so normal scrolling and item clicks keep working
		// alongside the pull handling.
		return super.onTouchEvent(ev);
	}

	/**
	 * 刷新、加载更多的回调
	 */
	public interface IXListViewListener {
		/**
		 * Called once when a released pull-down passes the header content height. The owner must
		 * end it with stopRefresh.
		 */
		public void onRefresh();

		/**
		 * Called from a footer click or a released upward pull. The owner must end it with
		 * stopLoadMore.
		 */
		public void onLoadMore();
	}
}
