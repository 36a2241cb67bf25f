/*
 * Turns one JSON skin descriptor into a SkinEntity, or null when a required field is missing or
 * has the wrong type. The install status is then filled in from DataCenter's application context.
 */
package com.dradeza.cnbeta.task;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import com.dradeza.cnbeta.db.DataCenter;
import com.dradeza.cnbeta.model.SkinEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolHelper {

	public static SkinEntity getSkinEntity(JSONObject jData) {
		SkinEntity entity = null;
		Context context = DataCenter.getInstance().mApplicationContext;

		try {
			entity = new SkinEntity();
			entity.strSkinId = jData.getString("id");
			entity.strName = jData.getString("name");
			entity.strPkgName = jData.getString("pkgname");
			entity.strVersion = jData.getString("verstr");
			entity.nPkgVersionCode = jData.getInt("version");
			entity.strDownloadUrl = jData.getString("apk");
			entity.nSize = jData.getLong("size");
			// Only JSONException is caught here; the colour string goes straight to
			// Color.parseColor.
			entity.nSkinColor = Color.parseColor(jData.getString("color"));
			
			// Needs DataCenter's application context to be set before this call.
			entity.setInstallStatus(context);
		} catch (JSONException e1) {
			Log.e("cnBetaReader",
					"Parser SkinEntity Error: " + e1.getMessage());
			// The null return tells GetSkinListTask to skip this entry.
			entity = null;
		}
		return entity;
	}

}
