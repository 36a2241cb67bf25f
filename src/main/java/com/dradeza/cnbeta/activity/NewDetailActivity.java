/*
 * Shows one article. The header comes from the database or the intent; the body comes from a
 * network task whose reply arrives in onSuccessCallBack. When mbFullText is true, the body comes
 * from TaskUtil's content request and every img tag is removed. Otherwise each img becomes a link
 * to its url showing a cached file, and loadImages queues one GetImageTask per new url; each
 * finished image redraws the body. Swipes open the neighbouring article of DataCenter's list,
 * volume keys page the body, and the buttons favor, comment, dig, score and share.
 */
package com.dradeza.cnbeta.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quararex.lib.http.TaskManager;
import com.quararex.lib.ui.MessageBox;
import com.quararex.lib.util.FileHelper;
import com.quararex.lib.util.MD5Helper;
import com.quararex.lib.util.MiscHelper;
import com.dradeza.cnbeta.Const;
import com.dradeza.cnbeta.R;
import com.dradeza.cnbeta.activity.ext.CallBackActivity;
import com.dradeza.cnbeta.db.AppDBHelper;
import com.dradeza.cnbeta.db.DataCenter;
import com.dradeza.cnbeta.model.ArticleEntity;
import com.dradeza.cnbeta.task.ApplicationTask;
import com.dradeza.cnbeta.task.DigNewsListTask;
import com.dradeza.cnbeta.task.GetFullNewsContentTask;
import com.dradeza.cnbeta.task.GetImageTask;
import com.dradeza.cnbeta.task.ScoreNewsEventTask;
import com.dradeza.cnbeta.task.ScoreNewsQualityTask;
import com.dradeza.cnbeta.util.AppSettings;
import com.dradeza.cnbeta.util.PrefUtil;
import com.dradeza.cnbeta.util.TaskUtil;

import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 新闻阅读页. The body comes from the article page, or from the mobile page without images in
 * text-only mode. Each image is fetched into the image cache and wrapped in a link that opens
 * its preview.
 */
public class NewDetailActivity extends CallBackActivity {
	/**
	 * Group 1 is the src value, quoted or not, in any case. For <IMG SRC='a.png' width=1>, group 1
	 * is a.png. showContent and loadImages both use this pattern, so they see the same urls.
	 */
	private static final Pattern IMG_PATTERN = Pattern.compile("<img[^>]*?src=[\"']?([^\"' >]+)[^>]*>", Pattern.CASE_INSENSITIVE);

	protected int mnArticleId;
	protected ArticleEntity mArticle;
	/**
	 * True selects the text-only path and shows the show-image button. onClickShowImage turns it
	 * off for this page only.
	 */
	protected boolean mbFullText;
	/**
	 * Raw body html from the last content reply. showContent renders it again each time an image
	 * arrives.
	 */
	protected String mStrContent;
	/**
	 * Urls already queued by loadImages. The list stops a url being queued twice and tells the
	 * WebViewClient which taps open the preview.
	 */
	protected ArrayList<String> mListImageUrl = new ArrayList<String>();

	protected WebView mWebView;
	/**
	 * The latest score dialog. The score replies write their results into its text views.
	 */
	protected Dialog mScoreDialog;

