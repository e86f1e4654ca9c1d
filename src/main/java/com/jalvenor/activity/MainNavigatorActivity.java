/*
 * Hosts a five-tab bottom navigator in which each tab launches its own activity, and swaps each
 * tab icon between a plain and a highlighted drawable as the selection moves. onCreate adds the
 * tabs in a fixed order (topic, navi, rili, map, more), so the indices 1 and 3 used elsewhere
 * depend on that order. The cur_Indicator_name field holds the tag of the highlighted tab;
 * onTabChanged reads it to reset the old icon and then overwrites it. A beacon manager checks the
 * launching intent, or a later new intent, to decide whether to open the navi tab directly.
 */
package com.jalvenor.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.Toast;

import com.jalvenor.HunanForestBotanicalGarden.R;
import com.jalvenor.dbmanager.DBManager;
import com.jalvenor.model.BeaconActionManager;
import com.pgyersdk.crash.PgyCrashManager;
import com.pgyersdk.update.PgyUpdateManager;

public class MainNavigatorActivity extends TabActivity implements
		OnTabChangeListener {

	private TabHost tabHost;
	private ImageView image_rili;
	private ImageView image_navi;
	private ImageView image_more;
	private ImageView image_topic;
	private ImageView image_map;
	/**
	 * Tag of the tab whose icon is highlighted. It must be set before onTabChanged first runs,
	 * because that method calls equals on it.
	 */
	private String cur_Indicator_name;

	/** 判断是否首次加载景区地图 */
	private boolean fist_load_map;

	/** iBeacon监控管理 */
	private BeaconActionManager m_baManager;

	public static final String ACTIVITY_TAG = "myTag";

	public DBManager dbHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The database is opened and closed straight away, so no connection stays open after
		// onCreate.
		dbHelper = new DBManager(this);
		dbHelper.openDatabase();
		dbHelper.closeDatabase();

		PgyCrashManager.register(this);
		PgyUpdateManager.register(this);

		// requestWindowFeature must run before setContentView, because Android rejects window
		// features once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去处标题
		setContentView(R.layout.activity_main_navigator);

		Intent intent = getIntent();

		// With no "idx" extra the value is 0, which selects the topic tab.
		int idx = intent.getIntExtra("idx", 0);

		/** 首次加载景区地图 */
		this.fist_load_map = true;

		tabHost = getTabHost();

		// 加载tab的布局文件，并将要展示的内容添加到页签视图中
		LayoutInflater inflater = getLayoutInflater();
		// The order of the addTab calls fixes the indices: topic 0, navi 1, rili 2, map 3, more 4.
		TabSpec tabSpec_topic = tabHost.newTabSpec("topic");
		View view_topic = inflater.inflate(R.layout.view_tab_button, null);
		image_topic = (ImageView) view_topic.findViewById(R.id.icon);
		image_topic.setImageResource(R.drawable.topic);
		tabSpec_topic.setIndicator(view_topic);
		Intent what_topic = new Intent();
		what_topic.setClass(this, DiscoveryPlantActivity.class);
		tabSpec_topic.setContent(what_topic);
		tabHost.addTab(tabSpec_topic);
		// 添加
		TabSpec tabSpec_navi = tabHost.newTabSpec("navi");
		View view_navi = inflater.inflate(R.layout.view_tab_button, null);
		image_navi = (ImageView) view_navi.findViewById(R.id.icon);
		image_navi.setImageResource(R.drawable.gai);
		tabSpec_navi.setIndicator(view_navi);
		Intent what_navic = new Intent();
		what_navic.setClass(this, NaviTabActivity.class);
		tabSpec_navi.setContent(what_navic);
		tabHost.addTab(tabSpec_navi);
		// 添加

		TabSpec tabSpec_rili = tabHost.newTabSpec("rili");
		View view_rili = inflater.inflate(R.layout.view_tab_button, null);
		image_rili = (ImageView) view_rili.findViewById(R.id.icon);
		image_rili.setImageResource(R.drawable.rili);
		tabSpec_rili.setIndicator(view_rili);
		Intent what_rili = new Intent();
		what_rili.setClass(this, RiliNewActivity.class);
		tabSpec_rili.setContent(what_rili);
		tabHost.addTab(tabSpec_rili);
		// 添加
		TabSpec tabSpec_map = tabHost.newTabSpec("map");
		View view_map = inflater.inflate(R.layout.view_tab_button, null);
		image_map = (ImageView) view_map.findViewById(R.id.icon);
		image_map.setImageResource(R.drawable.map);
		tabSpec_map.setIndicator(view_map);
		Intent what_map = new Intent();
		what_map.setClass(this, MapTabActivity.class);
		tabSpec_map.setContent(what_map);
		tabHost.addTab(tabSpec_map);
		// 添加
		TabSpec tabSpec_more = tabHost.newTabSpec("more");
		View view_more = inflater.inflate(R.layout.view_tab_button, null);
		image_more = (ImageView) view_more.findViewById(R.id.icon);
		image_more.setImageResource(R.drawable.more);
		tabSpec_more.setIndicator(view_more);
		Intent what_more = new Intent();
		what_more.setClass(this, MoreTabActivity.class);
		tabSpec_more.setContent(what_more);
		tabHost.addTab(tabSpec_more);

		final TabWidget tabWidget = tabHost.getTabWidget();

		// Child 3 is the map indicator, matching the add order. Its own click listener routes map
		// selection through the handler below instead of the default tab click.
		View view = tabWidget.getChildAt(3);

		// 点击地图页签
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// On the first tap a toast is shown and the switch is delayed by 1000 ms through
				// message 1. Later taps switch at once. The flag is cleared before the delay, so a
				// second tap within that second switches immediately.
				if (MainNavigatorActivity.this.fist_load_map) {
					// 释放内存
					System.gc();

					Toast.makeText(MainNavigatorActivity.this, "开始加载景区地图"
							+ ",请稍候...！", Toast.LENGTH_SHORT).show();
					MainNavigatorActivity.this.fist_load_map = false;
					// The handler is created on the UI thread, so handleMessage runs there and may
					// call tabHost.
					new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							if (msg.what == 1) {
								tabHost.setCurrentTab(3);
							}
						};
					}.sendEmptyMessageDelayed(1, 1000);
				} else {
					tabHost.setCurrentTab(3);
				}

			}
		});

		m_baManager = new BeaconActionManager(this);

		// 打开蓝牙
		m_baManager.getManagerInstance().askBloothIsOpen(this);

		// When the intent carries navigation parameters, idx is reset to 0. The same check below
		// then selects tab 1 regardless.
		if (m_baManager.getManagerInstance().transNavigateParameter(getIntent())) {
			idx = 0;
		}

		// 是否启动定位系统
		if (m_baManager.getManagerInstance().transNavigateParameter(getIntent())) {
			System.out.println(">>>>>> MainNavigatorActivity event 2");

			// The navi icon and name are set by hand because the tab-change listener is not
			// registered yet.
			tabHost.setCurrentTab(1); //切换到导览界面
			image_navi.setImageResource(R.drawable.gai1);
			cur_Indicator_name = "navi";

		} else {
			tabHost.setCurrentTab(idx); //切换到发现界面
			image_topic.setImageResource(R.drawable.topic1);
			cur_Indicator_name = "topic";
			// idx may name another tab: its icon and name take the topic's place.
			onTabChanged(tabHost.getCurrentTabTag());
		}

		// The listener is registered last, so the initial tab switches above do not reach
		// onTabChanged through it.
		tabHost.setOnTabChangedListener(this);

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);

		System.out.println(">>>>>> MainNavigatorActivity onNewIntent event");

		// 是否启动定位系统
		if (m_baManager.getManagerInstance().transNavigateParameter(intent)) {
			System.out.println(">>>>>> MainNavigatorActivity onNewIntent event 2");
			// Only the tab is switched here; the listener registered in onCreate then updates the
			// icons. An intent without navigation parameters leaves the current tab as it is.
			tabHost.setCurrentTab(1); //切换到导览界面
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * First resets the icon of the tab named in cur_Indicator_name, then highlights the icon for
	 * tabId and records it. Example: moving from "topic" to "map" sets topic back to its plain
	 * drawable, sets map to map1, and leaves cur_Indicator_name as "map". An unknown tabId resets
	 * the old icon but keeps the old name.
	 */
	@Override
	public void onTabChanged(String tabId) {
		// 底部导航图标的切换
		if (cur_Indicator_name.equals("navi")) {
			image_navi.setImageResource(R.drawable.gai);

		}

		if (cur_Indicator_name.equals("more")) {
			image_more.setImageResource(R.drawable.more);
		}

		if (cur_Indicator_name.equals("rili")) {
			image_rili.setImageResource(R.drawable.rili);

		}

		if (cur_Indicator_name.equals("topic")) {
			image_topic.setImageResource(R.drawable.topic);

		}
		if (cur_Indicator_name.equals("map")) {
			image_map.setImageResource(R.drawable.map);
		}
		if (tabId.equals("navi")) {
			image_navi.setImageResource(R.drawable.gai1);
			cur_Indicator_name = "navi";
		}
		if (tabId.equals("rili")) {
			image_rili.setImageResource(R.drawable.rili1);
			cur_Indicator_name = "rili";

		}

		if (tabId.equals("more")) {
			image_more.setImageResource(R.drawable.more1);
			cur_Indicator_name = "more";
		}

		if (tabId.equals("topic")) {
			image_topic.setImageResource(R.drawable.topic1);
			cur_Indicator_name = "topic";

		}
		if (tabId.equals("map")) {
			image_map.setImageResource(R.drawable.map1);
			cur_Indicator_name = "map";
		}

	}

}
