/*
 * Drives pull-to-refresh from touches and paging from scrolls. onDragTouch moves the header's top
 * padding with the finger and steps through DONE, PULL, RELEASE and REFRESHING. The owner must
 * call onRefreshComplete to return to DONE. Scroll callbacks call loadMore, which is guarded by
 * the loading flag and the last page. The owner answers through onLoadMoreComplete,
 * stopLoadingMore and setLastPage.
 */
package com.dradeza.cnbeta.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dradeza.cnbeta.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Row 0 is the drag header. Pulling it down past its own height and releasing refreshes; reaching
 * the last row asks for page mnCurPage + 1 until setLastPage.
 */
public class DragRefreshListView extends ListView implements AbsListView.OnScrollListener {
	public interface OnRefreshListener {
		public void onRefresh();
	}

	public interface OnLoadMoreListener {
		public void onLoadMore(int nNextPage);
	}

	/**
	 * Finger travel is divided by this, so 120 px of drag moves the header 60 px.
	 */
	private final static int RATIO = 2;

	private final static int STATE_DONE = 0;
	private final static int STATE_PULL = 1;
	private final static int STATE_RELEASE = 2;
	private final static int STATE_REFRESHING = 3;

	private View mHeaderView = null;
	private TextView mTxHeaderText = null;
	private TextView mTxHeaderTime = null;
	private ProgressBar mHeaderProgress = null;
	private int mnHeaderHeight = 0;
	/**
	 * The pull distance that arms a refresh. It falls back to 40 dp when the header measures 0
	 * high.
	 */
	private int mnPullThreshold = 0;

	private int mnState = STATE_DONE;
	private boolean mbTracking = false;
	/**
	 * True while super.dispatchTouchEvent runs, so onTouchEvent does not feed the same event to
	 * the drag logic a second time.
	 */
	private boolean mbInDispatch = false;
	/**
	 * The finger's Y where tracking began; the pull is measured from it.
	 */
	private int mnStartY = 0;

	private int mnCurPage = 1;
	/**
	 * The page asked for by the pending onLoadMore, or 0 when none is pending.
	 */
	private int mnLoadingPage = 0;
	/**
	 * 0 means the last page is not known yet.
	 */
	private int mnLastPage = 0;
	private boolean mbLoadingMore = false;
	private boolean mbLastRowVisible = false;
	/**
	 * The row total at the last scroll callback, used to notice rows added while the last row
	 * stays in view.
	 */
	private int mnLastTotal = 0;

	private OnRefreshListener mOnRefreshListener = null;
	private OnLoadMoreListener mOnLoadMoreListener = null;