	@Override
	public void back() {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before any content is set, so this comes before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// An unset preference reads as null, which counts as off here and for the other switches
		// below.
		Boolean bFullScreen = PrefUtil.getPreferBoolean(Const.Pref.PREFS_KEY_FULLSCREEN);
		setFullScreen(bFullScreen != null && bFullScreen);
		setContentView(R.layout.ac_news_detail);

		Bundle b = getIntent().getExtras();
		mnArticleId = b.getInt("id");
		AppDBHelper db = DataCenter.getInstance().getDB();
		mArticle = db.getArticleById(mnArticleId);
		// An article not yet in the database gets a stub with only the id and the intent's title.
		// The content reply can fill in the rest later.
		if (mArticle == null) {
			mArticle = new ArticleEntity();
			mArticle.nId = mnArticleId;
			mArticle.strTitle = b.getString("title");
		}
		// Callers that pass publishtime, as openArticle does, also pass the read and comment
		// counts, and these override the stored values.
		if (b.containsKey("publishtime")) {
			mArticle.strPublishDate = b.getString("publishtime");
			mArticle.nReadTimes = b.getInt("readtimes");
			mArticle.nCommentsTimes = b.getInt("commentscount");
		}
		// The merged article is written back and the id recorded as read before the header is
		// drawn.
		db.addArticle(mArticle);
		db.addReadedInfo(mnArticleId);
		showHeader();

		Boolean bFullText = PrefUtil.getPreferBoolean(Const.Pref.PREFS_KEY_FULL_TEXT);
		mbFullText = bFullText != null && bFullText;
		findViewById(R.id.imgbtn_showimage).setVisibility(mbFullText ? View.VISIBLE : View.GONE);
		setFavorButton(db.isArticleFavored(mnArticleId));

		int nTextSize = PrefUtil.getPreferInt(Const.Pref.PREFS_KEY_TEXTSIZE);
		// 0 means no size is stored, and the default of 16 is used.
		if (nTextSize == 0)
			nTextSize = 16;
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setDefaultFontSize(nTextSize);
		mWebView.setOnTouchListener(this);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String strUrl) {
				// Only urls queued by loadImages open the preview. Returning false leaves any
				// other link to the WebView's own loading.
				if (!mListImageUrl.contains(strUrl))
					return false;
				Intent intent = new Intent(NewDetailActivity.this, PreviewImageActivity.class);
				intent.putExtra("url", strUrl);
				startActivity(intent);
				return true;
			}
		});
		loadContent();
	}

	private void showHeader() {
		((TextView) findViewById(R.id.article_title)).setText(mArticle.strTitle);
		((TextView) findViewById(R.id.article_publishtime)).setText(mArticle.strPublishDate);
		((TextView) findViewById(R.id.article_readtimes)).setText(getString(R.string.detail_readtimes, mArticle.nReadTimes));
		((Button) findViewById(R.id.imgbtn_comments_list)).setText(getString(R.string.detail_comments, mArticle.nCommentsTimes));
	}

	/**
	 * Shows exactly one of the loading, failed and body layouts.
	 */
	private void showLayout(int nLayoutId) {
		findViewById(R.id.layout_loading).setVisibility(nLayoutId == R.id.layout_loading ? View.VISIBLE : View.GONE);
		findViewById(R.id.failed_layout).setVisibility(nLayoutId == R.id.failed_layout ? View.VISIBLE : View.GONE);
		findViewById(R.id.layout_webview).setVisibility(nLayoutId == R.id.layout_webview ? View.VISIBLE : View.GONE);
	}

	private void loadContent() {
		// The loading layout stays until a reply shows the body or the failed layout.
		showLayout(R.id.layout_loading);
		if (mbFullText) {
			TaskUtil.sendGetNewsContentRequest(getApplicationContext(), this, mnArticleId);
		} else {
			GetFullNewsContentTask task = new GetFullNewsContentTask(getApplicationContext(), this);
			// The page url is the base server url plus id and ".htm". For example, id 123456 gives
			// BASE_SERVER_URL + "123456.htm". onClickShare builds the same url.
			task.setUrl(Const.URL.BASE_SERVER_URL + mnArticleId + ".htm");
			task.setHeader(TaskUtil.getHeaderParams());
			TaskManager.addTask(task, null);
		}
	}

	private void setFullScreen(boolean bFullScreen) {
		if (bFullScreen)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		else
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	private void setFavorButton(boolean bFavored) {
		findViewById(R.id.imgbtn_add2fav).setBackgroundResource(bFavored ? R.drawable.favored : R.drawable.nofavored);
	}

	/**
	 * Text-only mode drops the images. Otherwise each image links to its own url and shows the
	 * cached copy once GetImageTask has stored it.
	 */
	private void showContent() {
		StringBuffer sb = new StringBuffer();
		Matcher matcher = IMG_PATTERN.matcher(mStrContent);
		while (matcher.find()) {
			String strUrl = matcher.group(1);
			String strImg = "";
			if (!mbFullText) {
				// The cache name is the MD5 of the url, with spaces written as %20, plus ".png".
				// It must match the name the image task stores under, since that name is the only
				// link between the two.
				String strFile = MD5Helper.getStringMD5(strUrl.replaceAll(" ", "%20")) + ".png";
				if (!FileHelper.isExistFile(AppSettings.getImagePath(this) + strFile))
					strFile = "";
				strImg = "<a href=\"" + strUrl + "\"><img src=\"" + strFile + "\" alt=\"" + getString(R.string.detail_loading_image) + "\"/></a>";
			}
			// quoteReplacement stops $ or \ in a url being read as a group reference by
			// appendReplacement.
			matcher.appendReplacement(sb, Matcher.quoteReplacement(strImg));
		}
		matcher.appendTail(sb);
		// The base url is the image directory, so the bare file names in src load the cached
		// files.
		mWebView.loadDataWithBaseURL("file://" + AppSettings.getImagePath(this), "<html><body>" + sb + "</body></html>", "text/html", "utf-8", null);
		showLayout(R.id.layout_webview);
	}

	private void loadImages() {
		Matcher matcher = IMG_PATTERN.matcher(mStrContent);
		while (matcher.find()) {
			String strUrl = matcher.group(1);
			// Urls already queued are skipped, so a second content reply, for example after a
			// retry, does not download the same image again.
			if (mListImageUrl.contains(strUrl))
				continue;
			mListImageUrl.add(strUrl);
			GetImageTask task = new GetImageTask(getApplicationContext(), this);
			task.setUrl(strUrl);
			TaskManager.addTask(task, null);
		}
	}

	/*-**********************************按钮处理************************/
	public void onClickRetry(View view) {
		loadContent();
	}

	public void onClickShowImage(View view) {
		// Turns image mode on for this page only; the stored preference is not changed.
		mbFullText = false;
		view.setVisibility(View.GONE);
		loadContent();
	}

	public void onClickFullScreen(View view) {
		// The new state is the opposite of the window's current flag. It is saved so later
		// articles open the same way.
		boolean bFullScreen = (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
		setFullScreen(bFullScreen);
		PrefUtil.setPreferBoolean(Const.Pref.PREFS_KEY_FULLSCREEN, bFullScreen);
	}

	public void onClickFavor(View view) {
		AppDBHelper db = DataCenter.getInstance().getDB();
		// The database is asked on each tap, so the toggle follows the stored state.
		if (db.isArticleFavored(mnArticleId)) {
			db.deleteFavorInfo(mnArticleId);
			setFavorButton(false);
			MessageBox.showToast(this, getString(R.string.detail_unfavored));
		} else {
			db.addFavorInfo(mnArticleId);
			setFavorButton(true);
			MessageBox.showToast(this, getString(R.string.detail_favored));
		}
	}

	public void onClickCommentsList(View view) {
		Intent intent = new Intent(this, CommentsListActivity.class);
		intent.putExtra("id", mnArticleId);
		intent.putExtra("title", mArticle.strTitle);
		startActivity(intent);
	}

	public void onClickAddComment(View view) {
		new AddCommentDialog(this, mnArticleId, mArticle.strTitle).showCommentDialog();
	}

	public void onClickDig(View view) {
		DigNewsListTask task = new DigNewsListTask(getApplicationContext(), this);
		task.setHeader(TaskUtil.getHeaderParams());
		Bundle params = new Bundle();
		params.putString("sid", String.valueOf(mnArticleId));
		TaskManager.addTask(task, params);
	}

	public void onClickScore(View view) {
		// A new dialog is made on each open. mScoreDialog points at the latest one, which is the
		// dialog the replies update.
		mScoreDialog = new Dialog(this);
		mScoreDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mScoreDialog.setContentView(R.layout.lib_score);
		mScoreDialog.findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One submit sends two tasks: the event rating tagged "event" and the quality
				// rating tagged "quality". Their replies come back as types 19 and 20.
				ScoreNewsEventTask eventTask = new ScoreNewsEventTask(getApplicationContext(), NewDetailActivity.this);
				eventTask.setArticleId(String.valueOf(mnArticleId));
				sendScore(eventTask, "event", R.id.btnScoreEvent);
				ScoreNewsQualityTask qualityTask = new ScoreNewsQualityTask(getApplicationContext(), NewDetailActivity.this);
				qualityTask.setArticleId(String.valueOf(mnArticleId));
				sendScore(qualityTask, "quality", R.id.btnScoreQuality);
			}
		});
		mScoreDialog.findViewById(R.id.btnExit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mScoreDialog.dismiss();
			}
		});
		mScoreDialog.show();
	}

	private void sendScore(ApplicationTask task, String strType, int nRatingId) {
		task.setHeader(TaskUtil.getHeaderParams());
		Bundle params = new Bundle();
		params.putString("sid", String.valueOf(mnArticleId));
		params.putString("type", strType);
		// The float rating is cut to an int, so 3.5 stars is sent as "3".
		params.putString("score", String.valueOf((int) ((RatingBar) mScoreDialog.findViewById(nRatingId)).getRating()));
		TaskManager.addTask(task, params, true);
	}

	public void onClickShare(View view) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.lib_select_share_way);
		// The same page url as loadContent's request. Every share way uses it.
		final String strUrl = Const.URL.BASE_SERVER_URL + mnArticleId + ".htm";
		final String strText = mArticle.strTitle + " " + strUrl;
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every button, close included, dismisses the dialog first. Close matches none of
				// the branches below.
				dialog.dismiss();
				int nId = v.getId();
				if (nId == R.id.btnShareFromSinaWeibo) {
					shareToWeibo("sina", "SinaWeiboToken", R.string.detail_weibo, strUrl);
				} else if (nId == R.id.btnShareFromQQWeibo) {
					shareToWeibo("qq", "QQWeiboToken", R.string.detail_qweibo, strUrl);
				} else if (nId == R.id.btnShareFromEmail) {
					Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
					intent.putExtra(Intent.EXTRA_SUBJECT, mArticle.strTitle);
					intent.putExtra(Intent.EXTRA_TEXT, strText);
					startActivity(intent);
				} else if (nId == R.id.btnShareFromSMS) {
					Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
					intent.putExtra("sms_body", strText);
					startActivity(intent);
				} else if (nId == R.id.btnShareFromOther) {
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_SUBJECT, mArticle.strTitle);
					intent.putExtra(Intent.EXTRA_TEXT, strText);
					startActivity(Intent.createChooser(intent, getString(R.string.detail_select_share_way)));
				}
			}
		};
		int[] arrayBtnId = {R.id.btnClose, R.id.btnShareFromSinaWeibo, R.id.btnShareFromQQWeibo,
				R.id.btnShareFromEmail, R.id.btnShareFromSMS, R.id.btnShareFromOther};
		for (int nId : arrayBtnId)
			dialog.findViewById(nId).setOnClickListener(listener);
		dialog.show();
	}

	private void shareToWeibo(String strTo, String strTokenKey, int nNameId, String strUrl) {
		// A microblog share needs a stored token for that service. Without one, the user is told
		// to bind that account first.
		if (MiscHelper.isEmpty(PrefUtil.getPreferString(strTokenKey))) {
			MessageBox.showToast(this, getString(R.string.detail_bind_first, getString(nNameId)));
			return;
		}
		Intent intent = new Intent(this, ShareMeetingActivity.class);
		intent.putExtra("title", mArticle.strTitle);
		intent.putExtra("url", strUrl);
		intent.putExtra("to", strTo);
		startActivity(intent);
	}

	private void openArticle(int nArticleId, int nEndHintId) {
		ArticleEntity article = DataCenter.getInstance().getArticleList().getArticle(nArticleId);
		// When the neighbour id has no article in the list, the end hint shows and this page stays
		// open.
		if (article == null) {
			MessageBox.showToast(this, getString(nEndHintId));
			return;
		}
		Intent intent = new Intent(this, NewDetailActivity.class);
		intent.putExtra("id", article.nId);
		intent.putExtra("title", article.strTitle);
		intent.putExtra("publishtime", article.strPublishDate);
		intent.putExtra("readtimes", article.nReadTimes);
		intent.putExtra("commentscount", article.nCommentsTimes);
		startActivity(intent);
		// This page is closed, so swiping through articles does not pile up pages.
		finish();
	}

	/*-**********************************滑动阅读与音量键************************/
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// "bCloseSlide" stores the closed state: slide reading is open only when it is false.
		Boolean bCloseSlide = PrefUtil.getPreferBoolean(Const.Pref.PREFS_KEY_CLOSESLIDE);
		// A swipe counts only when slide reading is on, the horizontal speed exceeds
		// FLIPPING_VELOCITY and the vertical travel stays under FLIPPING_V_DISTANCE.
		if (e1 == null || e2 == null || bCloseSlide == null || bCloseSlide
				|| Math.abs(velocityX) <= Const.Flipping.FLIPPING_VELOCITY
				|| Math.abs(e1.getY() - e2.getY()) >= Const.Flipping.FLIPPING_V_DISTANCE)
			return false;
		// A positive distance is a right-to-left swipe, which opens the next article. The same
		// distance left-to-right opens the previous one.
		float fDistance = e1.getX() - e2.getX();
		if (fDistance >= Const.Flipping.SLIDER_FLIPPING_H_DISTANCE)
			openArticle(DataCenter.getInstance().getArticleList().getNextId(mnArticleId), R.string.detail_no_next);
		else if (-fDistance >= Const.Flipping.SLIDER_FLIPPING_H_DISTANCE)
			openArticle(DataCenter.getInstance().getArticleList().getPrevId(mnArticleId), R.string.detail_no_prev);
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Boolean bOpenVolume = PrefUtil.getPreferBoolean(Const.Pref.PREFS_KEY_OPEN_VOLUME);
		if (bOpenVolume != null && bOpenVolume
				&& (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
			// A page is the height of the body's frame.
			int nPage = findViewById(R.id.layout_webview).getHeight();
			if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
				nPage = -nPage;
			// Clamped at 0 so paging up stops at the top. For example, at scroll 300 with a 500 px
			// frame, volume up scrolls to 0.
			mWebView.scrollTo(0, Math.max(0, mWebView.getScrollY() + nPage));
			// The key is consumed, so the volume does not change.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/*-**********************************回调处理*********************************/
	@Override
	public void onSuccessCallBack(Map<String, Object> mapData) {
		int nType = (Integer) mapData.get("tasktype");
		// Types 1 and 21 carry the body html under "content". A reply without it is handled as a
		// failure.
		if (nType == 1 || nType == 21) {
			mStrContent = (String) mapData.get("content");
			if (mStrContent == null) {
				onFailedCallBack(mapData);
				return;
			}
			// A missing title or date is filled from the reply, saved, and then the header is
			// redrawn.
			if (MiscHelper.isEmpty(mArticle.strTitle) || MiscHelper.isEmpty(mArticle.strPublishDate)) {
				if (MiscHelper.isEmpty(mArticle.strTitle) && mapData.get("title") != null)
					mArticle.strTitle = (String) mapData.get("title");
				if (MiscHelper.isEmpty(mArticle.strPublishDate) && mapData.get("publishtime") != null)
					mArticle.strPublishDate = (String) mapData.get("publishtime");
				DataCenter.getInstance().getDB().addArticle(mArticle);
				showHeader();
			}
			showContent();
			// Images are fetched only in image mode, after the first render has placed the loading
			// placeholders.
			if (!mbFullText)
				loadImages();
		} else if (nType == 24) {
			// An image reply with a file name redraws the whole body, so that image now shows in
			// its place.
			if (!MiscHelper.isEmpty((String) mapData.get("filename")))
				showContent();
		} else if (nType == 10) {
			// The dig count is raised on the in-memory list entry, and only when the list holds
			// this article.
			ArticleEntity article = DataCenter.getInstance().getArticleList().getArticle(mnArticleId);
			if (article != null)
				article.nRecommendTimes++;
			MessageBox.showToast(this, getString(R.string.detail_dig_ok));
		} else if (nType == 19 || nType == 20) {
			// The site answers without an average when it refuses the score.
			if (mapData.get("avenage") == null) {
				onFailedCallBack(mapData);
				return;
			}
			// Type 19 fills the event result and type 20 the quality result, each with the reply's
			// average and times.
			TextView txScore = (TextView) mScoreDialog.findViewById(nType == 19 ? R.id.txScoreEvent : R.id.txScoreQuality);
			txScore.setText(getString(nType == 19 ? R.string.detail_score_event_result : R.string.detail_score_quality_result,
					mapData.get("avenage"), mapData.get("times")));
		}
	}

	@Override
	protected void onFailedCallBack(Map<String, Object> mapData) {
		int nType = (Integer) mapData.get("tasktype");
		// Body failures replace the page with the failed layout; the other failures only toast.
		if (nType == 1 || nType == 21) {
			showLayout(R.id.failed_layout);
		} else if (nType == 10) {
			MessageBox.showToast(this, getString(R.string.detail_dig_failed));
		} else if (nType == 19 || nType == 20) {
			MessageBox.showToast(this, getString(R.string.detail_score_failed));
		}
	}
}
