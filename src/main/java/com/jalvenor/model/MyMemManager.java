/*
 * Reads an asset picture in two passes: a bounds-only decode learns its size, then a real decode
 * is subsampled by a power of two so that neither side exceeds the screen's pixels.
 */
package com.jalvenor.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.InputStream;

//内存管理：按屏幕大小限制读入的图片
public class MyMemManager
{
	/**
	 * Decodes a picture from the assets folder, halving it (inSampleSize) until it fits the
	 * screen. Returns null when the file is missing or cannot be decoded.
	 */
	public static Bitmap readBitMapByLimit(Context context, String assetFile)
	{
		if (assetFile == null || assetFile.equals(""))
			return null;
		try
		{
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			InputStream is = context.getAssets().open(assetFile);
			BitmapFactory.decodeStream(is, null, opt);
			is.close();
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			int sample = 1;
			// For a 4000x3000 picture on a 1080x1920 screen, 4000/2=2000 still exceeds 1080, while
			// 1000 fits and 750 is below 1920, so sample ends at 4.
			while (opt.outWidth / sample > dm.widthPixels || opt.outHeight / sample > dm.heightPixels)
				sample *= 2;
			// A fresh Options turns inJustDecodeBounds off again, and RGB_565 stores two bytes per
			// pixel with no alpha.
			opt = new BitmapFactory.Options();
			opt.inSampleSize = sample;
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			is = context.getAssets().open(assetFile);
			Bitmap bm = BitmapFactory.decodeStream(is, null, opt);
			is.close();
			return bm;
		}
		catch (Exception ex)
		{
			return null;
		}
	}
}
