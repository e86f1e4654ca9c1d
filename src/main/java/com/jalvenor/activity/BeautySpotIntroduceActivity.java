/*
 * Shows one HTML page from the app's assets in a WebView under a title bar whose left button
 * closes the activity. The title and file name are fixed at construction, so a subclass shows
 * another page only by passing them to the protected constructor.
 */
package com.jalvenor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvenor.HunanForestBotanicalGarden.R;

/**
 * 景区概况: shows a page from the assets folder under a title bar.
 */
public class BeautySpotIntroduceActivity extends Activity implements View.OnClickListener {
	private String pageTitle;
	private String pageFile;

	/**
	 * Android creates activities through a public no-argument constructor, so this one supplies
	 * the defaults for the scenic-area page.
	 */
	public BeautySpotIntroduceActivity() {
		this("景区概况", "introduce.html");
	}

	protected BeautySpotIntroduceActivity(String pageTitle, String pageFile) {
		this.pageTitle = pageTitle;
		this.pageFile = pageFile;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_baseweb);
		TextView title = (TextView) findViewById(R.id.activity_title);
		title.setText(pageTitle);
		ImageView left_button = (ImageView) findViewById(R.id.activity_topleft_button);
		left_button.setVisibility(View.VISIBLE);
		left_button.setOnClickListener(this);
		WebView webView = (WebView) findViewById(R.id.baseweb_webview);
		webView.loadUrl("file:///android_asset/" + pageFile);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.activity_topleft_button) {
			finish();
		}
	}
}
