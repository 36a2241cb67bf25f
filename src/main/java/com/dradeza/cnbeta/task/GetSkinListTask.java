/*
 * Downloads the skin catalogue as JSON and turns it into a list of skin entries, with response
 * caching switched on. parseResponse returns a map keyed by "tasktype" and "errcode", plus "list"
 * on success. It also rebuilds the shared skin list in DataCenter, so both lists hold the same
 * entries in the same order: a built-in entry with id "0" first, then each server entry that
 * ProtocolHelper.getSkinEntity could read.
 */
package com.dradeza.cnbeta.task;

import android.content.Context;
import android.graphics.Color;

import com.quararex.lib.http.HttpUtil;
import com.quararex.lib.http.ICallBack;
import com.dradeza.cnbeta.db.DataCenter;
import com.dradeza.cnbeta.model.SkinEntity;
import com.dradeza.cnbeta.model.SkinEntityList;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSkinListTask extends ApplicationTask {

	public GetSkinListTask(Context context, ICallBack callback) {
		super(context, callback);
		mbCached = true;
		mnTaskType = 22;

		mStrUrl = "http://www.skinhost.example/cnbeta/skin/1.0/skin.json";
		mStrResponseEncoding = "utf-8";
		// Lifetime of the cached catalogue, passed to ApplicationTask's cache handling.
		setCachedTime(2592000L);
	}

	@Override
	protected Map<String, Object> parseResponse(String strResponse) {
		Map<String, Object> mapData = new HashMap<String, Object>();
		mapData.put("tasktype", mnTaskType);
		mapData.put("errcode", 1);

		JSONObject result = null;
		try {
			// A body that is not a JSON object ends parsing here with ERROR_SERVER_PACKET and
			// leaves the shared skin list untouched.
			result = new JSONObject(strResponse);
		} catch (Exception e) {
			setErr(HttpUtil.ERROR_SERVER_PACKET, mapData);
			return mapData;
		}

		try {
			JSONArray dataJson = result.getJSONArray("skins");
			if (dataJson != null) {
				// getJSONArray throws when "skins" is absent, which jumps to the catch before this
				// clear runs. A response without the array therefore keeps the previous shared
				// skins.
				DataCenter.getInstance().mListSkin.clear();
				SkinEntityList listSkins = new SkinEntityList();
				
				SkinEntity skinInfo = new SkinEntity();
				skinInfo.strSkinId = "0";
				skinInfo.strName = "默认皮肤";
				skinInfo.nSkinColor = Color.parseColor("#767778");
				listSkins.addSkin(skinInfo);
				DataCenter.getInstance().mListSkin.addSkin(skinInfo);
				
				int n = dataJson.length();
				for (int i =  0; i < n; i ++) {
					JSONObject jData = dataJson.getJSONObject(i);
					skinInfo = ProtocolHelper.getSkinEntity(jData);
					// Entries whose fields fail to parse come back null and are dropped, so list
					// positions can differ from array indexes.
					if (skinInfo != null) {
						DataCenter.getInstance().mListSkin.addSkin(skinInfo);
						listSkins.addSkin(skinInfo);
					}
				}
				mapData.put("list", listSkins);
				setErr(1, mapData);
			} else {
				setErr(HttpUtil.ERROR_SERVER_PACKET, mapData);
			}
		} catch (JSONException e1) {
			// If an element fails mid-loop, the shared list already holds the default entry and
			// every entry read before the failure, while the result map gets no "list".
			setErr(HttpUtil.ERROR_SERVER_PACKET, mapData);
		}

		return mapData;
	}

}
