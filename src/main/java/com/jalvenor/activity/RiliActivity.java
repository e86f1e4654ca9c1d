/*
 * Shows a month-by-month plant calendar: today's date, two lines of events for the chosen month, a
 * list of three plant entries, and a row of twelve month buttons. onCreate connects each button to
 * onClick, writes the current date, and loads the January list. A button click sets the selected
 * month in tag, updates the event lines, highlights that button through exchangeMonth, and
 * rebuilds the list. A setAdapterNN method must run before initAdapter, because initAdapter reads
 * the list that setAdapterNN creates in mFlowerCalendarBean. Tapping a row opens
 * RiliXiangqingActivity and passes it the month and the 1-based row number.
 */
package com.jalvenor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvenor.HunanForestBotanicalGarden.R;
import com.jalvenor.adapter.FlowerCalendarBean;
import com.jalvenor.adapter.FlowerCalenderAdapter;
import com.jalvenor.model.TopicInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * 花历activity
 */
public class RiliActivity extends Activity implements OnClickListener{
	
	private WebView info_text_view = null;
	private ListView mFlowerCalenderListView;
	private FlowerCalenderAdapter mFlowerCalenderAdapter;
	/**
	 * Static, so every instance of this activity shares these fields, and each call to StringData
	 * overwrites them. They hold text pieces, not numbers.
	 */
	private static String mYear,mMonth,mDay,mWay;
	private TextView mData;
	private TextView mActivity_1,mActivity_2;
	
	/**
	 * Each button has this activity as its click listener. exchangeMonth switches their
	 * backgrounds between the normal and highlighted drawables.
	 */
	private ImageButton mMonth01,mMonth02,mMonth03,mMonth04,mMonth05,mMonth06,mMonth07,mMonth08,mMonth09,mMonth10,mMonth11,mMonth12;
	
	/**
	 * Selected month, from 1 to 12. It starts at 1 to match the January list that onCreate loads.
	 * The row click listener reads it when the click happens, so the detail screen gets the month
	 * that is selected at that moment.
	 */
	private int tag = 1;
	/**
	 * List shown by the ListView. Each setAdapterNN replaces it with a new three-entry list
	 * instead of adding to it.
	 */
	List<FlowerCalendarBean> mFlowerCalendarBean;
	/**
	 * Working reference for the entry being built. After a setAdapterNN call it points to the last
	 * entry added.
	 */
	FlowerCalendarBean  mFlowerCalendarBeans;
	/**
	 * Bitmaps that clearAllBitmapOfMyMap recycles and then removes.
	 */
	private Map<String, Bitmap> m_bitmap_list;
	
	private TopicInfo[] topic_data;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// System.gc only asks the runtime to collect. It gives no guarantee that memory is freed
		// before the layout loads.
		System.gc();
		// Android requires window features to be requested before setContentView. Calling it
		// afterwards throws an exception.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.second_flower_calendar_activity);
		
		
		mFlowerCalenderListView = (ListView) findViewById(R.id.flowerListview);
		//花历的12个月的按钮
		mMonth01 = (ImageButton)findViewById(R.id.month01);
		// All twelve buttons share the single onClick below, which tells them apart by view id.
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
		
		TextView textView=(TextView)findViewById(R.id.activity_title);
		textView.setText("植物日历");
		
		mData = (TextView) findViewById(R.id.data);
		// StringData also overwrites the static date fields as a side effect.
		mData.setText(StringData());
		
		mActivity_1 = (TextView) findViewById(R.id.activity_1);
		mActivity_2 = (TextView) findViewById(R.id.activity_2);
		
