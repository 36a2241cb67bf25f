/*
 * Small bitmap file helpers: saving a bitmap to a path, loading a file into a drawable, and
 * wrapping a bitmap in a BitmapDrawable.
 */
package com.quararex.lib.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageHelper {
	/**
	 * Writes bmp to strFilePath as PNG, or as JPEG when the name ends in .jpg; a null bitmap writes
	 * nothing.
	 */
	public static boolean saveBitmap(Bitmap bmp, String strFilePath) throws IOException {
		if (bmp == null) {
			return false;
		}
		File file = new File(strFilePath);
		// Missing parent folders are created first so that the stream can open.
		file.getParentFile().mkdirs();
		FileOutputStream fos = new FileOutputStream(file);
		try {
			// Quality 90 affects only JPEG, since PNG is lossless. The finally block closes the
			// stream even when compress throws.
			return bmp.compress(strFilePath.endsWith(".jpg") ? Bitmap.CompressFormat.JPEG
					: Bitmap.CompressFormat.PNG, 90, fos);
		} finally {
			fos.close();
		}
	}

	public static Drawable getResourceDrawable(String strFilePath) {
		if (!new File(strFilePath).exists()) {
			return null;
		}
		// decodeFile gives null for a file it cannot decode, and that becomes a null drawable.
		return bitmap2Drawable(BitmapFactory.decodeFile(strFilePath));
	}

	public static Drawable bitmap2Drawable(Bitmap bmp) {
		return bmp == null ? null : new BitmapDrawable(bmp);
	}
}
