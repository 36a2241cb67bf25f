/*
 * Feeds download rows to a list from a DownloadInfoList it holds itself, overriding the
 * ArrayAdapter count, item, add and clear methods so the base class's own storage stays empty.
 * setDownloadList replaces the list and refreshes the view. add and clear change the list without
 * notifying, so callers must call notifyDataSetChanged afterwards. Each row shows a skin colour
 * swatch, a status icon and the file title. Finished downloads then show their finish time; all
 * others show size progress, a bar, and a percentage or status message.
 */
package com.dradeza.cnbeta.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quararex.lib.util.FileHelper;
import com.quararex.lib.util.TimeHelper;
import com.dradeza.cnbeta.R;
import com.dradeza.cnbeta.db.DataCenter;
import com.dradeza.cnbeta.model.DownloadInfo;
import com.dradeza.cnbeta.model.DownloadInfoList;
import com.dradeza.cnbeta.model.SkinEntity;

public class DownloadItemListAdapter extends ArrayAdapter<DownloadInfo> {
	protected Context mContext = null;
	protected LayoutInflater mInflater;
	protected DownloadInfoList mDownloadListViewItems = null;

    public DownloadItemListAdapter(Activity activity) {
        // Resource id 0 because getView inflates its own row layout with the inflater cached here.
        super(activity, 0);
        mContext = activity;
        mInflater = LayoutInflater.from(activity);
    }

	public void setDownloadList(DownloadInfoList downloadItemList) {
		mDownloadListViewItems = downloadItemList;
		notifyDataSetChanged();
	}

	public DownloadInfoList getDownloadList() {
		return mDownloadListViewItems;
	}

	@Override
	public void add(DownloadInfo downloadInfo) {
		if (mDownloadListViewItems == null) {
			mDownloadListViewItems = new DownloadInfoList();
		}
		mDownloadListViewItems.addDownloadInfo(downloadInfo);
	}

	@Override
	public void clear() {
		if (mDownloadListViewItems != null) {
			mDownloadListViewItems.clear();
		}
	}

	@Override
	public int getCount() {
		// Zero rows until a list is set or add creates one; getItem has no such guard.
		return (mDownloadListViewItems == null) ? 0 : mDownloadListViewItems
				.getSize();
	}

