/*
 * Shows the comments of one article under two tabs, hot comments and all comments, switched by the
 * two title buttons or by a horizontal fling. Tab switches, pull-to-refresh, the refresh button
 * and the sort toggle all go through TaskUtil with this activity as the callback target. Results
 * come back through onSuccessCallBack or onFailedCallBack and are routed by the "tasktype" value
 * in the result map. A full list refills the adapter and writes the comment count to the database
 * and to the cached article list. Support and against results raise the counters of the matching
 * comment in place.
 */
package com.dradeza.cnbeta.activity;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.GestureDetector.OnDoubleTapListener;
import android.view.GestureDetector.OnGestureListener;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quararex.lib.ui.MessageBox;
import com.quararex.lib.util.MiscHelper;
import com.dradeza.cnbeta.Const;
import com.dradeza.cnbeta.R;
import com.dradeza.cnbeta.activity.ext.PageListActivity;
import com.dradeza.cnbeta.adapter.CommentsListItemAdapter;
import com.dradeza.cnbeta.db.AppDBHelper;
import com.dradeza.cnbeta.db.DataCenter;
import com.dradeza.cnbeta.listview.DragRefreshListView;
import com.dradeza.cnbeta.model.ArticleEntity;
import com.dradeza.cnbeta.model.CommentEntity;
import com.dradeza.cnbeta.model.CommentEntityList;
import com.dradeza.cnbeta.theme.SkinThemeUtil;
import com.dradeza.cnbeta.util.PrefUtil;
import com.dradeza.cnbeta.util.TaskUtil;

import java.util.Map;

/*-
 * 评论页处理
 */
