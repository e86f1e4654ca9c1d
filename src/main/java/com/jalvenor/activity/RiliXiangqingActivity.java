package com.jalvenor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvenor.HunanForestBotanicalGarden.R;

public class RiliXiangqingActivity extends Activity implements OnClickListener {

	/**
	 * Header image button; onCreate makes it visible and routes its clicks to onClick, which
	 * finishes the activity.
	 */
	private ImageView activity_topleft_button;
	/**
	 * Displays the selected asset page; JavaScript is turned on for it in onCreate.
	 */
	private WebView mWebview;
	/**
	 * Group number taken from the "tag" extra; Bundle.getInt gives 0 when the key is absent, and 0
	 * matches no group, so nothing is loaded.
	 */
	int mTag;
	/**
	 * Slot inside the group, taken from the "postion" extra; the sender must use this exact key
	 * spelling or the value reads as 0.
	 */
	int mPostion;
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.gc();
		// requestWindowFeature must run before setContentView, because Android rejects window
		// features requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题
		setContentView(R.layout.web_xiangqing); //此处为webview的main
		
		Intent intent = getIntent();
		// Both extras are read once here and never refreshed, so a new Intent delivered to a
		// running instance does not change the page.
		mTag = intent.getExtras().getInt("tag");
		mPostion = intent.getExtras().getInt("postion");
		//取标题
		TextView title = (TextView) findViewById(R.id.activity_title);
		// The button is looked up in the inflated layout, so the web_xiangqing layout must contain
		// activity_topleft_button as well as the title and the WebView.
		activity_topleft_button = (ImageView) findViewById(R.id.activity_topleft_button);
		activity_topleft_button.setVisibility(View.VISIBLE);
		activity_topleft_button.setOnClickListener(this);
		//直接获取XML的webview组件
        mWebview = (WebView) findViewById(R.id.web_xiangqing);
        // Scripts inside the asset pages run only because of this setting, which is also why the
        // SetJavaScriptEnabled lint warning is suppressed on onCreate.
        mWebview.getSettings().setJavaScriptEnabled(true); //支持js
        // Gives the WebView input focus, so key events go to the loaded page instead of other
        // views.
        mWebview.requestFocus();
        
