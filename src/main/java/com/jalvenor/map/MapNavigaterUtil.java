/*
 * Checks whether a network and GPS are available, offers a yes/no dialog that opens the matching
 * system settings screen, and hands a route to an installed map app. A caller first gets the names
 * of the map apps found on the device from getSupportedMapPackages, then passes one of them as the
 * type of CallNavigateMap, which builds that app's route URI from two GeoPoints. Every method
 * works through the Activity given to the constructor.
 */
package com.jalvenor.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands a route to an installed map app (Baidu Map or AutoNavi) through its route intent.
 */
public class MapNavigaterUtil {
	/**
	 * These display names are also the type keys that CallNavigateMap compares against, so a name
	 * from getSupportedMapPackages can be passed straight back.
	 */
	public static final String BAIDU_MAP = "百度地图";
	public static final String GAODE_MAP = "高德地图";
	private static final String BAIDU_PACKAGE = "com.baidu.BaiduMap";
	private static final String GAODE_PACKAGE = "com.autonavi.minimap";

	private Activity activity;

	public MapNavigaterUtil(Activity activity) {
		this.activity = activity;
	}

	public boolean isNetWorkAvailble() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, and that case gives false
		// here rather than an exception.
		return info != null && info.isAvailable();
	}

	public boolean isGpsAvailable() {
		return MapUtilityTools.isGpsLocationOpen(activity);
	}

	public void CallSetNetWorkPromptDialog() {
		showSettingsDialog("没有可用的网络", "是否设置网络?", Settings.ACTION_WIRELESS_SETTINGS);
	}

	public void CallSetGpsPromptDialog() {
		showSettingsDialog("没有可用的定位服务", "是否打开GPS定位?", Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	}

	/**
	 * Yes starts the settings screen for the given action from the Activity; No only cancels the
	 * dialog, and nothing is remembered either way.
	 */
	private void showSettingsDialog(String title, String message, final String action) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						activity.startActivity(new Intent(action));
					}
				}).setNegativeButton("否", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				}).show();
	}

	/**
	 * The names of the installed map apps a route can be handed to; empty when there are none.
	 */
	public String[] getSupportedMapPackages() {
		List<String> names = new ArrayList<String>();
		if (isInstalled(BAIDU_PACKAGE)) {
			names.add(BAIDU_MAP);
		}
		if (isInstalled(GAODE_PACKAGE)) {
			names.add(GAODE_MAP);
		}
		return names.toArray(new String[names.size()]);
	}

	private boolean isInstalled(String packageName) {
		try {
			// A package counts as missing only when NameNotFoundException is thrown; flags 0 asks
			// for no extra package details.
			activity.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Starts the chosen map app's route from start to end (GPS coordinates).
	 */
	public void CallNavigateMap(String type, GeoPoint start, GeoPoint end) {
		// GeoPoint holds microdegrees, so dividing by 1E6 gives degrees: 28123456 becomes
		// 28.123456.
		String slat = String.valueOf(start.getLatitudeE6() / 1E6), slon = String.valueOf(start.getLongitudeE6() / 1E6);
		String dlat = String.valueOf(end.getLatitudeE6() / 1E6), dlon = String.valueOf(end.getLongitudeE6() / 1E6);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		if (BAIDU_MAP.equals(type)) {
			intent.setData(Uri.parse("baidumap://map/direction?origin=" + slat + "," + slon
					+ "&destination=" + dlat + "," + dlon + "&coord_type=wgs84&mode=driving"));
			// setPackage limits the intent to that one app, and startActivity throws
			// ActivityNotFoundException if the app is not installed, so type should come from
			// getSupportedMapPackages.
			intent.setPackage(BAIDU_PACKAGE);
		} else if (GAODE_MAP.equals(type)) {
			intent.setData(Uri.parse("androidamap://route?sourceApplication=HunanForestBotanicalGarden&slat=" + slat
					+ "&slon=" + slon + "&dlat=" + dlat + "&dlon=" + dlon + "&dev=1&t=0"));
			intent.setPackage(GAODE_PACKAGE);
		} else {
			// Any other type returns without starting anything.
			return;
		}
		activity.startActivity(intent);
	}
}
