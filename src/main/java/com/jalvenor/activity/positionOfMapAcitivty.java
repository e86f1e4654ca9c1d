/*
 * Shows a map image with sight markers, a popup with optional voice narration when a marker is
 * tapped, and an on-demand position marker that turns with the device heading. onCreate reads the
 * launch extras to choose which markers to place, and onNewIntent rebuilds them the same way. The
 * top-right button starts or stops locating, which ties together a LocationListener, the
 * accelerometer and magnetic sensors, and a 70-second handler timeout, all gated by m_is_gps_work.
 * onPause drops those listeners and onResume restores them while the flag stays set. Marker taps
 * reach the NaviPopWindowManager through the onTapOverlayListener callbacks.
 */
package com.jalvenor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvenor.HunanForestBotanicalGarden.R;
import com.jalvenor.map.GeoPoint;
import com.jalvenor.map.ImageNavigateMapManager;
import com.jalvenor.map.MapUtilityTools;
import com.jalvenor.map.OverlayItem;
import com.jalvenor.map.onTapOverlayListener;
import com.jalvenor.model.SightInfo;
import com.jalvenor.model.TempFileManager;
import com.jalvenor.model.TourEntryInfo;
import com.jalvenor.model.TourPathInfo;
import com.jalvenor.model.VSightDataManager;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Expects an int extra "Type": 2 shows the numbered sights of one tour path, 1 shows all sights
 * plus one extra marker for a given point, and any other value shows all sights.
 */
public class positionOfMapAcitivty extends Activity implements onTapOverlayListener,View.OnClickListener {
	
	/**
	 * Owns the map view; built in onCreate, emptied of overlays in onPause and released in
	 * onDestroy.
	 */
	private ImageNavigateMapManager m_Mapmanager = null;
	private LocationManager lm = null;
	private LocationListener locListener = null;
	private long exitTime = 0;
	/**
	 * Created in onCreate after the overlays, and its popup view is handed to the map manager.
	 */
	private NaviPopWindowManager m_popViewManager = null;
	private SightInfo[] m_sights = null;
	private List<SightInfo> points = null;
	private TempFileManager	m_voice_load_manager = null;
	
	private ProgressDialog proDialog = null;
		
	private ProgressBar download_progressBar = null;
	/**
	 * The running voice-package download, or null. While it is non-null the download prompt is not
	 * offered again, and it is stopped on back and in onDestroy.
	 */
	private TempFileManager.DownLoadJob download_job = null;
	private LinearLayout m_download_area = null;
	/**
	 * Chosen in onCreate from enabled providers only, so it is null when none was on; the locate
	 * button then falls back to GPS.
	 */
	private String provider;
	
	private VSightDataManager sightManager = null;
	private GeoPoint curMyPositon = null;
	
	private ImageView right_button = null;
	private ImageView left_button = null;
	
	private SensorManager sm = null;
	private SensorEventListener myListener = null;
	private Sensor aSensor = null,mSensor = null;
	private float cur_direction = 0;
	
	/**
	 * Only message 100 is used, as the locating timeout. Its handler acts only while m_is_gps_work
	 * is set, so a message left queued after locating ends does nothing.
	 */
	private Handler m_handler = null;
	
	/**
	 * True from the start of a locate attempt until it is cancelled, times out, or gets a fix
	 * outside the map; onResume re-registers the listeners only while it is true.
	 */
	private boolean m_is_gps_work = false;
	