        //在当前WebView内打开页面
        mWebview.setWebViewClient(new WebViewClient());
        // The group blocks are chained with plain if, not else-if, but each tests a different tag
        // value, so at most one block runs. For example, tag 4 with postion 2 sets the second
        // title of group 4 and loads x_hubeiyangtijia.html. A tag outside 1 to 12 leaves the title
        // as the layout set it and the WebView blank.
        if (mTag == 1){
        	// Each slot pairs one title string with one asset file name, and the two must be
        	// changed together. The HTML file must exist under assets, or the WebView shows its
        	// own error page instead of content.
        	if (mPostion == 1){
        		title.setText("银杉");
        		mWebview.loadUrl("file:///android_asset/x_yinshan.html");// 加载assets目录下的html文件
        	}if(mPostion == 2){
        		title.setText("南方红豆杉");
        		mWebview.loadUrl("file:///android_asset/x_nanfanghongdoushan.html");
        	}if(mPostion == 3){
        		title.setText("钟萼木");
        		mWebview.loadUrl("file:///android_asset/x_zhongemu.html");
        	}
        }if(mTag == 2){
        	if (mPostion == 1){
        		title.setText("金钱松");
        		mWebview.loadUrl("file:///android_asset/x_jinqiansong.html");
        	}if(mPostion == 2){
        		title.setText("山茶");
        		mWebview.loadUrl("file:///android_asset/x_shancha.html");
        	}if(mPostion == 3){
        		title.setText("苏铁");
        		mWebview.loadUrl("file:///android_asset/x_sutie.html");
        	}
        }if(mTag == 3){
        	if (mPostion == 1){
        		title.setText("深山含笑");
        		mWebview.loadUrl("file:///android_asset/x_shenshanhanxiao.html");
        	}if(mPostion == 2){
        		title.setText("日本樱花");
        		mWebview.loadUrl("file:///android_asset/x_ribenyinghua.html");
        	}if(mPostion == 3){
        		title.setText("垂丝海棠");
        		mWebview.loadUrl("file:///android_asset/x_chuisihaitang.html");
        	}
        }if(mTag == 4){
        	if (mPostion == 1){
        		title.setText("棱角山帆");
        		mWebview.loadUrl("file:///android_asset/x_lingjiaoshanfan.html");
        	}if(mPostion == 2){
        		title.setText("湖北羊蹄甲");
        		mWebview.loadUrl("file:///android_asset/x_hubeiyangtijia.html");
        	}if(mPostion == 3){
        		title.setText("锦绣杜鹃");
        		mWebview.loadUrl("file:///android_asset/x_jinxiudujuan.html");
        	}
        }if(mTag == 5){
        	if (mPostion == 1){
        		title.setText("阔叶十大功劳");
        		mWebview.loadUrl("file:///android_asset/x_kuoyeshidagonglao.html");
        	}if(mPostion == 2){
        		title.setText("牡丹");
        		mWebview.loadUrl("file:///android_asset/x_mudan.html");
        	}if(mPostion == 3){
        		title.setText("红王子锦带");
        		mWebview.loadUrl("file:///android_asset/x_hongwangzijindai.html");
        	}
        }if(mTag == 6){
        	if (mPostion == 1){
        		title.setText("芍药");
        		mWebview.loadUrl("file:///android_asset/x_shaoyao.html");
        	}if(mPostion == 2){
        		title.setText("月季");
        		mWebview.loadUrl("file:///android_asset/x_yueji.html");
        	}if(mPostion == 3){
        		title.setText("猴欢喜");
        		mWebview.loadUrl("file:///android_asset/x_houhuanxi.html");
        	}
        }if(mTag == 7){
        	if (mPostion == 1){
        		title.setText("杨梅");
        		mWebview.loadUrl("file:///android_asset/x_yangmei.html");
        	}if(mPostion == 2){
        		title.setText("紫藤");
        		mWebview.loadUrl("file:///android_asset/x_ziteng.html");
        	}if(mPostion == 3){
        		title.setText("檫木");
        		mWebview.loadUrl("file:///android_asset/x_camu.html");
        	}
        }if(mTag == 8){
        	if (mPostion == 1){
        		title.setText("梧桐");
        		mWebview.loadUrl("file:///android_asset/x_wutong.html");
        	}if(mPostion == 2){
        		title.setText("樟树");
        		mWebview.loadUrl("file:///android_asset/x_zhang.html");
        	}if(mPostion == 3){
        		title.setText("桃");
        		mWebview.loadUrl("file:///android_asset/x_tao.html");
        	}
        }if(mTag == 9){
        	if (mPostion == 1){
        		title.setText("臭辣吴萸");
        		mWebview.loadUrl("file:///android_asset/x_choulawuyu.html");
        	}if(mPostion == 2){
        		title.setText("桂花");
        		mWebview.loadUrl("file:///android_asset/x_guihua.html");
        	}if(mPostion == 3){
        		title.setText("北美鹅掌楸");
        		mWebview.loadUrl("file:///android_asset/x_ezhangqiu.html");
        	}
        }if(mTag == 10){
        	if (mPostion == 1){
        		title.setText("菊花");
        		mWebview.loadUrl("file:///android_asset/x_juhua.html");
        	}if(mPostion == 2){
        		title.setText("红叶石楠");
        		mWebview.loadUrl("file:///android_asset/x_hongyeshinan.html");
        	}if(mPostion == 3){
        		title.setText("枫香");
        		mWebview.loadUrl("file:///android_asset/x_fengxiang.html");
        	}
        }if(mTag == 11){
        	if (mPostion == 1){
        		title.setText("银杏");
        		mWebview.loadUrl("file:///android_asset/x_yinxing.html");
        	}if(mPostion == 2){
        		title.setText("红叶杨");
        		mWebview.loadUrl("file:///android_asset/x_hongyeyang.html");
        	}if(mPostion == 3){
        		title.setText("金森女贞");
        		mWebview.loadUrl("file:///android_asset/x_jinsennvzhen.html");
        	}
        }if(mTag == 12){
        	// Group 12 is the last mapping; a new group needs its own outer block with three slot
        	// checks, plus matching HTML files in assets.
        	if (mPostion == 1){
        		title.setText("对节白蜡木");
        		mWebview.loadUrl("file:///android_asset/x_duijiebailamu.html");
        	}if(mPostion == 2){
        		title.setText("法国冬青");
        		mWebview.loadUrl("file:///android_asset/x_faguodongqing.html");
        	}if(mPostion == 3){
        		title.setText("罗汉松");
        		mWebview.loadUrl("file:///android_asset/x_luohansong.html");
        	}
        }
	}



	@Override
	public void onClick(View v) {
		// Dispatches on view id; only the top-left button does anything, and any other view
		// registered here falls through to default and is ignored.
		switch (v.getId()) {
		case R.id.activity_topleft_button:
			finish();
			break;

		default:
			break;
		}
	}

}
