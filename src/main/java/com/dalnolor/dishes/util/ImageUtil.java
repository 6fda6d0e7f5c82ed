/*
 * Loads a bitmap in two passes: first the picture's size only, then the pixels at a power-of-two
 * sample size chosen to fit the requested box.
 */
package com.dalnolor.dishes.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtil {
	/**
	 * Decodes the picture down-sampled to fit width by height; 0 means no limit. Returns null for
	 * a missing or unreadable file.
	 */
	public static Bitmap loadImageFromFile(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, no pixels are decoded; only outWidth and outHeight are
		// filled, and they stay non-positive when the file cannot be read.
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0)
			return null;
		int sample = 1;
		// A 1000×600 picture in a 300×300 box: sample 2 still gives 500 wide, sample 4 gives
		// 250×150, so 4 is used.
		while ((width > 0 && options.outWidth / sample > width) || (height > 0 && options.outHeight / sample > height))
			sample *= 2;
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}
}
