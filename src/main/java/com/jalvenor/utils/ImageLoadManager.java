/*
 * Binds a network picture to an ImageView. The view is tagged with its url and shown the default
 * image, then the single loader either returns an already cached file at once or is handed this
 * object and the view so it can call FileHaveLoaded later. In both cases FileHaveLoaded checks the
 * tag before decoding the file and drawing it with rounded corners.
 */
package com.jalvenor.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.BitmapShader;
import android.widget.ImageView;

import com.jalvenor.model.TempFileManager;
import com.jalvenor.waterfall.AsyncImageLoader;

/**
 * Shows network pictures in ImageViews through the shared AsyncImageLoader cache.
 */
public class ImageLoadManager implements AsyncImageLoader.ImageLoaderCallBackInterface {
	private static ImageLoadManager instance = null;
	private AsyncImageLoader loader;

	private ImageLoadManager() {
		// The cache folder is TempFileManager.TEMP_FILE_PATH, the same folder TempFileManager
		// measures and clears.
		loader = new AsyncImageLoader(TempFileManager.TEMP_FILE_PATH);
	}

	/**
	 * Created on first use; that must be on the UI thread, where the loader's callbacks run.
	 */
	public static synchronized ImageLoadManager getLoaderInstace() {
		if (instance == null) {
			instance = new ImageLoadManager();
		}
		return instance;
	}

	/**
	 * Shows defaultImage at once and the picture at url with rounded corners once it is cached.
	 */
	public void disPlayRoundImg(String url, ImageView view, int defaultImage) {
		view.setTag(url);
		view.setImageResource(defaultImage);
		String file = loader.LoadImageFromServer(url, this, view);
		if (file != null) {
			FileHaveLoaded(file, view);
		}
	}

	@Override
	public void FileHaveLoaded(String fileName, Object view) {
		ImageView iv = (ImageView) view;
		String url = (String) iv.getTag();
		// The view may have been bound to another url while this one downloaded.
		if (url == null || !fileName.endsWith(url.substring(url.lastIndexOf("/")))) {
			return;
		}
		Bitmap bm = BitmapFactory.decodeFile(fileName);
		if (bm != null) {
			// The radius is an eighth of the shorter side: 37.5 for a 400x300 picture.
			iv.setImageBitmap(toRoundCorner(bm, Math.min(bm.getWidth(), bm.getHeight()) / 8f));
		}
	}

	private Bitmap toRoundCorner(Bitmap bm, float radius) {
		// ARGB_8888 keeps the corners outside the rounded rectangle transparent.
		Bitmap out = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(bm, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		new Canvas(out).drawRoundRect(new RectF(0, 0, bm.getWidth(), bm.getHeight()), radius, radius, paint);
		return out;
	}
}
