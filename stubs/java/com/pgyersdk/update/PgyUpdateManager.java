/*
 * Stand-in for the update service SDK (com.pgyersdk), which no package registry serves.
 * It keeps the one call the app makes; no update is ever looked for.
 */
package com.pgyersdk.update;

import android.app.Activity;

public class PgyUpdateManager {
	public static void register(Activity activity) {
	}
}
