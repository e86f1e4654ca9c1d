/*
 * Feeds a ListView with plant rows. Each row's layout is inflated once, and its picture and three
 * text views are cached in a holder stored as the view's tag. On every call the row is bound to
 * the plant at that position: a rounded picture loaded through ImageLoadManager from the server
 * image path, then the plant's name, subtitle and introduction. The adapter reads the caller's
 * list directly, so the list must be non-null and must still hold every position the ListView asks
 * for.
 */
package com.jalvenor.adapter;

import android.content.Context;
import android.util.Log;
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

/**发现植物列表的适配器*/
public class DiscoveryPlantAdapter extends BaseAdapter
{
	private Context context = null;
	private LayoutInflater listContainer = null;
	private List<DiscoveryPlantBean>	mDiscoveryPlantBeans;
	/**
	 * Holder for the row being bound; getView reassigns it on each call, so it only ever refers to
	 * the current row.
	 */
	private ListItemView  listItemView = null;

	public DiscoveryPlantAdapter(Context context,List<DiscoveryPlantBean> discoveryPlantBeans)
	{
		this.context = context;
		listContainer = LayoutInflater.from(context);
		mDiscoveryPlantBeans=discoveryPlantBeans;
	}

	@Override
	public int getCount()
	{
		Log.v("myTag","集合长度："+mDiscoveryPlantBeans.size());
		return mDiscoveryPlantBeans.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView,ViewGroup parent)
	{		
		// A null convertView means there is no recycled row to reuse; otherwise the holder saved
		// in the tag saves repeating the findViewById lookups.
		if (convertView == null)
		{
			listItemView = new ListItemView();
			convertView = listContainer.inflate(R.layout.topic_list_item,null);

			listItemView.topic_logo = (ImageView) convertView.findViewById(R.id.topic_logo);
			listItemView.topic_name = (TextView) convertView.findViewById(R.id.topic_name);
			listItemView.topic_e_name = (TextView) convertView.findViewById(R.id.topic_e_name);
			listItemView.topic_bref = (TextView) convertView.findViewById(R.id.topic_bref);
			
			convertView.setTag(listItemView);
		}
		else
		{
			listItemView = (ListItemView) convertView.getTag();
		}
		 // 将植物列表中的第position项绑定到对应的项目视图上
        DiscoveryPlantBean discoveryPlantBean = mDiscoveryPlantBeans.get(position);
 
        // 异步加载并显示植物图片
		ImageLoadManager.getLoaderInstace().disPlayRoundImg("http://images.example:8083/BackManager/"+discoveryPlantBean.getImages(),listItemView.topic_logo,R.drawable.loading);

        // 使用TextView显示植物的名称
        listItemView.topic_name.setText(discoveryPlantBean.getName());
        
        // 使用TextView显示植物的副标题
        listItemView.topic_e_name.setText(discoveryPlantBean.getSubtitle());

        // Every text is set on each call because a recycled row still shows the previous plant's
        // values until overwritten.
        listItemView.topic_bref.setText(discoveryPlantBean.getIntroduction());
        
		return convertView;
	}

	class ListItemView
	{
		private ImageView topic_logo;
		private TextView topic_name;
		private TextView topic_e_name;
		private TextView topic_bref;
	}
}
