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
		if (mSkinPackage != null) {
			Resources res = mSkinPackage.getResources();
			int nId = getId(res, mSkinPackage.getPackageName(), strKey, "color");
			if (nId != 0) {
				try {
					return res.getColor(nId);
				} catch (Resources.NotFoundException e) {
				}
			}
		}
		if (mAppCtx != null) {
			Resources res = mAppCtx.getResources();
			int nId = getId(res, mAppCtx.getPackageName(), strKey, "color");
			if (nId != 0) {
				try {
					return res.getColor(nId);
				} catch (Resources.NotFoundException e) {
				}
			}
		}
		return -1;
	}

	public Drawable getDrawable(String strKey) {
		if (mSkinPackage != null) {
			Resources res = mSkinPackage.getResources();
			int nId = getId(res, mSkinPackage.getPackageName(), strKey, "drawable");
			if (nId != 0) {
				try {
					return res.getDrawable(nId);
				} catch (Resources.NotFoundException e) {
				}
			}
		}
		if (mAppCtx != null) {
			Resources res = mAppCtx.getResources();
			int nId = getId(res, mAppCtx.getPackageName(), strKey, "drawable");
			if (nId != 0) {
				try {
					return res.getDrawable(nId);
				} catch (Resources.NotFoundException e) {
				}
			}
		}
		return null;
	}

	public Drawable getColorDrawable(String strKey) {
		int nColor = getColor(strKey);
		if (nColor == -1)
			return null;
		return new ColorDrawable(nColor);
	}

	/**
	 * "R.color.x" gives the id of color x in strPkgName, or 0 when the key is not of strType.
	 */
	private static int getId(Resources res, String strPkgName, String strKey, String strType) {
		if (res == null || strKey == null)
			return 0;
		String[] arrParts = strKey.split("\\.");
		if (arrParts.length != 3 || !arrParts[1].equals(strType))
			return 0;
		return res.getIdentifier(arrParts[2], strType, strPkgName);
	}
}
