/*
 * Builds the guide tab. It loads the tour data once and flattens every tour and its paths into one
 * row list, which both the adapter and the click handler index; choosing a path starts the map
 * activity. Entry rows are headers that can't be picked. Each time the tab resumes, a pending
 * "entry;path" route from the data manager opens its matching path and is then cleared. The back
 * key has to be pressed twice within two seconds to leave.
 */
package com.jalvenor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvenor.HunanForestBotanicalGarden.R;
import com.jalvenor.model.BeaconActionManager;
import com.jalvenor.model.TourEntryInfo;
import com.jalvenor.model.VSightDataManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 导览: lists the tour entries with their paths; a path opens on the map. A route handed on by
 * a beacon ("entry;path") opens by itself when the tab shows.
 */
public class NaviTabActivity extends Activity {
	private VSightDataManager m_vdm;
	private TourEntryInfo[] m_tours;
	/** Each row is {tour, path}; path -1 is the tour entry's own row. */
	private List<int[]> m_rows = new ArrayList<int[]>();
	private long exitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_navi_tab);
		TextView title = (TextView) findViewById(R.id.activity_title);
		title.setText("导览");
		m_vdm = new VSightDataManager(this);
		m_vdm.LoadData();
		m_tours = m_vdm.getTours();
		// The null check keeps the list empty when no tours loaded. Tours A with two paths and B
		// with one give rows {0,-1},{0,0},{0,1},{1,-1},{1,0}, so position 3 is B's header.
		for (int i = 0; m_tours != null && i < m_tours.length; i++) {
			m_rows.add(new int[] { i, -1 });
			for (int j = 0; j < m_tours[i].path_counts; j++) {
				m_rows.add(new int[] { i, j });
			}
		}
		ListView tour_list = (ListView) findViewById(R.id.tour_list);
		tour_list.setAdapter(new TourAdapter());
		tour_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int[] row = m_rows.get(position);
				// Header rows do nothing here, and isEnabled also keeps them from being picked.
				if (row[1] >= 0) {
					openPath(row[0], row[1]);
				}
			}
		});
	}

	private void openPath(int tour, int path) {
		Intent intent = new Intent(this, positionOfMapAcitivty.class);
		Bundle bundle = new Bundle();
		// The tour and path passed on are indexes into this tab's m_tours array.
		bundle.putInt("Type", 2);
		bundle.putInt("cur_tour", tour);
		bundle.putInt("cur_path", path);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		String route = m_vdm.getMenuRouteData();
		if (route == null || route.equals("")) {
			return;
		}
		// A route "A;P1" splits into the entry name and the path name; a value without a semicolon
		// gives one name and matches no row.
		String[] names = route.split(";");
		for (int[] row : m_rows) {
			if (row[1] >= 0 && names.length > 1 && m_tours[row[0]].name.equals(names[0])
					&& m_tours[row[0]].paths[row[1]].name.equals(names[1])) {
				openPath(row[0], row[1]);
				break;
			}
		}
		// Cleared whether or not a row matched, so the same route never opens twice.
		m_vdm.clearMenuRouteData();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// The first press, or one more than 2000 ms after the last, only shows the toast and
			// restarts the window; a second press inside the window calls
			// BeaconActionManager.backToHome.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出应用", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				BeaconActionManager.backToHome(this);
			}
			// Returning true consumes the back key, so the default handling never finishes the
			// activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	class TourAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return m_rows.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types keep header and path layouts from being recycled into each other's
			// rows in getView.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return m_rows.get(position)[1] < 0 ? 0 : 1;
		}

		@Override
		public boolean isEnabled(int position) {
			return m_rows.get(position)[1] >= 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int[] row = m_rows.get(position);
			TourEntryInfo tour = m_tours[row[0]];
			if (row[1] < 0) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.path_list_item_entry, null);
				}
				((TextView) convertView.findViewById(R.id.tour_entry)).setText(tour.name);
			} else {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.path_list_item_normal, null);
				}
				((TextView) convertView.findViewById(R.id.tour_path)).setText(tour.paths[row[1]].name);
				((TextView) convertView.findViewById(R.id.tour_path_time)).setText(tour.paths[row[1]].time);
			}
			return convertView;
		}
	}
}
