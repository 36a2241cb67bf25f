/*
 * Runs the pop-up for writing a comment on one article. It builds the dialog, fetches a verify
 * image through GetImageVerifyCodeTask, then posts the form through SendCommentTask. Both tasks
 * report back through doCallBack, which routes each result by the map's tasktype and errcode to
 * the image handler or the submission handler. The session id that comes with the image is sent as
 * a cookie with the comment, so an image fetch has to succeed before a submission can match it.
 * Preferences supply the user name, the fast comment and the last typed text, and a successful
 * comment is stored in the app database.
 */
package com.dradeza.cnbeta.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.quararex.lib.http.HttpUtil;
import com.quararex.lib.http.ICallBack;
import com.quararex.lib.http.TaskManager;
import com.quararex.lib.ui.MessageBox;
import com.quararex.lib.util.MiscHelper;
import com.dradeza.cnbeta.Const;
import com.dradeza.cnbeta.R;
import com.dradeza.cnbeta.db.AppDBHelper;
import com.dradeza.cnbeta.db.DataCenter;
import com.dradeza.cnbeta.task.GetImageVerifyCodeTask;
import com.dradeza.cnbeta.task.SendCommentTask;
import com.dradeza.cnbeta.theme.SkinThemeUtil;
import com.dradeza.cnbeta.util.PrefUtil;

import java.util.Map;

public class AddCommentDialog implements ICallBack 
{
	protected Activity 			mParentActivity = null;
	protected String 			mstrArticleTitle = "";
	/**
	 * Filled from the image task's session value, and empty until an image fetch succeeds while
	 * the dialog is showing.
	 */
	protected String      		mStrSessionID = "";
	protected String 			mstrReplyContent = "";
	/**
	 * Floor number of the comment being replied to. It is -1 when not replying, and any value of 0
	 * or less leaves the floor out of the quote.
	 */
	protected int				mnReplyIndex = -1;
	protected int               mnArticleId = 0;
	/**
	 * The text as typed when it was sent, kept for 我的评论 in case the dialog is closed before the
	 * result arrives.
	 */
	protected String			mstrSentContent = "";
	
	/**
	 * Null whenever no dialog exists. Back, cancel and a successful send all dismiss it and set it
	 * to null, so the next showCommentDialog builds a fresh one.
	 */
	protected Dialog 			mPopupDialog = null;
	protected ProgressDialog 	loadingDialog = null;//进度条对话框
	
	public AddCommentDialog(Activity parentActivity, int nArticleId, String strArticleTitle)
	{
		mParentActivity = parentActivity;
		mstrArticleTitle = strArticleTitle;
		mnArticleId = nArticleId;
	}
	
	/**
	 * Swaps the image slot for a spinner while a fetch runs, and back again afterwards. It does
	 * nothing when the dialog is gone.
	 */
	protected void showVerifyCodeLoadingLayout(boolean bShow)
	{
		if(mPopupDialog==null)
			return;
		
		ProgressBar loadingProcess = (ProgressBar) mPopupDialog.findViewById(R.id.loading_processbar);
		ImageView imageVerifyCode = (ImageView) mPopupDialog.findViewById(R.id.imgVerifyCode);
		if(bShow)
		{
			loadingProcess.setVisibility(View.VISIBLE);
			imageVerifyCode.setVisibility(View.GONE);		
		}
		else
		{
			loadingProcess.setVisibility(View.GONE);
			imageVerifyCode.setVisibility(View.VISIBLE);
		}
	}	
	
	/**
	 * Stores the quoted comment so that the submit handler appends it to the text, then opens the
	 * same dialog.
	 */
	public void showReplyCommentDialog(int nIndex, String strReplyContent)
	{
		mstrReplyContent = strReplyContent;
		mnReplyIndex = nIndex;
		
		showCommentDialog();		
	}	
	
	
	public boolean isShow()
	{
		return (mPopupDialog == null) ? false : mPopupDialog.isShowing();
	}
	
