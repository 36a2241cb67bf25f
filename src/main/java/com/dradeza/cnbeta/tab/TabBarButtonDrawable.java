/*
 * Paints a tab button as an icon centred horizontally, with an optional bold label below it, and
 * centres the pair vertically in a cell of mnWidth by mnHeight. One constructor uses the icon
 * bitmap as it is. The other copies the icon into a new ARGB_8888 bitmap and draws a note icon
 * over its top-right corner. The cell size is static, so it is shared by every instance and is set
 * before buttons are built.
 */
package com.dradeza.cnbeta.tab;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

public class TabBarButtonDrawable extends Drawable {
	private String mLabel; // 标题
	private Bitmap mBitmap; // 图片
	/**
	 * draw lays out against these shared sizes, not against getBounds().
	 */
	public static int mnWidth;
	public static int mnHeight;
	private int mLabelColor;
	   
	public TabBarButtonDrawable(Context context, String label, int labelColor, int offIconId) {
		this.mLabel = label; // 标题
		this.mLabelColor = labelColor;
		this.mBitmap = ((BitmapDrawable) context.getResources().getDrawable(
				offIconId)).getBitmap(); // 初始化图片
	}
	   
	public TabBarButtonDrawable(Context context, String label, int labelColor, int offIconId, int noteIconId) {
		Bitmap srcBitmap = ((BitmapDrawable) context.getResources().getDrawable(
				offIconId)).getBitmap();
		Bitmap covBitmap = ((BitmapDrawable) context.getResources().getDrawable(
				noteIconId)).getBitmap();
 
		// 将提示图标叠加到图标的右上角
		Bitmap.Config config = 
			Bitmap.Config.ARGB_8888;
		// The composite takes the base icon's size, so any part of the note icon beyond those
		// bounds is cut off.
		this.mBitmap = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), config);
        Canvas canvas = new Canvas();
        canvas.setBitmap(this.mBitmap);
        canvas.drawBitmap(srcBitmap, new Matrix(), null);
		// Aligns the note icon's right edge with the base icon's right edge at the top, so a 16 px
		// note on a 48 px icon lands at x = 32.
		canvas.drawBitmap(covBitmap, srcBitmap.getWidth() - covBitmap.getWidth(), 0, null);  
		this.mLabel = label; // 标题
		this.mLabelColor = labelColor;
	}   
	
	@Override
	public void draw(Canvas canvas) {
		int nLabelSize = 14;
		int nLabelGap = 12;
		int nImageGap = 0;
		Paint paint = null;
		boolean bNoText = false;
		int nBitmapWidth = this.mBitmap.getWidth();
		int nBitmapHeight = this.mBitmap.getHeight();
		Log.d("cnBetaReader", "Width:" + nBitmapWidth);
		Log.d("cnBetaReader", "Height:" + nBitmapHeight);
		// With no label, the text height and the gap both drop to zero, so the icon is centred by
		// itself.
		if (this.mLabel == null || this.mLabel.equals("")) {
			nLabelSize = 0;
			nLabelGap = 0;
			bNoText = true;
		}
		if (this.mnWidth > nBitmapWidth) {
			// For example, a 120 px cell with a 48 px icon gives a 36 px left gap. An icon wider
			// than the cell starts at 0.
			nImageGap = (this.mnWidth - nBitmapWidth) / 2;
		}
		int nHeightGap = 0;
		if (this.mnHeight > nBitmapHeight + nLabelSize + nLabelGap ) {
			// For example, a 48 px icon plus 14 + 12 for the label takes 74 px, so in a 100 px
			// cell the top gap is (100 - 74) / 2 = 13.
			nHeightGap = (this.mnHeight - (nBitmapHeight + nLabelSize + nLabelGap)) / 2;
		}
		canvas.drawColor(Color.TRANSPARENT);  
		
		if (!bNoText) {
			paint = new Paint();
			paint.setColor(this.mLabelColor);
			paint.setStyle(Style.FILL);
			paint.setTextSize(nLabelSize);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setFakeBoldText(true);
			paint.setTextAlign(Align.CENTER);
			paint.setAntiAlias(true);
			// The text is centred at mnWidth / 2, and its baseline sits 12 + 14 px below the
			// icon's bottom edge.
			canvas.drawText(this.mLabel, this.mnWidth / 2, nHeightGap + nBitmapHeight + nLabelGap + nLabelSize, paint);
		}
		Rect dstRect = new Rect();
		dstRect.left = nImageGap;
		dstRect.top = nHeightGap;
		dstRect.right = nImageGap + nBitmapWidth;
		dstRect.bottom = nHeightGap + nBitmapHeight;
		
		// A null source rect takes the whole bitmap, and dstRect matches the bitmap's own size, so
		// it is drawn unscaled.
		canvas.drawBitmap(this.mBitmap, null, dstRect, null); // 画图标
	}

	@Override
	public int getOpacity() {
		return PixelFormat.UNKNOWN;
	}

	/**
	 * Alpha and colour filters have no effect, so draw always uses the label colour and the
	 * unfiltered bitmap.
	 */
	@Override
	public void setAlpha(int alpha) {
		 
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		 
	}
}
