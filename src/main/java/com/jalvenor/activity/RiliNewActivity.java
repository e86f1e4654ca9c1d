/*
 * Shows a monthly plant calendar: twelve month buttons, today's date, two lines of events for the
 * chosen month, and a list of plants read from a local SQLite database. On start, if a network is
 * available, a background task compares the stored calendar version with the web service's
 * version, replaces the flowerCalendar rows when they differ, and then signals the UI thread
 * through myHandler. Without a network the database is read directly. Either way queryDatabase
 * ends in findRiliOfPlant(1), which turns the month's comma-separated plant ids into a query on
 * discoveryPlant and rebuilds the list. Tapping a row opens MoreDiscoveryPlantActivity with that
 * plant's id.
 */
package com.jalvenor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvenor.HunanForestBotanicalGarden.R;
import com.jalvenor.adapter.FlowerCalendarBean;
import com.jalvenor.adapter.FlowerCalenderAdapter;
import com.jalvenor.dbmanager.DBManager;
import com.jalvenor.entity.DiscoveryPlantBean;
import com.jalvenor.entity.RiliBean;
import com.jalvenor.model.TopicInfo;
import com.jalvenor.utils.WebserviceUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 植物日历
 */
public class RiliNewActivity extends Activity implements View.OnClickListener {

	private TopicInfo topic_data[];

	/**
	 * Month last picked with a button, 1 to 12; it starts at 1 to match the month loaded after
	 * startup. findRiliOfPlant takes its month as a parameter rather than reading this field.
	 */
	private int tag =1;

	private WebView info_text_view = null;

	/**
	 * Shared by queryDatabase and findRiliOfPlant, both on the UI thread; each opens it and closes
	 * it before returning. The background path uses local handles instead.
	 */
	private SQLiteDatabase database;
	
	List<DiscoveryPlantBean>DiscoveryPlants;
	/**
	 * Written by the background thread in JudgmentVersion and replaced on the UI thread by
	 * queryDatabase once the handler message arrives.
	 */
	List<RiliBean>Rili;
	List<FlowerCalendarBean>mFlowerCalendarBean;
	FlowerCalendarBean mFlowerCalendarBeans;
	private Map<String,Bitmap>m_bitmap_list;
	
	private ImageButton mMonth01;
	private ImageButton mMonth02;
	private ImageButton mMonth03;
	private ImageButton mMonth04;
	private ImageButton mMonth05;
	private ImageButton mMonth06;
	private ImageButton mMonth07;
	private ImageButton mMonth08;
	private ImageButton mMonth09;
	private ImageButton mMonth10;
	private ImageButton mMonth11;
	private ImageButton mMonth12;
	
	private ListView mFlowerCalenderListView;
	private FlowerCalenderAdapter mFlowerCalenderAdapter;
	
	/**
	 * Rebuilt on every month change around the current DiscoveryPlants list.
	 */
	FlowerCalenderAdapter mDiscoveryPlantAdapter;
	
	//获取时间并显示到界面上
		private static String mYear;
		/**
		 * Static, so every instance shares them; each StringData call overwrites all four.
		 */
		private static String mMonth;
		private static String mDay;
		private static String mWay;
		private TextView mData;

