/*
 * Drives the map screens with synthetic touches and GPS locations, then checks the popup view and
 * the intents they start. Taps are computed from longitude and latitude using the same map
 * rectangle and picture size the screens use. mapView finds the drawing view in a screen's tree,
 * tap turns a geographic point into view pixels for a given zoom and centre, and fix builds
 * timestamped locations for the shadow LocationManager. Each test starts from freshDevice with the
 * GPS provider switched on, and the last test checks the pixel-to-degree conversion on its own.
 */
package com.jalvenor;

import static com.jalvenor.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalvenor.HunanForestBotanicalGarden.R;
import com.jalvenor.activity.MapTabActivity;
import com.jalvenor.activity.NaviTabActivity;
import com.jalvenor.activity.SightInfoActivity;
import com.jalvenor.activity.positionOfMapAcitivty;
import com.jalvenor.map.SampleDrawView;
import com.jalvenor.model.SightInfo;
import com.jalvenor.model.VSightDataManager;
import com.jalvenor.utils.MapCalculateBase;
import com.jalvenor.utils.CalculateBeautySportPoint;
import com.jalvenor.utils.myMapPoint;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MapTest {
	// the map rectangle of both map screens, and the size of navigate_map.png
	static final double LEFT = 113.009354, TOP = 28.118239, RIGHT = 113.038080, BOTTOM = 28.098629;
	static final int MAP_WIDTH = 1040, MAP_HEIGHT = 800;

	@Before
	public void setUp() throws Exception {
		// GPS is enabled for every test. The GPS test below switches all providers off again
		// itself.
		freshDevice();
		Shadows.shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	/**
	 * Searches the view tree depth-first and returns the first SampleDrawView it meets, or null
	 * when the tree has none.
	 */
	private static SampleDrawView mapView(View root) {
		if (root instanceof SampleDrawView) {
			return (SampleDrawView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				SampleDrawView v = mapView(((ViewGroup) root).getChildAt(i));
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	/** Taps the map where a point would be at zoom 1, with the map centred in the view. */
	private static void tap(SampleDrawView view, double longitude, double latitude, int zoom, double centerLon, double centerLat) {
		// The map is fitted by the smaller of the width and height ratios, then multiplied by
		// zoom. For a 520×400 view, scale is 0.5 at zoom 1 and the centre maps to (260, 200). A
		// point half the map's width east of centre then lands at 260 + 0.5 × 1040 × 0.5 = 520,
		// the right edge.
		float scale = Math.min(view.getWidth() / (float) MAP_WIDTH, view.getHeight() / (float) MAP_HEIGHT) * zoom;
		float x = (float) ((longitude - centerLon) / (RIGHT - LEFT) * MAP_WIDTH * scale + view.getWidth() / 2f);
		// Latitude grows northward while view y grows downward, so the point's latitude is taken
		// from the centre's. The tap is then lifted 5 pixels.
		float y = (float) ((centerLat - latitude) / (TOP - BOTTOM) * MAP_HEIGHT * scale + view.getHeight() / 2f) - 5;
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same spot 50 ms apart make a tap rather than a drag.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static void tap(SampleDrawView view, SightInfo s) {
		// At zoom 1 the whole rectangle is shown with its centre at the view centre, which is how
		// the map tab opens.
		tap(view, s.longitude, s.latitude, 1, (LEFT + RIGHT) / 2, (TOP + BOTTOM) / 2);
	}

	private static List<SightInfo> sights(Activity a) {
		VSightDataManager dm = new VSightDataManager(a);
		dm.LoadData();
		return new ArrayList<SightInfo>(dm.getSights().values());
	}

	@Test
	public void mapTabShowsEverySightAndItsPopOpensTheSightPage() {
		ActivityController<MapTabActivity> controller = Robolectric.buildActivity(MapTabActivity.class).setup();
		MapTabActivity map = controller.get();
		SampleDrawView view = mapView(map.getWindow().getDecorView());
		View pop = map.findViewById(R.id.popview);
		List<SightInfo> sights = sights(map);
		assertEquals(4, sights.size());
		for (SightInfo s : sights) {
			tap(view, s);
			assertEquals(View.VISIBLE, pop.getVisibility());
			assertEquals(s.name, text(pop, R.id.sight_tv));
		}
		// A point 0.001 degrees inside the top-left corner has no sight near it, so tapping it
		// must close the popup.
		tap(view, LEFT + 0.001, TOP - 0.001, 1, (LEFT + RIGHT) / 2, (TOP + BOTTOM) / 2);
		assertEquals(View.INVISIBLE, pop.getVisibility());
		SightInfo gate = new VSightDataManager(map).getSights().get("植物园大门");
		tap(view, gate);
		// The popup's info button must start the sight page, passing the gate's name and its
		// introduction page as extras.
		map.findViewById(R.id.sight_info).performClick();
		Intent intent = nextStarted();
		assertEquals(SightInfoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("植物园大门", intent.getStringExtra("name"));
		assertEquals("sight/damen.html", intent.getStringExtra("info"));
		// back from the sight page: the pop is closed and the markers are still there
		controller.pause().resume();
		assertEquals(View.INVISIBLE, pop.getVisibility());
		tap(view, gate);
		assertEquals(View.VISIBLE, pop.getVisibility());
	}

	@Test
	public void gpsFixInsideTheMapSetsMyPositionAndOneOutsideStopsLocating() {
		// locating is off at the start, and GPS is switched on from the prompt before locating
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// All providers start disabled, so the screens begin with locating off. GPS is enabled
		// only after both screens are up, just before the locate button is pressed.
		for (String provider : lm.getAllProviders()) {
			Shadows.shadowOf(lm).setProviderEnabled(provider, false);
		}
		ActivityController<MapTabActivity> controller = Robolectric.buildActivity(MapTabActivity.class).setup();
		MapTabActivity map = controller.get();
		ActivityController<positionOfMapAcitivty> position = Robolectric.buildActivity(positionOfMapAcitivty.class,
				new Intent().putExtra("Type", 0)).setup();
		Shadows.shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		position.get().findViewById(R.id.activity_topright_button).performClick();
		// a screen closed while it waits for a fix shows no timeout afterwards
		position.pause().stop().destroy();
		// Dialogs are reset after the destroy, so any dialog found after 71 seconds of main-looper
		// time can only come from a timeout the closed screen left running.
		ShadowAlertDialog.reset();
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(71));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		map.findViewById(R.id.activity_topright_button).performClick();
		// 113.02, 28.11 lies inside the rectangle (113.009354 to 113.038080 east, 28.098629 to
		// 28.118239 north). nextStarted takes whatever intent this location started before the
		// waiting dialog is checked.
		Shadows.shadowOf(lm).simulateLocation(fix(113.02, 28.11));
		nextStarted();
		// the fix ends the wait for it
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// 112.9 is west of LEFT, so this location is outside the map and the out-of-range message
		// must show.
		Shadows.shadowOf(lm).simulateLocation(fix(112.9, 28.11));
		nextStarted();
		assertEquals("当前不在景区范围内,无法定位!", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.reset();
		// After one outside location, locating has stopped, so a further outside location must
		// raise no dialog.
		Shadows.shadowOf(lm).simulateLocation(fix(112.8, 28.11));
		nextStarted();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Locating starts again and the screen is destroyed while it waits, so, as with the
		// position screen, no timeout dialog may appear later.
		map.findViewById(R.id.activity_topright_button).performClick();
		controller.pause().stop().destroy();
		ShadowAlertDialog.reset();
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(71));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	private static Location fix(double longitude, double latitude) {
		// Advancing the main looper 2 seconds first makes each location's elapsed-realtime stamp
		// later than the previous one's.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(longitude);
		fix.setLatitude(latitude);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return fix;
	}

	@Test
	public void positionMapCentresAPointOrShowsATourPath() {
		Intent intent = new Intent().putExtra("Type", 1).putExtra("longitude", 113.0300).putExtra("latitude", 28.1050).putExtra("name", "银杉");
		positionOfMapAcitivty one = Robolectric.buildActivity(positionOfMapAcitivty.class, intent).setup().get();
		SampleDrawView view = mapView(one.getWindow().getDecorView());
		// Type 1 opens centred on the given point at zoom 4. The tap therefore uses zoom 4 with
		// that point as the centre, which puts it at the view centre, 5 pixels up.
		tap(view, 113.0300, 28.1050, 4, 113.0300, 28.1050);
		assertEquals("银杉", text(one.findViewById(R.id.popview), R.id.sight_tv));

		// Type 2 shows path 1 of tour 0. Only the markers of 植物园大门 and 湖心岛 may open the popup
		// there.
		intent = new Intent().putExtra("Type", 2).putExtra("cur_tour", 0).putExtra("cur_path", 1);
		ActivityController<positionOfMapAcitivty> controller = Robolectric.buildActivity(positionOfMapAcitivty.class, intent).setup();
		positionOfMapAcitivty path = controller.get();
		view = mapView(path.getWindow().getDecorView());
		View pop = path.findViewById(R.id.popview);
		for (SightInfo s : sights(path)) {
			tap(view, s);
			boolean onPath = s.name.equals("植物园大门") || s.name.equals("湖心岛");
			// The sight name is the failure message, so a failing step of the loop names its
			// sight.
			assertEquals(s.name, onPath, pop.getVisibility() == View.VISIBLE && s.name.equals(text(pop, R.id.sight_tv)));
		}
		// After pause and resume, the path's markers must still respond.
		controller.pause().resume();
		tap(view, new VSightDataManager(path).getSights().get("湖心岛"));
		assertEquals("湖心岛", text(pop, R.id.sight_tv));
		assertEquals(View.VISIBLE, pop.getVisibility());
	}

	@Test
	public void tourGuideListsThePathsAndOpensThemOnTheMap() {
		NaviTabActivity navi = Robolectric.buildActivity(NaviTabActivity.class).setup().get();
		ListView list = (ListView) navi.findViewById(R.id.tour_list);
		// Rows mix tour entries and paths: row 0 carries the tour title, while rows 2 and 4 are
		// paths, and row 2 also shows its time.
		assertEquals("经典游览", text(list.getAdapter().getView(0, null, list), R.id.tour_entry));
		assertEquals("二号线", text(list.getAdapter().getView(2, null, list), R.id.tour_path));
		assertEquals("约1小时", text(list.getAdapter().getView(2, null, list), R.id.tour_path_time));
		assertEquals("三号线", text(list.getAdapter().getView(4, null, list), R.id.tour_path));
		clickRow(list, 4);
		Intent intent = nextStarted();
		assertEquals(positionOfMapAcitivty.class.getName(), intent.getComponent().getClassName());
		// Row 4 must open the map as Type 2 with tour 1 and path 0. The -1 defaults make a missing
		// extra fail instead of matching.
		assertEquals(Arrays.asList(2, 1, 0), Arrays.asList(intent.getIntExtra("Type", 0), intent.getIntExtra("cur_tour", -1), intent.getIntExtra("cur_path", -1)));
	}

	@Test
	public void aStoredRouteOpensItsPathOnce() {
		Activity host = Robolectric.buildActivity(Activity.class).get();
		// The route is stored as the tour name and path name joined by a semicolon, written from a
		// plain host activity so no tour screen is involved.
		new VSightDataManager(host).setMenuRouteData("经典游览;二号线");
		// Resuming after pause must not start the path a second time: exactly one intent, then
		// null.
		Robolectric.buildActivity(NaviTabActivity.class).setup().pause().resume();
		Intent intent = nextStarted();
		assertEquals(2, intent.getIntExtra("Type", 0));
		assertEquals(1, intent.getIntExtra("cur_path", -1));
		assertNull(nextStarted());
		// Once used, the stored route is cleared to an empty string.
		assertEquals("", new VSightDataManager(host).getMenuRouteData());
	}

	@Test
	public void mapCoordinatesConvertBothWays() {
		// Pixel (1780, 833) must give 113.026398, 28.110950 to within 1e-6, and the reverse
		// conversion must land within one pixel of (1200, 1100).
		MapCalculateBase calc = new CalculateBeautySportPoint().initPoint();
		myMapPoint p = new myMapPoint();
		p.X = 1780;
		p.Y = 833;
		calc.calculateCoordinate(p);
		assertEquals(113.026398, p.X_Longitude, 1e-6);
		assertEquals(28.110950, p.Y_Latitude, 1e-6);
		// X and Y are zeroed so the reverse conversion must write them, not just leave the earlier
		// values.
		p.X = 0;
		p.Y = 0;
		p.X_Longitude = 113.020845;
		p.Y_Latitude = 28.108614;
		calc.decalculateCoordinate(p);
		assertEquals(1200, p.X, 1);
		assertEquals(1100, p.Y, 1);
	}
}
