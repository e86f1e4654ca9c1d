/*
 * Runs one screen in two modes, switched by now_is_topic_list: a list of topics loaded from
 * VSightDataManager, and a detail page that shows one topic's asset HTML in a WebView. Tapping a
 * row opens the detail page and the top-left button returns to the list. The top-right button
 * sends the selected topic's coordinates and name to a map activity. Row logos are decoded in
 * getView and tracked in m_bitmap_list by position. Opening a page, resuming the list and
 * destroying the activity all recycle every logo.
 */
package com.jalvenor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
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
import java.util.Map;
import java.util.Set;

public class TopicTabActivity extends Activity {
    private ImageView left_button = null, right_button = null;
    private TextView title = null;
    private LayoutInflater localLayoutInflater = null;
    /**
     * Index into topic_data of the topic on the detail page. The top-right button reads it, so it
     * must stay valid while topic_data is unchanged.
     */
    private int cur_selected_idx;
    private ListView topic_list_view = null;
    private TopicInfo[] topic_data = null;
    private TopicAdapter topic_list = null;
    private AdapterView.OnItemClickListener topic_view_listener;
    private WebView info_text_view = null;
    private LinearLayout info_text_view_layout = null;
    /**
     * True in list mode. onResume reloads data only in that mode, so coming back from the map
     * activity keeps the detail page as it was.
     */
    private boolean now_is_topic_list;
    /**
     * Time of the last Back press that showed the toast. Starting at 0 makes the first press
     * always show the toast.
     */
    private long exitTime = 0;
    /**
     * Maps a position string such as "3" to the logo bitmap bound for that row. getView and
     * clearAllBitmapOfMyMap share it.
     */
    private Map<String, Bitmap> m_bitmap_list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_topic_tab);
		
		m_bitmap_list = new HashMap<String, Bitmap>();
		localLayoutInflater = this.getLayoutInflater();
		
		title = (TextView)findViewById(R.id.activity_title);
        title.setText("植物发现");
        
        left_button = (ImageView)findViewById(R.id.activity_topleft_button);
        left_button.setImageResource(R.drawable.back);
        // List mode starts with both header buttons hidden, and only the detail page shows them.
        left_button.setVisibility(View.GONE);
        
        right_button = (ImageView)findViewById(R.id.activity_topright_button);
        right_button.setImageResource(R.drawable.dingwei);   
        right_button.setVisibility(View.GONE);
        
        left_button.setOnClickListener(new View.OnClickListener() {
  		   
  		   @Override
  		   public void onClick(View v) {
  			  switch (v.getId()) {
  			      case R.id.activity_topleft_button: {
  					   title.setText("植物发现");
					   left_button.setVisibility(View.GONE);
					   now_is_topic_list = true;
					   topic_list_view.setVisibility(View.VISIBLE);
					   // the rows' logos were recycled when the page opened: bind them anew
					   topic_list.notifyDataSetChanged();
					   info_text_view_layout.setVisibility(View.GONE);
					   
					   right_button.setVisibility(View.GONE);
  			      }
  			      break;
  			      default: break;
  			  }
  		   }
  		   
  	   });
        
        right_button.setOnClickListener(new View.OnClickListener() {
   		   
	  		   @Override
	  		   public void onClick(View v) {
	  			  switch (v.getId()) {
	  			      case R.id.activity_topright_button: {
	  			    	  // The map activity receives Type 1 together with the longitude, latitude
	  			    	  // and name of topic_data[cur_selected_idx].
	  			    	  Intent intent = new Intent(TopicTabActivity.this, positionOfMapAcitivty.class);
	  			    	  System.out.println("1234******************");
	  			    	  System.out.println("1234:"+topic_data[cur_selected_idx].longitude);
		  			      System.out.println("1234:"+topic_data[cur_selected_idx].latitude);
		  			      System.out.println("1234:"+topic_data[cur_selected_idx].Name);
	  			    	  System.out.println("1234******************");
	  			    	  
	  			    	  Bundle bundle = new Bundle();
	  			    	  bundle.putInt("Type", 1);
	  			    	  bundle.putDouble("longitude", topic_data[cur_selected_idx].longitude);
	  			    	  bundle.putDouble("latitude", topic_data[cur_selected_idx].latitude);
	  			    	  bundle.putString("name", topic_data[cur_selected_idx].Name);
	  			    	  intent.putExtras(bundle);
	  			    	  startActivity(intent);
	  			      }
	  			      break;
	  			      default: break;
	  			  }
	  		   }
	  		   
	  	   });
        
        info_text_view = (WebView)findViewById(R.id.topic_info_text);
        info_text_view_layout = (LinearLayout)findViewById(R.id.topic_info_text_layout);
        info_text_view_layout.setVisibility(View.GONE);
        
        now_is_topic_list = true;
        
        // The adapter starts with a null array and reports 0 rows. The real data arrives in
        // onResume, which runs after onCreate.
        topic_data = null;
        topic_list_view = (ListView)findViewById(R.id.topic_list);
        
        topic_list = new TopicAdapter(topic_data);
        topic_list_view.setAdapter(topic_list);
        
        topic_view_listener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list becomes hidden, so its logos are recycled here to free memory before
				// the page loads.
				clearAllBitmapOfMyMap();				
				Log.v("Hunan","parent"+ parent);
				Log.v("Hunan","view"+ view);
				Log.v("Hunan","position"+ position);
				Log.v("Hunan","id"+ id);
				cur_selected_idx = position;
				now_is_topic_list = false;
				title.setText(topic_data[position].Name);
				left_button.setVisibility(View.VISIBLE);
				topic_list_view.setVisibility(View.GONE);
				info_text_view_layout.setVisibility(View.VISIBLE);
			
				System.out.println("1234"+topic_data[position].period);
				// The locate button is offered for every topic except those whose period is
				// exactly "3-6".
				if (topic_data[position].period.equals("3-6")){
					right_button.setVisibility(View.GONE);
				}
				else{
				    right_button.setVisibility(View.VISIBLE);
				}
				
				// When a topic has no info file, the WebView keeps whatever page it showed before.
				if (topic_data[position].infoFileName != null && !topic_data[position].infoFileName.equals("")) {
					info_text_view.getSettings().setJavaScriptEnabled(true);
		    		info_text_view.setWebViewClient(new WebViewClient(){
		    	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
		    	     		view.loadUrl(url);
		    	   	      	return true;
		    	        }
		    	    });
		    	    
		    		info_text_view.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		    		info_text_view.loadUrl("file:///android_asset/" + topic_data[position].infoFileName);
		    		
				}
			}
        	
        };
        topic_list_view.setOnItemClickListener(topic_view_listener);
	}
	
	public void onResume() {
		super.onResume();
		if (now_is_topic_list) {
			// Old logos are recycled before the new data rebinds rows, so each visible row holds
			// only its freshly decoded bitmap.
			clearAllBitmapOfMyMap();
			VSightDataManager datamanager = new VSightDataManager(this);
			topic_data = datamanager.getAllTopics();
			topic_list.changeData(topic_data);
			topic_list.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onDestroy() {
		clearAllBitmapOfMyMap();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back must be pressed twice within two seconds to leave
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Example: a press at 10000 ms shows the toast and stores 10000. A press at 11500 ms
			// gives a difference of 1500, which is at most 2000, so it goes home. A press at 12500
			// ms instead gives 2500, which shows the toast again. Both branches return true, so
			// Back never reaches the default handling.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出应用",
						Toast.LENGTH_SHORT).show();				
				exitTime = System.currentTimeMillis();
			} else {
				BeaconActionManager.backToHome(this);
			}
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Recycles the logos and empties the position-to-bitmap map; rows get fresh bitmaps when they
	 * are bound again.
	 */
	private void clearAllBitmapOfMyMap() {
		Set<java.util.Map.Entry<String, Bitmap>> bitmaps = m_bitmap_list.entrySet();
		for (java.util.Map.Entry<String, Bitmap> bitmap : bitmaps) {
			Bitmap bm = bitmap.getValue();
			if (bm != null && !bm.isRecycled()) {
				bm.recycle();
			}
		}
		m_bitmap_list.clear();
		System.gc();
	}

    /**
     * List adapter over a TopicInfo array. getItem and getItemId return placeholders because the
     * click listener indexes topic_data by position directly.
     */
    class TopicAdapter extends BaseAdapter {
    	private TopicInfo[] topics = null;
    	
    	public TopicAdapter(TopicInfo[] m) {
    		topics = m;
    	}
    	
    	public void changeData(TopicInfo[] m) {
    		topics = m;
    	}

		@Override
		public int getCount() {
			// A null array counts as an empty list.
			return (topics == null) ? 0 : topics.length;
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
			TextView tv = (TextView) view.findViewById(R.id.topic_name);
			tv.setText(topics[position].Name);
			
			// The tag records which position's bitmap this recycled row last showed. Example: a
			// view reused from position 0 for position 7 has its "0" bitmap removed and recycled,
			// then "7" is stored and tagged.
			String bm_idx = (String)view.getTag();
			if (bm_idx != null && !bm_idx.equals("")) {
				Bitmap bm = m_bitmap_list.remove(bm_idx);
				if (bm != null && !bm.isRecycled()) {
					bm.recycle();
				}
			}

			ImageView iv = (ImageView)view.findViewById(R.id.topic_logo);
			// The logo is decoded anew on every bind and is not reused between binds.
			Bitmap bitmap = MyMemManager.readBitMapByLimit(TopicTabActivity.this, topics[position].logoFileName);
			m_bitmap_list.put(String.valueOf(position), bitmap);
			view.setTag(String.valueOf(position));
			iv.setImageBitmap(bitmap);
			
			tv = (TextView)view.findViewById(R.id.topic_e_name);
			tv.setText(topics[position].E_name);
			
			tv = (TextView)view.findViewById(R.id.topic_bref);
			tv.setText(topics[position].bref_info);
			
			return view;
		}		
    }
}