		/**
		 * Two text lines for the chosen month's events; onClick fills them with fixed strings.
		 */
		private TextView mActivity_1;
		private TextView mActivity_2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		System.gc();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.second_flower_calendar_activity);
		mFlowerCalenderListView = (ListView)findViewById(R.id.flowerListview);
	
		mMonth01 = (ImageButton)findViewById(R.id.month01);
		mMonth01.setOnClickListener(this);
		mMonth02 = (ImageButton)findViewById(R.id.month02);
		mMonth02.setOnClickListener(this);
		mMonth03 = (ImageButton)findViewById(R.id.month03);
		mMonth03.setOnClickListener(this);
		mMonth04 = (ImageButton)findViewById(R.id.month04);
		mMonth04.setOnClickListener(this);
		mMonth05 = (ImageButton)findViewById(R.id.month05);
		mMonth05.setOnClickListener(this);
		mMonth06 = (ImageButton)findViewById(R.id.month06);
		mMonth06.setOnClickListener(this);
		mMonth07 = (ImageButton)findViewById(R.id.month07);
		mMonth07.setOnClickListener(this);
		mMonth08 = (ImageButton)findViewById(R.id.month08);
		mMonth08.setOnClickListener(this);
		mMonth09 = (ImageButton)findViewById(R.id.month09);
		mMonth09.setOnClickListener(this);
		mMonth10 = (ImageButton)findViewById(R.id.month10);
		mMonth10.setOnClickListener(this);
		mMonth11 = (ImageButton)findViewById(R.id.month11);
		mMonth11.setOnClickListener(this);
		mMonth12 = (ImageButton)findViewById(R.id.month12);
		mMonth12.setOnClickListener(this);
	
		TextView mTitleView = (TextView) findViewById(R.id.activity_title);
		mTitleView.setText("植物日历");
		
		mData = (TextView)findViewById(R.id.data);
		// Computed once at creation, so the text is not refreshed if the activity stays open past
		// midnight.
		mData.setText(StringData());
		
		mActivity_1 =(TextView)findViewById(R.id.activity_1);
		mActivity_2 =(TextView)findViewById(R.id.activity_2);
	
		// Must run after the views are bound, because its synchronous path reaches initListview,
		// which uses mFlowerCalenderListView.
		initListView();
	}
	//获取时间  
			public static String StringData(){
				// Builds the date text in the GMT+8 zone. MONTH is zero-based, hence +1. For
				// example, a Wednesday 9 March gives year + "年3月9日/星期三".
				Calendar mCalendar = Calendar.getInstance();
				mCalendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
				mYear = String.valueOf(mCalendar.get(Calendar.YEAR)); 
				mMonth = String.valueOf(mCalendar.get(Calendar.MONTH)+1);
				mDay = String.valueOf(mCalendar.get(Calendar.DAY_OF_MONTH));
				mWay = String.valueOf(mCalendar.get(Calendar.DAY_OF_WEEK));
				
				//显示星期几	
				if("1".equals(mWay)){
					mWay ="天";
				}else if("2".equals(mWay)){
					mWay ="一";
				}else if("3".equals(mWay)){
					mWay ="二";
				}else if("4".equals(mWay)){
					mWay ="三"; 
				}else if("5".equals(mWay)){
					mWay ="四";
				}else if("6".equals(mWay)){
					mWay ="五";
				}else if("7".equals(mWay)){
					mWay ="六";
				}
				return mYear +"年"+mMonth+"月"+mDay+"日"+"/星期"+mWay;
			}
	
	
		private void clearAllBitmapOfMyMap(){
			for (Map.Entry<String, Bitmap> entry : m_bitmap_list.entrySet()) {
				Bitmap bitmap = entry.getValue();
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();//不保证一定会回收
				}
			}
			m_bitmap_list.clear();//清空key-value对
			System.gc();
		}
		
		
		/**
		 * Sets the list's height to fit all rows at once, so the list does not scroll on its own.
		 * This matters when it sits inside a scrolling parent.
		 */
		public void fixListViewHeight(ListView listView) {
			// 如果没有设定高度则取出listAdapter. 如果没有adapter 则直接返回. 
			ListAdapter listAdapter = listView.getAdapter();
			if (listAdapter == null) {
				return;
			}
			int totalHeight = 0;
			int adapterCount = listAdapter.getCount();
			for (int i = 0; i < adapterCount; i++) {
				// A null convertView makes the adapter build a fresh row. Measuring with 0, which
				// is MeasureSpec UNSPECIFIED, lets each row report its natural height.
				View listViewItem = listAdapter.getView(i, null, listView);
				listViewItem.measure(0, 0);//计算子项的宽高
				totalHeight += listViewItem.getMeasuredHeight();//统计所有子项的总高度
			}
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// Dividers fall only between rows. Example: three rows of 100 px with a 2 px divider
			// give 300 + 2 × 2 = 304.
			params.height = totalHeight
					+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
			listView.setLayoutParams(params);
		}
		
		@Override
		public void onClick(View v) {
			// Every month case does the same four steps: store the month, set the two event lines,
			// highlight the button, and reload that month's plants from the database.
			switch (v.getId()) {
			case R.id.month01:
				tag = 1;
				mActivity_1.setText("暂无活动");
				mActivity_2.setText("敬请期待");
				exchangeMonth(1);
				findRiliOfPlant(1);
				break;
			case R.id.month02:
				tag = 2;
				mActivity_1.setText("暂无活动");
				mActivity_2.setText("敬请期待");
				exchangeMonth(2);
				findRiliOfPlant(2);
				
				break;
			case R.id.month03:
				tag = 3;
				mActivity_1.setText("3月5日 学雷锋日活动");
				mActivity_2.setText("3月12日 植树节有植树活动");
				exchangeMonth(3);
				findRiliOfPlant(3);
				break;
			case R.id.month04:
				tag = 4;
				mActivity_1.setText(" 4月1日 爱鸟周观鸟活动");
				mActivity_2.setText("");
				exchangeMonth(4);
				findRiliOfPlant(4);
				break;
			case R.id.month05:
				tag = 5;
				mActivity_1.setText("5月15日 科技活动周活动");
				mActivity_2.setText("5月31日 植物园园庆日");
				exchangeMonth(5);
				findRiliOfPlant(5);
				break;
			case R.id.month06:
				tag = 6;
				mActivity_1.setText("6月5日 世界环境日科普活动");
				mActivity_2.setText("");
				exchangeMonth(6);
				findRiliOfPlant(6);
				break;
			case R.id.month07:
				tag = 7;
				mActivity_1.setText("暂无活动");
				mActivity_2.setText("敬请期待");
				exchangeMonth(7);
				findRiliOfPlant(7);
				break;
			case R.id.month08:
				tag = 8;
				mActivity_1.setText("暂无活动");
				mActivity_2.setText("敬请期待");
				exchangeMonth(8);
				findRiliOfPlant(8);
				break;
			case R.id.month09:
				tag = 9;
				mActivity_1.setText("9月16日 全国科普日活动");
				mActivity_2.setText("");
				exchangeMonth(9);
				findRiliOfPlant(9);
				break;
			case R.id.month10:
				tag = 10;
				mActivity_1.setText("暂无活动");
				mActivity_2.setText("敬请期待");
				exchangeMonth(10);
				findRiliOfPlant(10);
				break;
			case R.id.month11:
				tag = 11;
				mActivity_1.setText("暂无活动");
				mActivity_2.setText("敬请期待");
				exchangeMonth(11);
				findRiliOfPlant(11);
				break;
			case R.id.month12:
				tag = 12;
				mActivity_1.setText("暂无活动");
				mActivity_2.setText("敬请期待");
				exchangeMonth(12);
				findRiliOfPlant(12);
				break;
			default:
				break;
			}
		}
	
		/**
		 * Resets all twelve buttons to their normal image first, so the previously highlighted
		 * month is cleared. Then only the button matching flag gets its clicked image. A flag
		 * outside 1 to 12 leaves all buttons normal.
		 */
		private void exchangeMonth(int flag) {
			mMonth01.setBackgroundResource(R.drawable.yuefen01_normal);
			mMonth02.setBackgroundResource(R.drawable.yuefen02_normal);
			mMonth03.setBackgroundResource(R.drawable.yuefen03_normal);
			mMonth04.setBackgroundResource(R.drawable.yuefen04_normal);
			mMonth05.setBackgroundResource(R.drawable.yuefen05_normal);
			mMonth06.setBackgroundResource(R.drawable.yuefen06_normal);
			mMonth07.setBackgroundResource(R.drawable.yuefen07_normal);
			mMonth08.setBackgroundResource(R.drawable.yuefen08_normal);
			mMonth09.setBackgroundResource(R.drawable.yuefen09_normal);
			mMonth10.setBackgroundResource(R.drawable.yuefen10_normal);
			mMonth11.setBackgroundResource(R.drawable.yuefen11_normal);
			mMonth12.setBackgroundResource(R.drawable.yuefen12_normal);
	
			if (flag == 1){
				mMonth01.setBackgroundResource(R.drawable.yuefen01_click);
	
			}
			if (flag == 2){
				mMonth02.setBackgroundResource(R.drawable.yuefen02_click);
			}
			if (flag == 3){
				mMonth03.setBackgroundResource(R.drawable.yuefen03_click);
			}
			if (flag == 4){
				mMonth04.setBackgroundResource(R.drawable.yuefen04_click);
			}
			if (flag == 5){
				mMonth05.setBackgroundResource(R.drawable.yuefen05_click);
			}
			if (flag == 6){
				mMonth06.setBackgroundResource(R.drawable.yuefen06_click);
			}
			if (flag == 7){
				mMonth07.setBackgroundResource(R.drawable.yuefen07_click);
			}
			if (flag == 8){
				mMonth08.setBackgroundResource(R.drawable.yuefen08_click);
			}
			if (flag == 9){
				mMonth09.setBackgroundResource(R.drawable.yuefen09_click);
			}
			if (flag == 10){
				mMonth10.setBackgroundResource(R.drawable.yuefen10_click);
			}
			if (flag == 11){
				mMonth11.setBackgroundResource(R.drawable.yuefen11_click);
			}
			if (flag == 12){
				mMonth12.setBackgroundResource(R.drawable.yuefen12_click);
			}
			
		}
	
	//联网时异步获取日历的数据，未联网时读取本地数据库
		private void initListView() {
			// Only decides between the two paths. Whether the web calls later succeed is handled
			// in JudgmentVersion.
			ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cwjManager.getActiveNetworkInfo();
			if (info != null && info.isAvailable()) {
				//已联网状态下执行以下动作
				GetJsonFromWeb task = new GetJsonFromWeb();
				// Runs JudgmentVersion off the UI thread. The task returns nothing, and the UI is
				// updated through myHandler instead.
				task.execute();

			} else {
				//未联网状态下执行以下动作
				queryDatabase();
			}
		}

		// 在异步中判断版本信息是否相同
		private void JudgmentVersion() {
			// 0 when infoVersion has no row with id 2. A missing local row with a web version of 5
			// therefore takes the update branch.
			int LocalVersion = getLocalVersion();
			// getWebVersion returns 0 when the fetch or parse fails. Then the stored calendar and
			// its version stay as they are.
			int WebVersion = getWebVersion();
			// 判断版本信息是否相同
			if (LocalVersion == WebVersion || WebVersion == 0) {
				Log.v("myTag", "版本信息相同");
				Message msg = new Message();
				msg.what = 0x1233;
				myHandler.sendMessage(msg);

			}

			// The table's rows and the stored version are replaced only when the reply brings the
			// calendar; a failed fetch or parse keeps both as they were.
			if (LocalVersion != WebVersion && WebVersion != 0) {
				Log.v("myTag", "网络版本高于本地版本");
				//更新日历的操作
				Rili = null;
				String riliJson = WebserviceUtils.getRili();
				// A null or empty reply leaves Rili null, so the table is left untouched.
				if (riliJson != null && !riliJson.equals("")) {
					try {
						JSONObject object = new JSONObject(riliJson);
					
						if (object.has("retInfo")) {
							JSONArray discountArray = object
									.getJSONArray("retInfo");
							// Rili is filled only when retInfo is present.
							Rili = new ArrayList<RiliBean>();
							// 遍历获取推荐列表中的数据
							for (int i = 0; i < discountArray.length(); ++i) {
								RiliBean rilibean = new RiliBean();

								JSONObject disObj = discountArray.getJSONObject(i);

								// Keys missing from an entry leave those bean fields unset, and
								// they are inserted as whatever the getters return.
								if (disObj.has("id")) {

									rilibean.setId(disObj.getString("id"));
								}
								if (disObj.has("name")) {

									rilibean.setName(disObj.getString("name"));
								}
								
								if (disObj.has("tag")) {

									rilibean.setTag(disObj.getString("tag"));
								}
								if (disObj.has("functionId")) {

									rilibean.setFunctionId(disObj
											.getString("functionId"));
								}
								
								Rili.add(rilibean);
							}

						}

					} catch (Exception e) {
						e.printStackTrace();
						// a reply that breaks off is dropped whole, like the plant list's
						Rili = null;
					}
				}
				
				// The old rows are deleted and the version stored before the new rows are
				// inserted. The database is reopened and closed for each row.
				if (Rili != null && !Rili.isEmpty()) {
					// A handle of this thread's own, so a month tap on the UI thread never closes it.
					SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(DBManager.DB_PATH
							+ "/" + "hunansenlin.db", null);
					// Clearing first keeps rows from the old calendar from mixing with the new
					// ones. No transaction wraps the delete, the version update and the inserts.
					database.execSQL("delete from flowerCalendar");
					// 执行更新版本版本信息的操作
					database.execSQL(
							"update infoVersion set version = ? where id = 2",
							new Integer[] { WebVersion });
					database.close();
				for (RiliBean riliBean : Rili) {
					database = SQLiteDatabase.openOrCreateDatabase(DBManager.DB_PATH
							+ "/" + "hunansenlin.db", null);
					// 执行更新的操作
					database.execSQL(
							"insert into flowerCalendar (id,name,functionId,tag) values(?,?,?,?)",
							new Object[] { riliBean.getId(), riliBean.getName(),
									riliBean.getFunctionId(),riliBean.getTag() });
					database.close();
				}
				}

				// Sent even when the fetch or parse failed, so the UI still shows whatever rows
				// the table holds.
				Message msg = new Message();
				msg.what = 0x1233;
				myHandler.sendMessage(msg);
			}

		}

		

		// 查询本地数据库中版本的方法
		private int getLocalVersion() {
			// 获取本地版本信息
			int LocalVersion = 0;
			// Runs on the AsyncTask thread, so it keeps its handle to itself.
			SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(DBManager.DB_PATH + "/"
					+ "hunansenlin.db", null);
			Cursor cursor = database
					.rawQuery("select version from infoVersion where id = 2", null);

			// 查询本地数据库版本
			if (cursor.moveToNext()) {
				// Reads by column name, so it does not depend on the column order of infoVersion.
				LocalVersion = cursor.getInt(cursor.getColumnIndex("version"));
			}
			cursor.close();
			database.close();

			Log.v("myTag", "LocalVersion:" + LocalVersion);

			return LocalVersion;
		}

		// 获取网络上的版本信息进行比较的方法
		private int getWebVersion() {
			//获取网络中版本信息
			String infoVersionJson = WebserviceUtils.getInfoVersion();
			// Stays 0 when the reply is null or empty, has no retInfo, or fails to parse.
			// JudgmentVersion reads 0 as "keep local data".
			int WebVersion = 0;
			if (infoVersionJson != null && !infoVersionJson.equals("")) {
				try {
					JSONObject object = new JSONObject(infoVersionJson);
					
					if (object.has("retInfo")) {
						// A retInfo that is not a number throws JSONException, which is caught and
						// leaves 0.
						WebVersion = object.getInt("retInfo");
					}
				} catch (JSONException e) {
					e.printStackTrace();
			}
		}

			Log.v("myTag", "WebVersion:" + WebVersion);

			return WebVersion;

	}

	// 收到版本判断完成的消息后查询本地数据库
	final Handler myHandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 0x1233:

				Log.v("myTag", "接收到message发送的消息");

				// Runs after the background thread has finished writing the table, because the
				// message is sent only after those writes.
				queryDatabase();

				break;

			}

			super.handleMessage(msg);

		}

	};
		
		//每次加载的时候，查询数据库找到推荐的数据。
		private void queryDatabase() {
			// Rebuilds Rili from the table. The rows themselves are not shown; the list comes from
			// findRiliOfPlant.
			Rili = new ArrayList<RiliBean>();
			database = SQLiteDatabase.openOrCreateDatabase(DBManager.DB_PATH + "/"
					+ "hunansenlin.db", null);
			Cursor cursor = database.rawQuery(
					"select * from flowerCalendar order by id asc", null);

			while (cursor.moveToNext()) {

				Log.v("myTag", "执行一次向集合中添加刚查询出的数据");
				RiliBean recommendbean = new RiliBean();
				// Reads by position, assuming the table's columns are id, name, functionId, tag in
				// that order, the same order the insert in JudgmentVersion names.
				recommendbean.setId(cursor.getString(0));
				recommendbean.setName(cursor.getString(1));
				recommendbean.setFunctionId(cursor.getString(2));
				recommendbean.setTag(cursor.getString(3));
				
				Rili.add(recommendbean);

			}
			cursor.close();
			database.close();
			//查找功能ID
			findRiliOfPlant(1);
		}		
				

		// 查找日历的功能codeId
		private void findRiliOfPlant(int tag) {
			// Stays empty when no row has this tag. That leads to the query "id in ('')", which
			// yields an empty list.
			String functionId = "";
			System.out.println("执行查询方法");
			database = SQLiteDatabase.openOrCreateDatabase(DBManager.DB_PATH + "/"
					+ "hunansenlin.db", null);
			Cursor cursor = database.rawQuery("select functionId from flowerCalendar where tag ='" +tag+"'", null);
			//获取日历功能ID Id,,,,,,拼接之后的字段，赋值给functionId变量
			while (cursor.moveToNext()) {
				Log.v("myTag", "执行一次向集合中添加刚查询出的数据");
				RiliBean rilibean = new RiliBean();
				rilibean.setFunctionId(cursor.getString(0));
				functionId = cursor.getString(0);
			}
			cursor.close();

			// 把每个ID加上单引号，用逗号拼接
			String[] functionIdArray = functionId.split(",");
			String realFunctionId = "";
			for (int i = 0; i < functionIdArray.length; ++i) {
				// The first element takes the second branch, because realFunctionId is still empty
				// there. Every later element takes this branch and adds a leading comma. The order
				// of the two checks keeps the first element from being added twice.
				if (!realFunctionId.equals("")) {
					realFunctionId = realFunctionId + "," + "'"
							+ functionIdArray[i].replace("'", "''") + "'";
				}

				if (realFunctionId.equals("")) {
					realFunctionId = realFunctionId + "'" + functionIdArray[i].replace("'", "''")
							+ "'";
				}
			}
			//通过拼接的ID获取相应的植物详情
			DiscoveryPlants = new ArrayList<DiscoveryPlantBean>();
			System.out.println("1234   select * from discoveryPlant where id in (" + realFunctionId + ")");
			String sql = "select * from discoveryPlant where id in (" + realFunctionId + ")";
			Cursor cursor1 = database.rawQuery(sql, null);
			
			while (cursor1.moveToNext()) {
				Log.v("myTag", "执行一次向集合中添加刚查询出的数据");
				System.out.println("1234"+cursor1.getString(0));
				DiscoveryPlantBean rilirealbean = new DiscoveryPlantBean();

				// Reads by position, so the discoveryPlant columns must stay in this order: id,
				// type, name, subtitle, images, introduction, x, y, longitude, latitude, content.
				rilirealbean.setId(cursor1.getString(0));
				rilirealbean.setType(cursor1.getString(1));
				rilirealbean.setName(cursor1.getString(2));
				rilirealbean.setSubtitle(cursor1.getString(3));
				rilirealbean.setImages(cursor1.getString(4));
				rilirealbean.setIntroduction(cursor1.getString(5));
				rilirealbean.setX(cursor1.getString(6));
				rilirealbean.setY(cursor1.getString(7));
				rilirealbean.setLongitude(cursor1.getString(8));
				rilirealbean.setLatitude(cursor1.getString(9));
				rilirealbean.setCountent(cursor1.getString(10));
			
				DiscoveryPlants.add(rilirealbean);

			}
			cursor1.close();
			database.close();
			 
			// 初始化listview
			initListview();

		}

		private void initListview() {
			// A new adapter each time, so the list shows exactly the plants of the month just
			// queried.
			mDiscoveryPlantAdapter = new FlowerCalenderAdapter(this,
					DiscoveryPlants);
			mFlowerCalenderListView.setAdapter(mDiscoveryPlantAdapter);
			// Has to follow setAdapter, because fixListViewHeight measures the rows of the adapter
			// it finds on the list.
			fixListViewHeight(mFlowerCalenderListView);
			
			mFlowerCalenderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(RiliNewActivity.this,
							MoreDiscoveryPlantActivity.class);
					// position indexes DiscoveryPlants directly, which holds because the adapter
					// was built on this same list.
					DiscoveryPlantBean riliBean = DiscoveryPlants.get(position);
					Log.v("myTag", "发送的tag为：" + riliBean.getId());
					intent.putExtra("tag", riliBean.getId());
					startActivity(intent);
				}
			});

		}

		/**
		 * Params and result are unused; all its work happens in doInBackground, and there is no
		 * onPostExecute.
		 */
		class GetJsonFromWeb extends
				AsyncTask<String, Void, List<RiliBean>> {

			@Override
			protected List<RiliBean> doInBackground(String... params) {
				// Network calls and database writes run here, off the UI thread. The results reach
				// the UI only through myHandler.
				JudgmentVersion();
				return null;
			}
		}
}
