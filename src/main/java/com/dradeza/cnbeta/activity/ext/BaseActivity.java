package com.dradeza.cnbeta.activity.ext;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.quararex.lib.http.HttpUtil;
import com.quararex.lib.util.MiscHelper;

import java.util.Map;

/**
 * Activity that may run embedded inside a hosting activity; activity launches and the back key go
 * through that host when there is one.
 */
public class BaseActivity extends Activity {
	public void initTheme() {
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initTheme();
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		Activity parentActivity = getParent();
		if (parentActivity == null) {
			super.startActivityForResult(intent, requestCode);
		} else {
			parentActivity.startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * Public entry so a host can hand a received result on to this activity's onActivityResult.
	 */
	public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
		onActivityResult(requestCode, resultCode, data);
	}

	// Returns true when the result carries an error code.
	protected boolean showErrMsg(Map<String, Object> mapData) {
		boolean bError = true;

		Integer nerrno = (Integer) mapData.get("errcode");
		// errcode ERROR_SUCCESS means success; any other or a missing code is logged and its
		// errmsg, if not empty, is shown as a toast.
		if (nerrno == null || nerrno != HttpUtil.ERROR_SUCCESS) {
			Log.d("Main", "errno:" + nerrno);
			String strErrMsg = (String) mapData.get("errmsg");
			if (!MiscHelper.isEmpty(strErrMsg)) {
				Toast toast = Toast.makeText(this, strErrMsg, Toast.LENGTH_SHORT);
				toast.show();
			}
		} else {
			bError = false;
		}
		return bError;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event goes to the host; key repeats from holding the key fall
		// through to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Let the hosting activity handle the back key.
			Activity parentActivity = getParent();
			if (parentActivity != null) {
				return parentActivity.onKeyDown(keyCode, event);
			}
		}

		return super.onKeyDown(keyCode, event);
	}

}
