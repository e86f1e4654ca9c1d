/*
 * Builds the "More" tab: a fixed table of eight icon/label pairs supplies the list rows through
 * CommandAdapter, and the clicked row's position picks the activity that runCommand opens. The
 * photo album entry is opened 500 ms after a toast and is guarded by load_photo_album, so repeated
 * taps during the wait start nothing extra. Back has to be pressed twice within 2 s to leave,
 * through BeaconActionManager.backToHome.
 */
package com.jalvenor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvenor.HunanForestBotanicalGarden.R;
import com.jalvenor.model.BeaconActionManager;

public class MoreTabActivity extends Activity {

	/**
	 * Each row holds [0] a drawable id as a decimal string and [1] its label; a row's index must
	 * match its case in runCommand.
	 */
	private String[][] command_list;//命令列表
	private LayoutInflater localLayoutInflater;
	/**
	 * True from the first album tap until the delayed message has started the album.
	 */
	private boolean load_photo_album;//正在加载相册
	/**
	 * Time of the last back press that showed the toast; starting at 0 makes the first press
	 * always show it.
	 */
	private long exitTime = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);		
        setContentView(R.layout.activity_more_table);
        localLayoutInflater = getLayoutInflater();
        
        TextView title = (TextView) findViewById(R.id.activity_title);	
		title.setText("更多");
		
		load_photo_album = false;
		
		// Must be filled before the adapter is set, since getCount reads its length.
		initCommandList();
		ListView command_list_view = (ListView)findViewById(R.id.more_command_list);
		command_list_view.setAdapter(new CommandAdapter());
		command_list_view.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				runCommand(position);
			}
		});
	}
	
	class CommandAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return command_list.length;
		}
		@Override
		public Object getItem(int position) {
			// getItem and getItemId return fixed values; click handling relies only on the
			// position.
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if(view == null){
				// Reused row views keep their layout and are refilled below with this position's
				// icon and label.
				view = localLayoutInflater.inflate(R.layout.more_command_list_item, null);
			}
			TextView tv = (TextView)view.findViewById(R.id.comand_name);
			tv.setText(command_list[position][1]);
			ImageView iv = (ImageView)view.findViewById(R.id.comand_logo);
			// Turns the stored decimal string back into the int resource id.
			iv.setImageResource(Integer.parseInt(command_list[position][0]));
			return view;
		}	
	}
	
	private void initCommandList(){
		// Holds eight rows; adding an entry means growing this size and adding a matching case in
		// runCommand.
		command_list = new String[8][2];
		command_list[0][0] = String.valueOf(R.drawable.gaikuang);
		command_list[0][1] = "景区概况 INTRODUCTION";
		
		command_list[1][0] = String.valueOf(R.drawable.jiaotong);
		command_list[1][1] = "交通 TRAFFIC";
		
		command_list[2][0] = String.valueOf(R.drawable.zhaopian);
		command_list[2][1] = "相册 PHOTOS";
		
		command_list[3][0] = String.valueOf(R.drawable.tianqi);
		command_list[3][1] = "天气 WEATHER";
		
		command_list[4][0] = String.valueOf(R.drawable.ticket);
		command_list[4][1] = "门票 TICKET";
		
		command_list[5][0] = String.valueOf(R.drawable.shezhi);
		command_list[5][1] = "设置 SETTINGS";
		
		command_list[6][0] = String.valueOf(R.drawable.notices);
		command_list[6][1] = "游客须知 NOTICE";
		
		command_list[7][0] = String.valueOf(R.drawable.guanyuwomen);
		command_list[7][1] = "关于我们 ABOUT US";
		
	}
	
	private void runCommand(int idx){
		Intent intent = null;
		switch(idx){
		case 0://景区概况
			intent = new Intent(this, BeautySpotIntroduceActivity.class);
			startActivity(intent);
			break;
		case 1://交通
			intent = new Intent(this, TrafficActivity.class);
			startActivity(intent);
			break;
		case 2://相册
			if(!load_photo_album){
				Toast.makeText(this, "开始加载相册,请稍候...！", Toast.LENGTH_SHORT).show();
				load_photo_album = true;
				// Created on the UI thread, so handleMessage runs there once the 500 ms delay is
				// over.
				Handler handler = new Handler(){
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						if(msg.what == 1){
							System.gc();
							Intent intent = new Intent(MoreTabActivity.this, PhotoAlbumActivity.class);
							startActivity(intent);
							// Cleared only after the launch, so a tap during the delay is ignored.
							load_photo_album = false;
						}
					}
				};
				handler.sendEmptyMessageDelayed(1, 500);
			}
			break;
		case 3://天气
			intent = new Intent(this, WeatherActivity.class);
			startActivity(intent);
			break;
		case 4://门票
			intent = new Intent(this, NocketActivity.class);
			startActivity(intent);
			break;
		case 5://设置
			intent = new Intent(this, SettingsActivity.class);
			startActivity(intent);
			break;
		case 6://游客须知
			intent = new Intent(this,NoticeActivity.class);
			startActivity(intent);
			break;
		case 7://关于我们
			intent = new Intent(this,AboutUsActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean result;
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			// Presses at 10000 and 11500 ms differ by 1500 ≤ 2000 and go home; a press at 13000
			// after one at 10000 differs by 3000, so it shows the toast again and resets exitTime.
			if((System.currentTimeMillis() - exitTime)>2000){
				Toast.makeText(getApplicationContext(), "再按一次退出应用", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
			}else{
				BeaconActionManager.backToHome(this);
			}
			// Back is consumed in both branches, so the default handling that would finish the
			// activity never runs.
			result = true;
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	public void onResume(){
		super.onResume();
		// Asks the VM for a collection each time the tab returns to the foreground and again when
		// it leaves.
		System.gc();
	}
	
	public void onPause(){
		super.onPause();
		System.gc();
	}
}
