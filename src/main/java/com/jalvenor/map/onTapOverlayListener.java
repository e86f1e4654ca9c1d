/*
 * Callbacks for marker taps pass the pop view, the tapped marker's payload and the pop view's
 * side, and one further callback reports the navigation-map state as a flag.
 */
package com.jalvenor.map;

import android.content.Context;
import android.view.View;

/**
 * Told of taps on map markers. direction 0..3 says where the pop view sits beside the marker:
 * 0 above, 1 below, 2 left, 3 right.
 */
public interface onTapOverlayListener {
	void onTapOn(Context context, View popView, Object data, int direction);

	void onTapDirectionChanged(Context context, View popView, Object data, int direction);

	void onTapOff(Context context, View popView);

	void onNaviMapState(boolean in_naviState);
}
