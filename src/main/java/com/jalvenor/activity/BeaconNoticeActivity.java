/*
 * Shows a full-screen prompt for a beacon event and then, on the user's choice, opens the screen
 * the event points to or dismisses it. The intent supplies a beacon id, an action keyword and a
 * parameter. onCreate turns the keyword and parameter into the prompt text and wires two buttons.
 * The open button dispatches on the same keyword and starts the target activity. It then marks the
 * matching BeaconAction as popped, stores its last_pop_time through the manager's data manager,
 * and finishes. The cancel button only marks the action canceled before finishing.
 */
package com.jalvenor.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.jalvenor.HunanForestBotanicalGarden.R;
import com.jalvenor.dbmanager.DBManager;
import com.jalvenor.model.BeaconAction;
import com.jalvenor.model.BeaconActionManager;
import com.jalvenor.model.SightInfo;

public class BeaconNoticeActivity extends Activity{
	/**
	 * Key used to fetch the BeaconAction record again when either button is pressed.
	 */
	private String beacon_id;
	private String action;
	private String paramerter;
	private SQLiteDatabase database;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题
		setContentView(R.layout.acitivty_beacon_notice);
		beacon_id = getIntent().getStringExtra("beacon_id");
		// action must be present, because every comparison below calls equalsIgnoreCase on it; a
		// missing extra throws NullPointerException here in onCreate.
		action = getIntent().getStringExtra("action");
		paramerter = getIntent().getStringExtra("parameter");
		
		TextView content = (TextView)findViewById(R.id.notice_content);
		// The four checks are independent and case-insensitive. A keyword outside them leaves the
		// layout's default text, and the open button then only finishes.
		if (action.equalsIgnoreCase("route-line")){
			// For route-line the parameter is a semicolon-separated list whose first item names
			// the place: "A;B;C" shows A in the greeting. The full string is still passed on
			// unchanged when the user opens the route.
			String []cur_rount= paramerter.split(";");
			content.setText("欢迎进入湖南省森林植物园"+cur_rount[0]+",导览请点击'查看'按钮");
		}
		if (action.equalsIgnoreCase("sight-info")){
			content.setText("欢迎进入湖南省森林植物园"+paramerter+"景点,详情请点击");
		}
		if (action.equalsIgnoreCase("intro-info")){
			content.setText("欢迎进入湖南省森林植物园"+paramerter+",详情请点击");
		}
		if (action.equalsIgnoreCase("plant-find")){
			content.setText("植物发现，周边有"+paramerter+",详情请点击");
		}
		