	public void showCommentDialog()
	{	
		// The dialog and its styled views are built and shown only when none exists, but the
		// listeners below are attached on every call.
		if(mPopupDialog == null)
		{	
			mPopupDialog = new Dialog(this.mParentActivity, R.style.FullHeightDialog);
			mPopupDialog.setContentView(R.layout.ac_add_comment);

			ScrollView layout = (ScrollView) mPopupDialog.findViewById(R.id.addCommentLayout);
			SkinThemeUtil.setBackgroundColor(layout, "R.color.addcomment_dlg_background");	
			
			Button btnCancel = (Button)mPopupDialog.findViewById(R.id.btnCancel);
			SkinThemeUtil.setButtonTheme(btnCancel, "R.drawable.btn_normal_4_round");
			
			mPopupDialog.show();							
		}

		// Back closes and forgets the dialog instead of only hiding it, the same as the cancel
		// button.
		mPopupDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {  
		     public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
		     {  				    	 
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
					{
						if ((mPopupDialog != null) && mPopupDialog.isShowing()) 
						{
							mPopupDialog.dismiss();
							mPopupDialog = null;
							return true;
						}
					} 
					return false;
		     }  
		  }); 
			
		EditText editUserName = (EditText) mPopupDialog.findViewById(R.id.editName);
		editUserName.setText(PrefUtil.getPreferString("sCommentname"));
		
