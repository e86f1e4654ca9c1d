/*
 * The start: runs the app as Android would, under Robolectric, which stands in for the device.
 * It does the host's part only (the app's data folder, a mounted sdcard, Bluetooth LE hardware,
 * the stand-in garden server), starts the manifest's launcher Activity, opens the current tab's
 * Activity (Robolectric's TabHost never starts it) and prints what the screen shows.
 *   mvn -q test -Dtest=Launch
 */
package com.jalvenor.stubs;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.jalvenor.dbmanager.DBManager;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTabHost;

@RunWith(RobolectricTestRunner.class)
public class Launch {

	/** What a device has before the app starts. */
	public static void prepareHost() throws Exception {
		new File(DBManager.DB_PATH).mkdirs();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		GardenServer.start();
	}

	/** Starts the Activity of the host's current tab. */
	public static Activity openCurrentTab(TabActivity main) {
		TabHost host = main.getTabHost();
		ShadowTabHost shadow = Shadows.shadowOf(host);
		Intent intent = Shadows.shadowOf(shadow.getCurrentTabSpec()).getContentAsIntent();
		return Robolectric.buildActivity(activityClass(intent), intent).setup().get();
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Lets the app's background work and the messages it posts run, up to the given time. */
	public static void waitFor(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	@Test
	public void launch() throws Exception {
		prepareHost();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
		String cls = found.get(0).activityInfo.name;
		System.out.println("LAUNCHER: " + cls);
		main.setClassName(RuntimeEnvironment.getApplication(), cls);
		TabActivity activity = (TabActivity) Robolectric.buildActivity(activityClass(main), main).setup().get();
		TabHost host = activity.getTabHost();
		System.out.println("TABS: " + host.getTabWidget().getTabCount() + ", current: " + host.getCurrentTabTag());
		Activity tab = openCurrentTab(activity);
		waitFor(3000);
		dump(tab.getWindow().getDecorView(), "  ");
	}

	static void dump(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			System.out.println(indent + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
		}
		if (v instanceof ListView) {
			ListView list = (ListView) v;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				System.out.println(indent + "row " + i + ":");
				dump(list.getAdapter().getView(i, null, list), indent + "  ");
			}
		} else if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				dump(g.getChildAt(i), indent + "  ");
			}
		}
	}
}
