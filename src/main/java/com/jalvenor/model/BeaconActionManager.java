/*
 * Links stored beacon actions to a beacon scanning service and performs an action when a matching
 * beacon comes into range. The outer constructor builds one static BA_Manager under a lock.
 * initBeacon loads sights, actions, their last fire times and filters from VSightDataManager
 * before connecting. Once the service connects, the filters are registered, a monitor listener
 * maps each in-range beacon to its action, and scanning starts. doBeaconActionWhenInArea then
 * opens a notice screen when the app is in the foreground. In the background it posts a system
 * notification, marks the action fired and persists that time.
 */
package com.jalvenor.model;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.jalvenor.activity.BeaconNoticeActivity;
import com.jalvenor.activity.BeautySpotIntroduceActivity;
import com.jalvenor.activity.MainNavigatorActivity;
import com.jalvenor.activity.MoreDiscoveryPlantActivity;
import com.jalvenor.activity.SightInfoActivity;
import com.jalvenor.beacon.support.BeaconManager;
import com.jalvenor.beacon.support.IBeacon;
import com.jalvenor.dbmanager.DBManager;

import java.util.Map;

public class BeaconActionManager 
{
	/**
	 * Shared by every BeaconActionManager instance; only the first constructor call creates it,
	 * and Context arguments passed to later calls are ignored.
	 */
	private static BA_Manager manager = null;
	
	public BeaconActionManager(Context ct)
	{	
		// The lock makes the null check and the creation one step, so concurrent constructors
		// build and connect only one manager.
		synchronized(service_obj_lock) 
		{	
			if(manager == null)
			{
				manager = new BA_Manager(ct);
				manager.initBeacon();
			}
			
		}
	}
	
	/**
	 * Returns the shared manager, which is non-null once any constructor has completed.
	 */
	public BA_Manager getManagerInstance()
	{
		return manager;
	}
	
	//带锁机制的服务实例管理类，防止并发获取信标服务api实例造成服务混乱
	private static Object service_obj_lock = new Object();
	
	/**
	 * Inner class holding the service connection and the loaded data; its state is filled by
	 * initBeacon, called once from the outer constructor.
	 */
	public class BA_Manager
	{
		private BeaconManager m_beaconManager = null;
		private Context       m_tx = null;
		
		
		/*操作数据库类*/
		private SQLiteDatabase database;

