/*
 * Adapts either of two lists to the same calendar row layout. The public constructor gives plant
 * mode, where each row shows a rounded server image with the plant's name and subtitle.
 * forFlowerCalendar gives calendar mode, where rows take a local drawable, a text and a content
 * string from FlowerCalendarBean. getCount and getView both pick the mode by whether the calendar
 * list is non-null, so the two checks must stay in step.
 */
package com.jalvenor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvenor.HunanForestBotanicalGarden.R;
import com.jalvenor.entity.DiscoveryPlantBean;
import com.jalvenor.utils.ImageLoadManager;

import java.util.List;

/**开花月历的适配器*/
public class FlowerCalenderAdapter extends BaseAdapter {
	private Context context = null;
	private LayoutInflater listContainer = null;
	private List<DiscoveryPlantBean> mDiscoveryPlantBeans;
	private ListItemView listItemView = null;
	/**
	 * Rows of the static flower calendar (RiliActivity): picture resource, name and text. When set,
	 * they are shown instead of the plant rows.
	 */
	private List<FlowerCalendarBean> mFlowerCalendarBeans;

	/**
	 * Passes null as the plant list, so calendar mode works only because getCount and getView test
	 * the calendar list first and never reach the null plant list.
	 */
	public static FlowerCalenderAdapter forFlowerCalendar(Context context,
			List<FlowerCalendarBean> flowerCalendarBeans) {
		FlowerCalenderAdapter adapter = new FlowerCalenderAdapter(context, null);
		adapter.mFlowerCalendarBeans = flowerCalendarBeans;
		return adapter;
	}

	public FlowerCalenderAdapter(Context context,
			List<DiscoveryPlantBean> flowerCalendarBeans) {
		this.context = context;
		listContainer = LayoutInflater.from(context);
		System.out.println("asdf" + flowerCalendarBeans);
		mDiscoveryPlantBeans = flowerCalendarBeans;
	}

	@Override
	public int getCount() {
		// Example: with a calendar list of 12 entries the count is 12 whatever else is set; with
		// no calendar list the plant list must be non-null.
		return mFlowerCalendarBeans != null ? mFlowerCalendarBeans.size() : mDiscoveryPlantBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = listContainer.inflate(
					R.layout.second_flower_calendar_item, null);
			listItemView.mImage = (ImageView) convertView
					.findViewById(R.id.flowerMonthImage);
			listItemView.mText = (TextView) convertView
					.findViewById(R.id.flowerMonthText);
			listItemView.mTextContent = (TextView) convertView
					.findViewById(R.id.flowerMonthContent);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		if (mFlowerCalendarBeans != null) {
			FlowerCalendarBean flowerCalendarBean = mFlowerCalendarBeans.get(position);
			listItemView.mImage.setImageResource(flowerCalendarBean.getFlowerImage());
			listItemView.mText.setText(flowerCalendarBean.getFlowerText());
			listItemView.mTextContent.setText(flowerCalendarBean.getFlowerContent());
			// Returning here keeps calendar rows from reaching the plant binding below, which
			// would read the null plant list.
			return convertView;
		}
		DiscoveryPlantBean discoveryPlantBean = mDiscoveryPlantBeans
				.get(position);
		ImageLoadManager.getLoaderInstace().disPlayRoundImg(
				"http://images.example:8083/BackManager/"+discoveryPlantBean.getImages(), listItemView.mImage,
				R.drawable.loading);
		listItemView.mText.setText(discoveryPlantBean.getName());

		listItemView.mTextContent.setText(discoveryPlantBean.getSubtitle());

		return convertView;
	}

	class ListItemView {
		private ImageView mImage;
		private TextView mText;
		private TextView mTextContent;
	}
}
