/*
 * Drives the app's beacon handling end to end under Robolectric. Each test starts
 * MainNavigatorActivity from a fresh device with Bluetooth on or off, marks the app as foreground
 * or background, then feeds hand-built advertisements to every LE scan callback the app has
 * registered. In the foreground a beacon must start BeaconNoticeActivity, and its buttons decide
 * what opens and what is recorded; in the background it must post a notification whose content
 * intent opens the target instead. Pop times are read back through VSightDataManager to check the
 * daily limit, also across a simulated restart.
 */
package com.jalvenor;

import static com.jalvenor.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.jalvenor.HunanForestBotanicalGarden.R;
import com.jalvenor.activity.BeaconNoticeActivity;
import com.jalvenor.activity.BeautySpotIntroduceActivity;
import com.jalvenor.activity.MainNavigatorActivity;
import com.jalvenor.activity.MoreDiscoveryPlantActivity;
import com.jalvenor.activity.SightInfoActivity;
import com.jalvenor.model.BeaconActionManager;
import com.jalvenor.model.VSightDataManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class BeaconTest {
	/**
	 * The uuid the app is expected to act on; in these tests minors 1 to 4 each map to one action,
	 * while other uuids and minor 9 are ignored.
	 */
	static final String UUID = "fda50693-a4e2-4fb1-afcf-c6eb07647825";
	private MainNavigatorActivity main;

	@Before
	public void setUp() throws Exception {
		freshDevice();
	}

	/** Starts the app with Bluetooth switched on or off. */
	private void start(boolean bluetoothOn) {
		bluetooth(bluetoothOn);
		main = Robolectric.buildActivity(MainNavigatorActivity.class).setup().get();
		// Consumes whatever the launch itself started, so that later nextStarted calls see only
		// starts caused by beacons.
		nextStarted();
	}

	private static void bluetooth(boolean on) {
		Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
		// Both the enabled flag and the adapter state are set so that they agree.
		Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF);
	}

	private void foreground(boolean foreground) {
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo();
		p.processName = RuntimeEnvironment.getApplication().getPackageName();
		p.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
				: ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		// Replaces the process list with one entry for the app's own package, so the app sees
		// itself as either foreground or cached.
		Shadows.shadowOf(am).setProcesses(Collections.singletonList(p));
	}

	/** An iBeacon advertisement of the given uuid, major 10 and minor, as the radio hears it. */
	private void sight(String uuid, int minor) {
		byte[] adv = new byte[27];
		adv[0] = 26;
		adv[1] = (byte) 0xff;
		adv[2] = 0x4c;
		adv[4] = 0x02;
		adv[5] = 0x15;
		String hex = uuid.replace("-", "");
		for (int i = 0; i < 16; i++) {
			// The uuid's 32 hex digits, with dashes removed, fill bytes 6 to 21 two digits at a
			// time, so "fd" becomes 0xfd.
			adv[6 + i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		adv[23] = 10;
		// The minor is cast to a single byte, so a minor above 255 would keep only its low 8 bits.
		adv[25] = (byte) minor;
		adv[26] = (byte) -59;
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		ScanResult result = new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"), ScanRecord.parseFromBytes(adv), -70,
				SystemClock.elapsedRealtimeNanos());
		// Only callbacks the app has registered with the scanner receive the result, so a sighting
		// does nothing while the app is not scanning.
		for (ScanCallback callback : Shadows.shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
			callback.onScanResult(1, result);
		}
		// Idling runs what the callbacks posted, so any prompt or notification already exists when
		// sight returns.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	private List<Notification> notifications() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		return Shadows.shadowOf(nm).getAllNotifications();
	}

	private static Intent opened(Notification n) {
		// The intent inside the notification's PendingIntent, which is what tapping the
		// notification would open.
		return Shadows.shadowOf(n.contentIntent).getSavedIntent();
	}

	private long lastPop(String tag) {
		return new VSightDataManager(main).getActionLastDoTime(tag);
	}

	/** Opens the prompt that the last beacon started and presses one of its buttons. */
	private BeaconNoticeActivity prompt(String action, String content) {
		Intent intent = nextStarted();
		assertEquals(BeaconNoticeActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(action, intent.getStringExtra("action"));
		BeaconNoticeActivity notice = Robolectric.buildActivity(BeaconNoticeActivity.class, intent).setup().get();
		assertEquals(content, text(notice.getWindow().getDecorView(), R.id.notice_content));
		return notice;
	}

	@Test
	public void inTheForegroundEachActionPromptsAndRecordsOpenOrCancel() {
		start(true);
		foreground(true);
		sight(UUID, 1);
		// Cancel sets a positive temp_delay_time on the route action but records no pop time, so
		// the pop time reads back as -1.
		prompt("route-line", "欢迎进入湖南省森林植物园经典游览,导览请点击'查看'按钮").findViewById(R.id.command_cancel).performClick();
		assertTrue(new BeaconActionManager(main).getManagerInstance().getActionById("beacon_route").temp_delay_time > 0);
		assertEquals(-1, lastPop("beacon_route"));

		sight(UUID, 2);
		prompt("sight-info", "欢迎进入湖南省森林植物园樱花园景点,详情请点击").findViewById(R.id.command_open).performClick();
		// Open on the sight prompt starts the sight page with the sight's name and records a pop
		// time.
		Intent intent = nextStarted();
		assertEquals(SightInfoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("樱花园", intent.getStringExtra("name"));
		assertTrue(lastPop("beacon_sight") > 0);

		sight(UUID, 3);
		prompt("intro-info", "欢迎进入湖南省森林植物园植物园大门,详情请点击").findViewById(R.id.command_open).performClick();
		assertEquals(BeautySpotIntroduceActivity.class.getName(), nextStarted().getComponent().getClassName());

		sight(UUID, 4);
		prompt("plant-find", "植物发现，周边有银杉,详情请点击").findViewById(R.id.command_open).performClick();
		intent = nextStarted();
		assertEquals(MoreDiscoveryPlantActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("1", intent.getStringExtra("tag"));
		assertTrue(lastPop("beacon_plant") > 0);
		// Foreground sightings only prompt; nothing is posted.
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void inTheBackgroundEachActionPostsANotification() {
		start(true);
		foreground(false);
		for (int minor = 1; minor <= 4; minor++) {
			sight(UUID, minor);
		}
		List<Notification> posted = notifications();
		// There is one notification per minor, in the order the beacons were seen.
		assertEquals(4, posted.size());
		assertEquals("经典游览;一号线", opened(posted.get(0)).getStringExtra("user_route"));
		assertEquals(MainNavigatorActivity.class.getName(), opened(posted.get(0)).getComponent().getClassName());
		assertEquals("樱花园", opened(posted.get(1)).getStringExtra("name"));
		assertEquals(BeautySpotIntroduceActivity.class.getName(), opened(posted.get(2)).getComponent().getClassName());
		assertEquals("1", opened(posted.get(3)).getStringExtra("tag"));
		assertTrue(lastPop("beacon_route") > 0);
		// In the background no activity may start.
		assertNull(nextStarted());
	}

	@Test
	public void aDailyActionPopsOnceADayAlsoAfterARestart() throws Exception {
		start(true);
		foreground(false);
		sight(UUID, 1);
		assertEquals(1, notifications().size());
		// the beacon leaves the range and comes back
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
		sight(UUID, 1);
		// A second sighting on the same day posts nothing new.
		assertEquals(1, notifications().size());
		// a new process reads the pop time back
		Field manager = BeaconActionManager.class.getDeclaredField("manager");
		manager.setAccessible(true);
		// With the singleton dropped and the activity rebuilt, the pop time can only come from
		// storage, and the count must still be one.
		manager.set(null, null);
		main = Robolectric.buildActivity(MainNavigatorActivity.class).setup().get();
		sight(UUID, 1);
		assertEquals(1, notifications().size());
	}

	@Test
	public void bluetoothSwitchedOnAfterTheStartLetsABeaconRunItsAction() {
		start(false);
		foreground(true);
		// the user switches Bluetooth on in the system's settings
		bluetooth(true);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
		// The broadcast on its own must start nothing. The prompt after sight shows the app began
		// scanning once Bluetooth came on, because sight reaches only registered callbacks.
		assertNull(nextStarted());
		sight(UUID, 2);
		prompt("sight-info", "欢迎进入湖南省森林植物园樱花园景点,详情请点击");
	}

	@Test
	public void anUnlistedBeaconDoesNothing() {
		start(true);
		foreground(true);
		sight("00000000-1111-2222-3333-444444444444", 1);
		// An unlisted uuid, and the listed uuid with an unused minor, must both be ignored.
		sight(UUID, 9);
		assertNull(nextStarted());
		assertTrue(notifications().isEmpty());
	}
}
