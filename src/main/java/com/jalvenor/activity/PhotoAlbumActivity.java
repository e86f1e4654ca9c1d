/*
 * Lists every album photo as a card with its name, dealing the cards alternately into two columns.
 * Each picture is requested from AsyncImageLoader with this activity as the callback. A file the
 * loader already has is shown at once; otherwise FileHaveLoaded shows it when the loader calls
 * back with the same ImageView. The loader is released when the activity is destroyed.
 */
package com.jalvenor.activity;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvenor.HunanForestBotanicalGarden.R;
import com.jalvenor.model.PhotoInfo;
import com.jalvenor.model.TempFileManager;
import com.jalvenor.model.VSightDataManager;
import com.jalvenor.waterfall.AsyncImageLoader;

/**
 * 相册: the album's photos in two waterfall columns; pictures come from the garden's server
 * through the cache of AsyncImageLoader.
 */
public class PhotoAlbumActivity extends Activity implements View.OnClickListener,
		AsyncImageLoader.ImageLoaderCallBackInterface {
	public static final String PHOTO_URL = "http://images.example:8083/BackManager/photo/";
	private AsyncImageLoader m_loader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_photo_album);
		TextView title = (TextView) findViewById(R.id.activity_title);
		title.setText("相册");
		ImageView left_button = (ImageView) findViewById(R.id.activity_topleft_button);
		left_button.setVisibility(View.VISIBLE);
		left_button.setOnClickListener(this);
		m_loader = new AsyncImageLoader(TempFileManager.TEMP_FILE_PATH);
		// A null array from the data manager leaves both columns empty.
		PhotoInfo[] photos = new VSightDataManager(this).getAllPhotoAlbum();
		LinearLayout[] columns = { (LinearLayout) findViewById(R.id.waterfall_column_1),
				(LinearLayout) findViewById(R.id.waterfall_column_2) };
		for (int i = 0; photos != null && i < photos.length; i++) {
			View item = getLayoutInflater().inflate(R.layout.photo_album_list_item, null);
			ImageView image = (ImageView) item.findViewById(R.id.waterfall_image);
			((TextView) item.findViewById(R.id.waterfall_image_name)).setText(photos[i].getName());
			// Even indexes go to the first column and odd ones to the second, so photos 0, 2 and 4
			// sit left and 1 and 3 sit right.
			columns[i % 2].addView(item);
			String file = m_loader.LoadImageFromServer(PHOTO_URL + photos[i].getFileName(), this, image);
			// A non-null result is a file already on hand, so it is shown now instead of waiting
			// for a callback.
			if (file != null) {
				FileHaveLoaded(file, image);
			}
		}
	}

	/**
	 * The view object is the ImageView handed to LoadImageFromServer, so the cast holds. A file
	 * BitmapFactory can't decode yields null, which leaves the view blank.
	 */
	@Override
	public void FileHaveLoaded(String fileName, Object view) {
		((ImageView) view).setImageBitmap(BitmapFactory.decodeFile(fileName));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.activity_topleft_button) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		m_loader.Release();
		super.onDestroy();
	}
}
