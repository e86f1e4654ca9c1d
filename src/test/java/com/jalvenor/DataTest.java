/*
 * Checks the data layer under Robolectric without opening any screen: asset parsing through
 * VSightDataManager, choosing topics by month, the login and weather calls against the
 * GardenServer stub, file-size text, bitmap down-scaling, the banner adapter's looping and the
 * hour gate on beacon actions. Each test builds its own objects, so the tests share nothing beyond
 * what the managers read from the application context.
 */
package com.jalvenor;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import com.jalvenor.adapter.ImagePagerAdapter;
import com.jalvenor.model.BeaconAction;
import com.jalvenor.model.MyMemManager;
import com.jalvenor.model.ServerLetManager;
import com.jalvenor.model.TempFileManager;
import com.jalvenor.model.TopicInfo;
import com.jalvenor.model.VSightDataManager;
import com.jalvenor.stubs.GardenServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataTest {
	@Test
	public void everyAssetFileParses() {
		VSightDataManager dm = new VSightDataManager(RuntimeEnvironment.getApplication());
		// LoadData is expected to answer 1 when every asset file parses, and the getters below are
		// checked only after it, on the same manager.
		assertEquals(1, dm.LoadData());
		assertEquals(4, dm.getSights().size());
		assertEquals("湖心岛", dm.getTours()[0].paths[1].sight[1].name);
		assertEquals(3, dm.getAllTopics().length);
		assertEquals("湖心岛", dm.getAllPhotoAlbum()[1].getName());
		assertEquals("10", dm.getBeaconFilers()[0].major);
		assertEquals("plant-find", dm.getBeaconActions()[3].action);
		assertEquals("weather/duoyun.png", VSightDataManager.loadWeatherMappingData(RuntimeEnvironment.getApplication()).get(1).getPhoto());
		assertEquals("经典游览一号线", VSightDataManager.LoadRecommandData(RuntimeEnvironment.getApplication()).get(0).name);
	}

	@Test
	public void topicsInSeasonIncludeSpansOverTheYearsEnd() {
		// Calendar.MONTH counts from 0, so 1 is added to give 1 for January through 12 for
		// December.
		int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
		List<String> expected = new ArrayList<String>();
		if (month >= 3 && month <= 5) {
			expected.add("樱花");
		}
		// The camellia season runs past December, so it is an or of two ranges. In January month
		// is 1 and only 茶花 is expected, while in April the list is 樱花 then 杜鹃. The expected order
		// must match the order the manager returns.
		if (month >= 11 || month <= 2) {
			expected.add("茶花");
		}
		if (month >= 3 && month <= 6) {
			expected.add("杜鹃");
		}
		TopicInfo[] topics = new VSightDataManager(RuntimeEnvironment.getApplication()).getAllTopicsByCurMonth();
		List<String> names = new ArrayList<String>();
		// A null array counts as no topics, which is what July to October expect.
		for (int i = 0; topics != null && i < topics.length; i++) {
			names.add(topics[i].Name);
		}
		assertEquals(expected, names);
	}

	@Test
	public void loginAnswersASessionOnlyForAKnownUserAndPassword() throws Exception {
		// The stub is started before any server call. Login must give a session for the right
		// password and null for a wrong one.
		GardenServer.start();
		assertNotNull(ServerLetManager.getLogin("guest", "garden2014"));
		assertNull(ServerLetManager.getLogin("guest", "wrong"));
		assertTrue(ServerLetManager.getWeather("岳麓山").contains("\"retCode\":\"-1\""));
	}

	@Test
	public void fileSizesShowInTheirUnits() {
		TempFileManager tfm = new TempFileManager();
		assertEquals("512B", tfm.FormetFileSize(512));
		assertEquals("2.00KB", tfm.FormetFileSize(2048));
		assertEquals("5.50MB", tfm.FormetFileSize(5767168));
		// 3L keeps the product in long: 3 × 1024³ is 3221225472, past the int maximum. Likewise
		// 5767168 is 5.5 × 1048576, which shows with two decimals as 5.50MB.
		assertEquals("3.00GB", tfm.FormetFileSize(3L * 1024 * 1024 * 1024));
	}

	@Test
	public void picturesAreScaledDownToTheScreen() {
		Bitmap map = MyMemManager.readBitMapByLimit(RuntimeEnvironment.getApplication(), "navigate_map.png");
		int screen = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
		// The width must fall in (screen/2, screen]. A missing asset must give null rather than
		// throw.
		assertTrue(map.getWidth() <= screen && map.getWidth() * 2 > screen);
		assertNull(MyMemManager.readBitMapByLimit(RuntimeEnvironment.getApplication(), "missing.png"));
	}

	@Test
	public void bannerLoopsOverItsPictures() {
		ImagePagerAdapter adapter = new ImagePagerAdapter(RuntimeEnvironment.getApplication(), Arrays.asList("a.png", "b.png"));
		assertEquals(2, adapter.getCount());
		adapter.setInfiniteLoop(true);
		// With looping on, the count becomes huge and positions wrap over the two pictures: 2001
		// mod 2 is 1, so item 2001 is b.png.
		assertTrue(adapter.getCount() > 1000000);
		assertEquals("b.png", adapter.getItem(2001));
	}

	@Test
	public void hourlyActionsWaitTheirHours() {
		BeaconAction action = new BeaconAction();
		// With frequency 2, a pop one minute ago must be refused and one three hours ago allowed.
		// Once canceled, the action is refused whatever the time.
		action.frequency = 2;
		action.last_pop_time = System.currentTimeMillis() - 60 * 1000;
		assertFalse(action.can_pop_by_this_time());
		action.last_pop_time = System.currentTimeMillis() - 3 * 3600 * 1000;
		assertTrue(action.can_pop_by_this_time());
		action.setCanceled();
		assertFalse(action.can_pop_by_this_time());
	}
}
