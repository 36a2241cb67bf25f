/*
 * Shows Android alert dialogs, toasts and progress dialogs for a given Context. The setters fill
 * protected fields for the title, message, button labels and three click listeners, and
 * buildTipDialog reads those fields to create an AlertDialog. A subclass can set the fields and
 * call buildTipDialog, or call showDialog, which overwrites the fields and shows the dialog at
 * once. The fields keep their last values, so a later build reuses them.
 */
package com.quararex.lib.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.widget.Toast;

public class MessageBox {
	protected Context mContext;
	protected String mstrTitle;
	protected String mstrInfo;
	
	protected OnClickListener mConfirmListener;
	protected OnClickListener mCancleListener;
	protected OnClickListener mNeutralListener;
	
	/**
	 * Default button labels. setOkText, setCancelText and setNeutralText replace them before the
	 * next build.
	 */
	protected String mStringOk = "确定";
    protected String mStringCancel = "取消";
    protected String mStringNeutral = "其余";
	
	public MessageBox(Context context){
		mContext = context;
	}
	
	// set the text
	public void setTitle(String strTitle){
		mstrTitle = strTitle;
	}
	
	public void setInfo(String strInfo){
		mstrInfo = strInfo;
	}
	
	public void setOkText(String strOK){
		mStringOk = strOK;
	}
	
	public void setCancelText(String strCancel){
		mStringCancel = strCancel;
	}
	
	public void setNeutralText(String strNeutral){
        mStringNeutral = strNeutral;
    }
	
	
	
	public void setConfirmListener(OnClickListener confirmListener){
		mConfirmListener = confirmListener;
	}
	
	public void setCancelListener(OnClickListener cancelListener){
		mCancleListener = cancelListener;
	}
	
	public void setNeutralListener(OnClickListener neutralListener){
	       mNeutralListener = neutralListener;
	    }
	    

	/**
	 * Creates the dialog without showing it. Each button is added only when its guarding listener
	 * field is non-null, so the neutral button appears only when a neutral listener is set.
	 */
	protected Dialog buildTipDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mstrTitle);
        builder.setMessage(mstrInfo);
        if (mCancleListener != null) {
            builder.setPositiveButton(mStringOk, mConfirmListener);    
        }
        
        if (mConfirmListener != null) {
        	builder.setNegativeButton(mStringCancel, mCancleListener);   
        }
       
        if (mNeutralListener != null) {
        	builder.setNeutralButton(mStringNeutral, mNeutralListener);
        }
        
        return builder.create();
    }
	
	// default no-op listeners used when none is supplied
	private OnClickListener confirmListener = new OnClickListener(){

		@Override
		public void onClick(DialogInterface dialog, int which) {
		}	
	};
	
	private OnClickListener cancelListener = new OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog,int which) {
		}
	};
	
	
	// to invoke the dialog
	public void showDialog(String strTitle, String strInfo, OnClickListener dialogConfirmListener, OnClickListener dialogCancelListener, OnClickListener dialogNeutralListener){
		// Every argument overwrites its field, nulls included. Calling a shorter overload
		// therefore drops a neutral listener set earlier with setNeutralListener.
		mstrTitle = strTitle;
		mstrInfo = strInfo;
		mConfirmListener = dialogConfirmListener;
		mCancleListener = dialogCancelListener;
		mNeutralListener = dialogNeutralListener;
		// Null confirm and cancel listeners are replaced with the no-op listeners. Both fields are
		// then non-null when buildTipDialog checks them, so the OK and Cancel buttons are always
		// added, and clicking either one only closes the dialog.
		if(mConfirmListener == null)
		{
			mConfirmListener = confirmListener;
		}
		
		if(mCancleListener == null)
		{
			mCancleListener = cancelListener;
		}		
		
        buildTipDialog().show();
     
	}
	
	public void showDialog(String strTitle, String strInfo, OnClickListener dialogConfirmListener, OnClickListener dialogCancleListener){
		this.showDialog(strTitle, strInfo, dialogConfirmListener, dialogCancleListener, null);
	}
	
	public void showDialog(String strTitle, String strInfo, OnClickListener dialogConfirmListener){
		this.showDialog(strTitle, strInfo, dialogConfirmListener, null, null);
	}
		

	public void showDialog(String strTitle, String strInfo){
		this.showDialog(strTitle, strInfo, null, null, null);
	}
	
	public void showToast(String strMsg){
		Toast.makeText(mContext, strMsg, Toast.LENGTH_SHORT).show();
	}
	
	
	public static void showToast(Context context, String strMsg){
		Toast.makeText(context, strMsg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Returns the dialog unshown; the caller must call show and later dismiss.
	 */
	public static ProgressDialog createProgressDlg(Context context, String strMsg){
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(strMsg);
		return progressDialog;
	}

}
