/*
 * Reads the app's bundled asset files into model objects and keeps a few small values in the
 * private "config" SharedPreferences. LoadData parses the sight list first and then the tour list,
 * whose path entries refer to sights by name. Only after both parses succeed does it publish the
 * results into static fields, which getTours and getSights then return to every instance. The
 * other loaders each parse one asset per call and return a fresh array or list, and the JSON
 * loaders return null on failure. The preference setters share one Editor created in the
 * constructor, and each setter commits at once.
 */
package com.jalvenor.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalvenor.utils.CalculateBeautySportPoint;
import com.jalvenor.utils.MapCalculateBase;
import com.jalvenor.utils.myMapPoint;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class VSightDataManager
{
	/**
	 * Preference key for the bound phone number. Action tags given to setActionLastDoTime are
	 * stored in the same preferences file, so a tag equal to this key or to menu_route_data would
	 * overwrite that value.
	 */
	public final static String BIND_PHONE = "bind_phone";
	private Context ct = null;
	private SharedPreferences sp;
	/**
	 * One Editor is reused by every setter. commit() writes synchronously, so each setter returns
	 * only after the value is stored.
	 */
	private SharedPreferences.Editor editor;
    public VSightDataManager(Context ctt)
	{
		ct = ctt;
		sp = ct.getSharedPreferences("config", Context.MODE_PRIVATE);
        editor = sp.edit();
	}   
    
    public String getPhone()//获取手机号
    {
    	// Returns an empty string, not null, when no phone has been saved.
    	return sp.getString(BIND_PHONE, "");
    }
    
    /**
	 * 保存手机号
	 */
	public void setPhone(String phone)
	{
		editor.putString(BIND_PHONE, phone);
		editor.commit();
	}
	
	/**
	 * 获取动作上次执行时间
	 */
	public long getActionLastDoTime(String action_tag)
	{
		// -1 marks a tag with no stored time.
		return sp.getLong(action_tag, -1);
	}
	
	/**
	 * The tag string itself is the preference key, so each distinct tag keeps its own time and
	 * calling again with the same tag overwrites the earlier value.
	 */
	public void setActionLastDoTime(String action_tag, long time)
	{
		editor.putLong(action_tag, time);
		editor.commit();
	}
    
    /**
	 * 获取当前时间
	 */
	public long getNowTime()
	{
		// Milliseconds since the epoch, on the same scale as System.currentTimeMillis().
		return Calendar.getInstance().getTime().getTime();
	}
	
	/**
	 * 保存推荐路线信息
	 */
	public void setMenuRouteData(String data)
	{
		editor.putString("menu_route_data", data);
		editor.commit();
	}
	
	/**
	 * 获取推荐路线信息
	 */
	public String getMenuRouteData()
	{
		// Null means the value was never saved, while a cleared value reads back as an empty
		// string, so both cases have to be checked to detect that there is no route data.
		return sp.getString("menu_route_data", null);
	}

	public void clearMenuRouteData()
	{
		// Writes an empty string instead of removing the key, so the entry stays in the
		// preferences file.
		editor.putString("menu_route_data", "");
		editor.commit();
	}

	private static boolean m_haveLoadedData = false;
	private static boolean m_isChangedData = false;
	private static String m_tourFileName = "tour_path.dat";
	private static String m_sightFileName = "sight_info.dat";
	private static String m_sightFileName_zlws = "sight_info_zlws.dat";
	private static String m_zoneFileName = "map_zone.dat";
	private static String m_topicFileName = "topic_info.dat";
	private static String m_photosFileName = "photo_album.dat";
	private static String m_beaconActionFileName = "beacon_config.dat";
	/**
	 * Sights keyed by name and the parsed tours are shared by every instance, and LoadData
	 * replaces both of them while holding m_lock.
	 */
	private static Map<String, SightInfo> m_sight = null;
	private static TourEntryInfo[] m_tour = null;
	/**
	 * This is public, so other classes can synchronize on the same monitor that LoadData holds.
	 */
	public static final Object m_lock = new Object();
	
	
	/**
	 * Returns 1 on success or a negative code for the stage that failed: -1 no Context, -2 the
	 * sight asset could not be opened or read, -3 the sight JSON is invalid, -4 the tour asset
	 * could not be opened or read, -5 the tour JSON is invalid. Every failure returns before the
	 * static fields are assigned, so any previously loaded data stays in place.
	 */
	public int LoadData()
	{
		if (ct == null)
		{			
			return (-1);
		}
		
		
		// Holding the lock across both parses makes concurrent calls run one after the other, so
		// each call publishes a sight/tour pair built from the same read.
		synchronized(m_lock)
		{
			BufferedReader bufferReader = null;
			String strTemp;
			StringBuffer pathStringBuffer;
			
			JSONObject all_tours_obj, tour_obj, path_obj, sight_obj;
			JSONArray tours_obj, paths_obj, sights_obj;
			TourEntryInfo tour;
			TourEntryInfo[] local_tour;	
			Map<String, SightInfo> local_sight;
			SightInfo sight;
			
			local_tour = null;
			local_sight = null;
			
			//1.加载景点信息
			// {sights:[{name:, intro:, pic:, voice:, X:, Y:}]}
			pathStringBuffer = new StringBuffer();
			try
			{
				// The asset is decoded as GBK. Sight names decoded here are the keys that the tour
				// file's sight references must match exactly.
				bufferReader = new BufferedReader(new InputStreamReader(ct.getAssets().open(m_sightFileName), "GBK"));
			}
			catch (Exception exx)
			{
				return (-2);
			}
			finally
			{
			}
			
			try
			{
				// readLine strips line breaks, so the lines are joined with nothing between them.
				// A token split across two lines, such as a number, would be fused into one.
				while((strTemp = bufferReader.readLine()) != null)
				{
					pathStringBuffer.append(strTemp);
				}
				
				
			}
			catch (Exception ex)
			{
				return (-2);
			}
			finally
			{
				try
				{
					if (bufferReader != null)
						bufferReader.close();
				}
				catch (Exception enx)
				{
				}
			}
			
			
			try
			{
				JSONTokener jsonTokener = new JSONTokener(pathStringBuffer.toString());
				JSONObject all_sights_obj = (JSONObject) jsonTokener.nextValue();
				sights_obj = all_sights_obj.getJSONArray("sights");
				// getJSONArray throws when the key is missing, which ends in the -3 branch. An
				// empty array leaves local_sight null.
				if (sights_obj != null && sights_obj.length() > 0)
				{
					local_sight = new HashMap<String, SightInfo>();
					for (int i = 0; i < sights_obj.length(); i++)
					{
						sight_obj = sights_obj.getJSONObject(i);	
						
						sight = new SightInfo();
						// A new converter is built for each sight. It turns the file's X/Y pair
						// into coordinates, and the converted values are then read from pTemp's
						// X_Longitude and Y_Latitude.
						MapCalculateBase pCalculator = new CalculateBeautySportPoint().initPoint();
						myMapPoint pTemp = new myMapPoint();
						pTemp.X = sight_obj.getDouble("X");
						pTemp.Y = sight_obj.getDouble("Y");
						pCalculator.calculateCoordinate(pTemp);
						sight.name = sight_obj.getString("name");
						sight.introduce = sight_obj.getString("intro");
						// pic holds one or more image names separated by commas. For example,
						// "a.jpg,b.jpg" becomes {"a.jpg", "b.jpg"}, and a value without a comma
						// gives a one-element array.
						sight.logoimagefile = sight_obj.getString("pic").split("\\,");
						sight.voicefile = sight_obj.getString("voice");
						sight.longitude = pTemp.X_Longitude;
						sight.latitude = pTemp.Y_Latitude;
						// A later sight with the same name replaces the earlier one, so tours can
						// only reach the sight that was kept.
						local_sight.put(sight.name, sight);
					}
				}				
			}
			catch (JSONException jex)
			{
				return (-3);
			}
			finally
			{				
			}
			// A fresh buffer is needed so the tour text is not appended to the sight text that was
			// already parsed.
			pathStringBuffer = new StringBuffer();
			
			// 2.加载路线信息
			try
			{
				bufferReader = new BufferedReader(new InputStreamReader(ct.getAssets().open(m_tourFileName), "GBK"));
			}
			catch (Exception exx)
			{
				return (-4);
			}
			finally
			{
			}
			
			try
			{
				while((strTemp = bufferReader.readLine()) != null)
				{
					pathStringBuffer.append(strTemp);
				}
			}
			catch (Exception ex)
			{
				return (-4);
			}
			finally
			{
				try
				{
					if (bufferReader != null)
						bufferReader.close();
				}
				catch (Exception exc)
				{
				}
			}
			try
			{
				JSONTokener jsonTokener = new JSONTokener(pathStringBuffer.toString());
				all_tours_obj = (JSONObject) jsonTokener.nextValue();
				tours_obj = all_tours_obj.getJSONArray("tour_paths");
				
				if (tours_obj != null && tours_obj.length() > 0)
				{
					// One TourEntryInfo is created per entry, in file order.
					local_tour = new TourEntryInfo[tours_obj.length()];
					for (int i = 0; i < tours_obj.length(); i++)
					{
						
						tour_obj = tours_obj.getJSONObject(i);
						
						tour = new TourEntryInfo();
						local_tour[i] = tour;
						
						tour.name = tour_obj.getString("entry");
						paths_obj = tour_obj.getJSONArray("tour_path");
						// An entry with an empty tour_path array keeps paths null and path_counts
						// at 0, so callers must check path_counts before indexing paths.
						if (paths_obj != null && paths_obj.length() > 0)
						{
							tour.path_counts = paths_obj.length();
							tour.paths = new TourPathInfo[paths_obj.length()];							
							for (int j = 0; j < paths_obj.length(); j++)
							{
								tour.paths[j] = new TourPathInfo();
								path_obj = paths_obj.getJSONObject(j);
								tour.paths[j].name = path_obj.getString("name");
								tour.paths[j].all_name = path_obj.getString("all_name");
								tour.paths[j].time = path_obj.getString("time");
								// Set to 0 first so that a path with an empty sights array reports
								// no sights and leaves sight null.
								tour.paths[j].sight_counts = 0;
								sights_obj = path_obj.getJSONArray("sights");
								if (sights_obj != null && sights_obj.length() > 0)
								{
									tour.paths[j].sight = new SightInfo[sights_obj.length()];
									tour.paths[j].sight_counts = sights_obj.length();
									for (int k = 0; k < sights_obj.length(); k++)
									{
										sight_obj = sights_obj.getJSONObject(k);
										
										String sight_name = sight_obj.getString("sight");										
										// Paths hold references to the same SightInfo objects as
										// the sight map. A name that is not in the map leaves a
										// null slot here, while sight_counts still counts it.
										tour.paths[j].sight[k] = local_sight.get(sight_name);
									}
								}
							}
						}
						else
						{
							tour.path_counts = 0;
						}
					}
				}			
			}
			catch (JSONException jex)
			{
				// The message goes to stdout before returning -5, and m_sight and m_tour keep
				// their earlier values.
				System.out.println(jex.getMessage());
				return (-5);
			}
			finally
			{				
			}
			
			m_sight = local_sight;
			m_tour = local_tour;
		}
		
		return (1);
	}
	
	/**
	 * Returns the shared array itself, which is null until a LoadData call succeeds. Changes made
	 * through it are seen by every instance.
	 */
	public TourEntryInfo[] getTours()
	{
		return (m_tour);
	}
	
	/**
	 * Returns the same shared map that LoadData built, or null before the first successful load.
	 */
	public Map<String, SightInfo> getSights()
	{
		return (m_sight);
	}
	
	/**
	 * Static helper that needs no instance. It reads a GBK asset into one string with line breaks
	 * removed, or returns null if the asset is missing or a read fails.
	 */
	public static String readAssetsFileText(Context context, String fileName)
	{
		StringBuffer text_buffer = new StringBuffer();
		BufferedReader buffer_reader = null;
		String temp_text = null;
		
		try
		{
			buffer_reader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName), "GBK"));
			while ((temp_text = buffer_reader.readLine()) != null)
			{
				text_buffer.append(temp_text);
			}
			return (text_buffer.toString());
		}
		catch (Exception exx)
		{
			return (null);
		}
		finally
		{
			try
			{
				if (buffer_reader != null)
					buffer_reader.close();
			}
			catch (Exception exc)
			{
			}
		}
	}
	
	/**
	 * 读取景点专题图数据
	 */ 
	public TopicInfo[] getAllTopics()
	{	
		// 1.加载专题信息
		// {topics:[{name:, E_name:, logo:, info:, bref:, period:, X:, Y:}]}
		if (ct == null)
		{			
			return (null);
		}
			
		BufferedReader bufferReader = null;
		String strTemp;
		StringBuffer pathStringBuffer;
		pathStringBuffer = new StringBuffer();
		try
		{
			// Unlike the other assets, the topic file is read as UTF-8.
			bufferReader = new BufferedReader(new InputStreamReader(ct.getAssets().open(m_topicFileName), "UTF-8"));
		}
		catch (Exception exx)
		{
			return (null);
		}
		finally
		{
		}
		
		try 
		{
			while((strTemp = bufferReader.readLine()) != null)
			{
				pathStringBuffer.append(strTemp);
			}
		}
		catch (Exception ex)
		{
			return (null);
		}
		finally
		{
			try
			{
				if (bufferReader != null)
					bufferReader.close();
			}
			catch (Exception exc)
			{
			}
		}
			
		
		TopicInfo[] local_topics = null;
				
		JSONObject all_topics_obj, topic_obj;
		JSONArray topics_obj;
			
		try
		{
			JSONTokener jsonTokener = new JSONTokener(pathStringBuffer.toString());
			all_topics_obj = (JSONObject) jsonTokener.nextValue();
			topics_obj = all_topics_obj.getJSONArray("topics");				
			if (topics_obj != null && topics_obj.length() > 0)
			{
				local_topics = new TopicInfo[topics_obj.length()];
				for (int i = 0; i < topics_obj.length(); i++)
				{
					topic_obj = topics_obj.getJSONObject(i);
					TopicInfo topic = new TopicInfo();
					// Uses the same X/Y to longitude and latitude conversion as the sights in
					// LoadData.
					CalculateBeautySportPoint calculate = new CalculateBeautySportPoint();
					MapCalculateBase pCalculator = calculate.initPoint();
					myMapPoint pTemp = new myMapPoint();
					pTemp.X = topic_obj.getDouble("X");
					pTemp.Y = topic_obj.getDouble("Y");
					pCalculator.calculateCoordinate(pTemp);
					topic.longitude = pTemp.X_Longitude;
					topic.latitude = pTemp.Y_Latitude;
					local_topics[i] = topic;
					topic.Name = topic_obj.getString("name");
					topic.logoFileName = topic_obj.getString("logo");
					topic.E_name = topic_obj.getString("E_name");
					topic.bref_info = topic_obj.getString("bref");
					topic.infoFileName = topic_obj.getString("info");	
					topic.period = topic_obj.getString("period");
				}
			}			
		}
		catch (JSONException jex)
		{
			// A missing key or wrong type in any single topic discards the whole result to null,
			// not just that entry.
			local_topics = null;				
		}
		finally
		{				
		}
		return (local_topics);
	}
	
	
	/**
	 * 读取当前月份的景点图
	 */ 
	public TopicInfo[] getAllTopicsByCurMonth()
	{
		
		// Calendar.MONTH counts from 0, so adding 1 gives 1 for January through 12 for December,
		// which is the scale used by period.
		int month=Calendar.getInstance().get(Calendar.MONTH)+1;
		TopicInfo[]	all_topics=this.getAllTopics();
		TopicInfo[] local_topics=null;
		if(all_topics!=null && all_topics.length>=1)	
		{
			ArrayList<TopicInfo> topic_list=new ArrayList<TopicInfo>();
			for(int i=0;i<all_topics.length;i++)
			{

				// period is "start-end" in months, both ends inclusive: "3-5" matches March, April
				// and May. A range whose start is above its end runs over the year's end: "11-2"
				// matches November, December, January and February.
				String[] p= all_topics[i].period.split("-");
				// A period without a '-' or with a non-numeric part throws out of this method,
				// because only the JSON parse inside getAllTopics catches errors, not this loop.
				int st= Integer.parseInt(p[0]);
				int et= Integer.parseInt(p[1]);
				// Worked example: in June (month 6), "11-2" takes the wrap branch, where both 6 >=
				// 11 and 6 <= 2 fail, so the topic is skipped.
				if(st <= et ? (month >= st && month <= et) : (month >= st || month <= et))
				    topic_list.add(all_topics[i]);
			}
			// When nothing matches, the method returns null rather than an empty array, just as it
			// does when no topics load.
			if(topic_list.size()>=1)
			{
				local_topics=new TopicInfo[topic_list.size()];
				for(int i=0;i<topic_list.size();i++)
					local_topics[i]=topic_list.get(i);
			}
			return local_topics;
		}
		else
		{
			return local_topics;
		}
		
	}
	

	public static List<WeatherMapData> loadWeatherMappingData(Context context) {
		XStream stream = new XStream(new DomDriver());
		// Each <weather> element maps to WeatherMapData, and the document's root must deserialize
		// to a List for the cast below to hold.
		stream.alias("weather", WeatherMapData.class);
		InputStream in = null;
		try {
			in = context.getAssets().open("weatherMapping.xml");
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			// closeQuietly runs in finally, so the asset stream is closed whether fromXML returns
			// or throws. A parse error still propagates to the caller.
			return (List<WeatherMapData>) stream.fromXML(in);
		} finally {
			closeQuietly(in);
		}
	}

	/**
	 * 读取景点图专辑数据
	 */ 
	public PhotoInfo[] getAllPhotoAlbum()
	{
		if (ct == null)
		{			
			return (null);
		}
			
		BufferedReader bufferReader = null;
		String strTemp;
		StringBuffer pathStringBuffer;
		pathStringBuffer = new StringBuffer();
		try
		{
			bufferReader = new BufferedReader(new InputStreamReader(ct.getAssets().open(m_photosFileName), "GBK"));
		}
		catch (Exception exx)
		{
			return (null);
		}
		finally
		{
		}
		
		// {"photo_album":[{"name":, "file":}]}
		// {"photo_album":[{"name":"bb", "file":"bb.jpg"}, {"name":"cc", "file":"cc.jpg"}]}
		try 
		{
			while((strTemp = bufferReader.readLine()) != null)
			{
				pathStringBuffer.append(strTemp);
			}
		}
		catch (Exception ex)
		{
			return (null);
		}
		finally
		{
			try
			{
				if (bufferReader != null)
					bufferReader.close();
			}
			catch (Exception exc)
			{
			}
		}
			
		
		PhotoInfo[] local_albums = null;				
		JSONObject all_photos_obj, album_obj;
		JSONArray album_obja;
		PhotoInfo photo;
			
		try
		{
			JSONTokener jsonTokener = new JSONTokener(pathStringBuffer.toString());
			all_photos_obj = (JSONObject) jsonTokener.nextValue();
			album_obja = all_photos_obj.getJSONArray("photo_album");				
			if (album_obja != null && album_obja.length() > 0)
			{
				local_albums = new PhotoInfo[album_obja.length()];
				for (int i = 0; i < album_obja.length(); i++)
				{
					album_obj = album_obja.getJSONObject(i);
					photo = new PhotoInfo();
					local_albums[i] = photo;
					local_albums[i].setName(album_obj.getString("name"));
					local_albums[i].setFileName(album_obj.getString("file"));
				}
			}			
		}
		catch (JSONException jex)
		{
			// A missing name or file in any entry discards the whole album to null.
			local_albums = null;				
		}
		finally
		{				
		}
		return (local_albums);
	}
	
	/**
	 * 读取信标器uuid数据
	 */ 
	public BeaconFiler[] getBeaconFilers()
	{
		if (ct == null)
		{			
			return (null);
		}
			
		BufferedReader bufferReader = null;
		String strTemp;
		StringBuffer pathStringBuffer;
		pathStringBuffer = new StringBuffer();
		try
		{
			bufferReader = new BufferedReader(new InputStreamReader(ct.getAssets().open(m_beaconActionFileName), "GBK"));
		}
		catch (Exception exx)
		{
			return (null);
		}
		finally
		{
		}
		
		// {"beacon-filers":[{"uuid":, "major":, "minor":}]}
		try 
		{
			while((strTemp = bufferReader.readLine()) != null)
			{
				pathStringBuffer.append(strTemp);
			}
		}
		catch (Exception ex)
		{
			return (null);
		}
		finally
		{
			try
			{
				if (bufferReader != null)
					bufferReader.close();
			}
			catch (Exception exc)
			{
			}
		}
			
		
		BeaconFiler[] local_filers = null;				
		JSONObject all_filers_obj, filer_obj;
		JSONArray filers_obj;
		BeaconFiler filer;
			
		try
		{
			JSONTokener jsonTokener = new JSONTokener(pathStringBuffer.toString());
			all_filers_obj = (JSONObject) jsonTokener.nextValue();
			// Each field of every entry in the "beacon-filers" array is kept as a string.
			filers_obj = all_filers_obj.getJSONArray("beacon-filers");				
			if (filers_obj != null && filers_obj.length() > 0)
			{
				local_filers = new BeaconFiler[filers_obj.length()];
				for (int i = 0; i < filers_obj.length(); i++)
				{
					filer_obj = filers_obj.getJSONObject(i);
					filer = new BeaconFiler();
					local_filers[i] = filer;
					local_filers[i].uuid = filer_obj.getString("uuid");
					local_filers[i].major = filer_obj.getString("major");
					local_filers[i].minor = filer_obj.getString("minor");
				}
			}			
		}
		catch (JSONException jex)
		{
			local_filers = null;				
		}
		finally
		{				
		}
		return (local_filers);
	}
	
	
	/**
	 * 读取信标器可执行动作数据
	 */ 
	public BeaconAction[] getBeaconActions()
	{
		if (ct == null)
		{			
			return (null);
		}
			
		BufferedReader bufferReader = null;
		String strTemp;
		StringBuffer pathStringBuffer;
		pathStringBuffer = new StringBuffer();
		try
		{
			bufferReader = new BufferedReader(new InputStreamReader(ct.getAssets().open(m_beaconActionFileName), "GBK"));
		}
		catch (Exception exx)
		{
			return (null);
		}
		finally
		{
		}
		
		// {"beacon-action":[{"tag":, "uuid":, "major":, "minor":, "action":, "parameter":, "frequency":}]}
		try 
		{
			while((strTemp = bufferReader.readLine()) != null)
			{
				pathStringBuffer.append(strTemp);
			}
		}
		catch (Exception ex)
		{
			return (null);
		}
		finally
		{
			try
			{
				if (bufferReader != null)
					bufferReader.close();
			}
			catch (Exception exc)
			{
			}
		}
			
		
		BeaconAction[] local_actions = null;				
		JSONObject all_actions_obj, action_obj;
		JSONArray actions_obj;
			
		try
		{
			JSONTokener jsonTokener = new JSONTokener(pathStringBuffer.toString());
			all_actions_obj = (JSONObject) jsonTokener.nextValue();
			actions_obj = all_actions_obj.getJSONArray("beacon-action");				
			if (actions_obj != null && actions_obj.length() > 0)
			{
				local_actions = new BeaconAction[actions_obj.length()];
				for (int i = 0; i < actions_obj.length(); i++)
				{
					action_obj = actions_obj.getJSONObject(i);
					local_actions[i] = new BeaconAction();
					local_actions[i].beacon_id = action_obj.getString("tag");
					local_actions[i].uuid = action_obj.getString("uuid");
					// Here major and minor are read as numbers, unlike BeaconFiler where they stay
					// strings. getLong and getInt also accept numeric strings such as "3", but a
					// non-numeric value fails the whole parse to null.
					local_actions[i].major = action_obj.getLong("major");
					local_actions[i].minor = action_obj.getLong("minor");
					local_actions[i].action = action_obj.getString("action");
					local_actions[i].parameter = action_obj.getString("parameter");
					local_actions[i].frequency = action_obj.getInt("frequency");
				}
			}			
		}
		catch (JSONException jex)
		{
			local_actions = null;				
		}
		finally
		{				
		}
		return (local_actions);
	}
	
	/**
	 * 读取 推荐线路 推荐数据
	 */
	public static List<RecommandInfo> LoadRecommandData(Context context)
	{
		XStream stream = new XStream(new DomDriver());
		// Each <point> element becomes a RecommandInfo. Otherwise this follows the same open,
		// parse and close-in-finally steps as loadWeatherMappingData.
		stream.alias("point", RecommandInfo.class);
		InputStream in = null;
		try 
		{
			in = context.getAssets().open("recommend.xml");
		} catch (IOException e) 
		{
			e.printStackTrace();
		}
		try {
			return (List<RecommandInfo>) stream.fromXML(in);
		} finally {
			closeQuietly(in);
		}
	}

	/**
	 * Keeps an IOException from escaping, so a call in a finally block cannot replace an exception
	 * that is already in flight. A null stream is ignored.
	 */
	private static void closeQuietly(InputStream in)
	{
		try
		{
			if (in != null) in.close();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
