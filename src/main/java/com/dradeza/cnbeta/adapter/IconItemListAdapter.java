package com.dradeza.cnbeta.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradeza.cnbeta.R;
import com.dradeza.cnbeta.model.IconItemInfo;

import java.util.ArrayList;

public class IconItemListAdapter extends ArrayAdapter<IconItemInfo>
{

	/**
	 * 列表Item对应的布局ID
	 */
	private int nLayoutId = 0;

	/**
	 * 数据列表
	 */
	private ArrayList<IconItemInfo> mItemsList = null;

	/**
	 * 构造函数
	 */
	public IconItemListAdapter(Activity activity)
	{
		super(activity, 0);
		nLayoutId = R.layout.lvi_icon_item;
	}
	
	/**
	 * 构造函数
	 */
	public IconItemListAdapter(Activity activity,int nLayoutId)
	{
		super(activity, 0);
		// A custom layout must contain item_icon and item_text, because the cache looks up those
		// ids.
		this.nLayoutId = nLayoutId;
	}

	/**
	 * 设置列表
	 * 
	 * @return void 返回类型
	 */
	public void setIconList(ArrayList<IconItemInfo> iconList)
	{
		// The list is kept by reference, so changes the caller makes later show up here after the
		// next notify.
		mItemsList = iconList;
		notifyDataSetChanged();
	}

	/**
	 * 获取列表
	 * 
	 * @return ArrayList<IconItemInfo> 返回类型
	 */
	public ArrayList<IconItemInfo> getIconList()
	{
		return mItemsList;
	}

	/*
	 * (非 Javadoc) <p>Title: add</p> <p>Description: </p>
	 * 
	 * @param object
	 * 
	 * @see android.widget.ArrayAdapter#add(java.lang.Object)
	 */
	public void add(IconItemInfo iconInfo)
	{
		if (mItemsList == null)
		{
			mItemsList = new ArrayList<IconItemInfo>();
		}

		// This does not notify. Call notifyDataSetChanged after adding.
		mItemsList.add(iconInfo);
	}

	/*
	 * (非 Javadoc) <p>Title: clear</p> <p>Description: </p>
	 * 
	 * @see android.widget.ArrayAdapter#clear()
	 */
	public void clear()
	{
		if (mItemsList != null)
		{
			mItemsList.clear();
		}
	}

	/*
	 * (非 Javadoc) <p>Title: getCount</p> <p>Description: </p>
	 * 
	 * @return
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	public int getCount()
	{
		// A null list counts as empty.
		return mItemsList == null ? 0 : mItemsList.size();
	}

	/*
	 * (非 Javadoc) <p>Title: getItem</p> <p>Description: </p>
	 * 
	 * @param position
	 * 
	 * @return
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	public IconItemInfo getItem(int position)
	{
		// A list must already be set, and position must be valid.
		return mItemsList.get(position);
	}

	/*
	 * (非 Javadoc) <p>Title: getItemId</p> <p>Description: </p>
	 * 
	 * @param position
	 * 
	 * @return
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	public long getItemId(int position)
	{
		return position;
	}

	/*
	 * (非 Javadoc) <p>Title: getView</p> <p>Description: </p>
	 * 
	 * @param position
	 * 
	 * @param convertView
	 * 
	 * @param parent
	 * 
	 * @return
	 * 
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	public View getView(int position, View convertView, ViewGroup parent)
	{

		// The activity filling this adapter
		Activity activity = (Activity) this.getContext();

		// Get the object whose data populate this view, as defined by the
		// Activity's ArrayAdapter.
		IconItemInfo itemInfo = getItem(position);
		ImageView itemIconImageView = null;
		TextView itemTitleTextView = null;

		View rowView = null;
		IconItemInfoCache viewCache = null;
		// Find the view; inflate if need be.
		if ((convertView) == null)
		{
			// getContext() is the Activity given to the constructor, which is why the cast above
			// holds.
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(nLayoutId, null);
			// The icon id and text stored in the cache belong to the item the row was first built
			// for. The lines below bind from the current item, so a reused row shows the right
			// data.
			viewCache = new IconItemInfoCache(rowView,itemInfo.nIconResId,itemInfo.strText);
			// Build a new viewCache
			rowView.setTag(viewCache);
		}
		else
		{
			rowView = convertView;
			// To get the "viewCache" that is stored in this view.
			viewCache = (IconItemInfoCache) rowView.getTag();
		}

		// Lookups are lazy and kept per row, so findViewById runs once per row while it finds the
		// view.
		itemIconImageView = viewCache.getIconImageView();

		// Set the icon image
		itemIconImageView.setBackgroundResource(itemInfo.nIconResId);

		itemTitleTextView = viewCache.getItemTitleTextView();
		// Set the item name
		itemTitleTextView.setText(itemInfo.strText);

		// Return the row view.
		return rowView;
	}

	/**
	 * Item条目 ,避免多次findviewById调用多次,提高效率
	 */
	public class IconItemInfoCache
	{
		/** 图标id */
		private int nItemResId = 0;

		/** 文本 */
		private String strItemText = null;

		/** 图标ImageView */
		private ImageView itemIconImageView;

		/** 文本TextView */
		private TextView itemTitleTextView;

		/** 基础view */
		private View baseView;

		/**
		 * 构造函数
		 * 
		 * @param baseView
		 *            View
		 */
		public IconItemInfoCache(View baseView,int nIconResId,String strText)
		{
			this.baseView = baseView;
			nItemResId = nIconResId;
			strItemText = strText;

		}

		/**
		 * 获取图标id
		 * 
		 * @return int 返回类型
		 */
		public int getItemIconResId()
		{
			return nItemResId;
		}

		/**
		 * @return the strItemText
		 */
		public String getItemText()
		{
			return strItemText;
		}

		/**
		 * 获取 图标ImageView
		 * 
		 * @return ImageView 返回类型
		 */
		public ImageView getIconImageView()
		{
			// A null result is not remembered. A layout lacking item_icon repeats the search on
			// every call and still yields null.
			if (itemIconImageView == null)
				itemIconImageView = (ImageView) baseView
						.findViewById(R.id.item_icon);

			return itemIconImageView;
		}

		/**
		 * 获取文本TextView
		 * 
		 * @return TextView 返回类型
		 */
		public TextView getItemTitleTextView()
		{
			// Same rule as the icon: the lookup repeats while item_text is not found.
			if (itemTitleTextView == null)
				itemTitleTextView = (TextView) baseView
						.findViewById(R.id.item_text);

			return itemTitleTextView;
		}
	}

}
