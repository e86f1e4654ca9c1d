package com.jalvenor;

import static com.jalvenor.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.jalvenor.HunanForestBotanicalGarden.R;
import com.jalvenor.activity.MainNavigatorActivity;
import com.jalvenor.dbmanager.DBManager;
import com.jalvenor.model.VSightDataManager;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Before
	public void setUp() throws Exception {
		freshDevice();
	}

	private ImageView icon(TabHost host, int tab) {
		return (ImageView) host.getTabWidget().getChildAt(tab).findViewById(R.id.icon);
	}

	@Test
	public void startCopiesTheDatabaseAsksForBluetoothAndShowsFiveTabs() {
		MainNavigatorActivity main = Robolectric.buildActivity(MainNavigatorActivity.class).setup().get();
		assertTrue(new File(DBManager.DB_PATH, DBManager.DB_NAME).length() > 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertTrue(Shadows.shadowOf(dialog).getMessage().toString().contains("请打开蓝牙"));
		TabHost host = main.getTabHost();
		assertEquals(5, host.getTabWidget().getTabCount());
		assertEquals("topic", host.getCurrentTabTag());
		assertEquals(R.drawable.topic1, imageId(icon(host, 0)));
		// the five buttons share the bar, and a tap on one makes its tab current
		TabWidget bar = host.getTabWidget();
		assertTrue(bar.getChildAt(4).getWidth() > 0);
		assertEquals(bar.getChildAt(0).getWidth(), bar.getChildAt(4).getWidth());
		bar.getChildAt(4).performClick();
		assertEquals("more", host.getCurrentTabTag());
		assertEquals(R.drawable.topic, imageId(icon(host, 0)));
		assertEquals(R.drawable.more1, imageId(icon(host, 4)));
		bar.getChildAt(2).performClick();
		assertEquals("rili", host.getCurrentTabTag());
		assertEquals(R.drawable.more, imageId(icon(host, 4)));
		assertEquals(R.drawable.rili1, imageId(icon(host, 2)));
	}

	@Test
	public void aRouteFromABeaconOpensTheTourGuideTab() {
		Intent intent = new Intent().putExtra("user_route", "经典游览;一号线");
		MainNavigatorActivity main = Robolectric.buildActivity(MainNavigatorActivity.class, intent).setup().get();
		assertEquals("navi", main.getTabHost().getCurrentTabTag());
		assertEquals(R.drawable.gai1, imageId(icon(main.getTabHost(), 1)));
		assertEquals("经典游览;一号线", new VSightDataManager(main).getMenuRouteData());
	}
}
