/*
 * Supplies banner images to an adapter view such as ViewFlow. Each position yields an ImageView,
 * which ImageLoadManager fills from the URL at that place in the list, with R.drawable.loading
 * passed along. In loop mode the count is Integer.MAX_VALUE and every position wraps onto the
 * list.
 */
package com.jalvenor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalvenor.HunanForestBotanicalGarden.R;
import com.jalvenor.utils.ImageLoadManager;

import java.util.List;

/**横幅图片的适配器*/
public class ImagePagerAdapter extends BaseAdapter {
	private Context context;
	private List<String> imageUrlList;
	private boolean isInfiniteLoop = false;

	public ImagePagerAdapter(Context context, List<String> imageUrlList) {
		this.context = context;
		this.imageUrlList = imageUrlList;
	}

	/**
	 * With the loop on, the count is very large and each position maps to position % size.
	 */
	public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
		this.isInfiniteLoop = isInfiniteLoop;
		return this;
	}

	private int getPosition(int position) {
		// With three URLs, position 7 maps to 1 in loop mode and stays 7 otherwise.
		return isInfiniteLoop ? position % imageUrlList.size() : position;
	}

	@Override
	public int getCount() {
		return isInfiniteLoop ? Integer.MAX_VALUE : imageUrlList.size();
	}

	@Override
	public Object getItem(int position) {
		return imageUrlList.get(getPosition(position));
	}

	@Override
	public long getItemId(int position) {
		return getPosition(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused as it is; only newly built ones get the FIT_XY scale type,
		// which they then keep.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		ImageLoadManager.getLoaderInstace().disPlayRoundImg(imageUrlList.get(getPosition(position)), imageView, R.drawable.loading);
		return imageView;
	}
}
