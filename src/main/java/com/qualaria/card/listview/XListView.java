/*
 * Adds pull-to-refresh and pull-to-load-more to a ListView by resizing a header row and the
 * footer's bottom margin as the finger moves. onTouchEvent turns each vertical move into a size
 * change scaled down by OFFSET_RADIO. On release it calls onRefresh or onLoadMore through the
 * listener if the pull passed its threshold, then snaps back. The listener must call stopRefresh
 * or stopLoadMore when its work ends, because the busy flags set here block new triggers until
 * then.
 */
package com.qualaria.card.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.qualaria.card.R;

/**
 * 下拉刷新、上拉加载更多的列表。表头 (xlistview_header) 是列表的第 0 项，表尾为 xlistview_footer。
 */
public class XListView extends ListView {
	private static final int STATE_NORMAL = 0, STATE_READY = 1, STATE_LOADING = 2;
	/**
	 * Finger travel is divided by 1.8, so a 90 px drag changes the size by 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f;
	/**
	 * Footer margin in pixels that a release must exceed to load more.
	 */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	private IXListViewListener mListener;
	/**
	 * -1 means no previous touch position is known.
	 */
	private float mLastY = -1;

	private View mHeaderView, mHeaderContent, mHeaderArrow, mHeaderProgress;
	private TextView mHeaderHint;
	/**
	 * Natural height of the header content, measured after layout; a release refreshes only when
	 * the header is taller than this.
	 */
	private int mHeaderViewHeight;
	private boolean mEnablePullRefresh = true, mPullRefreshing = false;

	private View mFooterView, mFooterContent, mFooterProgress;
	private TextView mFooterHint;
	private int mFooterMargin;
	private boolean mEnablePullLoad, mPullLoading;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = inflater.inflate(R.layout.xlistview_header, null);
		// The header starts at height 0, which hides it; dragging grows this height.
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		addHeaderView(mHeaderView);
		mHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Only positive heights are stored, so a layout pass before the content is
				// measured keeps the earlier value.
				if (mHeaderContent.getHeight() > 0) {
					mHeaderViewHeight = mHeaderContent.getHeight();
				}
			}
		});

		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		addFooterView(mFooterView);
		// Load-more starts disabled until a caller passes true.
		setPullLoadEnable(false);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// Hidden content keeps its space. The header can still be dragged open, but a release no
		// longer starts a refresh.
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			mFooterContent.setVisibility(View.GONE);
			mFooterView.setOnClickListener(null);
		} else {
			// Enabling also clears the loading flag and shows the idle footer, so a footer left
			// loading becomes idle again.
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterState(STATE_NORMAL);
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	/** 显示 (VISIBLE) 或隐藏 (GONE) “查看更多”表尾 */
	public void setFooterView(int visibility) {
		// Changes only the footer content's visibility, not mEnablePullLoad or the tap listener.
		mFooterContent.setVisibility(visibility);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void stopRefresh() {
		// Does nothing unless a refresh is running. Clearing the flag first lets resetHeaderHeight
		// collapse the header to 0.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			resetHeaderHeight();
			setHeaderState(STATE_NORMAL);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	private int getHeaderHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		// Negative heights clamp to 0.
		lp.height = Math.max(0, height);
		mHeaderView.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		mHeaderArrow.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		// The arrow turns 180 degrees once a release would start a refresh.
		mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
		mHeaderProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		mHeaderHint.setText(state == STATE_NORMAL ? R.string.xlistview_header_hint_normal
				: state == STATE_READY ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_loading);
	}

	private void setFooterState(int state) {
		mFooterProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		mFooterHint.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		// The loading state also sets the normal hint text, but hides it.
		mFooterHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
				: R.string.xlistview_footer_hint_normal);
	}

	private void setFooterMargin(int margin) {
		mFooterMargin = Math.max(0, margin);
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = mFooterMargin;
		mFooterContent.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		// The scaled delta is added to the current height. The state updates only while idle, so a
		// running refresh keeps its loading look. setSelection(0) keeps the header in view as it
		// grows.
		setHeaderHeight((int) delta + getHeaderHeight());
		if (mEnablePullRefresh && !mPullRefreshing) {
			setHeaderState(getHeaderHeight() > mHeaderViewHeight ? STATE_READY : STATE_NORMAL);
		}
		setSelection(0);
	}

	private void resetHeaderHeight() {
		// While a refresh runs, the header shrinks to its content height instead of closing. For
		// example, a header pulled to 150 with content 100 becomes 100, and a shorter header stays
		// as it is.
		if (!mPullRefreshing) {
			setHeaderHeight(0);
		} else if (getHeaderHeight() > mHeaderViewHeight) {
			setHeaderHeight(mHeaderViewHeight);
		}
	}

	private void updateFooterHeight(float delta) {
		setFooterMargin(mFooterMargin + (int) delta);
		if (mEnablePullLoad && !mPullLoading) {
			// Ready once the margin is over 50, so 51 shows the ready hint and 50 does not.
			setFooterState(mFooterMargin > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
		}
	}

	private void startLoadMore() {
		// The busy flag is set before the listener runs, so a stopLoadMore called inside
		// onLoadMore still takes effect.
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Seeds the position when the first event seen is not ACTION_DOWN.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// At the top of the list the header takes the move: downward moves open it, and once
			// open it follows moves either way. Otherwise, with the last row visible, the footer
			// takes it with the sign reversed, so a deltaY of -18 adds 10 to the margin.
			if (getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (getLastVisiblePosition() == getCount() - 1 && (mFooterMargin > 0 || deltaY < 0)) {
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		// Any other action, such as up or cancel, ends the gesture and checks the thresholds.
		default:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// A refresh starts only when the header is taller than its content.
				// resetHeaderHeight then keeps it at content height during the refresh and
				// otherwise collapses it.
				if (mEnablePullRefresh && !mPullRefreshing && getHeaderHeight() > mHeaderViewHeight) {
					mPullRefreshing = true;
					setHeaderState(STATE_LOADING);
					if (mListener != null) {
						mListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			if (getLastVisiblePosition() == getCount() - 1) {
				if (mEnablePullLoad && !mPullLoading && mFooterMargin > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				// The footer margin returns to 0 even while loading.
				setFooterMargin(0);
			}
			break;
		}
		// The event is always passed on, so normal scrolling and row clicks still work.
		return super.onTouchEvent(ev);
	}

	/**
	 * onRefresh comes from a header release; onLoadMore comes from a footer release or a tap on
	 * the footer.
	 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
