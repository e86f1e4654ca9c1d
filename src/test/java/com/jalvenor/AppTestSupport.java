/*
 * Robolectric helpers: freshDevice removes the database file and the beacon manager singleton, and
 * the other methods run the main looper and read back started activities, drawables, texts and
 * list rows.
 */
package com.jalvenor;

import static org.junit.Assert.fail;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvenor.dbmanager.DBManager;
import com.jalvenor.model.BeaconActionManager;
import com.jalvenor.stubs.Launch;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** What the tests share: a device as the app finds it on first start, and waits for its work. */
public class AppTestSupport {
	public static void freshDevice() throws Exception {
		Launch.prepareHost();
		// With the database file deleted, no rows from an earlier test remain.
		new File(DBManager.DB_PATH, DBManager.DB_NAME).delete();
		// the beacon manager is kept for the process's life; each test is a new process
		Field manager = BeaconActionManager.class.getDeclaredField("manager");
		manager.setAccessible(true);
		// Nulling the static field drops whatever manager state an earlier start left behind.
		manager.set(null, null);
	}

	public static SQLiteDatabase database() {
		return SQLiteDatabase.openOrCreateDatabase(DBManager.DB_PATH + "/" + DBManager.DB_NAME, null);
	}

	/** Runs the main looper until the condition holds, for at most 10 s. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// Idling runs posted work, including posts from background threads, and the 50 ms
			// sleep gives those threads time to progress.
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out");
	}

	public static Intent nextStarted() {
		// Idling first makes starts queued on the main looper get recorded; each call consumes one
		// intent and returns null when none is left.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	public static int imageId(ImageView view) {
		return Shadows.shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The text of the given view in each row of the list. */
	public static List<String> rows(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			// Each row is built fresh, with no recycled view; a list with no adapter yields an
			// empty list.
			texts.add(text(list.getAdapter().getView(i, null, list), id));
		}
		return texts;
	}

	public static void clickRow(ListView list, int position) {
		// Passes id 0, so listeners see the row position but no real item id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
	}
}