	/**
	 * The positive answer opens the system location settings, and the negative one just closes the
	 * dialog.
	 */
	private void show_setGPS_Prompt_Dialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("\u6ca1\u6709\u53ef\u7528\u7684\u5b9a\u4f4d\u670d\u52a1").setMessage("\u662f\u5426\u6253\u5f00GPS\u5b9a\u4f4d?");
				builder.setPositiveButton("\u662f", new DialogInterface.OnClickListener() {
					   public void onClick(DialogInterface dialog, int id) {
							MapUtilityTools.switchToSystemLocationSetWindow(positionOfMapAcitivty.this);
					   }
				})
				.setNegativeButton("\u5426", new DialogInterface.OnClickListener() {
					   public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
					   	}
				}).show();
	}
	@Override
	public void onClick(View v) {
		// The top-right button toggles locating and the top-left button leaves the screen.
		switch (v.getId()) {
		case R.id.activity_topright_button:{
			// A second press while locating undoes everything the first press started, the same
			// set the timeout handler undoes.
			if(this.m_is_gps_work){
				m_Mapmanager.clearMyPosition();
			
				this.m_handler.removeMessages(100);
				this.lm.removeUpdates(locListener);
				this.sm.unregisterListener(myListener);
				this.m_is_gps_work = false;
			}
			else{
				if(!MapUtilityTools.isGpsLocationOpen(this))
					show_setGPS_Prompt_Dialog();
				else{
					// The listener is built once and reused, so every removeUpdates call targets
					// the instance that was registered.
					if(locListener == null)
					{
						locListener = new LocationListener() 
			    		{
			    			@Override
			    			public void onLocationChanged(Location location) 
			    			{
			    				// Only the first fix dismisses the progress dialog; nulling it
			    				// makes later fixes skip this step.
			    				if(proDialog != null)
			    				{
				    				proDialog.dismiss();
				    				proDialog = null;
			    				}
			    				
			    				// Degrees become integer microdegrees, e.g. longitude 113.0201
			    				// gives 113020100, the same units as the sight markers and the map
			    				// corners.
			    				GeoPoint p = new GeoPoint((int)(location.getLongitude()*1000000),(int)(location.getLatitude()*1000000));
			    				
			    				// A fix outside the map cannot be drawn, so locating is stopped
			    				// instead. The timeout stays queued, but m_is_gps_work is now
			    				// false, so it does nothing when it fires.
			    				if(m_Mapmanager.isInMapArea(p)){
			    					if(m_Mapmanager.isNaviModleOnNow())
			    						m_Mapmanager.leaveNaviModel();
			    			       
			    			       m_Mapmanager.setMyPosition(p);
			    			       m_Mapmanager.setCenter(p);
			    			       // A fix inside the map cancels the timeout, and further updates
			    			       // keep moving the marker.
			    			       m_handler.removeMessages(100);
			    				}
			    				else{
		    			
			    					AlertDialog.Builder builder = new AlertDialog.Builder(positionOfMapAcitivty.this);
			    					builder.setCancelable(false);
			    					builder.setTitle("\u63d0\u9192");
			    					builder.setPositiveButton("\u786e   \u8ba4", new DialogInterface.OnClickListener() {
			    							public void onClick(DialogInterface dialog, int which) {
			    								dialog.dismiss();
			    							}
			    					});
			    					builder.setMessage("\u5f53\u524d\u4e0d\u5728\u666f\u533a\u8303\u56f4\u5185,\u65e0\u6cd5\u5b9a\u4f4d!");
			    					AlertDialog infoDialog = builder.create();
			    					infoDialog.show();
				    				
				    				m_is_gps_work = false;
				    				lm.removeUpdates(locListener);
				    				sm.unregisterListener(myListener);
				    			}
			    			}
			    			@Override
			    			public void onProviderDisabled(String provider) 
			    			{
			    			}
			    			@Override
			    			public void onProviderEnabled(String provider) 
			    			{
			    			}
			    			@Override
			    			public void onStatusChanged(String provider, int status, Bundle extras) 
			    			{
			           
			    			}
			    		};
					}
					// Both sensors feed calculateOrientation, which needs one reading of each kind
					// to turn the marker.
					sm.registerListener(myListener, aSensor, SensorManager.SENSOR_DELAY_NORMAL);
					sm.registerListener(myListener, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
					// With GPS off at the start no provider was chosen; GPS is on by now.
					if(provider == null)
						provider = LocationManager.GPS_PROVIDER;
					lm.getLastKnownLocation(provider);
					// Asks for updates at most every 1000 ms and only after a move of at least 1
					// m.
					lm.requestLocationUpdates(provider,1000,1,locListener);
					// give up locating if no fix arrives within 70 seconds; a timeout still queued
					// from an earlier attempt is dropped first
					m_handler.removeMessages(100);
					m_handler.sendEmptyMessageDelayed(100, 70000);
					m_is_gps_work = true;
					proDialog = new ProgressDialog(this);
					proDialog.setTitle("\u5b9a\u4f4d");
					proDialog.setMessage("\u6b63\u5728\u8fdb\u884cGPS\u5b9a\u4f4d.....\n");
					proDialog.setCancelable(false);
					// Back while waiting cancels the attempt and returning true consumes that key;
					// other keys return false and pass through.
					proDialog.setOnKeyListener(new DialogInterface.OnKeyListener() 
						{
								@Override
									public boolean onKey(DialogInterface p, int key, KeyEvent event) 
									{
										boolean flag = false;
										switch(key)
										{
										case KeyEvent.KEYCODE_BACK:
											{
												m_handler.removeMessages(100);
												m_is_gps_work = false;
												lm.removeUpdates(locListener);
												sm.unregisterListener(myListener);
										
												proDialog.dismiss();
												flag = true;
											}
											break;
										}
               						return flag;
									}
                		});
					proDialog.show();
				}
			}
			break;}
		case R.id.activity_topleft_button: {
			// Clears the position and overlays, stops any download and finishes; the location and
			// sensor listeners are removed by onPause as the activity goes away.
			this.m_is_gps_work = false;
			m_Mapmanager.clearMyPosition();
			m_Mapmanager.clearCurOverlay();

			if(download_job != null){
				download_job.stopJob();
				download_job = null;
			}
			finish();
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_position_of_map);
		Bundle iBundle = this.getIntent().getExtras();
		// Selects which markers are built, as described on the class.
		int type = iBundle.getInt("Type");
		
		m_voice_load_manager = new TempFileManager();
		this.download_progressBar = (ProgressBar)findViewById(R.id.download_voice);
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		
		sm = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
		aSensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mSensor = sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		
		cur_direction = 0;
		// Keeps the latest reading of each sensor type and recomputes the heading on every event
		// of either type.
		myListener = new SensorEventListener() {  
			@Override
			public void onSensorChanged(SensorEvent sensorEvent) {
			      if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {  
			    	  magneticFieldValues = sensorEvent.values;  
			          }
			          if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {  
			        	  accelerometerValues = sensorEvent.values;  
			          }
			          calculateOrientation();   
			}
			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}  
		}; 
		
		
		DisplayMetrics displayMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		
		ViewGroup.LayoutParams p1 = download_progressBar.getLayoutParams();
		// The bar height is 8 dp scaled against an 800-pixel screen height, e.g. heightPixels 1280
		// and density 2 give 1280/800*2*8 = 25.6, which becomes 26 after adding 0.5 and
		// truncating.
		p1.height = (int) ((displayMetrics.heightPixels / 800.f
				* displayMetrics.density * 8.f) + 0.5);
		download_progressBar.setLayoutParams(p1);
		
		m_download_area = (LinearLayout)findViewById(R.id.download_area);			
        m_download_area.setVisibility(View.GONE);
        // Resets the settings-prompt count, so onResume can prompt twice for each new activity
        // instance.
        notice_open_gps_times = 0;
        
        this.m_gps_indication = (LinearLayout)findViewById(R.id.locate_indication);
        m_is_gps_work = false;
        // Handles the 70-second locating timeout: it stops updates and sensors, drops the progress
        // dialog, clears the flag and shows a non-cancelable alert.
        this.m_handler = new Handler(){
        	@Override
        	public void handleMessage(Message msg){
        		super.handleMessage(msg);
        		if(msg.what == 100 && m_is_gps_work){
        			if(lm != null)
        				lm.removeUpdates(locListener);
        			sm.unregisterListener(myListener);
        			if(proDialog != null)
        			{
        				proDialog.dismiss();
        				proDialog = null;
        			}
        			m_is_gps_work = false;
        			AlertDialog.Builder builder = new AlertDialog.Builder(positionOfMapAcitivty.this);
					builder.setCancelable(false);
					builder.setTitle("\u63d0\u9192");
					builder.setPositiveButton("\u786e   \u8ba4", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
					});
					builder.setMessage("\u4e0d\u80fd\u83b7\u53d6GPS\u4fe1\u53f7,\u5b9a\u4f4d\u5931\u8d25\uff01\n\u8bf7\u786e\u8ba4\u6240\u5904\u4f4d\u7f6e\u80fd\u591f\u63a5\u6536\u5230\u536b\u661fGPS\u4fe1\u53f7");
					AlertDialog infoDialog = builder.create();
					infoDialog.show();
        		}
        	}
        };
        
        curMyPositon = new GeoPoint(-1,-1);
        
		// Map corners in microdegrees: the first has the smaller longitude and the larger latitude
		// (north-west), and the second is the south-east corner.
		GeoPoint geoPointLU = new GeoPoint(113009354, 28118239);
		GeoPoint geoPointRD = new GeoPoint(113038080, 28098629);
		
        // The shared bitmap is set before the manager is built with the same file name.
        ImageNavigateMapManager.setSharedBitMap(this, "navigate_map.png");
        
		m_Mapmanager = new ImageNavigateMapManager(this, true, "navigate_map.png", geoPointLU, geoPointRD);
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.beautyspot_map_navigate);
		m_Mapmanager.buildNavigateMap(linearLayout);
		
		TextView title = (TextView) this.findViewById(R.id.activity_title);
		title.setText("\u5bfc\u6e38\u56fe");
		
		right_button = (ImageView)findViewById(R.id.activity_topright_button);
		right_button.setImageResource(R.drawable.dingwei);
		right_button.setVisibility(View.VISIBLE);
		right_button.setOnClickListener(this);
		
		left_button = (ImageView)findViewById(R.id.activity_topleft_button);
		left_button.setImageResource(R.drawable.back);
		left_button.setVisibility(View.VISIBLE);
		left_button.setOnClickListener(this);
		
        sightManager = new VSightDataManager(this);
        sightManager.LoadData();
 
        
        float scale = getResources().getDisplayMetrics().density; 
        // In tour-path mode the i-th sight of the chosen path gets the i-th numbered marker from
        // position_item.
        if(type == 2){
        int cur_tour  = iBundle.getInt("cur_tour");
        int cur_path  = iBundle.getInt("cur_path");
        TourEntryInfo []tour_info = sightManager.getTours();
        TourPathInfo path = tour_info[cur_tour].paths[cur_path];
        this.m_sights = path.sight;
		for (int i=0;i<m_sights.length;i++) {
			SightInfo point = m_sights[i];
			Drawable sightMarker = getResources().getDrawable(position_item[i]);
			GeoPoint geoPoint = new GeoPoint((int)(point.longitude*1e6),(int)(point.latitude*1e6));
			OverlayItem item = new OverlayItem(sightMarker, geoPoint, point.name, point);
			this.m_Mapmanager.addOverlayItem(item);
		}
		// Sizes are given in dp and scaled by density, so with density 2 the numbered markers are
		// 64 by 76 pixels.
		m_Mapmanager.setOverlaySize(Math.round(32*scale),Math.round(38*scale));
		m_Mapmanager.setOverlayOriginType(3);
		this.m_Mapmanager.setTapOverlayListener(this);
        
        }
        else{
        // Copies the sight map into m_sights in the map's own iteration order, and all these
        // markers share one drawable.
        Map<String, SightInfo> v = sightManager.getSights();
       int i = 0;
       this.m_sights = new SightInfo[v.size()];
       for(Map.Entry<String, SightInfo> entry : v.entrySet()){
    	   this.m_sights[i] = entry.getValue();
    	   i++;
       }
       
		Drawable sightMarker = getResources().getDrawable(R.drawable.sight_jd);
		for (SightInfo point :this.m_sights) {
			GeoPoint geoPoint = new GeoPoint((int)(point.longitude*1e6),(int)(point.latitude*1e6));
			OverlayItem item = new OverlayItem(sightMarker, geoPoint, point.name, point);
			this.m_Mapmanager.addOverlayItem(item);
		}
		m_Mapmanager.setOverlaySize(Math.round(24*scale),Math.round(33*scale));
		m_Mapmanager.setOverlayOriginType(3);
		this.m_Mapmanager.setTapOverlayListener(this);
        }
		
		m_popViewManager = new NaviPopWindowManager(this);
		m_Mapmanager.setPopView(m_popViewManager.getPopView());
		m_Mapmanager.setMaxZoomLevel(8);
		// Type 1 adds a marker for the passed point on top of all sights, zooms to 4 of the
		// maximum 8 and centres on it. The point has no introduction or voice file, so its popup
		// hides both buttons.
		if(type == 1) {
			m_Mapmanager.setZoomLevel(4);
			double longitude = iBundle.getDouble("longitude");
			double latitude = iBundle.getDouble("latitude");
			String name = iBundle.getString("name");
			System.out.println("1234longitude:"+longitude);
			System.out.println("1234latitude:"+latitude);
			System.out.println("1234name:"+name);
			Drawable selectedMarker = getResources().getDrawable(R.drawable.position11111);
			SightInfo point = new SightInfo();
			point.name = name;
			point.longitude = longitude;
			point.latitude = latitude;
			point.introduce = null;
			point.logoimagefile = null;
			point.voicefile = null;
			
			GeoPoint geoPoint = new GeoPoint((int)(longitude*1e6),(int)(latitude*1e6));
			OverlayItem item = new OverlayItem(selectedMarker, geoPoint, name, point);
			m_Mapmanager.addOverlayItem(item);
			m_Mapmanager.setCenter(geoPoint);
		}
		else
			m_Mapmanager.setZoomLevel(1);
		Drawable myPositionMarker = getResources().getDrawable(R.drawable.pin_green);
		m_Mapmanager.setMyPositionOverlaySize(0,Math.round(36*scale),Math.round(36*scale)); 
		m_Mapmanager.setMyPositionTextStyle(20f*scale,Color.RED); 
		// The position overlay starts without a point; setMyPosition supplies one on each fix.
		m_Mapmanager.setMyPositionOverlay(new OverlayItem(myPositionMarker, null,"",null));
		
		lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		// provider is worked out only here and reused by the locate button and onResume.
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE); // high accuracy
		criteria.setAltitudeRequired(true); // get the altitude
		criteria.setBearingRequired(true); // get the bearing
		criteria.setCostAllowed(true); // allow costs
		criteria.setPowerRequirement(Criteria.POWER_LOW); // low power
		// With enabledOnly set to true, getBestProvider returns null when no matching provider is
		// switched on.
		provider = lm.getBestProvider(criteria, true);
	}
	
	/**
	 * Every sight overlay carries a SightInfo as its data. The position overlay carries null,
	 * which openWindow ignores after closing any open popup.
	 */
	public void onTapOn(Context context, View popView, Object data, int direction) {
		m_popViewManager.openWindow((SightInfo)data, direction);
	}
	
	public void onTapDirectionChanged(Context context, View popView, Object data, int direction) {
		m_popViewManager.changeWindowDirection(direction);
	}

	
	public void onTapOff(Context context, View popView) {
		m_popViewManager.closeWindow();
	}
	
	/**
	 * Hides the back button while the map is in navigation state and shows it again afterwards.
	 */
	public void onNaviMapState(boolean in_naviState){
		if(in_naviState){
			left_button.setVisibility(View.GONE);
		}
		else{
			left_button.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Drives a single inflated popup reused for every sight. cur_sport holds the sight shown, with
	 * null meaning closed, and one MediaPlayer plays its narration while isPlaying mirrors the
	 * voice button image.
	 */
	public class NaviPopWindowManager {
		private positionOfMapAcitivty context = null;
		private View popView = null;
		private boolean isPlaying = false;
		private MediaPlayer mediaPlayer = null;
		private Button syBtn = null;
		private ImageView imageView = null;
		private TextView textView2 = null;
		private SightInfo cur_sport = null;
		public NaviPopWindowManager(positionOfMapAcitivty context) {
			this.context = context;
			LayoutInflater inflater = context.getLayoutInflater();
			popView = inflater.inflate(R.layout.view_pop_tips, null);
			initPopWinddow();
		}
		
		private void initPopWinddow(){
		
			popView.setVisibility(View.INVISIBLE);  
			isPlaying = false;
			mediaPlayer = new MediaPlayer();
			
			textView2 = (TextView)popView.findViewById(R.id.sight_tv);
			imageView = (ImageView)popView.findViewById(R.id.sight_info);
			cur_sport = null;
			
			// The info image opens SightInfoActivity with the current sight's name, voice file,
			// images and introduction as extras.
			imageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(cur_sport!= null){
						Intent intent = new Intent(context, SightInfoActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("name", cur_sport.name);
						bundle.putString("voice",cur_sport.voicefile);
						bundle.putStringArray("image", cur_sport.logoimagefile);
						bundle.putString("info",cur_sport.introduce);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			});
			
			syBtn = (Button)popView.findViewById(R.id.sight_sy);
			// Toggles narration. When idle it needs the storage area, then either offers the voice
			// package download (only if none is running) or plays the sight's file. When playing,
			// it pauses.
			syBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					if(cur_sport!= null ){
						if( cur_sport.voicefile!= null &&
							!cur_sport.voicefile.equals("")){
							if( isPlaying==false ) {

								if(m_voice_load_manager.isStorageFileSystemCreated()){
									if(!m_voice_load_manager.checkVoiceIsDownloaded()){
										if(download_job == null){											
											AlertDialog.Builder builder = new AlertDialog.Builder(positionOfMapAcitivty.this);
											builder.setCancelable(false);
											builder.setTitle("\u63d0\u9192");
											builder.setPositiveButton("\u7acb\u5373\u4e0b\u8f7d", new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														// The job reports progress into the bar and area
														// prepared in onCreate, and keeping it stops the
														// prompt from reappearing.
														download_job = m_voice_load_manager.startDownloadJob(download_progressBar,m_download_area);
														dialog.dismiss();
													}
											});
											builder.setNegativeButton("\u4ee5\u540e\u518d\u8bf4", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
												}});
											builder.setMessage("\u6536\u542c\u8bed\u97f3\u5bfc\u6e38\u8bb2\u89e3,\u9700\u8981\u4e0b\u8f7d1.28M\u8d44\u6e90\u5305!");
											AlertDialog infoDialog = builder.create();
											infoDialog.show();
										}											
									}
									else{
										String subPath = cur_sport.voicefile;
										// Voice files sit under LOCAL_DATA_PATH; if the file is
										// missing the press does nothing and the button is
										// unchanged.
										File voiceFile = new File(TempFileManager.LOCAL_DATA_PATH+"/"+ subPath);
										if (voiceFile.exists() && voiceFile.isFile()) {
											// On failure isPlaying stays false, so the next press
											// tries again.
											if(!playMusic(voiceFile.getPath())) return;
											isPlaying = true;
											syBtn.setBackgroundResource(R.drawable.sy_end);
										}
									}
								}
							}
							else {
								isPlaying = false;
								mediaPlayer.pause();
								syBtn.setBackgroundResource(R.drawable.sy_begain);
							}
						}
					}
				}
			});
		}
		
		/**
		 * reset() discards any paused or finished track before loading the new path. Returns false
		 * when the file cannot be played.
		 */
		private boolean playMusic(String path) {
			try {
				mediaPlayer.reset();
				mediaPlayer.setDataSource(path);
				mediaPlayer.prepare();
				mediaPlayer.start();
				// When the track ends the button returns to its start image, and the next press
				// reloads the file through playMusic.
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer player) {
						isPlaying = false;
						syBtn.setBackgroundResource(R.drawable.sy_begain);
					}
				});
				return true;
			} 
			catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		
		public void openWindow(SightInfo p,int direction){
			// Closing first pauses any narration of the previous sight, so switching sights never
			// leaves audio running.
			closeWindow();
			if(p != null){
				cur_sport = p;
			
				textView2.setText(cur_sport.name);
				
				if(cur_sport.introduce != null &&
				   !cur_sport.introduce.equals(""))
					imageView.setVisibility(View.VISIBLE);
				else
					imageView.setVisibility(View.GONE);
				
				if( cur_sport.voicefile != null &&
					!cur_sport.voicefile.equals("") )
					syBtn.setVisibility(View.VISIBLE);
				else
					syBtn.setVisibility(View.GONE);
				
				// Directions 0 to 3 pick pop_1, pop_2, pop_4 and pop_3 in that order; any other
				// value keeps the last background.
				if(direction == 0){
					popView.setBackgroundResource(R.drawable.pop_1);
				}
				if(direction == 1){
					popView.setBackgroundResource(R.drawable.pop_2);
				}
				if(direction == 2){
					popView.setBackgroundResource(R.drawable.pop_4);
				}
				if(direction == 3){
					popView.setBackgroundResource(R.drawable.pop_3);
				}
				
				popView.setVisibility(View.VISIBLE);
				// Re-measures with unspecified limits, so the view's measured size matches the new
				// text and background.
				popView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			}
		}
		
		public void changeWindowDirection(int direction){
			// Only a visible popup is updated; a closed one keeps its old background until
			// openWindow sets one.
			if(popView.getVisibility() == View.VISIBLE){
				if(direction == 0){
					popView.setBackgroundResource(R.drawable.pop_1);
				}
				if(direction == 1){
					popView.setBackgroundResource(R.drawable.pop_2);
				}
				if(direction == 2){
					popView.setBackgroundResource(R.drawable.pop_4);
				}
				if(direction == 3){
					popView.setBackgroundResource(R.drawable.pop_3);
				}
				popView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			}
		}
		
		public void closeWindow(){
			// Does nothing when no sight is open, so repeated closes are harmless.
			if(cur_sport != null){
				
				popView.setVisibility(View.INVISIBLE);
				
				if(isPlaying==true) {
					isPlaying = false;
					mediaPlayer.pause();
					syBtn.setBackgroundResource(R.drawable.sy_begain);
				}
				
				cur_sport = null;
			}
			
		}
		
		public View getPopView(){
			return popView;
		}
		
		/**
		 * Closes the popup and frees the player; the manager cannot play narration afterwards.
		 */
		public void Release(){
			closeWindow();
			mediaPlayer.release();
		}
	}
	
	
	
	/**
	 * Builds a rotation matrix from the latest accelerometer and magnetic readings and takes the
	 * azimuth from values[0] in radians. It converts that to degrees before passing it to the map,
	 * e.g. pi/2 gives 90.
	 */
	private void calculateOrientation() {  
		float[] values = new float[3];  
		float[] R = new float[9];  
	
		SensorManager.getRotationMatrix(R, null, accelerometerValues, magneticFieldValues);  
		SensorManager.getOrientation(R, values);  

		values[0] = (float)Math.toDegrees(values[0]);  
		m_Mapmanager.setMyPositionDirection(values[0]);
	}  

	/**
	 * Rebuilds the markers for a new launch intent using the same Type rules as onCreate. The
	 * overlay size, tap listener and popup set in onCreate are left in place.
	 */
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle iBundle = intent.getExtras();
		int type = iBundle.getInt("Type");
		m_Mapmanager.clearCurOverlay();
		if(type == 2){
		int cur_tour  = iBundle.getInt("cur_tour");
        int cur_path  = iBundle.getInt("cur_path");
        TourEntryInfo []tour_info = sightManager.getTours();
        TourPathInfo path = tour_info[cur_tour].paths[cur_path];
       this.m_sights = path.sight;
		for (int i=0;i<m_sights.length;i++) {
			SightInfo point = m_sights[i];
			Drawable sightMarker = getResources().getDrawable(position_item[i]);
			GeoPoint geoPoint = new GeoPoint((int)(point.longitude*1e6),(int)(point.latitude*1e6));
			OverlayItem item = new OverlayItem(sightMarker, geoPoint, point.name, point);
			this.m_Mapmanager.addOverlayItem(item);
		}
        
        }
        else{
       Map<String, SightInfo> v = sightManager.getSights();
       int i = 0;
       this.m_sights = new SightInfo[v.size()];
       for(Map.Entry<String, SightInfo> entry : v.entrySet()){
    	   this.m_sights[i] = entry.getValue();
    	   i++;
       }
       
		Drawable sightMarker = getResources().getDrawable(R.drawable.sight_jd);
		for (SightInfo point : this.m_sights) {
			GeoPoint geoPoint = new GeoPoint((int)(point.longitude*1e6),(int)(point.latitude*1e6));
			OverlayItem item = new OverlayItem(sightMarker, geoPoint, point.name, point);
			this.m_Mapmanager.addOverlayItem(item);
		}
        }
		
		m_Mapmanager.setMaxZoomLevel(8);
		if(type == 1) {
			m_Mapmanager.setZoomLevel(4);
			double longitude = iBundle.getDouble("longitude");
			double latitude = iBundle.getDouble("latitude");
			String name = iBundle.getString("name");
			Drawable selectedMarker = getResources().getDrawable(R.drawable.position11111);
			SightInfo point = new SightInfo();
			point.name = name;
			point.longitude = longitude;
			point.latitude = latitude;
			point.introduce = null;
			point.logoimagefile = null;
			point.voicefile = null;
			
			GeoPoint geoPoint = new GeoPoint((int)(longitude*1e6),(int)(latitude*1e6));
			OverlayItem item = new OverlayItem(selectedMarker, geoPoint, name, point);
			m_Mapmanager.addOverlayItem(item);
			m_Mapmanager.setCenter(geoPoint);
		}
		else
			m_Mapmanager.setZoomLevel(1);
		
	}

	/**
	 * Numbered markers for tour-path sights, indexed by each sight's position in its path.
	 */
	private int[] position_item = new int[]{
			R.drawable.pos_1,R.drawable.pos_2,R.drawable.pos_3,R.drawable.pos_4,R.drawable.pos_5,
			R.drawable.pos_6,R.drawable.pos_7,R.drawable.pos_8,R.drawable.pos_9,R.drawable.pos_10,
			R.drawable.pos_11,R.drawable.pos_12,R.drawable.pos_13,R.drawable.pos_14,R.drawable.pos_15,
			R.drawable.pos_16,R.drawable.pos_17,R.drawable.pos_18,R.drawable.pos_19,R.drawable.pos_20,
			R.drawable.pos_21,R.drawable.pos_22,R.drawable.pos_23,R.drawable.pos_24,R.drawable.pos_25};
	
	/**
	 * Counts settings prompts shown by onResume; prompting stops after two.
	 */
	private int notice_open_gps_times = 0;
	
	private LinearLayout m_gps_indication = null;
	
	@Override
	public void onResume() {
		super.onResume();
		
		System.gc();
		if(!MapUtilityTools.isGpsLocationOpen(this)){
			if( this.notice_open_gps_times < 2){
				show_setGPS_Prompt_Dialog();
				this.notice_open_gps_times++;
			}
		}
		if(m_is_gps_work){
			if(lm!=null && locListener!=null){
				// Re-registers with the same provider, interval and distance as the locate button.
				lm.requestLocationUpdates(provider,1000,1,locListener);
				sm.registerListener(myListener, aSensor, SensorManager.SENSOR_DELAY_NORMAL);
				sm.registerListener(myListener, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if(lm!=null){
			if(locListener!=null)
				lm.removeUpdates(locListener);
			sm.unregisterListener(myListener);
		}
		m_Mapmanager.clearCurOverlay();
		System.gc();
	}

	@Override
	protected void onDestroy() {
		// Releases the popup's player first, then the map, then any download.
		if(m_popViewManager!=null)
			m_popViewManager.Release();
		// A pending GPS timeout would show its alert on this closed screen.
		m_handler.removeMessages(100);
		
		m_Mapmanager.release();
		
		if(download_job != null){
			download_job.stopJob();
			download_job = null;
		}
		super.onDestroy();
		
		System.gc();
	}
	
	/**
	 * Latest sensor readings, replaced by each event of the matching type and read by
	 * calculateOrientation.
	 */
	private float[] accelerometerValues = new float[3];  
	private float[] magneticFieldValues = new float[3];
	
}
