/*
 * Shows the detail page for the plant entry whose id arrives as the "tag" extra. onCreate reads
 * that row from the local SQLite database into the string fields, then findYoujiInfo loads its
 * content column into str, and MoreDiscoveryPlant parses str as a JSON array of beans for the list
 * adapter. The comma-separated content of the last entry with showType "6" becomes the banner
 * image URLs, and a timer flips a notice strip above the list every 4 s. The top-right button
 * converts the stored x/y through the map calculator and opens a map page at the converted point.
 * findYoujiInfo has to run before MoreDiscoveryPlant, because parsing reads the str field that it
 * fills.
 */
package com.jalvenor.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.jalvenor.HunanForestBotanicalGarden.R;
import com.jalvenor.adapter.ImagePagerAdapter;
import com.jalvenor.adapter.MoreDiscoveryPlantAdapter;
import com.jalvenor.bannerview.CircleFlowIndicator;
import com.jalvenor.bannerview.ViewFlow;
import com.jalvenor.dbmanager.DBManager;
import com.jalvenor.entity.MoreDiscoveryPlantBean;
import com.jalvenor.utils.CalculateBeautySportPoint;
import com.jalvenor.utils.MapCalculateBase;
import com.jalvenor.utils.myMapPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @description 发现植物更多游记描述
 */
public class MoreDiscoveryPlantActivity extends Activity implements OnClickListener{

	private ViewFlow mViewFlow;
	private CircleFlowIndicator mFlowIndicator;
	private ListView mMoreDiscoveryPlantListView;
	
	/**
	 * Stays null until MoreDiscoveryPlant parses a non-empty str; onCreate swaps a null for an
	 * empty list before building the adapter.
	 */
	List<MoreDiscoveryPlantBean> mMoreDiscoveryPlant;
	MoreDiscoveryPlantAdapter mMoreDiscoveryPlantAdapter;
	String tag;
	
	private ArrayList<String> imageUrlList = new ArrayList<String>();
	/**
	 * Raw JSON text of the content column; it starts as "", so when no row matches, parsing is
	 * skipped.
	 */
	String str="";	
	
	private SQLiteDatabase database = null;	
	
	// 数据表字段
	String id=null;
	String type=null;
	String name=null;
	String subTitle=null;
	String images=null;
	String introduction=null;
	
