/*
 * Stand-in for the part of Android's tab machinery that Robolectric's own TabHost shadow leaves
 * out: it puts each tab's indicator into the TabWidget, as the host does, so that
 * MainNavigatorActivity finds its tab buttons there. Registered in robolectric.properties.
 */
package com.jalvenor.stubs;

import android.view.View;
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
			getTabWidget().addView(indicator);
		}
	}
}