		/**
		 * Set from the availability check in initBeacon; when false, m_beaconManager stays null.
		 */
		private boolean isSupportedBeacon;
		/**
		 * Array order matters: when two actions match the same beacon, the monitor listener takes
		 * the first.
		 */
		private BeaconAction[]  m_beacons = null;
		private Map<String, SightInfo> m_sights = null;
		/**
		 * Filters registered with the service once it connects.
		 */
		private BeaconFiler[] m_filer = null;
		private VSightDataManager  dataManager;
		
		
		public BA_Manager(Context tx)
		{
			m_tx = tx;
			dataManager = new VSightDataManager(m_tx);
			
			
		}
		
		
		private void initBeacon()
		{
			// LoadData must run before the getters below, which read what it loaded.
			dataManager.LoadData();

			m_sights  = dataManager.getSights();
			
			m_beacons =  dataManager.getBeaconActions();
			
			if(m_beacons != null && m_beacons.length > 0)
			{
				for(int i=0;i<m_beacons.length;i++)
				{
					// Restores the persisted last fire time so frequency limits hold across
					// restarts; a stored value of 0 or less keeps the default 0, meaning never
					// fired.
					long t = dataManager.getActionLastDoTime(m_beacons[i].beacon_id);
					if(t > 0) m_beacons[i].last_pop_time = t;
				}
			}
							
			m_filer = dataManager.getBeaconFilers();
			
			
			//启动信标管理器
			int iRet = BeaconManager.checkAvailability(m_tx);	
			// Any negative availability code disables beacons entirely: no connection, filters or
			// listeners are set up.
			if (iRet < 0) 
			{
				isSupportedBeacon = false;
			}
			else
			{
				isSupportedBeacon = true;
				m_beaconManager = new BeaconManager(m_tx);
				
				// Filters, listeners and scanning are all set up inside onConnected, so they are
				// registered only after the service reports a connection.
				m_beaconManager.Connect(new BeaconManager.OnBeaconServiceConnectedListener() 
				{
					@Override
					public void onConnected() 
					{						
						
						//注册信标过滤器
						if(m_filer != null && m_filer.length > 0)
						{
							for(int i=0;i<m_filer.length;i++)
							{
								// The filter's scope follows which fields are filled: uuid, major
								// and minor; uuid and major; or uuid alone. A minor without a
								// major falls to the uuid-only branch. Major and minor are parsed
								// with Long.parseLong, so non-numeric text throws
								// NumberFormatException.
								if(m_filer[i].major != null && !m_filer[i].major.equals("") && 
										m_filer[i].minor != null && !m_filer[i].minor.equals(""))
								{
									m_beaconManager.addBeaconFiler(m_filer[i].uuid, Long.parseLong(m_filer[i].major),
														Long.parseLong(m_filer[i].minor), true, false);
								}
								else if(m_filer[i].major != null && !m_filer[i].major.equals(""))
								{
									m_beaconManager.addBeaconFiler(m_filer[i].uuid, Long.parseLong(m_filer[i].major), true, false);
								}
								else
								{
									m_beaconManager.addBeaconFiler(m_filer[i].uuid, true, false);
								}
		
							}
						}
						//注册信标
						
						

						
						m_beaconManager.registMonitorDataChangedListener(new BeaconManager.onBeaconMonitorDataChangedListener(){
							// Only a call with inScope true whose beacon matches a loaded action
							// triggers anything; other calls just log.
							@Override
							public void onBeaconMonitorDataChanged(IBeacon beacon,boolean inScope) 
							{

								System.out.println(">>>Beacon Manager recieved Moniter changed msg => "+ inScope);
								System.out.println(">>>Beacon Manager recieved Beacon info -> "+beacon.getBluetoothAddress()+
																		  ","+beacon.getProximityUuid()+
																		  ","+beacon.getMajor()+
																		  ","+beacon.getMinor()+
																		  ","+String.format("%.2fm",beacon.getAccuracy())+
																		  ","+beacon.getRssi()+"DB");
								
								//在触发对应的信标动作
								boolean finded = false;
								int idx = -1;
								if(m_beacons != null && m_beacons.length > 0)
								{
									for(int i=0;i<m_beacons.length;i++)
									{
										// Linear search by uuid, major and minor; the first
										// matching action is kept.
										if(m_beacons[i].isThisBeacon(beacon.getProximityUuid(), beacon.getMajor(), beacon.getMinor()))
										{
											finded = true;
											idx = i;
											break;
										}
									}
								}
								
								if(finded && inScope)
								{
									System.out.println(">>>>>beacon finded where monited !!!");
									doBeaconActionWhenInArea(m_beacons[idx]);
								}
								
						}});
						
						
						m_beaconManager.registRingDataChangedListener(new BeaconManager.onBeaconRingDataChangedListener()
						{
							// Ranging updates are received but ignored; only monitor events drive
							// actions.
							@Override
							public void onBeaconRingDataChanged(IBeacon beacon) 
							{
							}
													
						});
						
						// Scanning starts only after the filters and both listeners are in place.
						if(m_beaconManager != null) m_beaconManager.startLookBeacons();
						
	
					}
					
				});
			}
			

		}
		