	/**
	 * Coordinate strings from columns 6 and 7 of the row; onClick parses them as doubles.
	 */
	String x=null;
	String y=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more_discoveryplant);
		
		mMoreDiscoveryPlantListView=(ListView)findViewById(R.id.discoveryplantmore_list);
		
		TextView title = (TextView) findViewById(R.id.activity_title);	
		title.setText("植物详情");
		
		Intent intent=getIntent();
		Bundle bundle=intent.getExtras();
		tag  = bundle.getString("tag");
		Log.v("myTag", "接收到tag为："+tag);
		database=SQLiteDatabase.openOrCreateDatabase(DBManager.DB_PATH+"/"
				+"hunansenlin.db", null);				
		// Columns are read by position 0–7, so this depends on the table's column order; if
		// several rows share the id the loop keeps the last, and if none match every field stays
		// null.
		Cursor cursor = database.rawQuery("select * from discoveryPlant where id = ? ", new String[]{String.valueOf(tag)});
		
		while(cursor.moveToNext()){
			id=cursor.getString(0);
			type=cursor.getString(1);
			name=cursor.getString(2);
			subTitle=cursor.getString(3);
			images=cursor.getString(4); 
			introduction=cursor.getString(5);
			x=cursor.getString(6);
			y=cursor.getString(7);			
		}	
		cursor.close();
		// The database is closed here, so findYoujiInfo opens the same file again for its own
		// query.
		database.close();	
		
		ImageView topLeftButton = (ImageView) findViewById(R.id.activity_topleft_button);
		topLeftButton.setVisibility(View.VISIBLE);
		topLeftButton.setOnClickListener(this);
		ImageView topRightButton = (ImageView) findViewById(R.id.activity_topright_button);
		topRightButton.setImageResource(R.drawable.dingwei);
		// The locate button is only made visible when x differs from the marker string stored for
		// rows without a position.
		if(!x.equals("空")){
			topRightButton.setVisibility(View.VISIBLE);
		}
		
		topRightButton.setOnClickListener(this);
		
		try {
			// A JSONException is only logged, and the page goes on with whatever str already
			// holds.
			findYoujiInfo();
		} catch (JSONException e) {
			Log.v("myTag","查询数据库异常");
			e.printStackTrace();
		}
		MoreDiscoveryPlant();
		// An empty or unreadable content column leaves no entries; the page then shows none.
		if(mMoreDiscoveryPlant == null){
			mMoreDiscoveryPlant = new ArrayList<MoreDiscoveryPlantBean>();
		}
		
		mMoreDiscoveryPlantAdapter=new MoreDiscoveryPlantAdapter(this,mMoreDiscoveryPlant,tag);
		
		mMoreDiscoveryPlantListView.setAdapter(mMoreDiscoveryPlantAdapter);
		
		String showTypeImage ="";
		for(int j=0;j<mMoreDiscoveryPlant.size();j++){
			MoreDiscoveryPlantBean pp=mMoreDiscoveryPlant.get(j);
			// Later matches overwrite earlier ones, so the last type "6" entry wins; with no match
			// showTypeImage stays "", split yields one empty string, and the banner gets a single
			// URL ending at the prefix. "a.jpg,b.jpg" gives two URLs.
			if(pp.getShowType().equals("6")){
				showTypeImage=pp.getShowContent();
			}			
		}
	
		String[] strarray;
		strarray = showTypeImage.split(",");
		for(int i=0;i<strarray.length;i++){
			System.out.println("1234" + strarray[i]);
		}
	
		// 初始化组件
		initView();
		// BANNER设置
		for(int k=0;k<strarray.length;k++){
			// Each stored path is appended to a fixed server prefix, keeping the order of the
			// split.
			imageUrlList.add("http://backend.example:8083/BackManager/"+strarray[k]);
		}
		initBanner(imageUrlList);
		// 公告设置
		initRollNotice();
			
		
		
	}	
	/**
	 * @description 查询发现植物游记
	 *
	 * @throws JSONException 
	 */
	public String findYoujiInfo() throws JSONException{

		database=SQLiteDatabase.openOrCreateDatabase(DBManager.DB_PATH+"/"
				+"hunansenlin.db", null);
	
		// Reads only the content column of the row whose id equals tag.
		Cursor cursor = database.rawQuery("select countent from discoveryPlant where id = ? ", new String[]{String.valueOf(tag)});
			
		// The last matching row wins; with no match, str keeps its previous value.
		while(cursor.moveToNext()){
			str=cursor.getString(0);		
		}		
		cursor.close();
		
		database.close();	

		// The same text is also kept in str, which is the value MoreDiscoveryPlant actually
		// parses.
		return str;	
	}
	
	/**
	 *  @description 解析发现植物游记详情
	 */
	public List<MoreDiscoveryPlantBean> MoreDiscoveryPlant(){
		
			// A null or empty str returns the field unchanged, which is null on the first call.
			if(str!=null&&!str.equals("")){
			try {
				JSONArray discountArray = new JSONArray(str);				
				// The field is replaced before the loop, so if a later entry fails to parse, the
				// catch returns null but the field still holds the entries added so far; a
				// malformed array leaves the field as it was.
				mMoreDiscoveryPlant = new ArrayList<MoreDiscoveryPlantBean>(); 					
				for(int i=0; i<discountArray.length(); ++i){
					MoreDiscoveryPlantBean recommendMorebean=new MoreDiscoveryPlantBean();
					JSONObject disObj = discountArray.getJSONObject(i);
					// Missing keys just leave those setters uncalled on the bean.
					if(disObj.has("showType")){						
						recommendMorebean.setShowType(disObj.getString("showType"));						
					}
					if(disObj.has("showContent")){						
						recommendMorebean.setShowContent(disObj.getString("showContent"));						
					}
					
					mMoreDiscoveryPlant.add(recommendMorebean);
				}
				
				return mMoreDiscoveryPlant;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
				}
		}
			return mMoreDiscoveryPlant;
		}
	

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {			
			case R.id.activity_topright_button:
				Double X=Double.valueOf(x).doubleValue();
				 	
				X=Double.valueOf(x).doubleValue();				
					
				Double Y = Double.valueOf(y).doubleValue();
				
				CalculateBeautySportPoint calculate=new CalculateBeautySportPoint();
				MapCalculateBase pCalculator=calculate.initPoint();				
				myMapPoint pTemp = new myMapPoint();
				pTemp.X=X;pTemp.Y=Y;
				// The converted values are then taken from pTemp's X_Longitude and Y_Latitude
				// fields.
				pCalculator.calculateCoordinate(pTemp);				
				
				Double a=pTemp.X_Longitude;
				Double b=pTemp.Y_Latitude;
				
				Intent intent = new Intent(this, positionOfMapAcitivty.class);
				Bundle bundle = new Bundle();
				// The map page receives Type 1 together with the converted longitude, latitude and
				// the plant name.
				bundle.putInt("Type", 1);
				bundle.putDouble("longitude", a);
				bundle.putDouble("latitude", b);
				bundle.putString("name", name);
				intent.putExtras(bundle);
				startActivity(intent);
				
				break;			
							
			case R.id.activity_topleft_button:
				finish();
			    break;
			default:
				break;
		}
		
	}
	/**
	 * 初始化组件
	 */
	private void initView() {
	
		mViewFlow = (ViewFlow) findViewById(R.id.viewflow);
		mFlowIndicator = (CircleFlowIndicator) findViewById(R.id.viewflowindic);

	}
	
	private LinearLayout notice_parent_ll;
	private LinearLayout notice_ll;
	private ViewFlipper notice_vf;
	private void initRollNotice() {	
		// Inflated without a parent, then inserted into the list's parent at the list's own index,
		// which places it just before the list.
		notice_parent_ll = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_notice,null);
		notice_ll = (LinearLayout) notice_parent_ll.findViewById(R.id.homepage_notice_ll);
		notice_vf = (ViewFlipper) notice_parent_ll.findViewById(R.id.homepage_notice_vf);
		// 公告显示在详情列表之上
		ViewGroup content = (ViewGroup) mMoreDiscoveryPlantListView.getParent();
		content.addView(notice_parent_ll, content.indexOfChild(mMoreDiscoveryPlantListView));
		TimerTask task = new TimerTask() {
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						moveNext();
					}
				});
			}
		};
		notice_timer = new Timer();
		// The first flip happens immediately, then every 4000 ms; the task runs on the timer
		// thread, so it posts moveNext to the UI thread.
		notice_timer.schedule(task, 0, 4000);
	}

	private Timer notice_timer;

	@Override
	protected void onDestroy() {
		// The notice timer goes with the page, so it neither keeps it alive nor piles up.
		notice_timer.cancel();
		super.onDestroy();
	}

	/**
	 * Counts flips; only setView advances it, and nothing reads it to pick content.
	 */
	private int mCurrPos;
	private void moveNext() {
		setView(mCurrPos, mCurrPos + 1);
		notice_vf.setInAnimation(this, R.anim.in_bottomtop);
		notice_vf.setOutAnimation(this, R.anim.out_bottomtop);
		notice_vf.showNext();
	}

	/**
	 * Keeps the flipper at no more than two children before appending: with [A, B] it removes A
	 * and adds C, giving [B, C], so showNext animates from the outgoing view to the fresh one.
	 */
	private void setView(int curr, int next) {
		View noticeView = getLayoutInflater().inflate(R.layout.notice_item, null);
		if (notice_vf.getChildCount() > 1) {
			notice_vf.removeViewAt(0);
		}
		notice_vf.addView(noticeView, notice_vf.getChildCount());
		mCurrPos = next;
	}


	private void initBanner(ArrayList<String> imageUrlList) {

		mViewFlow.setAdapter(new ImagePagerAdapter(MoreDiscoveryPlantActivity.this, imageUrlList).setInfiniteLoop(true));
		// The side buffer equals the real image count, e.g. 3 for three URLs.
		mViewFlow.setmSideBuffer(imageUrlList.size()); // 实际图片张数

		mViewFlow.setFlowIndicator(mFlowIndicator);
		mViewFlow.setTimeSpan(4500);
		// Starts at a multiple of the image count far from zero, e.g. 3 images → position 3000, so
		// the looping banner can be swiped in either direction.
		mViewFlow.setSelection(imageUrlList.size() * 1000); // 设置初始位置
		mViewFlow.startAutoFlowTimer(); // 启动自动播放
	
	}
	
}
