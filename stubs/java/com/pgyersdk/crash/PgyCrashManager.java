/*
 * Stand-in for the crash-report service SDK (com.pgyersdk), which no package registry serves.
 * It keeps the one call the app makes; no report is ever sent.
 */
package com.pgyersdk.crash;

import android.content.Context;

public class PgyCrashManager {
	public static void register(Context context) {
	}
}
