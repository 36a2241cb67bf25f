/*
 * Wraps an installed package by name: the constructor checks that the package is installed and
 * opens a package context for it, and getResources reads from that context. When the context
 * cannot be made, the object is still created, but its resources are null.
 */
package com.dradeza.cnbeta.theme;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;

/**
 * An installed package whose resources can be read, such as a skin package.
 */
public class ForeignPackage {
	private String mStrPkgName = null;
	private Context mForeignCtx = null;

	/**
	 * Throws NameNotFoundException for a null or empty name and for a package that is not
	 * installed.
	 */
	public ForeignPackage(Context ctx, String strPkgName) throws NameNotFoundException {
		if (ctx == null || strPkgName == null || strPkgName.length() == 0)
			throw new NameNotFoundException(strPkgName);

		PackageManager pm = ctx.getPackageManager();
		// getPackageInfo also throws NameNotFoundException for an unknown package; the null checks
		// add a guard for a missing manager.
		if (pm == null || pm.getPackageInfo(strPkgName, 0) == null)
			throw new NameNotFoundException(strPkgName);

		mStrPkgName = strPkgName;
		try {
			// A failure here no longer throws; mForeignCtx stays null and getResources reports
			// that.
			mForeignCtx = ctx.createPackageContext(strPkgName, Context.CONTEXT_IGNORE_SECURITY);
		} catch (NameNotFoundException e) {
			mForeignCtx = null;
		} catch (RuntimeException e) {
			mForeignCtx = null;
		}
	}

	public String getPackageName() {
		return mStrPkgName;
	}

	/**
	 * Null when the package is installed but its resources cannot be opened.
	 */
	public Resources getResources() {
		return mForeignCtx == null ? null : mForeignCtx.getResources();
	}
}
