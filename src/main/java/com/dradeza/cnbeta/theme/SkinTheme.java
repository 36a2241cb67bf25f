/*
 * Looks up colors and drawables by string key. reInit picks the skin package from preferences,
 * find tries that package and then the app, and getId turns a key into an id through
 * getIdentifier. The constructor calls reInit once; call it again after the skin preference
 * changes.
 */
package com.dradeza.cnbeta.theme;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.dradeza.cnbeta.util.PrefUtil;

/**
 * Resolves keys such as "R.color.main_background" first in the skin package named by the
 * preference "sCurrentSkinTheme", then in the app's own resources.
 */
public class SkinTheme {
	private Context mAppCtx = null;
	/**
	 * Null when no skin is chosen or the chosen one is not installed.
	 */
	private ForeignPackage mSkinPackage = null;

	public SkinTheme(Context appCtx) {
		mAppCtx = appCtx;
		reInit();
	}

	/**
	 * Re-reads the current skin. An empty name or a package that is not installed means the
	 * app's own resources.
	 */
	public void reInit() {
		// Cleared first so that a failed lookup never keeps the previous skin.
		mSkinPackage = null;
		String strPkgName = PrefUtil.getPreferString("sCurrentSkinTheme");
		if (mAppCtx != null && strPkgName.length() > 0) {
			try {
				mSkinPackage = new ForeignPackage(mAppCtx, strPkgName);
			} catch (NameNotFoundException e) {
				mSkinPackage = null;
			}
		}
	}

	/**
	 * -1 when the key is found nowhere.
	 */
	public int getColor(String strKey) {
		// The one-element array lets find return both the id and the Resources it belongs to,
		// since skin ids and app ids differ.
		Resources[] arrRes = new Resources[1];
		int nId = find(strKey, "color", arrRes);
		return nId == 0 ? -1 : arrRes[0].getColor(nId);
	}

	public Drawable getDrawable(String strKey) {
		Resources[] arrRes = new Resources[1];
		int nId = find(strKey, "drawable", arrRes);
		return nId == 0 ? null : arrRes[0].getDrawable(nId);
	}

	public Drawable getColorDrawable(String strKey) {
		int nColor = getColor(strKey);
		if (nColor == -1)
			return null;
		return new ColorDrawable(nColor);
	}

	/**
	 * The key's id in the skin package, else in the app's own resources, with those resources in
	 * arrRes[0]; 0 when neither has it.
	 */
	private int find(String strKey, String strType, Resources[] arrRes) {
		// If the skin's resources are null, getId gives 0 and the lookup falls through to the app.
		if (mSkinPackage != null) {
			arrRes[0] = mSkinPackage.getResources();
			int nId = getId(arrRes[0], mSkinPackage.getPackageName(), strKey, strType);
			if (nId != 0)
				return nId;
		}
		if (mAppCtx == null)
			return 0;
		arrRes[0] = mAppCtx.getResources();
		return getId(arrRes[0], mAppCtx.getPackageName(), strKey, strType);
	}

	/**
	 * "R.color.x" gives the id of color x in strPkgName, or 0 when the key is not of strType.
	 */
	private static int getId(Resources res, String strPkgName, String strKey, String strType) {
		if (res == null || strKey == null)
			return 0;
		// "R.color.main_background" splits into R, color and main_background; asked with strType
		// "drawable" it gives 0, because the middle part does not match.
		String[] arrParts = strKey.split("\\.");
		if (arrParts.length != 3 || !arrParts[1].equals(strType))
			return 0;
		return res.getIdentifier(arrParts[2], strType, strPkgName);
	}
}