	@Override
	public DownloadInfo getItem(int position) {
		return mDownloadListViewItems.getAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DownloadInfo dInfo = getItem(position);
        if (dInfo != null) {
            DownloadItemHolder holder;
            // Rows are recycled, so every field below is rewritten on each bind; the holder saves
            // the id lookups for the views it keeps.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.lvi_download_item, null);
                holder = new DownloadItemHolder(convertView);
                convertView.setTag(holder);
            }
            else {
                holder = (DownloadItemHolder)convertView.getTag();
            }

            // 皮肤颜色
            SkinEntity skinInfo = DataCenter.getInstance().getSkinInfoById(dInfo.strSkinId);
            // With no matching skin, the swatch keeps whatever colour the recycled row last had.
            if (skinInfo != null) {
            	holder.colorLayout.setBackgroundColor(skinInfo.nSkinColor);
            }
            
            // These three sections are found by id on each bind rather than kept in the holder;
            // the status decides which of them are visible.
            LinearLayout processLayout = (LinearLayout)convertView.findViewById(R.id.layout_process);
            LinearLayout processBarLayout = (LinearLayout)convertView.findViewById(R.id.layout_process_bar);
            LinearLayout downTimeLayout = (LinearLayout)convertView.findViewById(R.id.layout_time);
            
            // 主状态
            ImageView statusImage = holder.statusIv;
            // RUNNING shows the play icon and the percentage. FINISHED shows the finished icon
            // and the download time. The other statuses show the pause icon with a status message.
            if (dInfo.nStatus == DownloadInfo.DOWNLOAD_STATUS_RUNNING) {
                statusImage.setBackgroundResource(R.drawable.sdw_play);
            } else if (dInfo.nStatus == DownloadInfo.DOWNLOAD_STATUS_CANCEL || dInfo.nStatus == DownloadInfo.DOWNLOAD_STATUS_FAILED
                    || dInfo.nStatus == DownloadInfo.DOWNLOAD_STATUS_WAITINGWIFI || dInfo.nStatus == DownloadInfo.DOWNLOAD_STATUS_WAITING
                    || dInfo.nStatus == DownloadInfo.DOWNLOAD_STATUS_WAITINGCANCEL) {
                statusImage.setBackgroundResource(R.drawable.sdw_pause);
            } else if (dInfo.nStatus == DownloadInfo.DOWNLOAD_STATUS_FINISHED) {
                statusImage.setBackgroundResource(R.drawable.sdw_finish);
            }
            holder.nameTv.setText(dInfo.strFileTitle);
            
            if (dInfo.nStatus == DownloadInfo.DOWNLOAD_STATUS_FINISHED) {
            	processLayout.setVisibility(View.GONE);
        		processBarLayout.setVisibility(View.GONE);
        		downTimeLayout.setVisibility(View.VISIBLE);
        		
            	// Formats the finish time as year, month, day and hour.
            	String strTime = TimeHelper.dateToString(TimeHelper.intToDate(dInfo.nDownloadTime), "yyyy年MM月dd日 HH点");
            	holder.timeTv.setText(strTime);
            } else {
        		processLayout.setVisibility(View.VISIBLE);
        		processBarLayout.setVisibility(View.VISIBLE);
        		downTimeLayout.setVisibility(View.GONE);
        		
        		// The percentage uses integer division in long arithmetic: 3000000 downloaded of
        		// 12000000 gives 25. A zero total size keeps 0 instead of dividing by zero.
        		int nPercent = 0;
        		if (dInfo.nFileSize != 0) {
        			nPercent = (int)( dInfo.nFileDownloadedSize*100L / dInfo.nFileSize);
        		}
        		String strFileProcess = FileHelper.getSizeDesc(dInfo.nFileDownloadedSize) + "/" + FileHelper.getSizeDesc(dInfo.nFileSize);
            	holder.processTv.setText(strFileProcess);
            	// Only RUNNING shows the numeric percentage; the other statuses show a fixed
            	// message in its place.
            	if (dInfo.nStatus == DownloadInfo.DOWNLOAD_STATUS_WAITINGWIFI) {
            		holder.percentTv.setText("等待WIFI下载");
            	} else if (dInfo.nStatus == DownloadInfo.DOWNLOAD_STATUS_RUNNING) {
            		holder.percentTv.setText(String.valueOf(nPercent)+"%");
                } else if (dInfo.nStatus == DownloadInfo.DOWNLOAD_STATUS_FAILED) {
                    holder.percentTv.setText("下载失败");
                } else if (dInfo.nStatus == DownloadInfo.DOWNLOAD_STATUS_CANCEL) {
            		holder.percentTv.setText("已被手工暂停");
            	} else if (dInfo.nStatus == DownloadInfo.DOWNLOAD_STATUS_WAITING) {
                    holder.percentTv.setText("等待下载中");
                }  else if (dInfo.nStatus == DownloadInfo.DOWNLOAD_STATUS_WAITINGCANCEL) {
                    holder.percentTv.setText("正在取消下载");
                }
            	// The bar is only updated when its value differs, avoiding a redundant call on
            	// each bind of an unchanged row.
            	int nCurrentPercent = holder.processBar.getProgress();
            	if (nCurrentPercent != nPercent) {
            		holder.processBar.setProgress(nPercent);
            	}
            }
        }
		return convertView;
	}

	/**
	 * View holder for one download row; the progress and time sections of the row are looked up
	 * separately in getView.
	 */
	private class DownloadItemHolder {
		public LinearLayout colorLayout;
		public ImageView statusIv;
		public TextView nameTv;
		public TextView processTv;
		public TextView percentTv;
		public ProgressBar processBar;
		public TextView timeTv;
		
        public DownloadItemHolder(View baseView) {
        	colorLayout = (LinearLayout)baseView.findViewById(R.id.skin_color);
            statusIv = (ImageView)baseView.findViewById(R.id.app_status);
            nameTv = (TextView)baseView.findViewById(R.id.app_name);
            processTv = (TextView)baseView.findViewById(R.id.app_download_process);
            percentTv = (TextView)baseView.findViewById(R.id.app_download_percent);
            processBar = (ProgressBar)baseView.findViewById(R.id.app_processbar);
            timeTv = (TextView)baseView.findViewById(R.id.app_download_time);
        }
	}
	
}
