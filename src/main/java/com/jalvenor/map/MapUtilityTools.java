/*
 * Static location helpers: one asks LocationManager whether the GPS provider is enabled, and the
 * other opens the system location settings with FLAG_ACTIVITY_NEW_TASK so that a non-Activity
 * Context can start it.
 */
package com.jalvenor.map;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

public class MapUtilityTools {
	public static boolean isGpsLocationOpen(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public static void switchToSystemLocationSetWindow(Context context) {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
