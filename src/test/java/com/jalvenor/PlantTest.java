/*
 * Covers the plant list, plant detail and flower-calendar screens. These read a local database and
 * refresh it from web services whose addresses are static fields of WebserviceUtils. Tests point
 * those fields at a missing servlet to make a refresh fail, then check that the shown rows and the
 * version stored in infoVersion stay as they were, and that a working refresh replaces both. setUp
 * opens the database through DBManager after freshDevice. tearDown restores the three addresses
 * because they are shared statics that outlive a test.
 */
package com.jalvenor;

import static com.jalvenor.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.jalvenor.HunanForestBotanicalGarden.R;
import com.jalvenor.activity.DiscoveryPlantActivity;
import com.jalvenor.activity.MoreDiscoveryPlantActivity;
import com.jalvenor.activity.RiliActivity;
import com.jalvenor.activity.RiliNewActivity;
import com.jalvenor.activity.RiliXiangqingActivity;
import com.jalvenor.activity.positionOfMapAcitivty;
import com.jalvenor.bannerview.ViewFlow;
import com.jalvenor.dbmanager.DBManager;
import com.jalvenor.utils.WebserviceUtils;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class PlantTest {
	/**
	 * The addresses are copied once when the class loads, so tearDown can put them back after a
	 * test has changed them.
	 */
	private static final String INFO_URL = WebserviceUtils.json_Url;
	private static final String RILI_URL = WebserviceUtils.jsonRili_Url;
	private static final String VERSION_URL = WebserviceUtils.json_UrlVersion;
	/**
	 * Swapping only the servlet name keeps the host and port, so the version request reaches the
	 * server but fails.
	 */
	private static final String NO_VERSION_URL = VERSION_URL.replace("GetGeneralCommonInfoVersionServlet", "NoSuchServlet");

	@Before
	public void setUp() throws Exception {
		freshDevice();
		// Opening the database here gives each test the packaged tables before any screen, or the
		// version helper, reads them.
		new DBManager(Robolectric.buildActivity(Activity.class).get()).openDatabase();
	}

	@After
	public void tearDown() {
		WebserviceUtils.json_Url = INFO_URL;
		WebserviceUtils.jsonRili_Url = RILI_URL;
		WebserviceUtils.json_UrlVersion = VERSION_URL;
	}

	private int version(int id) {
		SQLiteDatabase db = database();
		// Reads the stored data version for one id. The tests use id 1 for the plant list and id 2
		// for the flower calendar.
		Cursor c = db.rawQuery("select version from infoVersion where id = ?", new String[] { String.valueOf(id) });
		c.moveToNext();
		int v = c.getInt(0);
		db.close();
		return v;
	}

	/**
	 * Each call builds a new screen, so every call runs that screen's own load and refresh. The
	 * adapter is set only once loading ends, hence the wait.
	 */
	private List<String> plantList() throws Exception {
		final ListView list = (ListView) Robolectric.buildActivity(DiscoveryPlantActivity.class).setup().get()
				.findViewById(R.id.discoveryPlant);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
		return rows(list, R.id.topic_name);
	}

	@Test
	public void plantListKeepsItsRowsWhenTheRefreshFailsAndTakesTheServersOnce() throws Exception {
		// Step one: the version check fails, so the packaged rows show and the version stays 1.
		WebserviceUtils.json_UrlVersion = NO_VERSION_URL;
		assertEquals(Arrays.asList("银杉", "南方红豆杉", "日本樱花"), plantList());
		assertEquals(1, version(1));
		WebserviceUtils.json_UrlVersion = VERSION_URL;
		// Step two: the version answers but the data servlet does not. Rows and version 1 must
		// both survive, so the new version is not stored before its data.
		WebserviceUtils.json_Url = INFO_URL.replace("GetGeneralCommonInfoServlet", "NoSuchServlet");
		assertEquals(Arrays.asList("银杉", "南方红豆杉", "日本樱花"), plantList());
		assertEquals(1, version(1));
		WebserviceUtils.json_Url = INFO_URL;
		// Step three: both answer, so the server's list replaces the local one and the version
		// becomes 2. The fourth call must show that same list.
		assertEquals(Arrays.asList("银杉", "日本樱花", "山茶"), plantList());
		assertEquals(2, version(1));
		assertEquals(Arrays.asList("银杉", "日本樱花", "山茶"), plantList());
	}

	@Test
	public void plantRowOpensItsDetail() throws Exception {
		final DiscoveryPlantActivity activity = Robolectric.buildActivity(DiscoveryPlantActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.discoveryPlant);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
		clickRow(list, 1);
		Intent intent = nextStarted();
		assertEquals(MoreDiscoveryPlantActivity.class.getName(), intent.getComponent().getClassName());
		// Row 1 passes its tag as a string extra.
		assertEquals("3", intent.getStringExtra("tag"));
	}

	@Test
	public void plantDetailShowsItsContentBannerAndLocate() throws Exception {
		Intent intent = new Intent().putExtra("tag", "1");
		MoreDiscoveryPlantActivity detail = Robolectric.buildActivity(MoreDiscoveryPlantActivity.class, intent).setup().get();
		ListView list = (ListView) detail.findViewById(R.id.discoveryplantmore_list);
		assertEquals("银杉", text(list.getAdapter().getView(0, null, list), R.id.plantTitle));
		// Row 0 holds the title and row 1 the body text.
		assertTrue(text(list.getAdapter().getView(1, null, list), R.id.plantCountent).contains("中国特有"));
		final android.widget.ViewFlipper notice = (android.widget.ViewFlipper) detail.findViewById(R.id.homepage_notice_vf);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return notice.getCurrentView() != null;
			}
		});
		assertEquals("欢迎来到湖南省森林植物园", text(notice.getCurrentView(), R.id.notice_tv));
		ViewFlow banner = (ViewFlow) detail.findViewById(R.id.viewflow);
		// The banner starts at position 2000. 4.6 seconds of main-looper time must move it exactly
		// one step, to 2001.
		assertEquals(2000, banner.getSelectedItemPosition());
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(4600));
		assertEquals(2001, banner.getSelectedItemPosition());
		View locate = detail.findViewById(R.id.activity_topright_button);
		assertEquals(View.VISIBLE, locate.getVisibility());
		locate.performClick();
		Intent map = nextStarted();
		assertEquals(positionOfMapAcitivty.class.getName(), map.getComponent().getClassName());
		assertEquals(1, map.getIntExtra("Type", 0));
		// Type 1 opens the map centred on the plant's stored longitude.
		assertEquals(113.023717, map.getDoubleExtra("longitude", 0), 0.000001);

		// a plant without content and without a map position
		SQLiteDatabase db = database();
		// Blanking plant 2's content must leave its detail list empty. For that plant the locate
		// button must be GONE, not merely invisible.
		db.execSQL("update discoveryPlant set countent = ? where id = ?", new Object[] { "", "2" });
		db.close();
		intent = new Intent().putExtra("tag", "2");
		detail = Robolectric.buildActivity(MoreDiscoveryPlantActivity.class, intent).setup().get();
		assertEquals(0, ((ListView) detail.findViewById(R.id.discoveryplantmore_list)).getAdapter().getCount());
		assertEquals(View.GONE, detail.findViewById(R.id.activity_topright_button).getVisibility());
	}

	private ListView calendarList(final Activity activity) throws Exception {
		final ListView list = (ListView) activity.findViewById(R.id.flowerListview);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
		return list;
	}

	@Test
	public void calendarKeepsItsRowsWhenTheRefreshFailsAndTakesTheServersOnce() throws Exception {
		WebserviceUtils.json_UrlVersion = NO_VERSION_URL;
		Activity rili = Robolectric.buildActivity(RiliNewActivity.class).setup().get();
		// The same three-step refresh as the plant list, for the calendar, whose version is id 2
		// and whose data comes from jsonRili_Url.
		assertEquals(Arrays.asList("银杉", "南方红豆杉"), rows(calendarList(rili), R.id.flowerMonthText));
		assertEquals(1, version(2));
		WebserviceUtils.json_UrlVersion = VERSION_URL;
		WebserviceUtils.jsonRili_Url = RILI_URL.replace("GetCalendarInfoServlet", "NoSuchServlet");
		rili = Robolectric.buildActivity(RiliNewActivity.class).setup().get();
		assertEquals(Arrays.asList("银杉", "南方红豆杉"), rows(calendarList(rili), R.id.flowerMonthText));
		assertEquals(1, version(2));
		WebserviceUtils.jsonRili_Url = RILI_URL;
		rili = Robolectric.buildActivity(RiliNewActivity.class).setup().get();
		ListView list = calendarList(rili);
		assertEquals(Arrays.asList("银杉"), rows(list, R.id.flowerMonthText));
		SQLiteDatabase db = database();
		Cursor c = db.rawQuery("select name from flowerCalendar order by id", null);
		// After the refresh the table holds three rows ordered by id, the last named 十一月.
		assertEquals(3, c.getCount());
		c.moveToLast();
		assertEquals("十一月", c.getString(0));
		db.close();
		// Choosing March re-filters the same ListView, so list is reused.
		rili.findViewById(R.id.month03).performClick();
		assertEquals(Arrays.asList("日本樱花"), rows(list, R.id.flowerMonthText));
		clickRow(list, 0);
		assertEquals("3", nextStarted().getStringExtra("tag"));
	}

	@Test
	public void staticCalendarListsAMonthsPlantsAndOpensTheirPages() {
		RiliActivity rili = Robolectric.buildActivity(RiliActivity.class).setup().get();
		rili.findViewById(R.id.month03).performClick();
		ListView list = (ListView) rili.findViewById(R.id.flowerListview);
		assertEquals(Arrays.asList("深山含笑", "日本樱花", "垂丝海棠"), rows(list, R.id.flowerMonthText));
		clickRow(list, 1);
		Intent intent = nextStarted();
		assertEquals(RiliXiangqingActivity.class.getName(), intent.getComponent().getClassName());
		// The static calendar passes int extras named tag and postion, unlike the string tag of
		// the database screens. The detail page's title and web file follow from them.
		assertEquals(3, intent.getIntExtra("tag", 0));
		assertEquals(2, intent.getIntExtra("postion", 0));
		RiliXiangqingActivity page = Robolectric.buildActivity(RiliXiangqingActivity.class, intent).setup().get();
		assertEquals("日本樱花", text(page.getWindow().getDecorView(), R.id.activity_title));
		WebView web = (WebView) page.findViewById(R.id.web_xiangqing);
		assertEquals("file:///android_asset/x_ribenyinghua.html", Shadows.shadowOf(web).getLastLoadedUrl());
	}
}