		// The January list loads first, which matches the starting tag value of 1. The order
		// matters: initAdapter builds its adapter from the list that setAdapter01 has just filled.
		setAdapter01();
		initAdapter();
	}
	
	public static String StringData() {
		Calendar c = Calendar.getInstance();  
		 // Changing the zone after getInstance makes the get calls below compute the fields as
		 // seen in GMT+8, not in the device's zone.
		 c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		 mYear=String.valueOf(c.get(Calendar.YEAR));  
		 // Calendar.MONTH counts from zero, so March comes back as 2 and becomes "3". The values
		 // are not padded, so the 5th stays "5".
		 mMonth=String.valueOf(c.get(Calendar.MONTH)+1);  
		 mDay=String.valueOf(c.get(Calendar.DAY_OF_MONTH));
		 // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. The chain below maps it to a
		 // Chinese weekday character, so a Wednesday gives 4, which becomes "三".
		 mWay=String.valueOf(c.get(Calendar.DAY_OF_WEEK));  
		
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
		// Joins the parts as year年month月day日/星期weekday. For a Wednesday in March, the result reads
		// like …年3月5日/星期三.
		return mYear +"年"+mMonth+"月"+mDay+"日"+"/星期"+mWay;
	}
	
	//初始化适配器
	public void initAdapter(){
		// Called after every month change. Each call builds a new adapter, resizes the list, and
		// replaces the row click listener, so none of these carry over from the previous month.
		mFlowerCalenderListView.clearFocus();
		// The adapter wraps whatever list mFlowerCalendarBean points to now. Calling this before a
		// setAdapterNN would show the previous month's data.
		mFlowerCalenderAdapter = FlowerCalenderAdapter.forFlowerCalendar(this, mFlowerCalendarBean);
		mFlowerCalenderListView.setAdapter(mFlowerCalenderAdapter);
		// Must come after setAdapter, because fixListViewHeight measures rows through the list's
		// current adapter.
		fixListViewHeight(mFlowerCalenderListView);
		mFlowerCalenderListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(RiliActivity.this,RiliXiangqingActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("tag", tag);
				// The key is spelled "postion", and the receiving screen has to read that exact
				// key. The +1 makes the value 1-based, so the third row sends 3.
				bundle.putInt("postion", position + 1);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Recycles each bitmap in the map that is non-null and not already recycled, then empties the
	 * map. Skipping already recycled bitmaps keeps recycle from being called twice on the same
	 * bitmap.
	 */
	private void clearAllBitmapOfMyMap(){
		// 清空原有图片
		for (Map.Entry<String, Bitmap> entry : m_bitmap_list.entrySet())
		{
			Bitmap bm3 = entry.getValue();
			if (bm3 != null && !bm3.isRecycled())
			{
				bm3.recycle();
			}
		}
		// Clearing the map after recycling drops the references to the recycled bitmaps, so none
		// can be looked up again.
		m_bitmap_list.clear();
		System.gc();
	}
	/***
	 * listview一页完全展示高度适配
	 */
	public void fixListViewHeight (ListView listView){
		// Makes the ListView tall enough to show every row at once. It inflates each row, measures
		// it, and adds the heights together. If there is no adapter, the layout is left as it is.
		ListAdapter listAdapter = listView.getAdapter ();
		int totalHeight = 0;
		if (listAdapter != null){
			int len = listAdapter.getCount ();
			for (int i = 0; i < len; i++){
				// A null convertView makes the adapter build a new row view for every index. The
				// list's recycled rows are not used.
				View listViewItem = listAdapter.getView (i , null, listView);
				// measure(0, 0) passes UNSPECIFIED for both dimensions, so each row reports the
				// height its content needs.
				listViewItem.measure (0, 0);
				totalHeight += listViewItem.getMeasuredHeight ();
			}
			ViewGroup.LayoutParams params = listView.getLayoutParams ();
			// Dividers sit only between rows, so there is one fewer than the row count. For
			// example, three rows of 120px with 2px dividers give 360 + 2 × 2 = 364px.
			params.height = totalHeight + (listView.getDividerHeight () * (listAdapter.getCount () - 1));
			listView.setLayoutParams (params);
		}
		return;
	}

	/**
	 * January's entries. Each entry gets an image resource, a name, and a short text. Only the
	 * list is replaced here; the screen changes when initAdapter runs. The order of the add calls
	 * sets the row order and therefore the position number sent to the detail screen.
	 */
	public void setAdapter01(){
		mFlowerCalendarBean = new ArrayList<FlowerCalendarBean>();
		// A new bean is needed for each entry because the list stores references. Reusing one
		// object would make every row show the last values set.
		mFlowerCalendarBeans = new FlowerCalendarBean();
		mFlowerCalendarBeans.setFlowerImage(R.drawable.yinshan);
		mFlowerCalendarBeans.setFlowerText("银杉");
		mFlowerCalendarBeans.setFlowerContent("这可是植物中的大熊猫，作为常绿植物，冬天也可以观赏。");
		mFlowerCalendarBean.add(mFlowerCalendarBeans);
		
		mFlowerCalendarBeans = new FlowerCalendarBean();
		mFlowerCalendarBeans.setFlowerImage(R.drawable.nanfanghongdoushan);
		mFlowerCalendarBeans.setFlowerText("南方红豆杉");
		mFlowerCalendarBeans.setFlowerContent("这也是非常稀少、珍贵的一种国家一级保护植物。");
		mFlowerCalendarBean.add(mFlowerCalendarBeans);
		
		mFlowerCalendarBeans = new FlowerCalendarBean();
		mFlowerCalendarBeans.setFlowerImage(R.drawable.zhongemu);
		mFlowerCalendarBeans.setFlowerText("钟萼木");
		mFlowerCalendarBeans.setFlowerContent("这也是一种国家一级保护植物，大家找得到在哪吗？");
		mFlowerCalendarBean.add(mFlowerCalendarBeans);	
	}
	/**
	 * February's entries, built in the same three-entry pattern as January.
	 */
	public void setAdapter02(){
		mFlowerCalendarBean = new ArrayList<FlowerCalendarBean>();
		mFlowerCalendarBeans = new FlowerCalendarBean();
		mFlowerCalendarBeans.setFlowerImage(R.drawable.jinqiansong);
		mFlowerCalendarBeans.setFlowerText("金钱松");
		mFlowerCalendarBeans.setFlowerContent("植物园里有一条金钱松路，路旁有很多有趣的植物。");
		mFlowerCalendarBean.add(mFlowerCalendarBeans);
		
		mFlowerCalendarBeans = new FlowerCalendarBean();
		mFlowerCalendarBeans.setFlowerImage(R.drawable.shancha);
		mFlowerCalendarBeans.setFlowerText("山茶");
		mFlowerCalendarBeans.setFlowerContent("植物园的山茶园里有很多山茶品种，欢迎大家来观赏。");
		mFlowerCalendarBean.add(mFlowerCalendarBeans);
				
		mFlowerCalendarBeans = new FlowerCalendarBean();
		mFlowerCalendarBeans.setFlowerImage(R.drawable.sutie);
		mFlowerCalendarBeans.setFlowerText("苏铁");
		mFlowerCalendarBeans.setFlowerContent("听说过“铁树开花，哑巴说话”吗？就是指很难见到苏铁开花啊。");
		mFlowerCalendarBean.add(mFlowerCalendarBeans);
	}
	
	/**
	 * March's entries, built in the same pattern.
	 */
	public void setAdapter03(){
		mFlowerCalendarBean = new ArrayList<FlowerCalendarBean>();
		mFlowerCalendarBeans = new FlowerCalendarBean();
		mFlowerCalendarBeans.setFlowerImage(R.drawable.shenshanhanxiao);
		mFlowerCalendarBeans.setFlowerText("深山含笑");
		mFlowerCalendarBeans.setFlowerContent("深山含笑的花是白色的，现在已经开花了。");
		mFlowerCalendarBean.add(mFlowerCalendarBeans);
		
		mFlowerCalendarBeans = new FlowerCalendarBean();
		mFlowerCalendarBeans.setFlowerImage(R.drawable.ribenyinghua);
		mFlowerCalendarBeans.setFlowerText("日本樱花");
		mFlowerCalendarBeans.setFlowerContent("樱花七日，植物园最美的樱花节开始了。");
		mFlowerCalendarBean.add(mFlowerCalendarBeans);
				
		mFlowerCalendarBeans = new FlowerCalendarBean();
		mFlowerCalendarBeans.setFlowerImage(R.drawable.chuisihaitang);
		mFlowerCalendarBeans.setFlowerText("垂丝海棠");
		mFlowerCalendarBeans.setFlowerContent("垂丝海棠又名思乡草，象征游子思乡，表达离愁别绪的意思。");
		mFlowerCalendarBean.add(mFlowerCalendarBeans);
	}
	/**
	 * April's entries, built in the same pattern.
	 */
	public void setAdapter04(){
		mFlowerCalendarBean = new ArrayList<FlowerCalendarBean>();
		mFlowerCalendarBeans = new FlowerCalendarBean();
		mFlowerCalendarBeans.setFlowerImage(R.drawable.lingjiaoshanfan);
		mFlowerCalendarBeans.setFlowerText("棱角山矾");
		mFlowerCalendarBeans.setFlowerContent("隔音能力很强的新绿化植物棱角山矾开花了。");
		mFlowerCalendarBean.add(mFlowerCalendarBeans);
		
		mFlowerCalendarBeans = new FlowerCalendarBean();
		mFlowerCalendarBeans.setFlowerImage(R.drawable.hubeiyangtijia);
		mFlowerCalendarBeans.setFlowerText("湖北羊蹄甲");
		mFlowerCalendarBeans.setFlowerContent("湖北羊蹄甲的叶子、花朵都很有特色。");
		mFlowerCalendarBean.add(mFlowerCalendarBeans);
				
		mFlowerCalendarBeans = new FlowerCalendarBean();
		mFlowerCalendarBeans.setFlowerImage(R.drawable.jinxiudujuan);
		mFlowerCalendarBeans.setFlowerText("锦绣杜鹃");
		mFlowerCalendarBeans.setFlowerContent("植物园的锦绣杜鹃开花了，很漂亮哦。");
		mFlowerCalendarBean.add(mFlowerCalendarBeans);
	}
	/**
	 * May's entries, built in the same pattern.
	 */
	public void setAdapter05(){
		mFlowerCalendarBean = new ArrayList<FlowerCalendarBean>();
		mFlowerCalendarBeans = new FlowerCalendarBean();
		mFlowerCalendarBeans.setFlowerImage(R.drawable.kuoyeshidagonglao);
		mFlowerCalendarBeans.setFlowerText("阔叶十大功劳");
		mFlowerCalendarBeans.setFlowerContent("想知道这个有趣的植物名字的来历吗？");
		mFlowerCalendarBean.add(mFlowerCalendarBeans);
		
		mFlowerCalendarBeans = new FlowerCalendarBean();
		mFlowerCalendarBeans.setFlowerImage(R.drawable.mudan);
		mFlowerCalendarBeans.setFlowerText("牡丹");
		mFlowerCalendarBeans.setFlowerContent("植物园国色天香的牡丹花开放了。");
		mFlowerCalendarBean.add(mFlowerCalendarBeans);
				
		mFlowerCalendarBeans = new FlowerCalendarBean();
		mFlowerCalendarBeans.setFlowerImage(R.drawable.hongwangzijindai);
		mFlowerCalendarBeans.setFlowerText("红王子锦带");
		mFlowerCalendarBeans.setFlowerContent("你能在我们植物园找到胭脂红色，密集开放的红王子锦带吗？");
		mFlowerCalendarBean.add(mFlowerCalendarBeans);		
	}
	/**
	 * June's entries, built in the same pattern.
	 */
	public void setAdapter06(){
		mFlowerCalendarBean = new ArrayList<FlowerCalendarBean>();
		mFlowerCalendarBeans = new FlowerCalendarBean();
		mFlowerCalendarBeans.setFlowerImage(R.drawable.shaoyao);
		mFlowerCalendarBeans.setFlowerText("芍药");
		mFlowerCalendarBeans.setFlowerContent("芍药开花的季节到了，快来认识认识它吧。");
		mFlowerCalendarBean.add(mFlowerCalendarBeans);
		
		mFlowerCalendarBeans = new FlowerCalendarBean();
		mFlowerCalendarBeans.setFlowerImage(R.drawable.yueji);
		mFlowerCalendarBeans.setFlowerText("月季");
		mFlowerCalendarBeans.setFlowerContent("月季有很多种，现在正是月季盛开的时候。");
		mFlowerCalendarBean.add(mFlowerCalendarBeans);
				
		mFlowerCalendarBeans = new FlowerCalendarBean();
		mFlowerCalendarBeans.setFlowerImage(R.drawable.houhuanxi);
		mFlowerCalendarBeans.setFlowerText("猴欢喜");
		mFlowerCalendarBeans.setFlowerContent("“猴欢喜”的果实熟了，知道为什么叫猴欢喜吗？");
		mFlowerCalendarBean.add(mFlowerCalendarBeans);	
	}
	/**
	 * July's entries, built in the same pattern.
	 */
	public void setAdapter07(){
		mFlowerCalendarBean = new ArrayList<FlowerCalendarBean>();
		mFlowerCalendarBeans = new FlowerCalendarBean();
		mFlowerCalendarBeans.setFlowerImage(R.drawable.yangmei);
		mFlowerCalendarBeans.setFlowerText("杨梅");
		mFlowerCalendarBeans.setFlowerContent("红红的杨梅熟了，酸酸甜甜的味道很诱人啊。");
		mFlowerCalendarBean.add(mFlowerCalendarBeans);
		
		mFlowerCalendarBeans = new FlowerCalendarBean();
		mFlowerCalendarBeans.setFlowerImage(R.drawable.ziteng);
		mFlowerCalendarBeans.setFlowerText("紫藤");
		mFlowerCalendarBeans.setFlowerContent("植物园北门有很多紫藤，现在挂满了果实呢。");
		mFlowerCalendarBean.add(mFlowerCalendarBeans);
						
		mFlowerCalendarBeans = new FlowerCalendarBean();
		mFlowerCalendarBeans.setFlowerImage(R.drawable.camu);
		mFlowerCalendarBeans.setFlowerText("檫木");
		mFlowerCalendarBeans.setFlowerContent("檫木结果实了，它不但木质优良，种子可以做油漆，树皮树叶还可以入药。");
		mFlowerCalendarBean.add(mFlowerCalendarBeans);
	}
	
	/**
	 * August's entries, built in the same pattern.
	 */
	public void setAdapter08(){
		mFlowerCalendarBean = new ArrayList<FlowerCalendarBean>();
		mFlowerCalendarBeans = new FlowerCalendarBean();
		mFlowerCalendarBeans.setFlowerImage(R.drawable.wutong);
		mFlowerCalendarBeans.setFlowerText("梧桐");
		mFlowerCalendarBeans.setFlowerContent("梧桐和“法国梧桐”悬铃木其实不一样哦，这是个浪漫的误会。");
		mFlowerCalendarBean.add(mFlowerCalendarBeans);
		
		mFlowerCalendarBeans = new FlowerCalendarBean();
		mFlowerCalendarBeans.setFlowerImage(R.drawable.zhang);
		mFlowerCalendarBeans.setFlowerText("樟树");
		mFlowerCalendarBeans.setFlowerContent("玩过樟树粒粒枪吗？现在正是樟树果实做子弹的好时候！");
		mFlowerCalendarBean.add(mFlowerCalendarBeans);
						
		mFlowerCalendarBeans = new FlowerCalendarBean();
		mFlowerCalendarBeans.setFlowerImage(R.drawable.tao);
		mFlowerCalendarBeans.setFlowerText("桃");
		mFlowerCalendarBeans.setFlowerContent("植物园的桃树果实熟了，下山摘桃子罗！");
		mFlowerCalendarBean.add(mFlowerCalendarBeans);
	}
	
	/**
	 * September's entries, built in the same pattern.
	 */
	public void setAdapter09(){
		mFlowerCalendarBean = new ArrayList<FlowerCalendarBean>();
		mFlowerCalendarBeans = new FlowerCalendarBean();
		mFlowerCalendarBeans.setFlowerImage(R.drawable.choulawuyu);
		mFlowerCalendarBeans.setFlowerText("臭辣吴萸");
		mFlowerCalendarBeans.setFlowerContent("秋季的臭辣吴萸赤果累累，红叶灼灼，甚是美丽。");
		mFlowerCalendarBean.add(mFlowerCalendarBeans);
		
		mFlowerCalendarBeans = new FlowerCalendarBean();
		mFlowerCalendarBeans.setFlowerImage(R.drawable.guihua);
		mFlowerCalendarBeans.setFlowerText("桂花");
		mFlowerCalendarBeans.setFlowerContent("农历八月，桂花飘香，伴随着花香，在林下散步是个不错的选择。");
		mFlowerCalendarBean.add(mFlowerCalendarBeans);
						
		mFlowerCalendarBeans = new FlowerCalendarBean();
		mFlowerCalendarBeans.setFlowerImage(R.drawable.ezhangqiu);
		mFlowerCalendarBeans.setFlowerText("北美鹅掌楸");
		mFlowerCalendarBeans.setFlowerContent("现在北美鹅掌楸也结了果实了，来看看吧。");
		mFlowerCalendarBean.add(mFlowerCalendarBeans);
	}
	
	/**
	 * October's entries, built in the same pattern.
	 */
	public void setAdapter10(){
		mFlowerCalendarBean = new ArrayList<FlowerCalendarBean>();
		mFlowerCalendarBeans = new FlowerCalendarBean();
		mFlowerCalendarBeans.setFlowerImage(R.drawable.juhua);
		mFlowerCalendarBeans.setFlowerText("菊花");
		mFlowerCalendarBeans.setFlowerContent("国庆节和朋友们一起来植物园赏菊吧！");
		mFlowerCalendarBean.add(mFlowerCalendarBeans);
		
		mFlowerCalendarBeans = new FlowerCalendarBean();
		mFlowerCalendarBeans.setFlowerImage(R.drawable.hongyeshinan);
		mFlowerCalendarBeans.setFlowerText("红叶石楠");
		mFlowerCalendarBeans.setFlowerContent("红叶石楠秋天叶子红了，很好看的哦。");
		mFlowerCalendarBean.add(mFlowerCalendarBeans);
						
		mFlowerCalendarBeans = new FlowerCalendarBean();
		mFlowerCalendarBeans.setFlowerImage(R.drawable.fengxiang);
		mFlowerCalendarBeans.setFlowerText("枫香");
		mFlowerCalendarBeans.setFlowerContent("秋季的枫叶红绿相间，格外美丽。");
		mFlowerCalendarBean.add(mFlowerCalendarBeans);		
	}
	/**
	 * November's entries, built in the same pattern.
	 */
	public void setAdapter11(){
		mFlowerCalendarBean = new ArrayList<FlowerCalendarBean>();
		mFlowerCalendarBeans = new FlowerCalendarBean();
		mFlowerCalendarBeans.setFlowerImage(R.drawable.yinxing);
		mFlowerCalendarBeans.setFlowerText("银杏");
		mFlowerCalendarBeans.setFlowerContent("银杏的叶子夏天像绿色的小扇子，这时候已经都变成金黄色扇子了。");
		mFlowerCalendarBean.add(mFlowerCalendarBeans);
		
		mFlowerCalendarBeans = new FlowerCalendarBean();
		mFlowerCalendarBeans.setFlowerImage(R.drawable.hongyeyang);
		mFlowerCalendarBeans.setFlowerText("红叶杨");
		mFlowerCalendarBeans.setFlowerContent("现在的树叶已经由紫绿色、暗绿色变为杏黄或金黄色了，你发现了吗？");
		mFlowerCalendarBean.add(mFlowerCalendarBeans);
						
		mFlowerCalendarBeans = new FlowerCalendarBean();
		mFlowerCalendarBeans.setFlowerImage(R.drawable.jinsennvzhen);
		mFlowerCalendarBeans.setFlowerText("金森女贞");
		mFlowerCalendarBeans.setFlowerContent("大型常绿灌木，是优良的绿篱树种。");
		mFlowerCalendarBean.add(mFlowerCalendarBeans);
	}
	/**
	 * December's entries, built in the same pattern.
	 */
	public void setAdapter12(){
		mFlowerCalendarBean = new ArrayList<FlowerCalendarBean>();
		mFlowerCalendarBeans = new FlowerCalendarBean();
		mFlowerCalendarBeans.setFlowerImage(R.drawable.duijiebailamu);
		mFlowerCalendarBeans.setFlowerText("对节白蜡木");
		mFlowerCalendarBeans.setFlowerContent("对节白蜡木是非常适合用于盆景的一种观赏植物。");
		mFlowerCalendarBean.add(mFlowerCalendarBeans);
		
		mFlowerCalendarBeans = new FlowerCalendarBean();
		mFlowerCalendarBeans.setFlowerImage(R.drawable.faguodongqing);
		mFlowerCalendarBeans.setFlowerText("法国冬青");
		mFlowerCalendarBeans.setFlowerContent("也许这种植物显得比较常见，因为它是一种很好的城市绿化植物啊。");
		mFlowerCalendarBean.add(mFlowerCalendarBeans);
						
		mFlowerCalendarBeans = new FlowerCalendarBean();
		mFlowerCalendarBeans.setFlowerImage(R.drawable.luohansong);
		mFlowerCalendarBeans.setFlowerText("罗汉松");
		mFlowerCalendarBeans.setFlowerContent("罗汉松不仅木质优良，也是很好的观赏植物。");
		mFlowerCalendarBean.add(mFlowerCalendarBeans);
	}

	@Override
	public void onClick(View v) {
		// Every month case follows the same order. It sets tag, writes the two event lines,
		// highlights the button, replaces the list with setAdapterNN, and then rebuilds the
		// ListView with initAdapter. Calling initAdapter before setAdapterNN would show the old
		// month's plants.
		switch(v.getId()){
		case R.id.month01: 
			// Months with no events show the two placeholder texts, "暂无活动" and "敬请期待".
			tag = 1;mActivity_1.setText("暂无活动");mActivity_2.setText("敬请期待");
			exchangeMonth(1);
			setAdapter01();
			initAdapter();
			break;
		case R.id.month02: 
			tag = 2;mActivity_1.setText("暂无活动");mActivity_2.setText("敬请期待");
			exchangeMonth(2);
			setAdapter02();
			initAdapter();
			break;
		case R.id.month03: 
			tag = 3;mActivity_1.setText("3月5日 学雷锋日活动");mActivity_2.setText("3月12日 植树节有植树活动");
			exchangeMonth(3);
			setAdapter03();
			initAdapter();
			break;
		case R.id.month04:
			// Months with only one event set the second line to an empty string, so text from the
			// previously selected month does not remain.
			tag = 4;mActivity_1.setText(" 4月1日 爱鸟周观鸟活动");mActivity_2.setText("");
			exchangeMonth(4);
			setAdapter04();
			initAdapter();
			break;
		case R.id.month05: 
			tag = 5;mActivity_1.setText("5月15日 科技活动周活动");mActivity_2.setText("5月31日 植物园园庆日");
			exchangeMonth(5);
			setAdapter05();
			initAdapter();
			break;
		case R.id.month06: 
			tag = 6;mActivity_1.setText("6月5日 世界环境日科普活动");mActivity_2.setText("");
			exchangeMonth(6);
			setAdapter06();
			initAdapter();
			break;
		case R.id.month07: 
			tag = 7;mActivity_1.setText("暂无活动");mActivity_2.setText("敬请期待");
			exchangeMonth(7);
			setAdapter07();
			initAdapter();
			break;
		case R.id.month08: 
			tag = 8;mActivity_1.setText("暂无活动");mActivity_2.setText("敬请期待");
			exchangeMonth(8);
			setAdapter08();
			initAdapter();
			break;
		case R.id.month09: 
			tag = 9;mActivity_1.setText("9月16日 全国科普日活动");mActivity_2.setText("");
			exchangeMonth(9);
			setAdapter09();
			initAdapter();
			break;
		case R.id.month10:
			tag = 10;mActivity_1.setText("暂无活动");mActivity_2.setText("敬请期待");
			exchangeMonth(10);
			setAdapter10();
			initAdapter();
			break;
		case R.id.month11: 
			tag = 11;mActivity_1.setText("暂无活动");mActivity_2.setText("敬请期待");
			exchangeMonth(11);
			setAdapter11();
			initAdapter();
			break;
		case R.id.month12: 
			tag = 12;mActivity_1.setText("暂无活动");mActivity_2.setText("敬请期待");
			exchangeMonth(12);
			setAdapter12();
			initAdapter();
			break;
			// Clicks from any other view with this listener are ignored, and tag, the texts, and
			// the list stay unchanged.
			default :
				break;
		}
	}
	//月份交换
	private void exchangeMonth(int flag){
		// Every button is reset to its normal background first, so only one can stay highlighted.
		// For flag 3, all twelve go normal and then month03 gets its highlighted drawable. A flag
		// outside 1 to 12 leaves every button normal.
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
		if(flag == 1){
			mMonth01.setBackgroundResource(R.drawable.yuefen01_click);
		}
		if(flag == 2){
			mMonth02.setBackgroundResource(R.drawable.yuefen02_click);
		}
		if(flag == 3){
			mMonth03.setBackgroundResource(R.drawable.yuefen03_click);
		}
		if(flag == 4){
			mMonth04.setBackgroundResource(R.drawable.yuefen04_click);
		}
		if(flag == 5){
			mMonth05.setBackgroundResource(R.drawable.yuefen05_click);
		}
		if(flag == 6){
			mMonth06.setBackgroundResource(R.drawable.yuefen06_click);
		}
		if(flag == 7){
			mMonth07.setBackgroundResource(R.drawable.yuefen07_click);
		}
		if(flag == 8){
			mMonth08.setBackgroundResource(R.drawable.yuefen08_click);
		}
		if(flag == 9){
			mMonth09.setBackgroundResource(R.drawable.yuefen09_click);
		}
		if(flag == 10){
			mMonth10.setBackgroundResource(R.drawable.yuefen10_click);
		}
		if(flag == 11){
			mMonth11.setBackgroundResource(R.drawable.yuefen11_click);
		}
		if(flag == 12){
			mMonth12.setBackgroundResource(R.drawable.yuefen12_click);
		}
		
	}
}
