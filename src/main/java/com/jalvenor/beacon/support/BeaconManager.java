/*
 * Scans for Bluetooth LE advertisements, turns those that carry an iBeacon frame into IBeacon
 * objects and checks each against filters added beforehand. Scan results are posted to a
 * main-looper Handler, and the scope check runs on the same Handler, so the in-scope and last-seen
 * maps are only touched on one thread. Only the first matching filter decides. A ranging filter
 * reports every sighting; a monitor filter reports a beacon once on entry and once when it goes
 * unseen long enough. A foreground check and a notification helper serve callers that react to
 * beacons.
 */
package com.jalvenor.beacon.support;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Looks for iBeacons with Android's Bluetooth LE scanner and reports those that match its
 * filters: monitor filters when a beacon comes into range and when it leaves, ranging filters on
 * each sighting.
 */
public class BeaconManager {
	/** A beacon not seen for this long has left the range. */
	static final long OUT_OF_SCOPE_TIME = 10 * 1000;

	public interface OnBeaconServiceConnectedListener {
		void onConnected();
	}

	public interface onBeaconMonitorDataChangedListener {
		void onBeaconMonitorDataChanged(IBeacon beacon, boolean inScope);
	}

	public interface onBeaconRingDataChangedListener {
		void onBeaconRingDataChanged(IBeacon beacon);
	}

	/**
	 * A uuid with an optional major and minor; a value below zero in either field matches any
	 * number. The uuid comparison ignores case, so it works with the lowercase text that IBeacon
	 * builds.
	 */
	private class Filer {
		String uuid;
		long major = -1;
		long minor = -1;
		boolean monitor;
		boolean ranging;

		boolean matches(IBeacon b) {
			return uuid.equalsIgnoreCase(b.getProximityUuid()) && (major < 0 || major == b.getMajor())
					&& (minor < 0 || minor == b.getMinor());
		}
	}

	private Context context;
	private List<Filer> filers = new ArrayList<Filer>();
	/**
	 * Monitored beacons currently in range, keyed by "uuid:major:minor". Every key here also has a
	 * lastSeen entry, since onBeaconSeen writes lastSeen first.
	 */
	private Map<String, IBeacon> inScope = new HashMap<String, IBeacon>();
	private Map<String, Long> lastSeen = new HashMap<String, Long>();
	private onBeaconMonitorDataChangedListener monitorListener;
	private onBeaconRingDataChangedListener ringListener;
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Serves as both the notification id and the PendingIntent request code, and grows by one per
	 * notification.
	 */
	private int notifyId = 0;