public class CommentsListActivity extends PageListActivity implements
		OnGestureListener, OnDoubleTapListener, OnTouchListener {
	/**
	 * Tab indices shared by mCurrentTabIndex, setCurrentTab and setTabButtonStatus; TAB_NONE
	 * matches neither button, so leaving it only selects the new button.
	 */
	public static final int TAB_NONE = -1;//未选中任何标签页.
	public static final int TAB_HOT = 0;//第一个标签页.
	public static final int TAB_ALL = 1;//第二个标签页.
	/**
	 * Article id and title come from the launching intent's extras and are passed to every list
	 * request and to the add-comment dialog.
	 */
	protected int mnArticleId;
	protected String mStrArticleTitle;

	protected Button mBtnHotComments;
	protected Button mBtnAllComments;

	/**
	 * Starts at TAB_NONE so the first setCurrentTab call has no earlier button to unselect.
	 */
	protected Integer mCurrentTabIndex = TAB_NONE;//当前显示的列表索引.

	protected LinearLayout layoutShowToolBarBtn = null;//增加评论按钮布局.
	protected GestureDetector mGestureDetector;//滑屏的探测器.	
	protected CommentsListItemAdapter mAdapter = null;
	/**
	 * Created on first use by the menu or the add button and reused after that, so both paths show
	 * the same dialog.
	 */
	protected AddCommentDialog addCommentDialog = null;//发表评论对话框.

	/**
	 * Read from the bCommentDescend preference in onCreate, where a missing value counts as false,
	 * and flipped in memory by the sort button.
	 */
	protected boolean mbDescend = false;//评论排序方式,倒序或者顺序.

	/**
	 * The old index is still in mCurrentTabIndex while its button is unselected, so the field is
	 * only overwritten after both status calls. No data is loaded here; each caller sends the
	 * matching request itself.
	 */
	protected void setCurrentTab(int nTabIndex) {
		this.setTabButtonStatus(mCurrentTabIndex, false);//将上一个标签页设置为未选中的状态.
		this.setTabButtonStatus(nTabIndex, true);//将当前选中的标签页设置为选中的状态.
		mCurrentTabIndex = nTabIndex;
		mListView.reset();//重置标志,使得可以动态加载更多
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		//没有选项菜单，只有评论按钮.
		if (addCommentDialog == null) {
			addCommentDialog = new AddCommentDialog(this, mnArticleId,
					mStrArticleTitle);
			addCommentDialog.showCommentDialog();
		} else
			addCommentDialog.showCommentDialog();

		// Returning false means no options menu is displayed, so the menu key only opens the
		// comment dialog.
		return false;
	}

	/**
	 * Swaps the hot (left) or all (right) button between its selected and normal drawable; any
	 * other index, TAB_NONE included, falls to default and changes nothing.
	 */
	private void setTabButtonStatus(int nTabIndex, boolean bFocus) {
		switch (nTabIndex) {
		case TAB_HOT:
			if (bFocus) {
				mBtnHotComments.setBackgroundDrawable(this.getResources()
						.getDrawable(R.drawable.title_button_group_left_selected));
			} else {
				mBtnHotComments.setBackgroundDrawable(this.getResources()
						.getDrawable(R.drawable.title_button_group_left_normal));
			}
			break;
		case TAB_ALL:
			if (bFocus) {
				mBtnAllComments.setBackgroundDrawable(this.getResources()
						.getDrawable(R.drawable.title_button_group_right_selected));
			} else {
				mBtnAllComments.setBackgroundDrawable(this.getResources()
						.getDrawable(R.drawable.title_button_group_right_normal));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The base loading view is set up first, then the skin background and the comment-specific
	 * loading text are applied to it.
	 */
	protected void showLoadingLayout() {
		super.showLoadingLayout();
		LinearLayout loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		SkinThemeUtil.setBackgroundColor(loadingLayout,
				"R.color.main_background");
		TextView txLoading = (TextView) findViewById(R.id.loading_text);
		txLoading.setText("正在加载评论");
	}

	/**
	 * Forces a reload of the current tab after the base refresh; with TAB_NONE no list request is
	 * sent.
	 */
	@Override
	protected void onBtnRefresh() {
		super.onBtnRefresh();
		if (mCurrentTabIndex == TAB_HOT)
			this.sendGetHotCommentListRequest(true);
		else if (mCurrentTabIndex == TAB_ALL)
			this.sendGetCommentListRequest(true, mbDescend);
	}

	/**
	 * Colours the tab bar, its divider and both tab buttons by resource name through
	 * SkinThemeUtil, after the base theme is applied.
	 */
	public void initTheme() {
		super.initTheme();
		LinearLayout commentBtnLayout = (LinearLayout) findViewById(R.id.commentBtnLayout);
		SkinThemeUtil.setBackgroundColor(commentBtnLayout,
				"R.color.comment_btn_background");
		LinearLayout hlineLayout = (LinearLayout) findViewById(R.id.hlineLayout);
		SkinThemeUtil.setBackgroundColor(hlineLayout,
				"R.color.listview_divider");
		Button btnHotComments = (Button) findViewById(R.id.btnHotComments);
		SkinThemeUtil.setButtonTextColor(btnHotComments,
				"R.color.default_textcolor");
		Button btnAllComments = (Button) findViewById(R.id.btnAllComments);
		SkinThemeUtil.setButtonTextColor(btnAllComments,
				"R.color.default_textcolor");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before content is set, so this comes ahead of the
		// base onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_comments_list, "");

		Boolean bDescend = PrefUtil.getPreferBoolean("bCommentDescend");
		if (bDescend == null)
			bDescend = false;
		mbDescend = bDescend;

		// GestureDetector is attached to the empty and failure layouts as well as the list, so a
		// fling or double tap works in any of those states. The activity is also its double-tap
		// listener because it implements OnDoubleTapListener.
		mGestureDetector = new GestureDetector(this);
		mNoRecordLayout.setOnTouchListener(this);
		mFailedLayout.setOnTouchListener(this);

		Bundle b = getIntent().getExtras();
		// With no extras there is no article id, so the activity finishes and the else block,
		// which sets up every view and request, is skipped.
		if (b == null) //参数错误!
			this.finish();
		else {
			mnArticleId = b.getInt("id");
			mStrArticleTitle = b.getString("title");

			/*****************公共头处理**********************/
			layoutShowToolBarBtn = (LinearLayout) findViewById(R.id.layout_show_toolbar);
			TextView txTitle = (TextView) findViewById(R.id.article_title);
			txTitle.setText("评论："+mStrArticleTitle);
			/**************************************************/

			mBtnHotComments = (Button) findViewById(R.id.btnHotComments);
			mBtnAllComments = (Button) findViewById(R.id.btnAllComments);

			mBtnHotComments.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					setCurrentTab(TAB_HOT);
					sendGetHotCommentListRequest(false);
					showLoadingLayout();
				}
			});

			mBtnAllComments.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					setCurrentTab(TAB_ALL);
					sendGetCommentListRequest(false, mbDescend);
					showLoadingLayout();
				}
			});

			Button btnSort = (Button) findViewById(R.id.btnSortUp);
			btnSort.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Flips the order and reloads the all-comments list without forcing a refresh.
					// The sort_up icon is shown while descending and sort_down while ascending,
					// and the list jumps back to its first row.
					mbDescend = !mbDescend;
					sendGetCommentListRequest(false, mbDescend);
					showLoadingLayout();
					Button btnSort = (Button) findViewById(R.id.btnSortUp);
					if (mbDescend)
						btnSort.setBackgroundResource(R.drawable.sort_up);
					else
						btnSort.setBackgroundResource(R.drawable.sort_down);

					if (mListView != null)
						mListView.setSelection(0);
				}

			});
			// 初始化列表
			mAdapter = new CommentsListItemAdapter(this, this);

			mListView.setAdapter(mAdapter);
			mListView.setOnTouchListener(this);
			mListView
					.setOnRefreshListener(new DragRefreshListView.OnRefreshListener() {

						@Override
						public void onRefresh() {
							// Clears the list's load-more state, then forces a reload of the
							// current tab. The reply in onSuccessGetCommentListCallBack or
							// onFailedCallBack ends the refresh header.
							mListView.reset();
							if (mCurrentTabIndex == TAB_HOT)
								sendGetHotCommentListRequest(true);
							else if (mCurrentTabIndex == TAB_ALL)
								sendGetCommentListRequest(true, mbDescend);
						}

					});
			// Every load asks for the order in mbDescend, which the adapter's floor numbers follow.
			// The all-comments tab is shown by default.
			this.sendGetCommentListRequest(false, mbDescend);
			setCurrentTab(TAB_ALL);//默认显示全部评论.
		}
	}

	/**
	 * Both wrappers hand the request to TaskUtil with the application context and this activity as
	 * receiver. bForceRefresh is true on the refresh paths and false on tab switches and sorting.
	 */
	private void sendGetHotCommentListRequest(boolean bForceRefresh) {
		TaskUtil.sendGetHotCommentListRequest(
				this.getApplicationContext(), this, bForceRefresh, mnArticleId,
				mStrArticleTitle);
	}

	private void sendGetCommentListRequest(boolean bForceRefresh,
			boolean bDescend) {
		TaskUtil.sendGetCommentListRequest(this.getApplicationContext(), this,
				bForceRefresh, mnArticleId, mStrArticleTitle, bDescend);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/*-**********************************评论页按钮处理************************/
	public void OnPostComment(View view) {
		// Delegates to OnAddCommentClick, so posting and adding open the same dialog.
		OnAddCommentClick(view);
	}

	public void onClickHeader(View view) {
		// 点拉条item回到列表的第一行
		if (mListView != null)
			mListView.setSelection(0); // 设置列表显示哪一个条目index是item的索引
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		int nIndex = position - 1; //排除头尾,其实没有尾.
		// Position 1 maps to adapter item 0; position 0 is the header, gives -1 and fails the
		// check, as does any index past the last item.
		if (nIndex >= 0 && nIndex <= mAdapter.getCount() - 1) {
			mAdapter.getItem(nIndex);
		}
	}

	public void OnAddCommentClick(View view) {
		if (addCommentDialog == null) {
			addCommentDialog = new AddCommentDialog(this, mnArticleId,
					mStrArticleTitle);
			addCommentDialog.showCommentDialog();
		} else
			addCommentDialog.showCommentDialog();
	}

	/*-**********************************回调处理*********************************/
	@Override
	public void onFailedCallBack(Map<String, Object> mapData) {
		// Only the two list tasks are handled here: 2 for the full list and 3 for the hot list,
		// the same types onSuccessCallBack sends to the list handler. Other failures are ignored.
		Integer msgType = (Integer) mapData.get("tasktype");
		if (msgType == 2 || msgType == 3) {
			mListView.onRefreshComplete();//通知列表控件加载完成

			if (msgType == 2) {
				MessageBox.showToast(this, "获取评论失败");
				this.showFailedLayout("获取评论失败");
			} else {
				MessageBox.showToast(this, "获取热门评论失败");
				this.showFailedLayout("获取热门评论失败");
			}
		}
	}

	/**
	 * 成功进行支持
	 * 
	 * @param mapData
	 */
	public void onSuccessSupportCallBack(Map<String, Object> mapData) {
		// The result map carries the comment id as a string. The adapter lookup finds the entry
		// currently shown, and its count is raised by one locally and redrawn, with no reload. An
		// empty id, or an id no longer in the adapter after the list was replaced, changes
		// nothing.
		String strId = (String) mapData.get("id");// 获取id
		if (!MiscHelper.isEmpty(strId)) {
			CommentEntity comment = mAdapter.getItem(strId);
			if (comment != null) {
				comment.nSupport++;
				mAdapter.notifyDataSetChanged();
				MessageBox.showToast(this, "感谢您的支持");
			}
		}
	}

	/**
	 * 成功进行反对
	 * 
	 * @param mapData
	 */
	public void onSuccessAgainstCallBack(Map<String, Object> mapData) {
		// Same flow as the support handler, but raises nAgainst.
		String strId = (String) mapData.get("id");
		if (!MiscHelper.isEmpty(strId)) {
			CommentEntity comment = mAdapter.getItem(strId);
			if (comment != null) {
				comment.nAgainst++;
				mAdapter.notifyDataSetChanged();
				MessageBox.showToast(this, "成功收到您的反对意见");
			}
		}
	}

	/**
	 * Serves both the full and the hot list. A null list leaves the adapter, the layouts and the
	 * refresh header as they were.
	 */
	public void onSuccessGetCommentListCallBack(Map<String, Object> mapData) {
		CommentEntityList listComments = (CommentEntityList) mapData.get("list");
		if (listComments != null) {
			// Clearing first makes every load replace the whole list rather than append a page.
			mAdapter.clear();
			mAdapter.addCommentList(listComments);
			mAdapter.setDescend(mbDescend);
			this.showListLayout(listComments.size());//显示列表
			this.showLoadingMoreLayout(false);//不显示下拉更多，全部加载完毕
			mListView.onRefreshComplete();//通知列表控件加载完成

			// The gesture listener is set on the list again here, as well as in onCreate.
			mListView.setOnTouchListener(this);
			mListView.setSelection(0);//回到顶部.

			TextView norecordTextView = (TextView) findViewById(R.id.norecord_textview);

			// 检测是否有评论
			Integer msgType = (Integer) mapData.get("tasktype");
			if (mAdapter.getCount() == 0) {
				if (msgType == 2)
					norecordTextView.setText("没有评论哦");
				else if (msgType == 3)
					norecordTextView.setText("没有热门评论哦");
			}
			//评论的条数改变了,需要修改数据库.
			AppDBHelper db = DataCenter.getInstance().getDB();
			// Only a full list (type 2) writes the count. For example, 37 loaded comments set the
			// article's database row and its cached nCommentsTimes to 37, while a hot list of any
			// size leaves both alone.
			if (db != null && msgType == 2) {
				db.updateArticle(mnArticleId, mAdapter.getCount());
			}
			//更新文章列表.
			ArticleEntity article = DataCenter.getInstance().getArticleList()
					.getArticle(mnArticleId);
			if (article != null && msgType == 2) {
				article.nCommentsTimes = mAdapter.getCount();
			}
		}
	}

	@Override
	public void onSuccessCallBack(Map<String, Object> mapData) {
		// Type 2 or 3 goes to the list handler, 11 to support and 12 to against; any other type is
		// ignored.
		Integer msgType = (Integer) mapData.get("tasktype");
		if (msgType == 2 || msgType == 3) {//获取评论列表或者热门评论列表成功
			onSuccessGetCommentListCallBack(mapData);
		} else if (msgType == 11) {//支持成功
			onSuccessSupportCallBack(mapData);
		} else if (msgType == 12) {//反对评论成功
			onSuccessAgainstCallBack(mapData);
		}
	}

	/*-**********************************处理OnTouch事件********************************************/
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every callback below returns false, so GestureDetector does not claim the touch and the
		// list still scrolls and handles clicks.
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		finish();//双击退出.
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/*-************************************************动画效果****************************************************/
	protected Animation inFromRightAnimation() {
		// Slides a view in from one parent width to the right to its place over 250 ms, speeding
		// up as it goes. The other three builders differ only in start and end x: 0 to -1, -1 to 0
		// and 0 to +1 parent widths.
		Animation inFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromRight.setDuration(250);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}

	protected Animation outToLeftAnimation() {
		Animation outtoLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				-1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoLeft.setDuration(250);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}

	protected Animation inFromLeftAnimation() {
		Animation inFromLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT,
				0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromLeft.setDuration(250);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;
	}

	protected Animation outToRightAnimation() {
		Animation outtoRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
				+1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoRight.setDuration(250);
		outtoRight.setInterpolator(new AccelerateInterpolator());
		return outtoRight;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// GestureDetector can pass a null start event, and then there is no distance to measure.
		if (e1 == null || e2 == null)
			return false;

		float fE1X = e1.getX();
		float fE2X = e2.getX();
		float fE1Y = e1.getY();
		float fE2Y = e2.getY();

		// A horizontal fling in either direction switches tabs. It needs at least 120 px of
		// horizontal travel, a horizontal speed over 40 and less than 100 px of vertical drift
		// (the Const.Flipping limits).
		// For example, x going from 300 to 150 with y going from 200 to 230 qualifies. && binds
		// tighter than ||, so these are two separate groups of three tests. From TAB_NONE the
		// fling goes to the hot tab.
		if ((fE1X - fE2X) >= Const.Flipping.FLIPPING_H_DISTANCE && Math.abs(velocityX) > Const.Flipping.FLIPPING_VELOCITY
				&& Math.abs(fE1Y - fE2Y) < Const.Flipping.FLIPPING_V_DISTANCE || (fE2X - fE1X) >= Const.Flipping.FLIPPING_H_DISTANCE
				&& Math.abs(velocityX) > Const.Flipping.FLIPPING_VELOCITY && Math.abs(fE1Y - fE2Y) < Const.Flipping.FLIPPING_V_DISTANCE) {
			if (mCurrentTabIndex == TAB_HOT) {
				this.setCurrentTab(TAB_ALL);
				sendGetCommentListRequest(false, mbDescend);
			} else {
				setCurrentTab(TAB_HOT);
				this.sendGetHotCommentListRequest(false);
			}
			// The loading view covers the list until the callback for the newly selected tab
			// arrives.
			showLoadingLayout();
		}
		// Returning false leaves the fling unconsumed, so the list still receives it.
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

}
