/*
 * Feeds comment rows to a list from a CommentEntityList it holds itself, overriding the
 * ArrayAdapter count, item and clear methods so the base class's own storage stays empty.
 * setCommentList replaces the list and addCommentList appends a page, and both refresh the view.
 * addComment and clear change the list without notifying, so callers must call
 * notifyDataSetChanged afterwards. Each row shows a rank or floor label, the author, time and
 * text, and links reply to AddCommentDialog and support or against to TaskUtil, passing along the
 * callback given at construction.
 */
package com.dradeza.cnbeta.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quararex.lib.http.ICallBack;
import com.dradeza.cnbeta.R;
import com.dradeza.cnbeta.activity.AddCommentDialog;
import com.dradeza.cnbeta.model.CommentEntity;
import com.dradeza.cnbeta.model.CommentEntityList;
import com.dradeza.cnbeta.util.MiscUtil;
import com.dradeza.cnbeta.util.TaskUtil;

public class CommentsListItemAdapter extends ArrayAdapter<CommentEntity> {

	protected Activity mActivity;
	protected ICallBack mCallBack;
	protected CommentEntityList mCommentList;
	protected ProgressDialog loadingDialog;
	protected Dialog mPopupDialog = null;
	protected boolean mbDescend = true;

	public CommentsListItemAdapter(Activity activity, ICallBack cb) {
		// A resource id of 0 is passed because getView inflates its own row layout.
		super(activity, 0);
		mActivity = activity;
		mCallBack = cb;
	}

	/**
	 * Chooses floor numbering for non-hot comments; true numbers the first row highest.
	 */
	public void setDescend(boolean bDescend) {
		mbDescend = bDescend;
	}

	public void setCommentList(CommentEntityList commentList) {
		mCommentList = commentList;
		notifyDataSetChanged();
	}

	/**
	 * A null page is ignored; with no current list, the page object itself becomes the held list.
	 */
	public void addCommentList(CommentEntityList commentList) {
		if (commentList != null) {
			if (mCommentList != null) {
				for (int i = 0; i < commentList.size(); i++) {
					mCommentList.addComment(commentList.getItem(i));
				}
				notifyDataSetChanged();
			} else {
				setCommentList(commentList);
			}
		}
	}

	public CommentEntityList getCommentList() {
		return mCommentList;
	}

	public void addComment(CommentEntity commentInfo) {
		if (mCommentList == null) {
			mCommentList = new CommentEntityList();
		}
		mCommentList.addComment(commentInfo);
	}

	@Override
	public void clear() {
		if (mCommentList != null) {
			mCommentList.clear();
		}
	}

	@Override
	public int getCount() {
		return (mCommentList == null) ? 0 : mCommentList.size();
	}

	@Override
	public CommentEntity getItem(int position) {
		// Needs a list to have been set; unlike getCount it has no null guard.
		return mCommentList.getItem(position);
	}

	public CommentEntity getItem(String strId) {
		return mCommentList.getComment(strId);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled: the holder is built once per inflated row and kept in its tag, so
		// later binds skip the id lookups.
		CommentInfoCache viewCache;
		if (convertView == null) {
			LayoutInflater mInflater = LayoutInflater.from(mActivity);
			convertView = mInflater.inflate(R.layout.lvi_comment_item, null);
			viewCache = new CommentInfoCache(convertView);
			convertView.setTag(viewCache);
		} else {
			viewCache = (CommentInfoCache) convertView.getTag();
		}

		// Read straight from the held list; a null entry leaves the recycled row showing its
		// previous content.
		final CommentEntity commentInfo = mCommentList.getItem(position);
		if (commentInfo != null) {
			TextView seqNameView = viewCache.commentSeqTextView;
			// Hot comments are ranked by position, so position 2 reads 第3名. Other comments get
			// floors: descending with 10 rows, position 0 is 第10楼 and position 9 is 第1楼;
			// ascending, position 0 is 第1楼.
			if (commentInfo.bHot) {
				seqNameView.setText("第" + (position + 1) + "名");
			} else {
				if (mbDescend) {
					int nPosition = this.getCount() - position;
					seqNameView.setText("第" + nPosition + "楼");
				} else {
					int nPosition = position + 1;
					seqNameView.setText("第" + nPosition + "楼");
				}
			}

			TextView userNameView = viewCache.commentUserNameTextView;
			userNameView.setText(commentInfo.strUserName);

			TextView publishTimeView = viewCache.commentTimeTextView;
			publishTimeView.setText("评论于"
					+ MiscUtil.getTimeDesc(commentInfo.strDate));

			TextView commentContentView = viewCache.commentContentTextView;
			commentContentView.setText(commentInfo.strContent);

			TextView commentReplyView = viewCache.commentReplyTextView;
			commentReplyView.setText("回复该评论");
			commentReplyView.setClickable(true);
			// Replying opens the add-comment dialog for this comment's article and passes the
			// comment's floor and text. Hot comments carry no floor.
			commentReplyView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AddCommentDialog addDialog = new AddCommentDialog(
							mActivity, commentInfo.nArticleId,
							commentInfo.strTitle);
					addDialog.showReplyCommentDialog(commentInfo.bHot ? 0 : commentInfo.nIndex,
							commentInfo.strContent);
				}
			});

			TextView commentSupportView = viewCache.commentSupportTextView;
			// Listeners are set anew on every bind, so a recycled row always acts on the comment
			// it currently shows.
			commentSupportView.setText("支持(" + commentInfo.nSupport + ")");
			commentSupportView.setClickable(true);
			commentSupportView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TaskUtil.supportComment(mActivity, mCallBack, commentInfo);
				}
			});

			TextView commentAgainstView = viewCache.commentAgainstTextView;
			commentAgainstView.setText("反对("+ commentInfo.nAgainst + ")");
			commentAgainstView.setClickable(true);
			commentAgainstView.setOnClickListener(
					new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TaskUtil.againstComment(mActivity, mCallBack, commentInfo);
				}
			});
		}
		return convertView;
	}

	/**
	 * View holder for one comment row, filled once from the inflated row's child views.
	 */
	public class CommentInfoCache {
		public TextView commentSeqTextView;
		public TextView commentUserNameTextView;
		public TextView commentTimeTextView;
		public TextView commentContentTextView;
		public TextView commentReplyTextView;
		public TextView commentSupportTextView;
		public TextView commentAgainstTextView;

		public CommentInfoCache(View baseView) {
			commentSeqTextView = (TextView) baseView.findViewById(R.id.comment_seq);
			commentUserNameTextView = (TextView) baseView.findViewById(R.id.comment_name);
			commentTimeTextView = (TextView) baseView.findViewById(R.id.comment_time);
			commentContentTextView = (TextView) baseView.findViewById(R.id.comment_content);
			commentReplyTextView = (TextView) baseView.findViewById(R.id.comment_reply);
			commentSupportTextView = (TextView) baseView.findViewById(R.id.comment_support);
			commentAgainstTextView = (TextView) baseView.findViewById(R.id.comment_against);
		}
	}
}
