/*
 * Shares a news item to one of two microblog services, chosen by the "to" intent extra. onCreate
 * fills an editable message from the "title" and "url" extras. The submit button rejects empty
 * text, shows a progress dialog and starts a background thread that calls shareToSina or
 * shareToQQ. Those methods report only by sending uiHandler a code from 1 to 4, and the handler
 * dismisses the dialog, shows a result toast and closes the screen, so that UI work runs on the
 * handler's thread.
 */
package com.dradeza.cnbeta.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.quararex.lib.ui.MessageBox;
import com.quararex.lib.util.MiscHelper;
import com.dradeza.cnbeta.R;
import com.dradeza.cnbeta.tab.BaseTabActivity;
import com.dradeza.cnbeta.theme.SkinThemeUtil;
import com.dradeza.cnbeta.util.PrefUtil;
import com.weibo.sina.OAuthConstant;
import com.weibo.sina.Weibo;
import com.weibo.sina.WeiboException;
import com.weibo.tencent.QWeiboSyncApi;
import com.weibo.tencent.QWeiboType;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareMeetingActivity extends BaseTabActivity
{
	/**
	 * The target service, compared case-insensitively with "sina" and "qq" both in onCreate and on
	 * the worker thread.
	 */
	private String mstrShareTo = "";
	/**
	 * Created on each submit click and dismissed by uiHandler once the share reports back.
	 */
	protected ProgressDialog mLoadingDialog;
	
	@Override
	protected void initTheme()
	{
		super.initTheme();
		
		SkinThemeUtil.setButtonTheme(
				(Button)findViewById(R.id.btn_submit),
				"R.drawable.btn_normal_4_round");
	}
	
	/**
	 * Back simply finishes this screen; uiHandler also calls it after every reported result.
	 */
	@Override
	public void back()
	{
		finish();
	}
	
	private void shareToSina(String strContent)
	{
		// Posts only when a Sina token has been stored; without one the share fails.
		String strSinaWeiboToken = PrefUtil.getPreferString("SinaWeiboToken");
		if(MiscHelper.isEmpty(strSinaWeiboToken) == false)
		{
			try
			{
				Weibo weibo = OAuthConstant.getInstance().getWeibo();
				weibo.setOAuthAccessToken(PrefUtil.getPreferString("SinaWeiboToken"), PrefUtil.getPreferString("SinaWeiboSecret"));
				// The user's text is encoded with URLEncoder's one-argument form, which uses the
				// platform default charset, while the fixed suffix is encoded as UTF-8. The two
				// encoded parts are then joined into one string.
				String finalMsg = URLEncoder.encode(strContent)
						+ URLEncoder.encode("，来自\"cnBeta.com安卓版\"的分享,下载地址:http://t.cn/zOATFpO", "UTF-8");
				weibo.updateStatus(finalMsg);
				// Code 1 reports success, and every failure path in this method sends 2 instead.
				uiHandler.sendEmptyMessage(1);
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
				uiHandler.sendEmptyMessage(2);
			}
			catch (WeiboException e)
			{
				e.printStackTrace();
				uiHandler.sendEmptyMessage(2);
			}
		}
		else
		{
			uiHandler.sendEmptyMessage(2);
		}
	}
	
	/**
	 * Unlike the Sina path, the message is sent without URL encoding. Success is read from the
	 * JSON reply: a "ret" of 0 sends 3, while any other value, an unparsable reply or a missing
	 * token sends 4.
	 */
	private void shareToQQ(String strContent)
	{
		String strQQWeibo = PrefUtil.getPreferString("QQWeiboToken");
		if(MiscHelper.isEmpty(strQQWeibo) == false)
		{
			QWeiboSyncApi qWeibo = new QWeiboSyncApi();
            try
			{
				//内容
	            String finalMsg = strContent;
				finalMsg += "，来自\"cnBeta.com安卓版\"的分享,下载地址:http://t.cn/zOATFpO";
	            
				//发布消息
	            String strResult = qWeibo.publishMsg("YOUR_QQ_WEIBO_APP_KEY",
	            		"YOUR_QQ_WEIBO_APP_SECRET",
	            		PrefUtil.getPreferString("QQWeiboToken"),
	            		PrefUtil.getPreferString("QQWeiboSecret"),
	            		finalMsg,
	            		null,
	            		QWeiboType.ResultType.ResultType_Json);
	            
	            //分析结果.
	            JSONObject jObject = new JSONObject(strResult);
	            int nRet = jObject.getInt("ret");
	            if(nRet == 0)
	            {
	            	uiHandler.sendEmptyMessage(3);
	            }
	            else
	            {
	            	uiHandler.sendEmptyMessage(4);
	            }
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				uiHandler.sendEmptyMessage(4);
			}
		}
		else
		{
			uiHandler.sendEmptyMessage(4);
		}
	}
	
	/**
	 * Created while the activity is constructed, so handleMessage runs on that thread's looper
	 * rather than on the worker thread. Code 0 only dismisses the dialog. Codes 1 and 3 mean
	 * success and codes 2 and 4 mean failure for the two services, and each of these also shows a
	 * toast and closes the screen.
	 */
	private Handler uiHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case 0:
				mLoadingDialog.dismiss();
				break;
			case 1:
				mLoadingDialog.dismiss();
				MessageBox.showToast(getApplicationContext(), "成功分享至新浪微博");
				back();
				break;
			case 2:
				mLoadingDialog.dismiss();
				MessageBox.showToast(getApplicationContext(), "会议分享至新浪微博失败");
				back();
				break;
			case 3:
				mLoadingDialog.dismiss();
				MessageBox.showToast(getApplicationContext(), "成功分享至腾讯微博");
				back();
				break;
			case 4:
				mLoadingDialog.dismiss();
				MessageBox.showToast(getApplicationContext(), "会议分享至腾讯微博失败");
				back();
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// This must come before setContentView below, because window features cannot be requested
		// once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ac_share_meeting);
		init("新闻分享");
		
		// Sets the OAuth consumer settings as process-wide system properties under the weibo4j
		// keys, before any share can start.
		System.setProperty("weibo4j.oauth.consumerKey", "YOUR_SINA_CONSUMER_KEY");
		System.setProperty("weibo4j.oauth.consumerSecret", "YOUR_SINA_CONSUMER_SECRET");
				
		// The extras bundle and its "to" entry must be present, since both are dereferenced
		// without checks.
		Bundle b = getIntent().getExtras();
		final String strTitle = b.getString("title");
		final String strUrl = b.getString("url");
		mstrShareTo = b.getString("to");
		
		Button btnShare = (Button)findViewById(R.id.btn_submit);
		if(btnShare != null)
		{
			// An unrecognised target leaves the button label from the layout unchanged.
			if(mstrShareTo.equalsIgnoreCase("sina"))
			{
				btnShare.setText("立即分享到新浪微博");
			}
			else if(mstrShareTo.equalsIgnoreCase("qq"))
			{
				btnShare.setText("立即分享到腾讯微博");
			}
		}
		
		//填写内容.
		final EditText editShareContent = (EditText)findViewById(R.id.editSharingContent);
		editShareContent.setText("推荐一个cnBeta.com上的的新闻，《" + strTitle + "》，" + strUrl);
		
		Button btnSubmit = (Button) findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The text is read at click time, so the user's edits to the prefilled message are
				// what gets posted.
				final String strContent = editShareContent.getText().toString();
				if(MiscHelper.isEmpty(strContent))
				{
					MessageBox.showToast(ShareMeetingActivity.this, getString(R.string.mypages_share_empty));
					return;
				}
				if(mstrShareTo.equalsIgnoreCase("sina"))
				{
					mLoadingDialog = MessageBox.createProgressDlg(
							ShareMeetingActivity.this,
							"正在分享至新浪微博，请稍候...");
				}
				else if(mstrShareTo.equalsIgnoreCase("qq"))
				{
					mLoadingDialog = MessageBox.createProgressDlg(
							ShareMeetingActivity.this,
							"正在分享至腾讯微博，请稍候...");
				}
				mLoadingDialog.show();
				
				//执行.
				Runnable runable = new Runnable() {
					@Override
					public void run()
					{
						if(mstrShareTo.equalsIgnoreCase("sina"))
						{
							shareToSina(strContent);
						}
						else if(mstrShareTo.equalsIgnoreCase("qq"))
						{
							shareToQQ(strContent);
						}
					}
				};
				new Thread(runable).start();
			}
		});
	}
}
