/*
 * Shows a flat list of title and paragraph rows. Each MoreDiscoveryPlantBean becomes one row whose
 * layout holds both a title view and a content view, and the bean's show type decides which one is
 * made visible.
 */
package com.jalvenor.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvenor.HunanForestBotanicalGarden.R;
import com.jalvenor.entity.MoreDiscoveryPlantBean;

import java.util.List;

/**按标题和内容分条显示的适配器*/
public class MoreDiscoveryPlantAdapter extends BaseAdapter {
	private Context context = null;
	private LayoutInflater listContainer = null;
	private List<MoreDiscoveryPlantBean> mMoreDiscoveryPlantBeans;
	String tag;

	public MoreDiscoveryPlantAdapter(Context context,List<MoreDiscoveryPlantBean> discoveryplantmore,String tag) {
		this.context = context;
		listContainer = LayoutInflater.from(context);
		this.mMoreDiscoveryPlantBeans=discoveryplantmore;
		this.tag=tag;
	}

	@Override
	public int getCount() {
		return mMoreDiscoveryPlantBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("NewApi") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		if (convertView == null) {
			listItemView = new ListItemView();
			convertView = listContainer.inflate(R.layout.discoveryplant_item_more,
					null);
			listItemView.mTitle = (TextView) convertView.findViewById(R.id.plantTitle);
			listItemView.mCountent = (TextView) convertView.findViewById(R.id.plantCountent);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		// Both views are hidden first because recycled rows keep the visibility of the row they
		// last showed; a type other than "0" or "1" therefore yields an empty row.
		listItemView.mTitle.setVisibility(View.GONE);
		listItemView.mCountent.setVisibility(View.GONE);
		MoreDiscoveryPlantBean moreDiscoveryPlantBean=mMoreDiscoveryPlantBeans.get(position);
		// The type is compared as a string, so "0" matches but "00" or " 0" do not.
		if (moreDiscoveryPlantBean.getShowType().equals("0")) {
			listItemView.mTitle.setVisibility(View.VISIBLE);
			listItemView.mTitle.setText(moreDiscoveryPlantBean.getShowContent());
			// Fake bold draws the title heavier through the Paint rather than by switching the
			// typeface.
			listItemView.mTitle.getPaint().setFakeBoldText(true);
		}
		if (moreDiscoveryPlantBean.getShowType().equals("1")) {
			listItemView.mCountent.setVisibility(View.VISIBLE);
			// Eight leading spaces indent the paragraph's first line, so "Leaves" is shown as "
			// Leaves".
			listItemView.mCountent.setText("        "+moreDiscoveryPlantBean.getShowContent());
		}
		return convertView;
	}

	class ListItemView {
		private TextView mTitle;
		private TextView mCountent;
	}
}
