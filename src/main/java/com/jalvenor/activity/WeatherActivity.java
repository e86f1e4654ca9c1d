/*
 * Fetches the weather for SPOT_NAME through ServerLetManager off the main thread, then parses the
 * JSON reply. It fills today's panel and adds one row for each later day. Weather names become
 * picture names through a mapping list loaded before the task starts, and MyMemManager reads those
 * pictures. Every failure (a bad return code, a parse error or an empty day list) ends with a
 * failure message in the today line and nothing else filled.
 */
package com.jalvenor.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvenor.HunanForestBotanicalGarden.R;
import com.jalvenor.model.MyMemManager;
import com.jalvenor.model.ServerLetManager;
import com.jalvenor.model.VSightDataManager;
import com.jalvenor.model.Weather;
import com.jalvenor.model.WeatherMapData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 天气: today's weather and the next days for the garden, from the weather service.
 */
public class WeatherActivity extends Activity implements View.OnClickListener {
	public static final String SPOT_NAME = "湖南省森林植物园";
	private List<WeatherMapData> m_mapping;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_weather);
		TextView title = (TextView) findViewById(R.id.activity_title);
		title.setText("天气");
		ImageView left_button = (ImageView) findViewById(R.id.activity_topleft_button);
		left_button.setVisibility(View.VISIBLE);
		left_button.setOnClickListener(this);
		// Loaded before the task starts, so the list is in place when showWeather searches it.
		m_mapping = VSightDataManager.loadWeatherMappingData(this);
		new WeatherTask().execute();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.activity_topleft_button) {
			finish();
		}
	}

	/**
	 * Searches by exact weather name. It returns null when the name has no mapping, and that null
	 * is then passed on as the picture name.
	 */
	private String photoOf(String weather) {
		for (WeatherMapData m : m_mapping) {
			if (m.getName().equals(weather)) {
				return m.getPhoto();
			}
		}
		return null;
	}

	/**
	 * The reply is {"retCode":"1","retInfo":{"curTemp","curHumidity","curAdvice",
	 * "days":[{"day","week","weather","temp","wind"}]}}; the first day is today.
	 */
	private void showWeather(String reply) {
		TextView today = (TextView) findViewById(R.id.wea_data);
		List<Weather> days = new ArrayList<Weather>();
		try {
			JSONObject obj = new JSONObject(reply);
			// Any code other than "1" shows retExplain, or nothing after the colon when the reply
			// has none.
			if (!"1".equals(obj.getString("retCode"))) {
				today.setText("天气获取失败:" + obj.optString("retExplain"));
				return;
			}
			JSONObject info = obj.getJSONObject("retInfo");
			JSONArray array = info.getJSONArray("days");
			for (int i = 0; i < array.length(); i++) {
				JSONObject d = array.getJSONObject(i);
				Weather w = new Weather();
				w.setsDay(d.getString("day"));
				w.setsWeek(d.getString("week"));
				w.setsWeather(d.getString("weather"));
				w.setsTemp(d.getString("temp"));
				w.setsWind(d.getString("wind"));
				w.setsImgs(photoOf(w.getsWeather()));
				// The current values appear once in retInfo but are copied into every day; only
				// the first day's copy is shown.
				w.setsCurTemp(info.getString("curTemp"));
				w.setsCurHumidity(info.getString("curHumidity"));
				w.setsCurAdvice(info.getString("curAdvice"));
				days.add(w);
			}
		} catch (Exception e) {
			// Any missing key or malformed JSON lands here, and then no view other than the today
			// line changes.
			today.setText("天气获取失败");
			return;
		}
		// A reply whose days array is empty has nothing for today, so it counts as a failure too.
		if (days.isEmpty()) {
			today.setText("天气获取失败");
			return;
		}
		Weather w = days.get(0);
		((ImageView) findViewById(R.id.wea_image1)).setImageBitmap(MyMemManager.readBitMapByLimit(this, w.getsImgs()));
		today.setText(w.getsDay() + " " + w.getsWeek() + " " + w.getsWeather() + " " + w.getsTemp() + " " + w.getsWind());
		((TextView) findViewById(R.id.wea_wendu)).setText(w.getsCurTemp());
		((TextView) findViewById(R.id.wea_data_1)).setText("湿度:" + w.getsCurHumidity());
		((TextView) findViewById(R.id.wea_data_2)).setText(w.getsCurAdvice());
		LinearLayout next = (LinearLayout) findViewById(R.id.wea_days);
		// Starts at 1 because day 0 already filled today's views; a five-day reply adds four rows.
		for (int i = 1; i < days.size(); i++) {
			w = days.get(i);
			View row = getLayoutInflater().inflate(R.layout.weather_day_item, null);
			((ImageView) row.findViewById(R.id.wea_day_image)).setImageBitmap(MyMemManager.readBitMapByLimit(this, w.getsImgs()));
			((TextView) row.findViewById(R.id.wea_day_text)).setText(w.getsDay() + " " + w.getsWeek() + " " + w.getsWeather() + " " + w.getsTemp());
			next.addView(row);
		}
	}

	/**
	 * doInBackground makes the network call off the main thread, and onPostExecute hands the reply
	 * to showWeather on the main thread, where views may be touched.
	 */
	class WeatherTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			return ServerLetManager.getWeather(SPOT_NAME);
		}

		@Override
		protected void onPostExecute(String result) {
			showWeather(result);
		}
	}
}
