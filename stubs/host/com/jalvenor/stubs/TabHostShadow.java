/*
 * Stand-in for the part of Android's tab machinery that Robolectric's own TabHost shadow leaves
 * out: it puts each tab's indicator into the TabWidget, as the host does, so that
 * MainNavigatorActivity finds its tab buttons there, each with an equal share of the bar, and a
 * tap on a button makes its tab current in the TabHost that the app reads (Robolectric's
 * TabActivity hands the app a TabHost of its own, not the window's). Registered in
 * robolectric.properties.
 */
package com.jalvenor.stubs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

@Implements(TabHost.class)
public class TabHostShadow extends ShadowTabHost {
	@RealObject
	TabHost host;

	@Override
	@Implementation
	protected void addTab(TabHost.TabSpec spec) {
		ShadowTabHost.ShadowTabSpec s = Shadow.extract(spec);
		View indicator = s.getIndicatorAsView();
		super.addTab(spec);
		if (indicator != null) {
			host.removeView(indicator);
			// an equal share of the bar, and a tap makes the tab current, as TabWidget does
			indicator.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
			getTabWidget().addView(indicator);
			final int index = getTabWidget().getTabCount() - 1;
			indicator.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					host.setCurrentTab(index);
				}
			});
		}
	}
}
