/*
 * Ticket page whose navigate button starts navigation to a fixed target in an installed map app.
 * Navigate(GeoPoint) checks network and GPS through MapNavigaterUtil, lists the supported map
 * packages and lets the user pick one, and the no-argument Navigate() then waits for a GPS fix.
 * The first fix passes the current position and the target to CallNavigateMap; if none arrives
 * within 100 s, message 101 stops updates and shows a failure toast. m_is_gps_work marks a wait in
 * progress and is cleared by the fix, the timeout or onPause.
 */
package com.jalvenor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvenor.HunanForestBotanicalGarden.R;
import com.jalvenor.map.GeoPoint;
import com.jalvenor.map.MapNavigaterUtil;

public class NocketActivity extends Activity implements View.OnClickListener{
	
	private String[] navigate_types;
	private String m_navigate_type;
	private MapNavigaterUtil navigater;
	private GeoPoint target;
	private LinearLayout m_gps_indication;
	/**
	 * While true, Navigate(GeoPoint) does nothing, so a second tap during a wait opens no second
	 * dialog.
	 */
	private boolean m_is_gps_work;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_nocket);
		m_gps_indication = (LinearLayout)findViewById(R.id.locate_indication);
		m_is_gps_work = false;
		m_handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The timeout only acts while a wait is running; once a fix has cleared the flag,
				// a late 101 does nothing.
				if(msg.what == 101){
					if(m_is_gps_work){
						if(lm!=null)
							lm.removeUpdates(locListener);
						m_gps_indication.setVisibility(View.GONE);
						m_is_gps_work = false;
						Toast.makeText(NocketActivity.this, "不能获取GPS信号,导航失败！", Toast.LENGTH_SHORT).show();
					}
				}
			}
			
		};
		
		TextView title = (TextView) findViewById(R.id.activity_title);	
		title.setText("门票");
		ImageView topLeftButton = (ImageView) findViewById(R.id.activity_topleft_button);
		topLeftButton.setImageResource(R.drawable.back);
		topLeftButton.setVisibility(View.VISIBLE);
		topLeftButton.setOnClickListener(this);
		// 导航目标：景区地图的中心
		target = new GeoPoint(113023717, 28108434);
		findViewById(R.id.navigate_button).setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {			
			case R.id.activity_topleft_button:
				finish();
				break;
			case R.id.navigate_button:
				Navigate(target);
				break;
			default:
				break;
		}
	}
	
	private void Navigate(GeoPoint end){
		target = end;
		if(!m_is_gps_work){
			// Created once and reused; onLocationChanged relies on it having been set here.
			if(navigater == null)
				navigater = new MapNavigaterUtil(this);
			
			// Each failed check shows a prompt dialog and returns without touching GPS.
			if(!navigater.isNetWorkAvailble()){
				navigater.CallSetNetWorkPromptDialog();
				return;
			}
			
			if(!navigater.isGpsAvailable()){
				navigater.CallSetGpsPromptDialog();
				return;
			}
			
			navigate_types = navigater.getSupportedMapPackages();
			// A null or empty package list shows the warning and ends without navigating.
			if(navigate_types == null || navigate_types.length < 1){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    	builder.setCancelable(false);
			    builder.setTitle("警告信息");
			    builder.setNegativeButton("返         回", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}	
			    });
			    builder.setMessage("你的手机尚未安装百度地图或高德地图软件,无法进行导航!!!\n请先安装上述地图软件!");
			    AlertDialog selectDialog = builder.create(); 
	            selectDialog.show();
	            return;
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);
			builder.setTitle("请选择导航地图类型");
			builder.setNegativeButton("放     弃", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					// Cancelling clears any earlier choice.
					m_navigate_type = null;
				}
			});
			builder.setItems(navigate_types, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
	    			// The 'which' argument contains the index position
	    			// of the selected item
					m_navigate_type = navigate_types[which];
					dialog.cancel();
					System.out.println(">>>>>>你选择了->" + m_navigate_type);
					Navigate();
	    		}
			});
			
			AlertDialog selectDialog = builder.create(); 
	        selectDialog.show();
		}
	}
	
	private Handler m_handler;
	private LocationManager lm = null;
	private LocationListener locListener = null;
	private void Navigate(){
		// The manager and the listener are created once and reused, so removeUpdates in the
		// handler and in onPause always removes the listener registered here.
		if(lm == null)
			lm=(LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		
		if(locListener == null){
			locListener = new LocationListener(){
				@Override
				public void onLocationChanged(Location location) {
					m_is_gps_work = false;
					m_gps_indication.setVisibility(View.GONE);
					
					GeoPoint p = new GeoPoint(
							(int)(location.getLongitude()*1E6),
							(int)(location.getLatitude()*1E6));
					// One fix is enough, so updates stop before the map app is called.
					lm.removeUpdates(locListener);
					navigater.CallNavigateMap(m_navigate_type, p, target);
				}

				@Override
				public void onProviderDisabled(String provider) {
				}

				@Override
				public void onProviderEnabled(String provider) {
				}

				@Override
				public void onStatusChanged(String provider, int status,
					Bundle extras) {
				}
			};
		}
		
		// GPS provider only, at most every 1000 ms and for moves of 0.1 m or more.
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, (float)0.1, locListener);
		
		m_gps_indication.setVisibility(View.VISIBLE);
		
		// Timeout after 100 × 1000 ms = 100 s.
		// A timeout still queued from an earlier wait is dropped, so it cannot end this one.
		m_handler.removeMessages(101);
		m_handler.sendEmptyMessageDelayed(101, 100 * 1000);
		
		m_is_gps_work = true;
	}
	
	private void testNavigate(){	
		m_gps_indication.setVisibility(View.VISIBLE);
		m_is_gps_work = true;
		
		m_is_gps_work = false;
		m_gps_indication.setVisibility(View.GONE);
		GeoPoint p = new GeoPoint(125328159,43846245);
		navigater.CallNavigateMap(m_navigate_type, p, target);
	}
	
	public void onResume(){
		super.onResume();
	}
	
	public void onPause(){
		super.onPause();
		
		// Leaving the page abandons the wait, and a timeout still queued then finds the flag false
		// and does nothing.
		m_is_gps_work = false;
		if(lm!=null)
			lm.removeUpdates(locListener);
		m_gps_indication.setVisibility(View.GONE);
	}
	
	@Override
	protected void onDestroy() {
		// Drops any pending timeout so it cannot reach the handler after the activity is
		// destroyed.
		m_handler.removeMessages(101);
		super.onDestroy();
		System.gc();
	}
	
}