		Button OpenButton = (Button)findViewById(R.id.command_open);
		OpenButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(action.equalsIgnoreCase("route-line")){
					System.out.println(">>>>> do route-line action");
					Intent m_intent = new Intent(BeaconNoticeActivity.this, MainNavigatorActivity.class);
					m_intent.putExtra("user_route", paramerter);
					// CLEAR_TOP reuses a navigator instance already in the back stack and closes
					// the activities above it, so the route goes to that screen instead of
					// stacking a second copy.
					m_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					startActivity(m_intent);
					
					BeaconActionManager mgr = new BeaconActionManager(BeaconNoticeActivity.this);
					BeaconAction beaconAction = mgr.getManagerInstance().getActionById(beacon_id);
					System.out.println(">>>> !!!action msg ->" + beaconAction.beacon_id + "," + beaconAction.action + "," + beaconAction.parameter);
					// Marking the action popped sets last_pop_time, which the next line writes
					// back by beacon id. Each open branch repeats this pair before finishing.
					beaconAction.setPoped();
					mgr.getManagerInstance().getDataManager().setActionLastDoTime(beaconAction.beacon_id, beaconAction.last_pop_time);
					BeaconNoticeActivity.this.finish();
				}else if (action.equalsIgnoreCase("sight-info")){
					System.out.println(">>>>> do sight-info action");
					//跳转到景点简介
					BeaconActionManager ba =new BeaconActionManager(BeaconNoticeActivity.this);
					// The result is dereferenced directly for all four bundle values, so the
					// parameter has to match a sight name the manager knows.
					SightInfo cur_sport = ba.getManagerInstance().getSightByName(paramerter);
					Intent m_intent = new Intent(BeaconNoticeActivity.this, SightInfoActivity.class );
					Bundle bundle = new Bundle();  
					bundle.putString("name",  cur_sport.name);
	                bundle.putString("voice", cur_sport.voicefile); 
	                bundle.putStringArray("image", cur_sport.logoimagefile);
	                bundle.putString("info",cur_sport.introduce);
	                m_intent.putExtras(bundle);
					m_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(m_intent);
					
					BeaconActionManager mgr = new BeaconActionManager(BeaconNoticeActivity.this);
					BeaconAction beaconAction = mgr.getManagerInstance().getActionById(beacon_id);
					System.out.println(">>>> !!!action msg ->" + beaconAction.beacon_id + "," + beaconAction.action + "," + beaconAction.parameter);
					beaconAction.setPoped();
					mgr.getManagerInstance().getDataManager().setActionLastDoTime(beaconAction.beacon_id, beaconAction.last_pop_time);
					BeaconNoticeActivity.this.finish();
				}else if (action.equalsIgnoreCase("intro-info")){
					System.out.println(">>>>> do intro-info action");
					//跳转到简介
					BeaconActionManager ba =new BeaconActionManager(BeaconNoticeActivity.this);
					ba.getManagerInstance().getSightByName(paramerter);
					Intent m_intent = new Intent(BeaconNoticeActivity.this, BeautySpotIntroduceActivity.class );
					
					m_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(m_intent);
					
					BeaconActionManager mgr = new BeaconActionManager(BeaconNoticeActivity.this);
					BeaconAction beaconAction = mgr.getManagerInstance().getActionById(beacon_id);
					System.out.println(">>>> !!!action msg ->" + beaconAction.beacon_id + "," + beaconAction.action + "," + beaconAction.parameter);
					beaconAction.setPoped();
					mgr.getManagerInstance().getDataManager().setActionLastDoTime(beaconAction.beacon_id, beaconAction.last_pop_time);
					BeaconNoticeActivity.this.finish();
				}else if (action.equalsIgnoreCase("plant-find")){
					//跳转到植物详情
					BeaconActionManager ba =new BeaconActionManager(BeaconNoticeActivity.this);
					ba.getManagerInstance().getSightByName(paramerter);
					System.out.println("1234" + paramerter);
					
					// Stays empty when no discoveryPlant row has this name, and the empty string
					// is still sent as the tag.
					String plantId = "";
					database = SQLiteDatabase.openOrCreateDatabase(DBManager.DB_PATH+ "/" + 
							"hunansenlin.db", null);
					
					String sql = "select id from discoveryPlant where name = ?";  
			        Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(paramerter) });
					// If several rows share the name, the id of the last row read wins.
					while(cursor.moveToNext()) {
						plantId = cursor.getString(0);
					}
					cursor.close();
					database.close();
					
					Intent intent = new Intent(BeaconNoticeActivity.this,MoreDiscoveryPlantActivity.class);
					Log.v("myTag", "发送的tag为：" + plantId);			
					// The tag carries a plant id, the same key DiscoveryPlantActivity uses when it
					// opens this detail screen from its list.
					intent.putExtra("tag", plantId);
					startActivity(intent);
					
					BeaconActionManager mgr = new BeaconActionManager(BeaconNoticeActivity.this);
					BeaconAction beaconAction = mgr.getManagerInstance().getActionById(beacon_id);
					beaconAction.setPoped();
					mgr.getManagerInstance().getDataManager().setActionLastDoTime(beaconAction.beacon_id, beaconAction.last_pop_time);
					BeaconNoticeActivity.this.finish();
				}else {
					BeaconNoticeActivity.this.finish();
				}
			}
			
		});
		
		Button CancelButton = (Button)findViewById(R.id.command_cancel);
		CancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println(">>>>> cancel a action");
				BeaconActionManager mgr = new BeaconActionManager(BeaconNoticeActivity.this);
				BeaconAction beaconAction =mgr.getManagerInstance().getActionById(beacon_id);
				System.out.println(">>>> !!!!action msg ->" + beaconAction.beacon_id + "," + beaconAction.action + "," + beaconAction.parameter);
				// Cancel only flags the action; unlike the open branches, it writes no last-do
				// time through the data manager.
				beaconAction.setCanceled();
				BeaconNoticeActivity.this.finish();
			}
		});
		}
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){
		// Returning false on the Back key-down skips Activity's own key-down handling, where the
		// default Back behaviour starts, so the user leaves the prompt through the two buttons.
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN){
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

}
