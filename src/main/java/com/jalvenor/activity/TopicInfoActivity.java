/*
 * Shows one topic page: the title comes from the "name" extra, and a non-empty "info" extra names
 * an asset file that is loaded into a WebView. The back button finishes the activity, and
 * onDestroy detaches and destroys the WebView.
 */
package com.jalvenor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvenor.HunanForestBotanicalGarden.R;

public class TopicInfoActivity extends Activity {
	
    private WebView info_text_view = null;
    private LinearLayout info_text_view_layout = null;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_topic_info);
		
		Bundle bundle = getIntent().getExtras();
		String name = bundle.getString("name");
		String info = bundle.getString("info");
		
		TextView title = (TextView)findViewById(R.id.activity_title);
        title.setText(name);
        
        ImageView left_button = (ImageView)findViewById(R.id.activity_topleft_button);
        left_button.setImageResource(R.drawable.back);
        left_button.setVisibility(View.VISIBLE);
        
        left_button.setOnClickListener(new View.OnClickListener() {
 		   
 		   @Override
 		   public void onClick(View v) {
 			  switch (v.getId()) {
 			      case R.id.activity_topleft_button: {
 			    	  finish();
 			      }
 			      break;
 			      default: break;
 			  }
 		   }
 		   
 	   });
	      
        info_text_view_layout = (LinearLayout)findViewById(R.id.topic_info_text_layout);
        info_text_view = (WebView)findViewById(R.id.topic_info_text);
        
      	// With a null or empty "info" nothing is loaded and the WebView stays blank.
      	if (info != null && !info.equals("")) {
      		info_text_view.getSettings().setJavaScriptEnabled(true);
      		// Loading the clicked URL into the same view and returning true keeps followed links
      		// inside this WebView instead of handing them to another app.
      		info_text_view.setWebViewClient(new WebViewClient(){
    	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
    	     		view.loadUrl(url);
    	   	      	return true;
    	        }
    	    });
    	    
    		info_text_view.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
    		info_text_view.loadUrl("file:///android_asset/" + info);
      	}
	}
	
	@Override
	public void onDestroy() {
		if (info_text_view != null) {
			// The WebView is taken out of its layout before destroy(), so the hierarchy is not
			// left holding a destroyed view.
			info_text_view_layout.removeView(info_text_view);
			info_text_view.removeAllViews();
			info_text_view.destroy();
		}
		super.onDestroy();
	}
}