		/**
		 * Shows a dialog only when the availability check returns 0; other codes show nothing. The
		 * tx argument hosts the dialog, but the settings screen is started from the stored m_tx.
		 */
		public void askBloothIsOpen(Context tx)
		{
			//蓝牙未打开时提示用户去设置
			int iRet = BeaconManager.checkAvailability(m_tx);
			
			if(iRet == 0)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(tx);
				builder.setCancelable(false);
				builder.setTitle("提示");
				builder.setPositiveButton("设   置", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
						// Starting an activity from a Context that may not be an Activity requires
						// a new task.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						m_tx.startActivity(intent);
						dialog.dismiss();
						
					}});
				builder.setNegativeButton("取   消", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{					
						dialog.dismiss();
						
					}});
				
				builder.setMessage("请打开蓝牙，允许‘湖南省森林植物园’应用连接到配件。");
				AlertDialog openBlueToothDialog = builder.create();
				openBlueToothDialog.show();
			}
		}
		
		
		/**
		 * Runs on every in-range event for a known beacon. The frequency check comes first, then
		 * each action type is tested with a separate if, so an unknown type does nothing. Only the
		 * background paths call setPoped and persist the time. The foreground paths just start
		 * BeaconNoticeActivity with parameter, action and beacon_id, so last_pop_time is not
		 * updated here for them.
		 */
		private void doBeaconActionWhenInArea(BeaconAction action)
		{
			System.out.println(">>>>>>>>"+action.beacon_id);
			if(!action.can_pop_by_this_time())
			{
				System.out.println(">>>>>> over time ,can't do action!!!!!");
				return;
			}
			
			if(action.action.equalsIgnoreCase("route-line"))
			{
				if(m_beaconManager.isCurAppRunInForeGroundModel())
				{
					System.out.println(">>>>> do route-line action fore ground");
					
					Intent m_intent = new Intent(m_tx,BeaconNoticeActivity.class);
					m_intent.putExtra("parameter", action.parameter);
        		    m_intent.putExtra("action", "route-line");
        		    m_intent.putExtra("beacon_id", action.beacon_id);
        		    m_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        		    
        		    m_tx.startActivity(m_intent);
				}
				else
				{
					System.out.println(">>>>> do route-line action");
					
					//自动推送此消息
					String[] cur_rount = action.splitParameters(";");
					// The route name is the first ';'-separated field of parameter, e.g. "A;B;C"
					// gives "A" in the message.
					String v = "欢迎进入湖南省森林植物园"+cur_rount[0]+",详情请点击!!!";
					
					Intent m_intent = new Intent(m_tx,MainNavigatorActivity.class);
					// The full parameter travels as user_route, which transNavigateParameter later
					// reads back.
					m_intent.putExtra("user_route", action.parameter);
        		    m_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        		   
        		    m_beaconManager.sendNotifyMessage("湖南省森林植物园导游通知",v,m_intent);
        		    // Records the fire in memory, then persists the same timestamp so that
        		    // initBeacon restores it.
        		    action.setPoped();
        		    dataManager.setActionLastDoTime(action.beacon_id, action.last_pop_time);
				}
			}
			if(action.action.equalsIgnoreCase("sight-info"))
			{
				if(m_beaconManager.isCurAppRunInForeGroundModel())
				{
					Intent m_intent = new Intent(m_tx,BeaconNoticeActivity.class);
					m_intent.putExtra("parameter", action.parameter);
        		    m_intent.putExtra("action", "sight-info");
        		    m_intent.putExtra("beacon_id", action.beacon_id);
        		    m_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        		    
        		    m_tx.startActivity(m_intent);
					
				}
				else
				{
					//自动推送此消息
					System.out.println(">>>>> do sight-info action");
					
					// For sight-info the parameter is a key into m_sights; the sight's name, voice
					// file, images and introduction go into the bundle for SightInfoActivity.
					SightInfo cur_sport = m_sights.get(action.parameter);
					String v = "欢迎进入湖南省森林植物园"+cur_sport.name+"景点,详情请点击!!!";
					Intent m_intent = new Intent(m_tx,SightInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("name", cur_sport.name);
					bundle.putString("voice", cur_sport.voicefile);
			        bundle.putStringArray("image", cur_sport.logoimagefile);
			        bundle.putString("info", cur_sport.introduce);
			        m_intent.putExtras(bundle);
			        m_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        m_beaconManager.sendNotifyMessage("湖南省森林植物园景点通知", v,m_intent);
        		    action.setPoped();
        		    dataManager.setActionLastDoTime(action.beacon_id, action.last_pop_time);
					
				}
				
			}
			if(action.action.equalsIgnoreCase("intro-info"))
			{
				if(m_beaconManager.isCurAppRunInForeGroundModel())
				{
					Intent m_intent = new Intent(m_tx,BeaconNoticeActivity.class);
					m_intent.putExtra("parameter", action.parameter);
        		    m_intent.putExtra("action", "intro-info");
        		    m_intent.putExtra("beacon_id", action.beacon_id);
        		    m_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        		    
        		    m_tx.startActivity(m_intent);
				}
				else
				{
					//自动推送此消息
					System.out.println(">>>>> do intro-info action");
					
					
					// For intro-info the parameter text itself is shown as the place name.
					String v = "欢迎进入湖南省森林植物园"+action.parameter+",详情请点击!!!";
					Intent m_intent = new Intent(m_tx,BeautySpotIntroduceActivity.class);
					m_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        		    m_beaconManager.sendNotifyMessage("湖南省森林植物园景点通知", v,m_intent);
        		    action.setPoped();
        		    dataManager.setActionLastDoTime(action.beacon_id, action.last_pop_time);
					
				}
				
				
			}
			if(action.action.equalsIgnoreCase("plant-find"))
			{
				// Unlike the other types, the background branch comes first; it resolves the plant
				// name to an id before notifying.
				if(!m_beaconManager.isCurAppRunInForeGroundModel())
				{
					//自动推送此消息
					System.out.println(">>>>> do intro-info action");
					
					
					String v = "植物发现，周边有"+action.parameter+",详情请点击!!!";
					System.out.println("1234"+action.parameter);
					
					String plantId = "";
					// The database is opened for each event and closed after the query; the plant
					// name is bound as the ? argument.
					database = SQLiteDatabase.openOrCreateDatabase(DBManager.DB_PATH + "/"+ "hunansenlin.db", null);
					String sql = "select id from discoveryPlant where name = ?";		
					Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(action.parameter)});	
					// If several rows share the name, the last id read wins; if none match,
					// plantId stays the empty string and is sent as the tag.
					while(cursor.moveToNext()) {
						plantId = cursor.getString(0);
					}
					cursor.close();
					database.close();
					Intent intent = new Intent(m_tx,MoreDiscoveryPlantActivity.class);
					Log.v("myTag", "发送的tag为："+plantId);
					intent.putExtra("tag", plantId);
					
        		    m_beaconManager.sendNotifyMessage("湖南省森林植物园景点通知", v,intent);
        		    action.setPoped();
        		    dataManager.setActionLastDoTime(action.beacon_id, action.last_pop_time);
					
				}
				else
				{
					Intent m_intent = new Intent(m_tx,BeaconNoticeActivity.class);
					m_intent.putExtra("parameter", action.parameter);
        		    m_intent.putExtra("action", "plant-find");
        		    m_intent.putExtra("beacon_id", action.beacon_id);
        		    m_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        		    
        		    m_tx.startActivity(m_intent);
				}
				
			}
		}
		
		//当导游以外页面点击导航自动开始导游的接口
		public boolean transNavigateParameter(Intent intent)
		{
			// Returns true only when the intent carries a user_route extra, such as the route-line
			// notification intent, and that route is handed to the data manager.
			boolean rs = false;
			
			String s_user_route = intent.getStringExtra("user_route");
			
			if(s_user_route != null)
			{
				dataManager.setMenuRouteData(s_user_route);
				rs = true;
			}
			
			return rs;
		}
		
		public SightInfo getSightByName(String name)
		{
			// Returns null for a name that is not loaded.
			SightInfo cur_sport = m_sights.get(name);
			return cur_sport;
		}
		
		public BeaconAction getActionById(String beacon_id)
		{
			// Linear search that calls equals on the argument, so it must not be null; returns
			// null when nothing matches.
			if(m_beacons != null && m_beacons.length > 0)
			{
				for(int i=0;i<m_beacons.length;i++)
				{
					if(beacon_id.equals(m_beacons[i].beacon_id))
					{
						return m_beacons[i];
					}
				}
			}
			return null;
		}

		public VSightDataManager getDataManager() 
		{
			return dataManager;
		}
	}
	
	/**
	 * Starts the home screen, which puts this app in the background without finishing its
	 * activities.
	 */
	public static void backToHome(Context context)
	{
		Intent intent =  new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		context.startActivity(intent);
	}
}