		final EditText editContent =(EditText) mPopupDialog.findViewById(R.id.editContent);
		// Every change writes the whole text to sLastComments, so the last-comment box restores
		// the latest draft even if it was never sent. Text filled in by the fast-comment box is
		// saved there too.
		editContent.addTextChangedListener(new TextWatcher(){  
	        public void onTextChanged(CharSequence s, int start, int before, int count) 
	        {
	        	PrefUtil.setPreferString("sLastComments", editContent.getText().toString());
	        }  
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}  
	        public void afterTextChanged(Editable s) {}  
		});  
		
		final EditText editVerifyCode =(EditText) mPopupDialog.findViewById(R.id.editVerifyCode);
		editVerifyCode.setInputType(InputType.TYPE_CLASS_NUMBER); //只输入数字
		// The hint is kept as real field content. Focus clears it if it is still the hint, and
		// leaving an empty field puts it back.
		editVerifyCode.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus) 
			{
				String strHint = mParentActivity.getResources().getString(R.string.string_input_verifycode);
				String strVerify = editVerifyCode.getText().toString();
				if(hasFocus)
				{
					if(strVerify.equalsIgnoreCase(strHint))
					{
						editVerifyCode.setText("");
					}
				}
				else // 失去焦点
				{
					if(strVerify.equalsIgnoreCase(""))
					{
						editVerifyCode.setText(strHint);
					}
				}
			}	
		});
		
		final CheckBox cbFastComment = (CheckBox)mPopupDialog.findViewById(R.id.cb_fastcomment);
		CheckBox.OnCheckedChangeListener cbFastCommentChangeListener = new CheckBox.OnCheckedChangeListener() 
		{		
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				// Acts only on checking, and unchecking leaves the text as it is. A stored fast
				// comment replaces whatever was typed.
				if(cbFastComment.isChecked())
				{
					String strFastComment = PrefUtil.getPreferString("sFastComments");
					if(MiscHelper.isEmpty(strFastComment))
					{
						MessageBox.showToast(mParentActivity, "您尚未设置快速回复的内容");
					}
					else
					{
						EditText editContent =(EditText) mPopupDialog.findViewById(R.id.editContent);  
						if(editContent!=null)
						{
							editContent.setText(strFastComment);
						}
					}
				}
			}
		};
		cbFastComment.setOnCheckedChangeListener(cbFastCommentChangeListener);
		
		final CheckBox cbLastComment = (CheckBox)mPopupDialog.findViewById(R.id.cb_lastcomment);
		CheckBox.OnCheckedChangeListener cbLastCommentChangeListener = new CheckBox.OnCheckedChangeListener() 
		{		
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				if(cbLastComment.isChecked())
				{
					String strLastComment = PrefUtil.getPreferString("sLastComments");
					if(MiscHelper.isEmpty(strLastComment))
					{
						MessageBox.showToast(mParentActivity, "没有找到您上次的评论记录");
					}
					else
					{
						EditText editContent =(EditText) mPopupDialog.findViewById(R.id.editContent);  
						if(editContent!=null)
						{
							editContent.setText(strLastComment);
						}
					}
				}
			}
		};
		cbLastComment.setOnCheckedChangeListener(cbLastCommentChangeListener);
		
	    Button btnCancel 		= (Button)mPopupDialog.findViewById(R.id.btnCancel);
	    Button btnAddComment 	= (Button)mPopupDialog.findViewById(R.id.btnAddComment);
	    
	    btnCancel.setOnClickListener(btnCancelClickListener);
	    btnAddComment.setOnClickListener(btnAddCommentClickListener);
	    
		ImageView imgVerifyCode = (ImageView) mPopupDialog.findViewById(R.id.imgVerifyCode);
		if(imgVerifyCode!=null)
		{
			imgVerifyCode.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) 
				{
					showVerifyCode();
				}
			});
			
			// Fetches the first image as soon as the dialog opens, which also brings the session
			// id the submission needs.
			showVerifyCode(); //set the image 
		}
	}
	
	public void closeCommentDialog()
	{
		
	}

	/**
	 * Starts an async image fetch. Its result comes back through doCallBack, which passes type 4
	 * to the image handlers.
	 */
	protected void showVerifyCode()
	{
		ImageView imgVerifyCode = (ImageView) mPopupDialog.findViewById(R.id.imgVerifyCode);
		if(imgVerifyCode!=null)
		{
			showVerifyCodeLoadingLayout(true);
			
			String strImageUrl = "http://www.cnbeta.com/validate1.php?";
			// Appending the current time in milliseconds gives each fetch a URL that differs from
			// the last one.
			strImageUrl += String.valueOf(System.currentTimeMillis());
			
			GetImageVerifyCodeTask task = new GetImageVerifyCodeTask(mParentActivity, this);
			task.setUrl(strImageUrl);
			
			TaskManager.addTask(task, null);
		}
	}	

	/**
	 * Cancel discards the dialog and its fields, but sLastComments still holds the typed draft.
	 */
	View.OnClickListener btnCancelClickListener = new View.OnClickListener() 
	{
		public void onClick(View v)
		{
			if(mPopupDialog!=null)
			{
				mPopupDialog.dismiss();	
				mPopupDialog = null;
			}				
		}
	};	
	
	/**
	 * Created without a Looper argument, so it runs messages on the thread that created this
	 * object. Message 0 means sent and 1 means failed, and both close the progress dialog.
	 */
	private Handler uiHandler = new Handler()
	{
		public void handleMessage(Message msg)//当有消息发送出来的时候就执行Handler的这个方法
		{
			switch(msg.what)
			{
	            //评论提交成功，消除进度条并提示
	        	case 0:
	        	{
	        		if(loadingDialog != null && loadingDialog.isShowing())
	        			loadingDialog.dismiss();
	        		MessageBox.showToast(mParentActivity.getApplicationContext(), "您的评论已经提交成功！");
	        	}
	        	break;
	        	
	            //评论提交失败，消除进度条
	        	case 1:
	        	{
	        		if(loadingDialog != null && loadingDialog.isShowing())
	        			loadingDialog.dismiss();
	        	}
	        	break;
			}
		}
	};
	
	/**
	 * Checks the content and the verify code, builds the form, queues the send task and shows a
	 * progress dialog that the result handlers close.
	 */
	View.OnClickListener btnAddCommentClickListener = new View.OnClickListener() 
	{
		public void onClick(View v)
		{
			EditText editName =(EditText) mPopupDialog.findViewById(R.id.editName);			
			String strUserName = editName.getText().toString();

			EditText editContent =(EditText) mPopupDialog.findViewById(R.id.editContent);
			String strContent = editContent.getText().toString();
			
			// Check comment content
			if(MiscHelper.isEmpty(strContent))
			{
				MessageBox.showToast(mParentActivity, "亲，啥都不写怎么能提交呢！");
				return ;
			}
			
			// Example: replying to floor 3 with the quote "abc" turns "ok" into "ok //@ 3楼： abc".
			// With an index of 0 or -1 it becomes "ok //@ abc".
			if(!TextUtils.isEmpty(mstrReplyContent))
			{
				if(mnReplyIndex > 0)
					strContent +=  " //@ " + String.valueOf(mnReplyIndex) + "楼： " + mstrReplyContent;
				else
					strContent +=  " //@ " + mstrReplyContent;
			}
		
			EditText editVerifyCode =(EditText) mPopupDialog.findViewById(R.id.editVerifyCode);
			String strVerifyCode = editVerifyCode.getText().toString();
			
			if(MiscHelper.isEmpty(strVerifyCode))
			{
				MessageBox.showToast(mParentActivity, "亲，验证码不能空着哦！");
				return ;
			}
			else if(strVerifyCode.length()!=4)
			{
				MessageBox.showToast(mParentActivity, "亲，验证码的长度是四位，麻烦检查一下！");
				return ;
			}
			//生成task,异步任务
			String strUrl = "http://www.cnbeta.com/Ajax.comment.php?ver=new&randum=";
			strUrl += String.valueOf(System.currentTimeMillis());
			
			SendCommentTask task = new SendCommentTask(mParentActivity, AddCommentDialog.this);
			task.setUrl(strUrl);
			
			// The referer carries the article id in its path, so the post points back at the
			// article being commented on.
			Bundle headParams = new Bundle();
			headParams.putString("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			headParams.putString("User-Agent", "Mozilla/5.0 AppleWebKit/533.1 (KHTML, like Gecko)");
			headParams.putString("Referer", "http://www.cnbeta.com/articles/" + mnArticleId + ".htm");
			
			// Ties this post to the session of the verify image fetched last. If no image fetch
			// has succeeded, the id is sent empty.
			String strCookie = "PHPSESSID=" + mStrSessionID + "; cbGuestName=; cbGuestPage=; cbGuestEmail=";
			headParams.putString("Cookie", strCookie);
			task.setHeader(headParams);
			
			// sid is the article id and valimg_main is the typed code. The subject is the article
			// title with a "Re:" prefix.
			Bundle params = new Bundle();			
			params.putString("tid", "0");
			params.putString("sid", String.valueOf(mnArticleId));
			params.putString("valimg_main", strVerifyCode);
			params.putString("nowname", strUserName);
			params.putString("comment",strContent);
			params.putString("nowsubject", "Re:" + mstrArticleTitle);
			params.putString("nowpage", "");
			params.putString("nowemail",""); 			
			
			TaskManager.addTask(task, params);
			// Read again from the field, so the stored record keeps the user's own text without
			// the appended reply quote.
			mstrSentContent = editContent.getText().toString();
			
	        loadingDialog = MessageBox.createProgressDlg(mParentActivity, "正在提交评论，请稍候...");
	        loadingDialog.show();
		}
	};
	
	/**
	 * Results without a tasktype are ignored. The rest go to the success or failure path by
	 * errcode.
	 */
	@Override
	public void doCallBack(Map<String, Object> mapData)
	{
		Integer msgType = (Integer) mapData.get("tasktype");
		if(msgType == null)
			return;
		
		Integer nError = (Integer) mapData.get("errcode");
		// Only errcode ERROR_SUCCESS counts as success. A missing or any other value goes to the
		// failure path.
		if(nError==null || nError!=HttpUtil.ERROR_SUCCESS) //error failed 0
		{
			onFailedCallBack(mapData);	
		}
		else //success 1
		{
			onSuccessCallBack(mapData);					
		}
	}
	
	/**
	 * Drops results that arrive after the dialog was closed, so a late image never touches a
	 * discarded view.
	 */
	protected void onSuccessImageVerifyCodeCallBack(Map<String, Object>  mapData)
	{
		if(mPopupDialog==null || !mPopupDialog.isShowing())
			return;
		
		Bitmap bm = (Bitmap) mapData.get("bitmap");
		// Read before the bitmap check, so the session is replaced even when no image came back.
		mStrSessionID = (String) mapData.get("session");

		if(bm != null)
		{
			ImageView imgVerifyCode = (ImageView) mPopupDialog.findViewById(R.id.imgVerifyCode);
			if(imgVerifyCode!=null)
			{
				showVerifyCodeLoadingLayout(false);
				imgVerifyCode.setImageBitmap(bm);
			}
		}
		else
		{
			// The fetch failed: the image is shown again so that a tap on it retries.
			showVerifyCodeLoadingLayout(false);
		}
	}
	
	/**
	 * Closes the progress dialog through the handler, saves the sent text against the article id
	 * when a database is available, then closes the comment dialog.
	 */
	protected void onSuccessAddCommentCallBack(Map<String, Object>  mapData)
	{
		uiHandler.sendEmptyMessage(0);    		
		//保存评论信息
		AppDBHelper db = DataCenter.getInstance().getDB();
		if(db!=null)
		{
			db.insertCommentedInfo(mnArticleId, mstrSentContent);
		}
		
		if(mPopupDialog!=null)
		{
			mPopupDialog.dismiss();	
			mPopupDialog = null;
		}
	}
	
	protected void onFailedAddCommentCallBack(Map<String, Object>  mapData)
	{
		uiHandler.sendEmptyMessage(1);
		
		String strErrorMsg = (String)mapData.get("errmsg");
		if(!MiscHelper.isEmpty(strErrorMsg))
		{
			MessageBox.showToast(mParentActivity, strErrorMsg);
		}
		
		// A missing code becomes 0, so the comparison below never unboxes null.
		Integer nCode = (Integer)mapData.get("errcode");
		if(nCode==null)
			nCode = 0;
		
		// On a wrong code the field is cleared and a new image and session are fetched before the
		// next try, unless the dialog has been closed meanwhile.
		if(nCode == Const.AppError.ERROR_ADD_COMMENT_VERIFY_CODE && mPopupDialog != null) //验证码出错
		{
			EditText editVerify = (EditText) mPopupDialog.findViewById(R.id.editVerifyCode);
			editVerify.setText("");			
			
			showVerifyCode();
		}
	}
	
	protected void onFailedCallBack(Map<String, Object>  mapData)
	{
		Integer msgType = (Integer) mapData.get("tasktype");	
		// A submission failure (type 5) is reported; a failed verify image (type 4) is shown again
		// so that a tap on it retries.
		if(msgType==5)
		{
			onFailedAddCommentCallBack(mapData);	
		}
		else if(msgType==4)
		{
			showVerifyCodeLoadingLayout(false);
		}
	}
	
	/**
	 * The same refresh as tapping the image, for callers that pass a view.
	 */
	public void OnRefreshImageCode(View v)
	{
		showVerifyCode();
	}
	
	/**
	 * Type 4 goes to the image handler and type 5 to the submission handler. Other types are
	 * dropped.
	 */
	public void onSuccessCallBack(Map<String, Object> mapData)
	{
		Integer msgType = (Integer) mapData.get("tasktype");	
		
		if(msgType == 4)
		{
			onSuccessImageVerifyCodeCallBack(mapData);		
		}
		else if(msgType == 5)
		{
			onSuccessAddCommentCallBack(mapData);
		}
	}
}
