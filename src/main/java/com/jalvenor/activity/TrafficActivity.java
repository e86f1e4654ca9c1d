/*
 * Launches an external map app to navigate from the device's GPS position to a fixed target.
 * Navigate(GeoPoint) checks the network, then GPS, then the installed map apps through
 * MapNavigaterUtil, and asks the user to pick one. Navigate() then requests GPS updates, shows an
 * indicator and arms a 100 s timeout message 101. The first fix stops the updates and calls
 * CallNavigateMap. The timeout, if the wait is still on, stops the updates and shows a failure
 * toast. m_is_gps_work marks a wait in progress and is cleared by the fix, the timeout and
 * onPause.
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

public class TrafficActivity extends Activity implements View.OnClickListener {		
	/**
	 * Name chosen from navigate_types and passed to CallNavigateMap. It is set to null when the
	 * chooser is dismissed with the negative button.
	 */
	private String m_navigate_type;
    private LinearLayout m_gps_indication;
	private Handler m_handler;
	/**
	 * True from requesting updates until a fix, timeout or pause. While it is true,
	 * Navigate(GeoPoint) does nothing, so a second tap cannot start a second wait.
	 */
	private boolean m_is_gps_work;
	private String[] navigate_types;
	private GeoPoint target; 
	
	private LocationManager lm = null;
	private LocationListener locListener = null;
	private MapNavigaterUtil navigater;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);				
		
		setContentView(R.layout.activity_traffic);
		
		m_gps_indication = (LinearLayout) findViewById(R.id.locate_indication);
		m_is_gps_work = false;
		
		m_handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);	
			
				// 101: no GPS fix arrived in time
				if (msg.what == 101) {
					// A timeout that fires after a fix or a pause finds the flag false and has no
					// effect.
					if (m_is_gps_work) {
						if (lm != null) {
							lm.removeUpdates(locListener);
						}
				
						m_gps_indication.setVisibility(View.GONE);
						m_is_gps_work = false;
						Toast.makeText(TrafficActivity.this, "不能获取GPS信号,导航失败！", Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
		
		TextView title = (TextView)findViewById(R.id.activity_title);
        title.setText("交通");
        
        ImageView left_button = (ImageView)findViewById(R.id.activity_topleft_button);
        left_button.setImageResource(R.drawable.back);
        left_button.setVisibility(View.VISIBLE);
        left_button.setOnClickListener(this);	
        // 导航目标：景区地图的中心
        target = new GeoPoint(113023717, 28108434);
        findViewById(R.id.navigate_button).setOnClickListener(this);
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		    case R.id.activity_topleft_button: {
		    	this.finish();
		    }
		    break;
		    case R.id.navigate_button:
		    	Navigate(target);
		    	break;
		    default: break;
		}
	}
	
	private void Navigate(GeoPoint end) {
		target = end;
		if (!m_is_gps_work) {
			// The helper is created on first use and reused by later taps and by the location
			// callback.
			if (navigater == null) {
				navigater = new MapNavigaterUtil(this);
			}
			if (!navigater.isNetWorkAvailble()) {
				navigater.CallSetNetWorkPromptDialog();
			}
			else if (!navigater.isGpsAvailable()) {
				navigater.CallSetGpsPromptDialog();
			}
			else {
				navigate_types = navigater.getSupportedMapPackages();
				// A null or empty list of map apps shows a warning and ends without navigation.
				if (navigate_types == null || navigate_types.length < 1) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setCancelable(false);
					builder.setTitle("警告信息");
					builder.setNegativeButton("返         回", new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}	
					});
					builder.setMessage("你的手机尚未安装百度地图或高德地图软件,无法进行导航!!!\n请先安装上述地图软件!");
					AlertDialog selectDialog = builder.create();  
					selectDialog.show();
				}
				else {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setCancelable(false);
					builder.setTitle("请选择导航地图类型");
					builder.setNegativeButton("放     弃", new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();	
							m_navigate_type = null;
						}	
					});


				 	// Picking an entry stores its name and starts the GPS wait. The dialog cannot
				 	// be cancelled, so the user must either pick an entry or give up.
				 	builder.setItems(navigate_types, new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {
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
		}
	}
	
	private void Navigate() {
		// The manager and listener are created once, so every removeUpdates call in the fix,
		// timeout and onPause paths refers to the same listener registered below.
		if (lm == null) {
			lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		}
		
		if (locListener == null) {
			locListener = new LocationListener() {						
				@Override
				public void onLocationChanged(Location location) {
					m_is_gps_work = false;
					m_gps_indication.setVisibility(View.GONE);	
					
					// Example: longitude 113.5 becomes 113500000. The int cast truncates any
					// digits beyond six decimal places.
					GeoPoint p = new GeoPoint((int)(location.getLongitude() * 1E6), (int)(location.getLatitude()
							* 1E6));  
					
                    // Updates stop after the first fix, so each wait launches navigation at most
                    // once.
                    lm.removeUpdates(locListener);
                     
                    navigater.CallNavigateMap(m_navigate_type, p, target);
				}

				@Override
				public void onProviderDisabled(String provider) {
				}

				@Override
				public void onProviderEnabled(String provider) {}

				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {}						
			};
		}
		// Requests GPS fixes at most every 1000 ms or after 0.1 m of movement.
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, (float) 0.1, locListener);				
		m_gps_indication.setVisibility(View.VISIBLE);
		// Timeout of 100 * 1000 ms, i.e. 100 s. The message stays queued even if a fix arrives
		// first.
		// A timeout still queued from an earlier wait is dropped, so it cannot end this one.
		m_handler.removeMessages(101);
		m_handler.sendEmptyMessageDelayed(101, 100 * 1000);
		m_is_gps_work = true;
	}
	
		
	private void testNavigate() {
		m_gps_indication.setVisibility(View.VISIBLE);
		m_is_gps_work = true;		
		m_is_gps_work = false;
		m_gps_indication.setVisibility(View.GONE);
		
		GeoPoint p = new GeoPoint(125328159, 43846245);
		navigater.CallNavigateMap(m_navigate_type, p, target);
	}

	public void onResume() {
		super.onResume();		
	}
	
	public void onPause() {
		super.onPause();	
		
		// Leaving the screen ends any wait. The timeout still queued then finds the flag false.
		m_is_gps_work = false;
		if (lm != null) {
			lm.removeUpdates(locListener);
		}
		
		m_gps_indication.setVisibility(View.GONE);		
	}
	
	@Override
	protected void onDestroy() {
		// The pending timeout is dropped so the handler cannot touch views after the activity is
		// destroyed.
		m_handler.removeMessages(101);
		super.onDestroy();
		System.gc();
	}
}
