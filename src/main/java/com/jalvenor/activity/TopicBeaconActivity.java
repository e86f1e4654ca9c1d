/*
 * Plant-discovery screen: it lists the topics returned by VSightDataManager.getAllTopics, each row
 * with a logo, names and brief text. It can switch to one topic's HTML detail page in a WebView.
 * After loading, onCreate opens the detail page of each topic whose Name equals the "PlantName"
 * extra. On the detail page, cur_selected_idx names the topic, and the right button opens the map
 * activity with its coordinates. Logo bitmaps are kept in m_bitmap_list, keyed by list position,
 * so they can be recycled when rows are reused, when the detail opens, and on destroy. Pressing
 * the back key twice within 2 s goes home.
 */
package com.jalvenor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvenor.HunanForestBotanicalGarden.R;
import com.jalvenor.model.BeaconActionManager;
import com.jalvenor.model.MyMemManager;
import com.jalvenor.model.TopicInfo;
import com.jalvenor.model.VSightDataManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class TopicBeaconActivity extends Activity {//声明一个类
	
	private TextView title;
	private ImageView left_button;
	private ImageView right_button;
	private LayoutInflater localLayoutInflater;
	private TopicAdapter topic_list;
	private AdapterView.OnItemClickListener topic_view_listener;

	private ListView topic_list_view;
	private TopicInfo[] topic_data;

	/**
	 * Index into topic_data, set by ItemIn. The map button reads it and can only be seen after
	 * ItemIn has run.
	 */
	private int cur_selected_idx;

	/**
	 * Keys are row positions as strings. The same string is stored as the row view's tag, so a
	 * reused row can find its old logo.
	 */
	private Map<String,Bitmap> m_bitmap_list;
	private boolean now_is_topic_list;

	private WebView info_text_view = null;  //webview控件
	private LinearLayout info_text_view_layout = null;  //信息布局

	private String mPlantName;  //植物名称

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_topic_tab);
		Intent mIntent = getIntent();
		mPlantName = mIntent.getStringExtra("PlantName");

		m_bitmap_list = new HashMap<String, Bitmap>();
		localLayoutInflater = getLayoutInflater();

		title = (TextView)findViewById(R.id.activity_title);
		title.setText("植物发现");
		left_button = (ImageView)findViewById(R.id.activity_topleft_button);
		left_button.setImageResource(R.drawable.back);
		// Hidden while the list shows. ItemIn makes it visible, and its listener finishes the
		// activity instead of going back to the list.
		left_button.setVisibility(View.GONE);
		right_button = (ImageView)findViewById(R.id.activity_topright_button);
		right_button.setImageResource(R.drawable.dingwei);
		right_button.setVisibility(View.GONE);
		View.OnClickListener top_bar_button_listener = 
				new View.OnClickListener ()
		{
			public void onClick (View v){

				switch (v.getId ())
				{	
				case R.id.activity_topleft_button:
					TopicBeaconActivity.this.finish ();
					break;
				}
			}
		};
		left_button.setOnClickListener (top_bar_button_listener);
		View.OnClickListener top_bar_right_button_listener = //点击事件
				new View.OnClickListener ()
		{
			public void onClick (View v){

				switch (v.getId ()) //获得控件的资源ID
				{	
				case R.id.activity_topright_button://如果点的控件是右上角的小图标地点
					Intent intent = new Intent(TopicBeaconActivity.this,positionOfMapAcitivty.class);
					Bundle bundle = new Bundle();
					bundle.putInt("Type", 1);//把类型put进bundle

					// Type 1 and the topic's coordinates and name are passed in the bundle for
					// positionOfMapAcitivty to read.
					bundle.putDouble("longitude", topic_data[cur_selected_idx].longitude);
					bundle.putDouble("latitude", topic_data[cur_selected_idx].latitude);
					bundle.putString("name", topic_data[cur_selected_idx].Name);
					intent.putExtras(bundle);
					TopicBeaconActivity.this.startActivity(intent);	
					break;
				}
			}
		};
		right_button.setOnClickListener (top_bar_right_button_listener);
		
		info_text_view = (WebView)findViewById(R.id.topic_info_text);

		info_text_view_layout = (LinearLayout)findViewById(R.id.topic_info_text_layout);
		info_text_view_layout.setVisibility(View.GONE);

		now_is_topic_list = true;
		//init list.
		topic_data = null;
		topic_list_view = (ListView)findViewById(R.id.topic_list);
		// The adapter starts with null data, so getCount returns 0 until changeData supplies
		// topics.
		topic_list = new TopicAdapter(topic_data);
		topic_list_view.setAdapter(topic_list);

		//load topic info from data center.
		if(now_is_topic_list){
			clearAllBitmapOfMyMap();        //清除缓存的图片
			VSightDataManager dataManager = new VSightDataManager(this);
			topic_data = dataManager.getAllTopics();
			topic_list.changeData(topic_data);
			topic_list.notifyDataSetChanged();
		}
		
		System.out.println("1234mPlantName:"+mPlantName);
		
		// Every matching name calls ItemIn. If several match, the last match stays selected, and
		// if none match, the list stays shown.
		for(int q=0;q<topic_data.length;q++)
		{
			System.out.println("1234mPlantName1234:"+topic_data[q].Name);
			if(topic_data[q].Name.equals(mPlantName))
			{
				ItemIn (q);    //显示与传入植物名称相同的主题
			}
		}

	}

	/**
	 * Switches from the list to the detail page for one topic. It records the index, hides the
	 * list, shows the back button, sets the map button's visibility from the period, and loads the
	 * topic's asset page.
	 */
	private void ItemIn (final int position)        //显示选中主题的详细信息
	{
		clearAllBitmapOfMyMap();	//清除缓存图片的函数
		cur_selected_idx = position;//记录当前选中的位置
		now_is_topic_list = false;
		title.setText(topic_data[position].Name);
		left_button.setVisibility(View.VISIBLE);//显示左上角的小图标
		topic_list_view.setVisibility(View.GONE);//隐藏listView控件
		info_text_view_layout.setVisibility(View.VISIBLE);//显示信息布局
		
		System.out.println("1234"+topic_data[position].period);
		
		// A period of exactly "3-6" hides the map button. Any other value shows it.
		if(topic_data[position].period.equals("3-6"))  //根据植物的信息来控制按钮显示
		{
			right_button.setVisibility(View.GONE);//关闭右上角的小图标
		}
		else
		{
			right_button.setVisibility(View.VISIBLE);//显示右上角的小图标
		}

		// A null or empty infoFileName leaves the WebView with whatever it last showed.
		if(topic_data[position].infoFileName!=null && topic_data[position].infoFileName.equals("")==false){
			info_text_view.getSettings().setJavaScriptEnabled(true);
			info_text_view.setWebViewClient(new WebViewClient(){          //不调用web默认浏览器
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
			});
			info_text_view.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);//滚动条显示方式
			info_text_view.loadUrl("file:///android_asset/"+topic_data[position].infoFileName);
		}
	}

	/**
	 * Holds a reference to the topic array. After changeData, the caller must call
	 * notifyDataSetChanged for the list to redraw.
	 */
	class TopicAdapter extends BaseAdapter{
		private TopicInfo topics[];
		public TopicAdapter(TopicInfo [] data){
			topics = data;
		}

		public void changeData(TopicInfo [] data){
			topics = data;
		}
		@Override
		public int getCount() {
			return topics==null?0:topics.length;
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
			View view = convertView;

			if (view == null) {
				view = localLayoutInflater.inflate(R.layout.topic_list_item, null);
			}
			TextView tv;

			//chinesename
			tv=(TextView)view.findViewById(R.id.topic_name);
			tv.setText(topics[position].Name);

			// The tag of a reused row names the logo it showed before. That bitmap leaves the map
			// and is recycled before the new one loads. Example: a view that showed row 3 and now
			// shows row 12 recycles key "3" and stores key "12".
			String bm_idx = (String)view.getTag();
			if (bm_idx!=null && bm_idx.equals("")==false) {
				Bitmap oldBitmap = m_bitmap_list.remove(bm_idx);
				if (oldBitmap!=null && !oldBitmap.isRecycled()){
					oldBitmap.recycle();
					oldBitmap = null;
				}
			}

			//logo
			ImageView iv = (ImageView)view.findViewById(R.id.topic_logo);
			Bitmap logoBitmap = MyMemManager.readBitMapByLimit(TopicBeaconActivity.this, topics[position].logoFileName);
			m_bitmap_list.put(String.valueOf(position), logoBitmap);
			view.setTag(String.valueOf(position));
			iv.setImageBitmap(logoBitmap);

			//englishname
			tv=(TextView)view.findViewById(R.id.topic_e_name);
			tv.setText(topics[position].E_name);

			//brefinfo
			tv=(TextView)view.findViewById(R.id.topic_bref);
			tv.setText(topics[position].bref_info);

			return view;
		}	
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		clearAllBitmapOfMyMap();
		super.onDestroy();
	}


	private long exitTime = 0;//成员变量
	/**
	 * Example: a back press when more than 2000 ms have passed since the last toast shows a new
	 * toast. A second press within 2000 ms calls backToHome. Back presses return true so the
	 * default handling is skipped, and other keys go to the default.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {//自带的方法，如果触发手机上的 back 按键，程序流程就会来到此函数
		boolean ret_val = true;
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出应用",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				BeaconActionManager.backToHome(this);
			}
		} else {
			ret_val = super.onKeyDown(keyCode, event);
		}
		return ret_val;
	}

	/**
	 * Recycles the logos and empties their map. It is called before the list is reloaded, before
	 * the detail page opens, and on destroy.
	 */
	private void clearAllBitmapOfMyMap(){
		Set<Map.Entry<String,Bitmap>>  entryset = m_bitmap_list.entrySet();
		Iterator<Map.Entry<String, Bitmap>> iter = entryset.iterator();
		Map.Entry<String, Bitmap> entry = null;
		Bitmap bm = null;
		while (iter.hasNext()) {
			entry = (Map.Entry<String, Bitmap>)iter.next();
			bm = entry.getValue();
			if(bm!=null && !bm.isRecycled()){
				bm.recycle();
				bm = null;
			}
		}
		// The map is cleared after the loop, so getView never finds and recycles these bitmaps a
		// second time.
		m_bitmap_list.clear();
		System.gc();
	}

}
