/*
 * Backs a list of skin entries with a SkinEntityList held by the adapter instead of ArrayAdapter's
 * own storage, so getCount, getItem and getView all read mSkinList. Each row shows the skin's
 * name, version, size and color, plus a status button. The button's label and click action are
 * chosen from the entry's id and install status, the "sCurrentSkinTheme" preference, and whether
 * the package is installed or downloaded. Using a skin writes that preference, reinitialises the
 * shared theme and broadcasts a change. Downloading hands the entity and the constructor's
 * callback to the ApkDownloader singleton.
 */
package com.dradeza.cnbeta.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quararex.lib.http.ICallBack;
import com.quararex.lib.ui.MessageBox;
import com.quararex.lib.util.ApkHelper;
import com.quararex.lib.util.FileHelper;
import com.dradeza.cnbeta.R;
import com.dradeza.cnbeta.db.DataCenter;
import com.dradeza.cnbeta.model.DownloadInfo;
import com.dradeza.cnbeta.model.SkinEntity;
import com.dradeza.cnbeta.model.SkinEntityList;
import com.dradeza.cnbeta.task.ApkDownloader;
import com.dradeza.cnbeta.theme.SkinTheme;
import com.dradeza.cnbeta.util.PrefUtil;

public class SkinListItemAdapter extends ArrayAdapter<SkinEntity> {
	/**
	 * Null until setSkinList, addSkinList or add supplies a list; getCount treats null as an empty
	 * list.
	 */
	private SkinEntityList mSkinList;
	private Activity mActivity;
	/**
	 * Passed along with every download task started from a row's button.
	 */
	private ICallBack mCallBack;

	public SkinListItemAdapter(Activity activity, ICallBack cb) {
		super(activity, 0);
		mActivity = activity;
		mCallBack = cb;
	}

	/**
	 * Keeps the caller's list object itself as the data, then redraws; passing null makes the
	 * adapter report zero rows.
	 */
	public void setSkinList(SkinEntityList skinList) {
		mSkinList = skinList;
		notifyDataSetChanged();
	}

	/**
	 * Appends each entry of skinList and redraws once at the end; when no list is held yet, the
	 * given list object becomes the held list. A null argument changes nothing.
	 */
	public void addSkinList(SkinEntityList skinList) {
		if (skinList == null) {
			return;
		}
		if (mSkinList != null) {
			for (int i = 0; i < skinList.size(); i++) {
				mSkinList.addSkin(skinList.getItem(i));
			}

			notifyDataSetChanged();
		} else {
			setSkinList(skinList);
		}
	}

	public SkinEntityList getSkinList() {
		return mSkinList;
	}

	/**
	 * Unlike setSkinList and addSkinList, add and clear do not call notifyDataSetChanged, so the
	 * list on screen changes only at a later notify.
	 */
	public void add(SkinEntity skinInfo) {
		if (mSkinList == null) {
			mSkinList = new SkinEntityList();
		}

		mSkinList.addSkin(skinInfo);
	}

	public void clear() {
		if (mSkinList != null) {
			mSkinList.clear();
		}
	}

	public int getCount() {
		return mSkinList == null ? 0 : mSkinList.size();
	}

	public SkinEntity getItem(int position) {
		return mSkinList.getItem(position);
	}

	/**
	 * The id is just the position, so it changes for an entry when entries are inserted before it.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Install status DOWNLOADED or UPDATEDOWNLOADED counts as downloaded. An id unknown to
	 * DataCenter counts as not downloaded.
	 */
	public boolean isDownloaded(String strSkinId) {
		SkinEntity skinEntity = DataCenter.getInstance().getSkinInfoById(
				strSkinId);
		return skinEntity != null
				&& (skinEntity.nInstallStatus == SkinEntity.INSTALL_STATUS_DOWNLOADED
						|| skinEntity.nInstallStatus == SkinEntity.INSTALL_STATUS_UPDATEDOWNLOADED);
	}

	/**
	 * Stored as each row's tag, so a recycled row reuses its looked-up child views instead of
	 * searching the layout again.
	 */
	public class SkinEntityCache {
		public LinearLayout colorLayout;
		public TextView skinNameTextView;
		public TextView skinVersionTextView;
		public TextView skinSizeTextView;
		public Button skinStatusBtn;

		public SkinEntityCache(View baseView) {
			colorLayout = (LinearLayout) baseView
					.findViewById(R.id.skin_color);
			skinNameTextView = (TextView) baseView.findViewById(R.id.skin_name);
			skinVersionTextView = (TextView) baseView
					.findViewById(R.id.skin_version);
			skinSizeTextView = (TextView) baseView.findViewById(R.id.skin_size);
			skinStatusBtn = (Button) baseView.findViewById(R.id.btnSkinStatus);
		}
	}

	/**
	 * The preference is written even when no theme exists; only with a theme are reInit, the
	 * change broadcast and the toast carried out.
	 */
	private void onUsingSkinScheme(String strSchemeName, String strSkinName) {
		PrefUtil.setPreferString("sCurrentSkinTheme",
				strSchemeName);

		SkinTheme theme = DataCenter.getInstance().getTheme();
		if (theme != null) {
			theme.reInit();
			Intent intent = new Intent("com.dradeza.cnbetareader.skin_changed");
			mActivity.sendBroadcast(intent);

			MessageBox.showToast(mActivity, strSkinName + " 皮肤已经生效");
		}
	}