	public DragRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mHeaderView = LayoutInflater.from(context).inflate(R.layout.lib_drag_refresh_header, this, false);
		mTxHeaderText = (TextView) mHeaderView.findViewById(R.id.drag_header_text);
		mTxHeaderTime = (TextView) mHeaderView.findViewById(R.id.drag_header_time);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.drag_header_progress);

		// The header is measured unconstrained because it is not laid out yet. Its height is then
		// used to hide it behind a negative top padding.
		mHeaderView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mnHeaderHeight = mHeaderView.getMeasuredHeight();
		mnPullThreshold = mnHeaderHeight > 0 ? mnHeaderHeight
				: (int) (40 * context.getResources().getDisplayMetrics().density);

		// Added as a non-selectable header, so it is row 0 and every adapter row sits one position
		// later.
		addHeaderView(mHeaderView, null, false);
		setState(STATE_DONE);
		// super is called directly because this list is its own scroll listener.
		super.setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		mOnLoadMoreListener = listener;
	}

	/**
	 * Paging starts again from page 1. A refresh in progress is left alone.
	 */
	public void reset() {
		mnCurPage = 1;
		mnLoadingPage = 0;
		mnLastPage = 0;
		mbLoadingMore = false;
		mbLastRowVisible = false;
	}

	public void onRefreshComplete() {
		setState(STATE_DONE);
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		mTxHeaderTime.setText("上次更新时间：" + fmt.format(new Date()));
		mTxHeaderTime.setVisibility(View.VISIBLE);
	}

	/**
	 * The page asked for by the last onLoadMore becomes the current page.
	 */
	public void onLoadMoreComplete() {
		if (mnLoadingPage > 0) {
			mnCurPage = mnLoadingPage;
			mnLoadingPage = 0;
		}
		mbLoadingMore = false;
	}

	public void stopLoadingMore() {
		mbLoadingMore = false;
	}

	public void setLastPage(int nPage) {
		mnLastPage = nPage;
	}

	private void setState(int nState) {
		mnState = nState;
		switch (nState) {
		case STATE_PULL:
			mTxHeaderText.setText("下拉刷新");
			mHeaderProgress.setVisibility(View.GONE);
			break;
		case STATE_RELEASE:
			mTxHeaderText.setText("松开刷新");
			mHeaderProgress.setVisibility(View.GONE);
			break;
		case STATE_REFRESHING:
			mTxHeaderText.setText("正在刷新…");
			mHeaderProgress.setVisibility(View.VISIBLE);
			// Zero padding shows the header at full height while the refresh runs.
			mHeaderView.setPadding(0, 0, 0, 0);
			break;
		default:
			mTxHeaderText.setText("下拉刷新");
			mHeaderProgress.setVisibility(View.GONE);
			// A negative padding equal to the header's height tucks it out of view.
			mHeaderView.setPadding(0, -mnHeaderHeight, 0, 0);
			break;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The drag logic sees every event here first, even one that a child row would consume.
		onDragTouch(ev);
		mbInDispatch = true;
		try {
			return super.dispatchTouchEvent(ev);
		} finally {
			mbInDispatch = false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mbInDispatch)
			onDragTouch(ev);
		return super.onTouchEvent(ev);
	}

	private void onDragTouch(MotionEvent ev) {
		int nY = (int) ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A drag counts if it starts at the top. A move that reaches the top later starts
			// tracking there, with the start point reset so the header does not jump.
			mbTracking = isAtTop();
			mnStartY = nY;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mbTracking && isAtTop()) {
				mbTracking = true;
				mnStartY = nY;
			}
			if (mbTracking && mnState != STATE_REFRESHING) {
				// For example, a 150 px drag gives nPull 75; with a 60 px header that is RELEASE
				// with a top padding of 15.
				int nPull = (nY - mnStartY) / RATIO;
				// Moving back above the start point hides the header again.
				if (nPull <= 0) {
					if (mnState != STATE_DONE)
						setState(STATE_DONE);
				} else {
					setState(nPull >= mnPullThreshold ? STATE_RELEASE : STATE_PULL);
					mHeaderView.setPadding(0, nPull - mnHeaderHeight, 0, 0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a lift in RELEASE with a listener starts a refresh. A cancel, a short pull, or
			// RELEASE with no listener just hides the header.
			if (mnState == STATE_RELEASE && ev.getActionMasked() == MotionEvent.ACTION_UP
					&& mOnRefreshListener != null) {
				setState(STATE_REFRESHING);
				mOnRefreshListener.onRefresh();
			} else if (mnState == STATE_PULL || mnState == STATE_RELEASE) {
				setState(STATE_DONE);
			}
			mbTracking = false;
			break;
		}
	}

	/**
	 * The hidden header has no height, so setSelection(0) leaves row 1 first at the top.
	 */
	private boolean isAtTop() {
		// True when the header row is first visible, or when row 1 is first and its top is not
		// above the list padding.
		return getFirstVisiblePosition() == 0 || (getFirstVisiblePosition() == getHeaderViewsCount()
				&& getChildCount() > 0 && getChildAt(0).getTop() >= getListPaddingTop());
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int nScrollState) {
	}

	/**
	 * Fires only when the last row comes into view or rows are added while it is in view, so a
	 * failed page is asked for again after the user scrolls away and back.
	 */
	@Override
	public void onScroll(AbsListView view, int nFirstVisible, int nVisibleCount, int nTotalCount) {
		// Header and footer rows are left out of the count, so an empty adapter never triggers
		// paging.
		boolean bLastRowVisible = nVisibleCount > 0
				&& nFirstVisible + nVisibleCount >= nTotalCount
				&& nTotalCount > getHeaderViewsCount() + getFooterViewsCount();
		// For example, with 21 rows and the last in view, this fires once. A page that adds 10
		// rows makes the total 31 and fires again if the end is still in view.
		boolean bFire = bLastRowVisible && (!mbLastRowVisible || nTotalCount != mnLastTotal);
		mbLastRowVisible = bLastRowVisible;
		mnLastTotal = nTotalCount;
		if (bFire)
			loadMore();
	}

	private void loadMore() {
		// No page is asked for during a refresh or while another page is pending.
		if (mOnLoadMoreListener == null || mbLoadingMore || mnState == STATE_REFRESHING)
			return;
		int nNextPage = mnCurPage + 1;
		// With mnLastPage 3 and current page 3, page 4 is never asked for.
		if (mnLastPage > 0 && nNextPage > mnLastPage)
			return;
		mbLoadingMore = true;
		// Kept so that onLoadMoreComplete can make it current. A failed page leaves mnCurPage
		// unchanged.
		mnLoadingPage = nNextPage;
		mOnLoadMoreListener.onLoadMore(nNextPage);
	}
}
