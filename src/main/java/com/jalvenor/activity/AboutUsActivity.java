/*
 * Shows the about page: a title bar whose left button closes the activity, and a line with the
 * app's name and the versionName read from the package manager for this app's own package.
 */
package com.jalvenor.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvenor.HunanForestBotanicalGarden.R;

/**
 * 关于我们: the app's name and version.
 */
public class AboutUsActivity extends Activity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about_us);
		TextView title = (TextView) findViewById(R.id.activity_title);
		title.setText("关于我们");
		ImageView left_button = (ImageView) findViewById(R.id.activity_topleft_button);
		left_button.setVisibility(View.VISIBLE);
		left_button.setOnClickListener(this);
		// Stays empty if the lookup fails, so the line then reads only the app name followed by "
		// V".
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		TextView more_version = (TextView) findViewById(R.id.more_version);
		more_version.setText(getString(R.string.app_name) + " V" + version);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.activity_topleft_button) {
			finish();
		}
	}
}