	private void onDownloadSkinScheme(SkinEntity skinEntity) {
		if (skinEntity != null) {
			ApkDownloader.getInstance().addTaskDirect(skinEntity, mCallBack);
		}
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(mActivity);

		SkinEntityCache viewCache = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.lvi_skin_item, null);
			viewCache = new SkinEntityCache(convertView);
			convertView.setTag(viewCache);
		} else {
			viewCache = (SkinEntityCache) convertView.getTag();
		}

		// Reads the held list directly, so getView relies on getCount having already reported a
		// row at this position.
		final SkinEntity skinInfo = mSkinList.getItem(position);
		if (skinInfo != null) {
			if (viewCache.skinNameTextView != null) {
				viewCache.skinNameTextView.setText(skinInfo.strName);
			}

			if (viewCache.skinVersionTextView != null) {
				viewCache.skinVersionTextView.setText(skinInfo.strVersion);
			}

			if (viewCache.skinSizeTextView != null) {
				viewCache.skinSizeTextView.setText(FileHelper
						.getSizeDesc(skinInfo.nSize));
			}

			// Unlike the text views, colorLayout is used without a null check, so the row layout
			// must contain skin_color.
			viewCache.colorLayout.setBackgroundColor(skinInfo.nSkinColor);

			final String strSkinPkgName = skinInfo.strPkgName;
			// The package name of the scheme in use; an empty value means the default skin is in
			// use.
			String strUsedSkinPkgName = PrefUtil
					.getPreferString("sCurrentSkinTheme");

			// 默认皮肤
			if (skinInfo.strSkinId.equalsIgnoreCase("0")) {
				// With an empty preference the default row shows "使用中" and no click action. With,
				// say, a stored package "a.b" it shows "使 用", and a tap stores the default entry's
				// own package name.
				if (TextUtils.isEmpty(strUsedSkinPkgName)) {
					viewCache.skinStatusBtn
							.setBackgroundResource(R.drawable.download_button2);
					viewCache.skinStatusBtn.setText("使用中");
					// The skin in use has nothing to do; a recycled row's action is dropped.
					viewCache.skinStatusBtn.setOnClickListener(null);
				} else {
					viewCache.skinStatusBtn
							.setBackgroundResource(R.drawable.download_button3);
					viewCache.skinStatusBtn.setText("使 用");
					viewCache.skinStatusBtn
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									onUsingSkinScheme(strSkinPkgName, "默认皮肤");
								}
							});
				}
			} else {
				if (viewCache.skinStatusBtn != null) {
					// UNINSTALL always shows the download button, even when the package is
					// installed or is the current scheme.
					if (skinInfo.nInstallStatus == SkinEntity.INSTALL_STATUS_UNINSTALL) {
						viewCache.skinStatusBtn
								.setBackgroundResource(R.drawable.download_button4_1);
						viewCache.skinStatusBtn.setText("下 载");

						viewCache.skinStatusBtn
								.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										onDownloadSkinScheme(skinInfo);
									}
								});
					} else {
						// The in-use check comes before the installed and downloaded checks, so
						// the current scheme shows "使用中" even when its package is installed.
						if (strSkinPkgName.equalsIgnoreCase(strUsedSkinPkgName)) {
							viewCache.skinStatusBtn
									.setBackgroundResource(R.drawable.download_button2);
							viewCache.skinStatusBtn.setText("使用中");
							viewCache.skinStatusBtn.setOnClickListener(null);
						} else if (ApkHelper.isInstalled(mActivity, strSkinPkgName)
								|| isDownloaded(skinInfo.strSkinId)) {
							viewCache.skinStatusBtn
									.setBackgroundResource(R.drawable.download_button3);
							viewCache.skinStatusBtn.setText("使 用");

							viewCache.skinStatusBtn
									.setOnClickListener(new View.OnClickListener() {
										public void onClick(View v) {
											// Installed and downloaded state are checked again at
											// tap time because they may have changed since the row
											// was drawn. An installed package is switched to
											// directly. A package that is only downloaded is
											// installed from its saved local path. If neither
											// holds, or no DownloadInfo exists, the tap does
											// nothing.
											if (ApkHelper.isInstalled(
													mActivity, strSkinPkgName)) {
												onUsingSkinScheme(strSkinPkgName,
														skinInfo.strName);
											} else if (isDownloaded(skinInfo.strSkinId)) {
												DownloadInfo dInfo = DataCenter
														.getInstance()
														.getDownloadInfo(
																skinInfo.strSkinId);
												if (dInfo != null) {
													ApkHelper.installApk(
															mActivity,
															dInfo.strLocalPath);
												}

											}
										}
									});
						} else {
							// Neither in use, installed nor downloaded, so the row offers a
							// download with the same callback as the UNINSTALL case.
							viewCache.skinStatusBtn
									.setBackgroundResource(R.drawable.download_button4_1);
							viewCache.skinStatusBtn.setText("下 载");

							viewCache.skinStatusBtn
									.setOnClickListener(new View.OnClickListener() {
										public void onClick(View v) {
											onDownloadSkinScheme(skinInfo);
										}
									});
						}
					}
				}
			}
		}

		return convertView;
	}
}
