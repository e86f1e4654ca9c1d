/*
 * Shows the park's guide map as a bitmap covering a fixed latitude/longitude box, with one marker
 * per loaded sight and an optional marker for the device's position. Tapping a marker makes the
 * map manager call back into this activity, which hands the sight to the inner pop-window manager;
 * that manager shows the sight's name, opens a detail screen and plays its voice guide once the
 * voice package is downloaded. The top-right button toggles locating: it registers for location
 * updates and the two orientation sensors, shows a progress dialog and posts a 70 s timeout
 * message. A fix, the timeout, leaving the map area, the Back key or a second press each end it.
 * The locating state lives in m_is_gps_work, locListener, proDialog and provider, which onResume
 * and onPause use to re-register and unregister listeners across pauses.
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
import android.widget.Toast;

import com.jalvenor.HunanForestBotanicalGarden.R;
import com.jalvenor.map.GeoPoint;
import com.jalvenor.map.ImageNavigateMapManager;
import com.jalvenor.map.MapUtilityTools;
import com.jalvenor.map.OverlayItem;
import com.jalvenor.map.onTapOverlayListener;
import com.jalvenor.model.BeaconActionManager;
import com.jalvenor.model.SightInfo;
import com.jalvenor.model.TempFileManager;
import com.jalvenor.model.VSightDataManager;

import java.io.File;
import java.util.List;
import java.util.Map;

public class MapTabActivity extends Activity
        implements onTapOverlayListener, View.OnClickListener {
    /**
     * Chosen once at the end of onCreate from the providers enabled then; it can be null until the
     * first locating start replaces it with GPS.
     */
    private String provider;
    private ImageView left_button;
    private ImageView right_button;
    /**
     * Shared with the pop window, which asks it whether storage exists and whether the voice
     * package is present, and uses it to start the download job.
     */
    private TempFileManager m_voice_load_manager;
    private LocationManager lm = null;
    private LinearLayout m_gps_indication;
    /**
     * Its height is scaled to the screen in onCreate, and it is passed with m_download_area to
     * every download job.
     */
    private ProgressBar download_progressBar = null;
    private ImageNavigateMapManager m_Mapmanager;
    private GeoPoint curMyPositon;
    private NaviPopWindowManager m_popViewManager;

    /**
     * An inner, non-static class, so its listeners can read the activity's voice manager, download
     * job and progress views and call startActivity. It owns a single MediaPlayer and the inflated
     * pop view, and a non-null cur_sport means a window is open.
     */
    public class NaviPopWindowManager {
        private View popView;
        private TextView textView2;
        private ImageView imageView;
        private Button syBtn;
        private MapTabActivity context;
        private MediaPlayer mediaPlayer;
        private SightInfo cur_sport;
        /**
         * True only while a voice file plays; pausing, playback completion and closing the window
         * set it false and restore the start icon.
         */
        private boolean isPlaying;

        public NaviPopWindowManager(MapTabActivity context) {
            this.context = context;
            LayoutInflater inflater = context.getLayoutInflater();
            // Inflated with no parent; the activity passes it to the map manager through
            // getPopView after construction.
            popView = inflater.inflate(R.layout.view_pop_tips, null);
            initPopWinddow();
        }

        private void initPopWinddow() {
            // Starts hidden with no sight, so closeWindow does nothing until openWindow has run
            // once.
            popView.setVisibility(View.INVISIBLE);
            isPlaying = false;
            mediaPlayer = new MediaPlayer();
            textView2 = (TextView) popView.findViewById(R.id.sight_tv);
            imageView = (ImageView) popView.findViewById(R.id.sight_info);
            cur_sport = null;
            // The detail button passes the sight's name, voice file, image list and introduction
            // to SightInfoActivity under the keys name, voice, image and info.
            imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (cur_sport != null) {
                        Intent myIntent = new Intent(context,
                                com.jalvenor.activity.SightInfoActivity.class);
                        Bundle mybundle = new Bundle();
                        mybundle.putString("name", cur_sport.name);
                        mybundle.putString("voice", cur_sport.voicefile);
                        mybundle.putStringArray("image", cur_sport.logoimagefile);
                        mybundle.putString("info", cur_sport.introduce);
                        myIntent.putExtras(mybundle);
                        startActivity(myIntent);
                    }
                }
            });
            syBtn = (Button) popView.findViewById(R.id.sight_sy);
            // The voice button toggles playback. Starting needs a sight with a non-empty voice
            // file and existing storage; with storage missing, a press does nothing. If the
            // package is not downloaded it offers a download, otherwise it plays the file.
            // Pressing while playing pauses.
            syBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    System.out.println("1234aaaaaaaaaaaa1");
                    if (cur_sport != null) {
                        if (cur_sport.voicefile != null
                                && !cur_sport.voicefile.equals("")) {
                            System.out.println("1234aaaaaaaaaaaa2");
                            if (!isPlaying) {
                                System.out.println("1234aaaaaaaaaaaa3");
                                if (m_voice_load_manager.isStorageFileSystemCreated()) {
                                    System.out.println("1234aaaaaaaaaaaa4");
                                    if (m_voice_load_manager.checkVoiceIsDownloaded()
                                            == false) {
                                        // While a download job exists no second prompt or job is
                                        // created; only the top-left button and onDestroy set the
                                        // job back to null.
                                        if (download_job == null) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                                    MapTabActivity.this);
                                            builder.setCancelable(false);
                                            builder.setTitle("提醒");
                                            builder.setPositiveButton(
                                                    "立即下载",
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // The job gets the progress bar and the download
                                                            // area that onCreate hid.
                                                            download_job = m_voice_load_manager.startDownloadJob(download_progressBar, m_download_area);
                                                            dialog.dismiss();
                                                        }
                                                    });
                                            builder.setNegativeButton(
                                                    "以后再说",
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    });
                                            builder.setMessage("收听语音导游讲解,需要下载10.1M资源包!");
                                            AlertDialog infoDialog = builder.create();
                                            infoDialog.show();
                                        }
                                    } else {
                                        // The voice file name is resolved inside the shared data
                                        // directory, for example voicefile a.mp3 becomes
                                        // LOCAL_DATA_PATH/a.mp3.
                                        File voiceFile = new File(TempFileManager.LOCAL_DATA_PATH
                                                + "/" + cur_sport.voicefile);
                                        System.out.println("1234" + voiceFile.getPath());
                                        // A missing file leaves the button and isPlaying
                                        // unchanged, with no message.
                                        if (voiceFile.exists() && voiceFile.isFile()) {
                                            // If preparing fails, the state stays not playing, so
                                            // the next press tries again.
                                            if (!playMusic(voiceFile.getPath())) return;
                                            isPlaying = true;
                                            syBtn.setBackgroundResource(R.drawable.sy_end);
                                        }
                                    }
                                }
                            } else {
                                // Pause keeps the player loaded, but the next start goes through
                                // playMusic, which resets it and plays from the beginning.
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
         * The single MediaPlayer is reused across sights and after pause or completion. reset() is
         * needed before setDataSource, and each call starts the file from the beginning. prepare()
         * is synchronous; a failure is printed and returns false.
         */
        private boolean playMusic(String path) {
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepare();
                mediaPlayer.start();
                // On natural completion the button returns to its start icon, so the next press
                // replays the file.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        isPlaying = false;
                        syBtn.setBackgroundResource(R.drawable.sy_begain);
                    }
                });
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        /**
         * Any open window is closed first, which also pauses audio from the previous sight; a null
         * sight leaves no window open. The detail and voice buttons are hidden when the sight has
         * no introduction or no voice file. dir 0, 1, 2 and 3 select backgrounds pop_1, pop_2,
         * pop_4 and pop_3; other values keep the previous background. Measuring with UNSPECIFIED
         * specs updates the view's measured size for the new text and background.
         */
        public void openWindow(SightInfo si, int dir) {
            closeWindow();
            if (si != null) {
                cur_sport = si;
                textView2.setText(cur_sport.name);
                if (cur_sport.introduce != null
                        && !cur_sport.introduce.equals("")) {
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    imageView.setVisibility(View.GONE);
                }
                if (cur_sport.voicefile != null
                        && !cur_sport.voicefile.equals("")) {
                    syBtn.setVisibility(View.VISIBLE);
                } else {
                    syBtn.setVisibility(View.GONE);
                }
                if (dir == 0)
                    popView.setBackgroundResource(R.drawable.pop_1);
                if (dir == 1)
                    popView.setBackgroundResource(R.drawable.pop_2);
                if (dir == 2)
                    popView.setBackgroundResource(R.drawable.pop_4);
                if (dir == 3)
                    popView.setBackgroundResource(R.drawable.pop_3);
                popView.setVisibility(View.VISIBLE);
                popView.measure(View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0,
                                View.MeasureSpec.UNSPECIFIED));
            }
        }

        /**
         * Only a visible window is redrawn, with the same dir-to-background mapping as openWindow;
         * its content is left as is.
         */
        public void changeWindowDirection(int dir) {
            if (popView.getVisibility() == View.VISIBLE) {
                if (dir == 0)
                    popView.setBackgroundResource(R.drawable.pop_1);
                if (dir == 1)
                    popView.setBackgroundResource(R.drawable.pop_2);
                if (dir == 2)
                    popView.setBackgroundResource(R.drawable.pop_4);
                if (dir == 3)
                    popView.setBackgroundResource(R.drawable.pop_3);
                popView.measure(View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0,
                                View.MeasureSpec.UNSPECIFIED));
            }
        }

        /**
         * Does nothing when no sight is shown; otherwise it hides the view, pauses playing audio
         * and forgets the sight.
         */
        public void closeWindow() {
            if (cur_sport != null) {
                popView.setVisibility(View.INVISIBLE);
                if (isPlaying) {
                    isPlaying = false;
                    mediaPlayer.pause();
                    syBtn.setBackgroundResource(R.drawable.sy_begain);
                }
                cur_sport = null;
            }
        }

        public View getPopView() {
            return popView;
        }

        /**
         * After this the MediaPlayer is released and must not be used again; onDestroy calls it
         * once.
         */
        public void Release() {
            closeWindow();
            mediaPlayer.release();
        }
    }

    /**
     * Filled in onCreate in the iteration order of the sight map, and each entry becomes one
     * marker.
     */
    private SightInfo[] m_sights;
    private Handler m_handler;
    private LocationListener locListener = null;
    private ProgressDialog proDialog = null;
    /**
     * True from a locating start until the top-left or top-right button, the Back key in the
     * dialog, the timeout or an out-of-area fix clears it. onPause leaves it set, so onResume can
     * re-register the listeners.
     */
    private boolean m_is_gps_work;
    /**
     * Non-null while a download started from the pop window may be running; it blocks a second
     * download prompt.
     */
    private TempFileManager.DownLoadJob download_job = null;
    private LinearLayout m_download_area = null;
    /**
     * Limits the GPS-off prompt in onResume to two showings for this activity instance.
     */
    private int notice_open_gps_times;
    private SensorManager sm;
    private SensorEventListener myListener;
    private List<SightInfo> points;
    private Sensor aSensor;
    private Sensor mSensor;
    /**
     * Hold the latest accelerometer and magnetic readings; they are zero until the first event of
     * each sensor arrives.
     */
    private float[] accelerometerValues = new float[3];
    private float[] magneticFieldValues = new float[3];
    private float cur_direction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_map_tab);

        // 创建语音资源管理器
        m_voice_load_manager = new TempFileManager();
        download_progressBar = (ProgressBar) findViewById(R.id.download_voice);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        //传感器
        sm = (SensorManager) getSystemService(SENSOR_SERVICE);
        aSensor = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mSensor = sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        cur_direction = 0;
        // Each event replaces the stored array of its own sensor, and the heading is recomputed
        // from the newest pair.
        myListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                    magneticFieldValues = event.values;
                }
                if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                    accelerometerValues = event.values;
                }
                calculateOrientation();
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };

        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        ViewGroup.LayoutParams params = download_progressBar.getLayoutParams();
        // The bar height grows with screen height and density: 1600 pixels high at density 2 gives
        // 1600/800*2*8+0.5 = 32.5, cast down to 32 pixels.
        params.height = (int) (displayMetrics.heightPixels / 800.0F * displayMetrics.density * 8 + 0.5);
        download_progressBar.setLayoutParams(params);
        m_download_area = (LinearLayout) findViewById(R.id.download_area);
        // The download area stays hidden until a download job uses it.
        m_download_area.setVisibility(View.GONE);

        notice_open_gps_times = 0;
        m_gps_indication = (LinearLayout) findViewById(R.id.locate_indication);
        m_is_gps_work = false;
        // Message 100 is the locating timeout. It only acts while locating is still on. It stops
        // updates and sensors, removes the progress dialog and reports that no GPS signal was
        // received.
        m_handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 100) {
                    if (m_is_gps_work) {
                        if (lm != null) {
                            lm.removeUpdates(locListener);
                        }
                        sm.unregisterListener(myListener);
                        if (proDialog != null) {
                            proDialog.dismiss();
                            proDialog = null;
                        }
                        m_is_gps_work = false;
                        AlertDialog.Builder builder = new AlertDialog.Builder(MapTabActivity.this);
                        builder.setCancelable(false);
                        builder.setTitle("提醒");
                        builder.setPositiveButton("确   认", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setMessage("不能获取GPS信号,定位失败！\n请确认所处位置能够接收到卫星GPS信号");
                        AlertDialog infoDialog = builder.create();
                        infoDialog.show();
                    }
                }
            }
        };


        curMyPositon = new GeoPoint(-1, -1);
        // Corners are in microdegrees, longitude first and latitude second, the same encoding as
        // the sights. For example 113009354 is 113.009354° and 28118239 is 28.118239°. LU is the
        // upper-left corner and RD the lower-right, so LU has the larger latitude.
        GeoPoint geoPointLU = new GeoPoint(113009354, 28118239);
        GeoPoint geoPointRD = new GeoPoint(113038080, 28098629);
        // The shared bitmap is set from the same asset name before the manager is built with it.
        ImageNavigateMapManager.setSharedBitMap(this, "navigate_map.png");
        m_Mapmanager = new ImageNavigateMapManager(
                this, true, "navigate_map.png",
                geoPointLU, geoPointRD);
        LinearLayout layoutMap = (LinearLayout) findViewById(R.id.beautyspot_map_navigate);
        m_Mapmanager.buildNavigateMap(layoutMap);
        TextView titleName = (TextView) findViewById(R.id.activity_title);
        titleName.setText("导游图");
        right_button = (ImageView) findViewById(R.id.activity_topright_button);
        right_button.setImageResource(R.drawable.dingwei);
        right_button.setVisibility(View.VISIBLE);
        right_button.setOnClickListener(this);
        left_button = (ImageView) findViewById(R.id.activity_topleft_button);
        left_button.setOnClickListener(this);
        VSightDataManager vsmanager = new VSightDataManager(this);
        vsmanager.LoadData();
        Map<String, SightInfo> sightmap = vsmanager.getSights();
        int idx = 0;
        // The array is sized from the map, so idx ends equal to its length.
        m_sights = new SightInfo[sightmap.size()];
        for(Map.Entry<String,SightInfo> entry : sightmap.entrySet())
        {
        	m_sights[idx] = entry.getValue();
        	idx++;
        }

        {
            Drawable drawable = getResources().getDrawable(
                    R.drawable.sight_jd);
            for (SightInfo sp : m_sights) {
                // Degrees become microdegrees, truncated by the cast; for example longitude
                // 113.0205 becomes 113020500, matching the corner encoding above.
                GeoPoint geoP = new GeoPoint((int) (sp.longitude * 1e6), (int) (sp.latitude * 1e6));
                OverlayItem oItem = new OverlayItem(drawable, geoP, sp.name, sp);
                m_Mapmanager.addOverlayItem(oItem);
            }
        }
        float scale = getResources().getDisplayMetrics().density;
        // Marker size is fixed in dp and converted to pixels: at density 1.5, 24×33 becomes 36×50
        // because 49.5 rounds up.
        m_Mapmanager.setOverlaySize(Math.round(24 * scale), Math.round(33 * scale));
        m_Mapmanager.setOverlayOriginType(3);
        m_Mapmanager.setTapOverlayListener(this);
        m_Mapmanager.setNaviOverlaySize(Math.round(45 * scale), Math.round(26 * scale));
        m_Mapmanager.setNaviOverlayTextStyle(12 * scale, Color.BLACK);
        m_Mapmanager.setNaviOverlayTextPosition(Math.round(3 * scale), Math.round(15 * scale));
        m_Mapmanager.setAutoNaviModle(false);
        // The pop manager is built after the map, and its view is handed over before any marker
        // can be tapped.
        m_popViewManager = new NaviPopWindowManager(this);
        m_Mapmanager.setPopView(m_popViewManager.getPopView());
        m_Mapmanager.setMaxZoomLevel(8);
        Drawable drawableMyPostion = getResources().getDrawable(
                R.drawable.pin_green);
        m_Mapmanager.setMyPositionOverlaySize(0, Math.round(36 * scale), Math.round(36 * scale));
        m_Mapmanager.setMyPositionTextStyle(20 * scale, Color.RED);
        // The position overlay has no point and carries null data; setMyPosition gives it a point
        // on the first fix inside the map.
        m_Mapmanager.setMyPositionOverlay(new OverlayItem(drawableMyPostion, null, "", null));
        lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        Criteria cri = new Criteria(); //定义不同的条件
        cri.setAccuracy(Criteria.ACCURACY_FINE);//精确的
        cri.setAltitudeRequired(true);
        cri.setBearingRequired(true);
        cri.setCostAllowed(true);
        cri.setPowerRequirement(Criteria.POWER_LOW);
        // Only providers enabled at creation time are considered. The provider is chosen once here
        // (GPS when none was enabled) and reused by every later requestLocationUpdates.
        provider = lm.getBestProvider(cri, true); //获取提供的条件
    }

    /**
     * Sight overlays carry their SightInfo as data. The position overlay carries null,
     * and openWindow(null) only closes the current window.
     */
    public void onTapOn(Context context, View view, Object data, int dir) {
        m_popViewManager.openWindow((SightInfo) data, dir);
    }

    /**
     * Only the arrow background changes; the shown sight stays.
     */
    public void onTapDirectionChanged(Context context, View view, Object data, int dir) {
        m_popViewManager.changeWindowDirection(dir);
    }

    public void onTapOff(Context context, View view) {
        m_popViewManager.closeWindow();
    }

    /**
     * The top-left button is hidden while the map reports its navigation mode on and shown
     * otherwise.
     */
    public void onNaviMapState(boolean on) {
        if (on == true) {
            left_button.setVisibility(View.GONE);
        } else {
            left_button.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Choosing yes opens the system location settings; the result takes effect on a later locating
     * start or resume.
     */
    private void show_setGPS_Prompt_Dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("没有可用的定位服务")
                .setMessage("是否打开GPS定位?");
        builder.setPositiveButton("是",
                new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog, int id) {
                        MapUtilityTools.switchToSystemLocationSetWindow(MapTabActivity.this);
                    }
                }).setNegativeButton("否",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.show();
    }

    /**
     * Time of the last Back press that showed the exit toast; 0 makes the first press always show
     * it.
     */
    private long exitTime = 0;

    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms leave: a press at 10000 ms shows the toast, and one at 11500
        // ms goes home; a press at 12500 ms would show the toast again.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出应用", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            BeaconActionManager.backToHome(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Clears the position marker and the current overlay and switches the map to its
            // navigation mode. It also stops a running voice download, which lets a later voice
            // press offer the download again.
            case R.id.activity_topleft_button:
                m_is_gps_work = false;
                m_Mapmanager.clearMyPosition();
                m_Mapmanager.clearCurOverlay();
                m_Mapmanager.setNaviModleByHandle();
                if (download_job != null) {
                    download_job.stopJob();
                    download_job = null;
                }
                break;

            case R.id.activity_topright_button:
                //------------- 室外导航--------------------------------------
                if (m_is_gps_work) {
                    m_Mapmanager.clearMyPosition();
                    m_handler.removeMessages(100);
                    lm.removeUpdates(locListener);
                    sm.unregisterListener(myListener);
                    m_is_gps_work = false;
                } else {
                    if (MapUtilityTools.isGpsLocationOpen(this) == true) {
                        // The listener is created on the first start and reused, so removeUpdates
                        // elsewhere always refers to the same object.
                        if (locListener == null) {
                            locListener = new LocationListener() {
                                // 当地理位置发生改变的时候调用
                                public void onLocationChanged(Location location) {
                                    if (proDialog != null) {
                                        proDialog.dismiss();
                                        proDialog = null;
                                    }
                                    GeoPoint inputPoint = new GeoPoint((int) (location.getLongitude() * 1e6), (int) (location.getLatitude() * 1e6));
                                    // A fix inside the map box leaves navigation mode if it is on,
                                    // and moves and centers the position marker. Updates keep
                                    // coming, and only the timeout is cancelled.
                                    if (m_Mapmanager.isInMapArea(inputPoint) == true) {
                                        if (m_Mapmanager.isNaviModleOnNow())
                                            m_Mapmanager.leaveNaviModel();
                                        m_Mapmanager.setMyPosition(inputPoint);
                                        m_Mapmanager.setCenter(inputPoint);
                                        m_handler.removeMessages(100);
                                    } else {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(MapTabActivity.this);
                                        builder.setCancelable(false);
                                        builder.setTitle("提醒");
                                        builder.setPositiveButton("确   认", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        builder.setMessage("当前不在景区范围内,无法定位!");
                                        AlertDialog infoDialog = builder.create();
                                        infoDialog.show();
                                        m_handler.removeMessages(100);
                                        m_is_gps_work = false;
                                        lm.removeUpdates(locListener);
                                        sm.unregisterListener(myListener);
                                    }
                                }

                                // 当GPS状态发生改变的时候调用
                                public void onStatusChanged(String provider, int status, Bundle extras) {

                                }

                                // 当用户开启设备的时候调用
                                public void onProviderEnabled(String provider) {
                                }

                                // 当用户关闭设备的时候调用
                                public void onProviderDisabled(String provider) {
                                }
                            };
                        }

                        // The sensors feed the position marker's heading through
                        // calculateOrientation while locating runs.
                        sm.registerListener(myListener, aSensor, SensorManager.SENSOR_DELAY_NORMAL);
                        sm.registerListener(myListener, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
                        // With GPS off at the start no provider was chosen; GPS is on by now.
                        if (provider == null) provider = LocationManager.GPS_PROVIDER;
                        lm.getLastKnownLocation(provider);
                        // Updates come at most every 1000 ms and after at least 1 m of movement.
                        lm.requestLocationUpdates(provider, 1000, 1, locListener);
                        // Without a fix inside the map within 70 s, message 100 ends locating.
                        m_handler.sendEmptyMessageDelayed(100, 70000);
                        m_is_gps_work = true;

                        // 显示进度条
                        proDialog = new ProgressDialog(this);
                        // 设置提示框的标题
                        proDialog.setTitle("定位");
                        // 设置提示框的信息
                        proDialog.setMessage("正在进行GPS定位.....\n");
                        // 设置提示框不可以被取消
                        proDialog.setCancelable(false);
                        // The dialog cannot be cancelled, so Back is handled here: it ends
                        // locating the same way as a second button press, except that the position
                        // marker stays.
                        proDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                boolean flag = false;
                                switch (keyCode) {
                                    case KeyEvent.KEYCODE_BACK: {
                                        m_handler.removeMessages(100);
                                        m_is_gps_work = false;
                                        lm.removeUpdates(locListener);
                                        sm.unregisterListener(myListener);

                                        proDialog.dismiss();
                                        flag = true;
                                    }
                                    default:
                                        break;
                                }
                                return flag;
                            }
                        });
                        // 并显示这个提示框
                        proDialog.show();
                    } else {
                        show_setGPS_Prompt_Dialog();
                    }
                }
                break;
        }
    }

    /**
     * The rotation matrix is built from the latest accelerometer and magnetic readings with no
     * inclination matrix. values[0] is the azimuth in radians, converted to degrees in -180 to
     * 180; for example -π/2 becomes -90, which is passed to the position marker.
     */
    private void calculateOrientation() {
        float[] values = new float[3];
        float[] R = new float[9];
        SensorManager.getRotationMatrix(R, null, accelerometerValues, magneticFieldValues);
        SensorManager.getOrientation(R, values);
        values[0] = (float) Math.toDegrees(values[0]);
        m_Mapmanager.setMyPositionDirection(values[0]);
    }

    /**
     * The GPS-off prompt is shown at most twice. Listeners that onPause removed are registered
     * again only when locating was active.
     */
    public void onResume() {
        super.onResume();
        System.gc();
        if (MapUtilityTools.isGpsLocationOpen(this) == false && notice_open_gps_times < 2) {
            show_setGPS_Prompt_Dialog();
            notice_open_gps_times++;
        }
        if (m_is_gps_work == true) {
            if (lm != null && locListener != null) {
                lm.requestLocationUpdates(provider, 1000, 1, locListener);
                sm.registerListener(myListener, aSensor, SensorManager.SENSOR_DELAY_NORMAL);
                sm.registerListener(myListener, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    /**
     * Updates and sensors stop while paused, but m_is_gps_work and any pending timeout message
     * stay. Clearing the current overlay happens on every pause.
     */
    public void onPause() {
        super.onPause();
        if (lm != null) {
            if (locListener != null) lm.removeUpdates(locListener);
            sm.unregisterListener(myListener);
        }
        m_Mapmanager.clearCurOverlay();
        System.gc();
    }

    /**
     * The pop window is released first, which closes it and frees the player. Removing message 100
     * keeps the timeout from building a dialog after the screen is gone. A running download is
     * stopped before the superclass finishes destruction.
     */
    @Override
    protected void onDestroy() {
        if (m_popViewManager != null) m_popViewManager.Release();
        // A pending GPS timeout and the locating dialog go with the screen.
        m_handler.removeMessages(100);
        if (proDialog != null) proDialog.dismiss();
        m_Mapmanager.release();
        if (download_job != null) {
            download_job.stopJob();
            download_job = null;
        }
        super.onDestroy();
        System.gc();
    }
}