	/**
	 * Below 0: no Bluetooth LE on this device; 0: Bluetooth is off; above 0: ready.
	 */
	public static int checkAvailability(Context context) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// Returns -1 when the device has no adapter or lacks the LE feature.
		if (adapter == null || !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			return -1;
		}
		return adapter.isEnabled() ? 1 : 0;
	}

	public BeaconManager(Context context) {
		this.context = context;
	}

	/**
	 * Calls the listener at once on the caller's thread; there is no service to wait for.
	 */
	public void Connect(OnBeaconServiceConnectedListener listener) {
		listener.onConnected();
	}

	public void addBeaconFiler(String uuid, boolean monitor, boolean ranging) {
		addBeaconFiler(uuid, -1, -1, monitor, ranging);
	}

	public void addBeaconFiler(String uuid, long major, boolean monitor, boolean ranging) {
		addBeaconFiler(uuid, major, -1, monitor, ranging);
	}

	/**
	 * Filters are checked in the order added, so a filter that matches the same beacons as an
	 * earlier one is never consulted.
	 */
	public void addBeaconFiler(String uuid, long major, long minor, boolean monitor, boolean ranging) {
		Filer f = new Filer();
		f.uuid = uuid;
		f.major = major;
		f.minor = minor;
		f.monitor = monitor;
		f.ranging = ranging;
		filers.add(f);
	}

	public void registMonitorDataChangedListener(onBeaconMonitorDataChangedListener listener) {
		monitorListener = listener;
	}

	public void registRingDataChangedListener(onBeaconRingDataChangedListener listener) {
		ringListener = listener;
	}

	/**
	 * Starts the scan; while Bluetooth is off, starts it once Bluetooth is switched on.
	 */
	public void startLookBeacons() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			return;
		}
		// When Bluetooth is off, a receiver on the application context waits for the state-on
		// broadcast, then unregisters itself and calls this method again.
		if (!adapter.isEnabled() || adapter.getBluetoothLeScanner() == null) {
			final Context app = context.getApplicationContext();
			app.registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context c, Intent intent) {
					if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
						app.unregisterReceiver(this);
						startLookBeacons();
					}
				}
			}, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
			return;
		}
		adapter.getBluetoothLeScanner().startScan(new ScanCallback() {
			@Override
			public void onScanResult(int callbackType, final ScanResult result) {
				// A result without a scan record has no manufacturer data to parse.
				if (result.getScanRecord() == null) {
					return;
				}
				// 0x004C selects the manufacturer data block that carries the iBeacon frame; data
				// that isn't one gives null and is dropped.
				final IBeacon beacon = IBeacon.fromManufacturerData(result.getScanRecord().getManufacturerSpecificData(0x004C),
						result.getDevice().getAddress(), result.getRssi());
				if (beacon != null) {
					handler.post(new Runnable() {
						public void run() {
							onBeaconSeen(beacon);
						}
					});
				}
			}
		});
		// Starts the periodic scope check that drops beacons gone quiet.
		handler.postDelayed(scopeCheck, OUT_OF_SCOPE_TIME);
	}

	private void onBeaconSeen(IBeacon beacon) {
		// Every sighting with the same uuid, major and minor maps to this one key, so repeated
		// sightings update one entry.
		String key = beacon.getProximityUuid() + ":" + beacon.getMajor() + ":" + beacon.getMinor();
		for (Filer f : filers) {
			if (!f.matches(beacon)) {
				continue;
			}
			if (f.ranging && ringListener != null) {
				ringListener.onBeaconRingDataChanged(beacon);
			}
			if (f.monitor) {
				// Refreshed on every sighting, so only a gap of OUT_OF_SCOPE_TIME without one
				// counts as leaving.
				lastSeen.put(key, SystemClock.elapsedRealtime());
				// Entry is reported only on the first sighting; later sightings just refresh
				// lastSeen.
				if (!inScope.containsKey(key)) {
					inScope.put(key, beacon);
					if (monitorListener != null) {
						monitorListener.onBeaconMonitorDataChanged(beacon, true);
					}
				}
			}
			// Only the first matching filter counts, even if later filters would also match.
			return;
		}
	}

	private Runnable scopeCheck = new Runnable() {
		public void run() {
			long now = SystemClock.elapsedRealtime();
			Iterator<Map.Entry<String, IBeacon>> it = inScope.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, IBeacon> e = it.next();
				// Runs every 10 s, so a beacon is reported as gone between 10 and 20 s after its
				// last sighting, depending on when the next check falls.
				if (now - lastSeen.get(e.getKey()) >= OUT_OF_SCOPE_TIME) {
					// Removing through the iterator lets entries leave the map while it is being
					// walked.
					it.remove();
					if (monitorListener != null) {
						monitorListener.onBeaconMonitorDataChanged(e.getValue(), false);
					}
				}
			}
			handler.postDelayed(this, OUT_OF_SCOPE_TIME);
		}
	};

	/**
	 * True when this app's process is the one in the foreground.
	 */
	public boolean isCurAppRunInForeGroundModel() {
		// Only the process whose name equals the package name is checked, which is the app's
		// default process.
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo p : processes) {
				if (p.processName.equals(context.getPackageName())) {
					return p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return false;
	}

	@SuppressWarnings("deprecation")
	public void sendNotifyMessage(String title, String text, Intent intent) {
		// A distinct request code per call keeps FLAG_UPDATE_CURRENT from replacing the intent of
		// an earlier notification that is still shown.
		PendingIntent pi = PendingIntent.getActivity(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(android.R.drawable.stat_notify_more)
				.setContentTitle(title)
				.setContentText(text)
				.setContentIntent(pi)
				.setAutoCancel(true)
				.build();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// notifyId++ gives each notification its own id, so they stack instead of replacing each
		// other.
		nm.notify(notifyId++, notification);
	}
}
