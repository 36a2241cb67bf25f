package com.dradeza.cnbeta.activity.ext;

import com.quararex.lib.http.HttpUtil;
import com.quararex.lib.http.ICallBack;
import com.dradeza.cnbeta.tab.BaseTabActivity;

import java.util.Map;

public class CallBackActivity extends BaseTabActivity implements ICallBack {
	@Override
	public void doCallBack(Map<String, Object> mapData) {
		// Maps without a tasktype are ignored. An errcode of exactly ERROR_SUCCESS counts as
		// success; a missing or other errcode counts as failure.
		Integer msgType = (Integer) mapData.get("tasktype");
		if (msgType != null) {
			Integer nError = (Integer) mapData.get("errcode");
			if (nError != null && nError == HttpUtil.ERROR_SUCCESS) {
				onSuccessCallBack(mapData);
			} else {
				onFailedCallBack(mapData);
			}
		}
	}

	public void onSuccessCallBack(Map<String, Object> mapData) {
	}

	protected void onFailedCallBack(Map<String, Object> mapData) {
	}

}
