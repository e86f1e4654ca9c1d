/*
 * Fills a list of discovered plants from the local SQLite table discoveryPlant, and first
 * refreshes that table from a web service when a network is available. Without a network, onCreate
 * reads the table straight away. With one, an AsyncTask compares the version stored in infoVersion
 * with the version the service reports. When the service offers a different version that comes
 * with plants, the task replaces the table's rows and version, then posts a message to myHandler.
 * The handler runs queryDatabase on the main thread, which rebuilds DiscoveryPlants from the table
 * and binds the adapter. Tapping a row opens MoreDiscoveryPlantActivity with that plant's id as
 * the tag.
 */
package com.jalvenor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvenor.HunanForestBotanicalGarden.R;
import com.jalvenor.adapter.DiscoveryPlantAdapter;
import com.jalvenor.dbmanager.DBManager;
import com.jalvenor.entity.DiscoveryPlantBean;
import com.jalvenor.utils.WebserviceUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoveryPlantActivity extends Activity implements View.OnClickListener {
	/**
	 * Written by both the background refresh, which fills it with parsed plants, and
	 * queryDatabase, which replaces it with the table's rows. The adapter and the click listener
	 * read the table version.
	 */
	List<DiscoveryPlantBean> DiscoveryPlants;
	private ListView mDiscoveryPlant;
	DiscoveryPlantAdapter mDiscoveryPlantAdapter;
	private SQLiteDatabase database;

	/**
	 * Built during construction on the main thread, so its messages arrive on the main looper.
	 * This is how the background refresh gets queryDatabase, and so the ListView update, back onto
	 * the UI thread.
	 */
	final Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The only message code in use. Both branches of JudgmentVersion send it, so the list
			// is reloaded from the table whether or not a download ran.
			if (msg.what == 4659) {
				Log.v("myTag", "接收到message发送的消息");
				queryDatabase();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.gc();
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		initActivity();
		initListView();
	}

	private void initActivity() {
		setContentView(R.layout.discoveryplant_item);
		mDiscoveryPlant = (ListView) this.findViewById(R.id.discoveryPlant);
		TextView mTextView = (TextView) this.findViewById(R.id.activity_title);
		mTextView.setText("植物发现");

	}

	private void initListView() {
		ConnectivityManager cwjManager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo info = cwjManager.getActiveNetworkInfo();
		// The network check only decides whether to try the web refresh; the list itself is always
		// shown from the database.
		if (info != null && info.isAvailable()) {
			GetJsonFromWeb task = new GetJsonFromWeb();
			task.execute();
		} else {
			queryDatabase();
		}

	}

	/**
	 * Runs inside GetJsonFromWeb.doInBackground, so its network calls and database writes stay off
	 * the main thread.
	 */
	private void JudgmentVersion() {
		int LocalVersion = getLocalVersion();
		int WebVersion = getWebVersion();

		// Equal versions skip the download. So does a web version of 0, which means the version
		// request failed or brought no number; the stored table and version then stay.
		if (LocalVersion == WebVersion || WebVersion == 0) {
			Log.v("myTag", "版本信息相同");
			Message msg = new Message();
			msg.what = 4659;
			myHandler.sendMessage(msg);
		}
		// Example: local 3 and web 5 enter this branch, while local 5 with web 5, or any web value
		// of 0, took the branch above instead.
		if (LocalVersion != WebVersion && WebVersion != 0) {
			Log.v("myTag", "网络版本高于本地版本");
			// The table and its version are replaced only when the reply brings plants; a failed
			// or empty response keeps both as they were.
			DiscoveryPlants = null;
			String response = WebserviceUtils.getInfo();
			// retInfo is read as an array of plant objects. Each field is copied only when its key
			// is present, so a missing key leaves that setter uncalled for the bean.
			if (response != null && !response.equals("")) {

				try {

					JSONObject object = new JSONObject(response);
					if (object.has("retInfo")) {

						JSONArray discountArray = object.getJSONArray("retInfo");

						DiscoveryPlants = new ArrayList<DiscoveryPlantBean>();
						for (int i = 0; i < discountArray.length(); i++) {
							DiscoveryPlantBean youjibean = new DiscoveryPlantBean();
							JSONObject disObj = discountArray.getJSONObject(i);
							if (disObj.has("id")) {
								youjibean.setId(disObj.getString("id"));
							}
							if (disObj.has("type")) {
								youjibean.setType(disObj.getString("type"));
							}

							if (disObj.has("name")) {
								youjibean.setName(disObj.getString("name"));
							}
							if (disObj.has("subtitle")) {
								youjibean.setSubtitle(disObj.getString("subtitle"));
							}
							if (disObj.has("images")) {
								String images = disObj.getString("images");
								youjibean.setImages(images);
							}
							if (disObj.has("introduction")) {
								youjibean.setIntroduction(disObj
										.getString("introduction"));
							}
							if (disObj.has("x")) {
								youjibean.setX(disObj.getString("x"));
							}
							if (disObj.has("y")) {
								youjibean.setY(disObj.getString("y"));
							}
							if (disObj.has("longitude")) {
								youjibean.setLongitude(disObj
										.getString("longitude"));
							}
							if (disObj.has("latitude")) {
								youjibean.setLatitude(disObj.getString("latitude"));
							}
							if (disObj.has("content")) {
								// The JSON key content is stored through setCountent and later
								// written to the countent column.
								youjibean.setCountent(disObj.getString("content"));
							}
							DiscoveryPlants.add(youjibean);
						}
					}

				} catch (Exception ex) {
					// A parse error drops the whole reply, so the table keeps its rows and version.
					ex.printStackTrace();
					DiscoveryPlants = null;
				}
			}
			// 插入数据库中
			if (DiscoveryPlants != null && !DiscoveryPlants.isEmpty()) {
				// Old rows are deleted and the version is set to WebVersion on one connection
				// before any insert. Each plant is then inserted through its own open and close of
				// the same file.
				database = SQLiteDatabase.openOrCreateDatabase(DBManager.DB_PATH
						+ "/" + "hunansenlin.db", null);
				// 删除之前的数据表
				database.execSQL("delete from discoveryPlant");
				// 更改infoVersion中的版本信息
				database.execSQL("update infoVersion set version = ? where id = 1",
						new Integer[] { WebVersion });
				database.close();
				Iterator<DiscoveryPlantBean> iter = DiscoveryPlants.iterator();
				while (iter.hasNext()) {
					DiscoveryPlantBean discoveryPlantBean = iter.next();
					database = SQLiteDatabase.openOrCreateDatabase(DBManager.DB_PATH
							+ "/" + "hunansenlin.db", null);
					// This column order matches the positional reads in queryDatabase, from index
					// 0 for id through 10 for countent.
					database.execSQL("insert into discoveryPlant (id,type,name,subtitle,images,introduction,x,y,longitude,latitude,countent) values(?,?,?,?,?,?,?,?,?,?,?)",
							new Object[] { discoveryPlantBean.getId(),
									discoveryPlantBean.getType(),
									discoveryPlantBean.getName(),
									discoveryPlantBean.getSubtitle(),
									discoveryPlantBean.getImages(),
									discoveryPlantBean.getIntroduction(),
									discoveryPlantBean.getX(),
									discoveryPlantBean.getY(),
									discoveryPlantBean.getLongitude(),
									discoveryPlantBean.getLatitude(),
									discoveryPlantBean.getCountent() });
					database.close();
				}
			}

			// Also sent after a failed or empty download, so the list falls back to the rows
			// already stored.
			Message msg = new Message();
			msg.what = 4659;
			myHandler.sendMessage(msg);
		}
	}

	/**
	 * Returns 0 when infoVersion has no row with id 1. Against any non-zero web version, that
	 * forces a download.
	 */
	private int getLocalVersion() {
		int LocalVersion = 0;
		database = SQLiteDatabase.openOrCreateDatabase(DBManager.DB_PATH + "/"
				+ "hunansenlin.db", null);
		String sql1 = "select version from infoVersion where id = 1";
		Cursor cursor1 = database.rawQuery(sql1, null);
		if (cursor1.moveToNext()) {
			LocalVersion = cursor1.getInt(cursor1.getColumnIndex("version"));
		}
		cursor1.close();
		database.close();
		Log.v("myTag", "LocalVersion:" + LocalVersion);
		return LocalVersion;
	}

	private int getWebVersion() {
		int WebVersion = 0;// 返回值
		String response = WebserviceUtils.getInfoVersion();
		if (response != null && !response.equals("")) {

			try {

				JSONObject object = new JSONObject(response);
				if (object.has("retInfo")) {
					// getInt throws JSONException for a non-numeric retInfo; the catch below
					// absorbs it and leaves 0.
					WebVersion = object.getInt("retInfo");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		Log.v("myTag", "WebVersion:" + WebVersion);

		return WebVersion;

	}

	private void queryDatabase() {
		// A fresh list on each call, so repeated reloads never append to earlier results. An empty
		// table gives an empty list and an empty ListView.
		DiscoveryPlants = new ArrayList<DiscoveryPlantBean>();
		database = SQLiteDatabase.openOrCreateDatabase(DBManager.DB_PATH + "/"
				+ "hunansenlin.db", null);
		String sql = "select * from discoveryPlant order by id asc";
		Cursor cursor = database.rawQuery(sql, null);
		// Columns are read by position from select *, so this depends on the table's column order
		// being id, type, name, subtitle, images, introduction, x, y, longitude, latitude,
		// countent.
		while (cursor.moveToNext()) {
			Log.v("myTag", "执行一次向集合中添加刚查询出的数据");
			DiscoveryPlantBean recommendbean = new DiscoveryPlantBean();
			recommendbean.setId(cursor.getString(0));
			recommendbean.setType(cursor.getString(1));
			recommendbean.setName(cursor.getString(2));
			recommendbean.setSubtitle(cursor.getString(3));
			recommendbean.setImages(cursor.getString(4));
			recommendbean.setIntroduction(cursor.getString(5));
			recommendbean.setX(cursor.getString(6));
			recommendbean.setY(cursor.getString(7));
			recommendbean.setLongitude(cursor.getString(8));
			recommendbean.setLatitude(cursor.getString(9));
			recommendbean.setCountent(cursor.getString(10));
			DiscoveryPlants.add(recommendbean);
		}
		cursor.close();
		database.close();
		initListview();
	}

	private void initListview() {
		
			// Runs after every reload and creates a new adapter over the current list instead of
			// updating the old one.
			mDiscoveryPlantAdapter = new DiscoveryPlantAdapter(
					DiscoveryPlantActivity.this, DiscoveryPlants);
			mDiscoveryPlant.setAdapter(mDiscoveryPlantAdapter);
			mDiscoveryPlant.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(DiscoveryPlantActivity.this,
							MoreDiscoveryPlantActivity.class);
					// position indexes DiscoveryPlants, which lines up with the rows shown because
					// the adapter was built from this same list.
					DiscoveryPlantBean discoveryPlantBean = DiscoveryPlants
							.get(position);
					Log.v("myTag",
							"发送的tag为：" + discoveryPlantBean.getId());
					String tag = discoveryPlantBean.getId();
					intent.putExtra("tag", tag);
					startActivity(intent);
				}
			});
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	/**
	 * Results reach the UI through myHandler rather than through onPostExecute, since
	 * doInBackground returns null.
	 */
	class GetJsonFromWeb extends
			AsyncTask<String, Void, List<DiscoveryPlantBean>> {

		@Override
		protected List<DiscoveryPlantBean> doInBackground(String... params) {

			JudgmentVersion();
			return null;
		}

	}

}
