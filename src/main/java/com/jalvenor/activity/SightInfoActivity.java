/*
 * Shows one sight's detail page: its title, a swipeable picture pager with position dots, an HTML
 * description from the app's assets in a WebView, and an optional voice guide. onCreate and
 * onNewIntent read the same extras (name, voice, image, info) and pass them to showContent, so a
 * reused activity redraws for the new sight. The play button toggles one shared MediaPlayer
 * through the isPlaying flag. onPause, onNewIntent, onDestroy and the completion listener also
 * reset that flag. If the voice pack is not yet downloaded, the button asks before starting a
 * TempFileManager download job, which the back button and onDestroy stop.
 */
package com.jalvenor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalvenor.HunanForestBotanicalGarden.R;
import com.jalvenor.model.MyMemManager;
import com.jalvenor.model.TempFileManager;

import java.io.File;
import java.util.ArrayList;

public class SightInfoActivity extends Activity implements View.OnClickListener {//定义景点信息类

	private RelativeLayout navTop_relative_Layout;//声明布局对象
	private TempFileManager m_voice_load_manager;//声明临时文件管理类
	/**
	 * Stays null until the user accepts the download dialog. While it is set, tapping play shows
	 * no dialog again. The back button and onDestroy stop it and set it back to null.
	 */
	private TempFileManager.DownLoadJob download_job;//定义下载信息任务
	private ProgressBar download_progressBar;//定义下载进度条
	private String voice_file_name;//定义语音文件名
	private MediaPlayer mediaPlayer;//定义多媒体类
	/**
	 * Set to true only after playMusic succeeds. onClick reads it to choose between playing and
	 * pausing.
	 */
	private boolean isPlaying;//定义是否播放的标志
	private LinearLayout m_download_area;//定义线性布局对象
	private ViewPager sight_viewPager;//定义图片翻页视图
	private ImageView imageView;//声明图片视图对象
	private ImageView[] imageViews;//声明图片视图的数组
	/**
	 * Holds one slot per picture, so its size is the pager's page count. instantiateItem fills a
	 * slot and destroyItem empties it again.
	 */
	private ArrayList<ImageView> list;//声明图片视图的动态数组
	private String[] imagefile;//声明景点的图像名字
	private Bitmap bm=null; //Bitmap 图片
	private WebView info_text_view = null;  //webview控件
	private LinearLayout info_text_view_layout = null;  //信息布局
	private ScrollView info_text_view_scrollview_layout;//声明滚动视图
	private int width; //宽度
	private int hight; //高度
	private float  density; //密度
	private boolean showImage = false;//声明图片显示状态

	@Override
	protected void onCreate(Bundle savedInstanceState) {//创建onCreate方法
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//不显示标题栏
		setContentView(R.layout.activity_sight_info);//设置当前所显示的内容视图
		m_voice_load_manager = new TempFileManager();//创建临时文件管理对象
		download_progressBar = (ProgressBar)findViewById(R.id.download_voice);//找出进度条对象
		
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);//获得窗口服务
		DisplayMetrics displayMetrics = new DisplayMetrics();//声明显示信息对象
		wm.getDefaultDisplay().getMetrics(displayMetrics);//获得默认显示对象的指标
		
		ViewGroup.LayoutParams p = download_progressBar.getLayoutParams();//获得布局参数对象
		// Example: heightPixels 1280 and density 2.0 give 1280/800*2.0*8 = 25.6, plus 0.5 rounds
		// to 26 px.
		p.height = (int)((float)displayMetrics.heightPixels/800.0f*displayMetrics.density*8.0f+0.5);//按屏幕高度和密度计算进度条高度
		download_progressBar.setLayoutParams(p);//设置进度条布局的参数
		m_download_area = (LinearLayout)findViewById(R.id.download_area);//找到下载区域
		m_download_area.setVisibility(View.GONE);//隐藏界面
		
		Bundle iBundle = this.getIntent().getExtras();//获得传进来的上一个activity传回来的参数
		String name = iBundle.getString("name");//获得包裹名称
		voice_file_name = iBundle.getString("voice");//获得包裹声音
		imagefile = iBundle.getStringArray("image");//获得包裹图像
		String info = iBundle.getString("info");//获得包裹的所有内容
		
		isPlaying = false;//设置是否播放的初值为false
		mediaPlayer = new MediaPlayer();//创建多媒体对象
		
		ImageView right_button = (ImageView)findViewById(R.id.activity_topright_button);//获得右上角的播放声音钮
		right_button.setImageResource(R.drawable.info_voice);//设置图片源的图片ID
		// A null or empty voice name hides the play button, so this sight never offers playback.
		if( voice_file_name==null|| voice_file_name.equals("") ){//如果声音文件为空
			right_button.setVisibility(View.GONE);//隐藏play钮
		} else {//否则
			right_button.setVisibility(View.VISIBLE);//按钮显示
			right_button.setOnClickListener(this);//设置监听选择器
		}
		
		ImageView left_button = (ImageView)findViewById(R.id.activity_topleft_button);//获得返回钮
		left_button.setImageResource(R.drawable.back);//设置源图片图标资源
		left_button.setVisibility(View.VISIBLE);//设置是否需要显示该按钮
		left_button.setOnClickListener(this);//设置监听选择器

		info_text_view_layout = (LinearLayout)findViewById(R.id.sight_info_text_layout);//找到线性布局的ID
		info_text_view = (WebView)findViewById(R.id.sight_info_text);
		
		wm.getDefaultDisplay().getMetrics(displayMetrics);//获取默认显示的指数
		
        width = displayMetrics.widthPixels;//宽度
        hight = displayMetrics.heightPixels;//高度
        density = displayMetrics.density;//密度

		info_text_view_scrollview_layout = (ScrollView)findViewById(R.id.sight_info_text_scrollViewlayout);//找到滚动视图的布局

		showContent(name,imagefile,info);
	}

	@Override
	protected void onNewIntent(Intent intent) {//创建启动新的意图
		super.onNewIntent(intent);
		// Runs when the activity is relaunched for another sight while it still exists. The layout
		// sizing from onCreate is kept, and only the sight's data and buttons are refreshed.
		Bundle iBundle = intent.getExtras();//获取由上一个activity传回的意图，内容包含在包裹中
		String name = iBundle.getString("name");//获取包裹中的名字，类型为String
		voice_file_name = iBundle.getString("voice");//获取包裹中的声音文件名，类型为String
		imagefile = iBundle.getStringArray("image");//获得包裹中的图像数据，类型为String[]
		String info = iBundle.getString("info");//获得包裹中的内容信息，类型为String
		// The play button follows the new sight's voice file.
		ImageView right_button = (ImageView)findViewById(R.id.activity_topright_button);
		if( voice_file_name==null|| voice_file_name.equals("") ){
			right_button.setVisibility(View.GONE);
		} else {
			right_button.setVisibility(View.VISIBLE);
			right_button.setOnClickListener(this);
		}
		// 设置信息
		// The previous sight's voice stops with it.
		if(isPlaying) mediaPlayer.pause();
		isPlaying = false;//设置是否播放的标志位未false
		showContent(name,imagefile,info);
	}
	
	/**
	 * Sets the title and sizes the picture frame to the screen. It then either rebuilds the dots
	 * and pager for the given pictures, or hides them and moves the WebView down. Last, it loads
	 * the info page.
	 */
	private void showContent(String name,String[]image,String info){//显示内容
		TextView title = (TextView)findViewById(R.id.activity_title);
		title.setText(name);
		
		WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);//获得窗口服务
		int width = wm.getDefaultDisplay().getWidth();//获得默认宽度
		int height = wm.getDefaultDisplay().getHeight();//获得默认高度
		
		// Example: on a screen 1280 px high, the scale is 1280/800*1.5 = 2.4, so the frame is
		// (int)(220*2.4+0.5) = 528 px.
		double height_scale = ((double)height)/800.0*1.5;
		double widthScale = ((double)width)/480.0*1.5;
		
		int imageFrame_height = (int)(220.0*height_scale+0.5);
		ViewGroup viewFrame  = (ViewGroup)findViewById(R.id.sight_viewFrame);		
		LinearLayout.LayoutParams viewFrame_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,imageFrame_height);
		viewFrame.setLayoutParams(viewFrame_params);
		
		sight_viewPager = (ViewPager)findViewById(R.id.sight_viewPager);
		// Only the first name is checked, so an array whose first entry is empty counts as having
		// no pictures.
		if(image[0].equals("")  == false){
			// A sight shown before without pictures may have hidden the frame and moved the page.
			viewFrame.setVisibility(View.VISIBLE);
			sight_viewPager.setVisibility(View.VISIBLE);
			((ViewGroup.MarginLayoutParams)info_text_view.getLayoutParams()).topMargin = 0;
			try {
				ViewGroup group = (ViewGroup)findViewById(R.id.sight_viewGroup);
				// the dots of an earlier sight go
				group.removeAllViews();
				
				//set point nums
				list = new ArrayList<ImageView>();
				// Null placeholders make getCount equal the number of pictures before any page is
				// built. Pages are filled in lazily as the pager asks for them.
				for (int i = 0; i <image.length ; i++) {
					list.add(null);
				}
				imageViews = new ImageView[list.size()];
				for (int i = 0; i < list.size(); i++) {
					imageView = new ImageView(this);
					imageView.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
					imageView.setPadding(10, 0, 10, 0);
					imageViews[i] = imageView;
					// The first dot starts selected to match page 0, which the pager shows after a
					// new adapter is set.
					if (i == 0) {
						imageViews[i].setBackgroundResource(R.drawable.point_selected);
					} else {
						imageViews[i].setBackgroundResource(R.drawable.point_normal);
					}
					group.addView(imageView);
				}
				
				// A new adapter is set each time, so the pager rebuilds its pages from the new
				// imagefile array.
				sight_viewPager.setAdapter(new MyAdapter());// 设置适配器
				sight_viewPager.setOnPageChangeListener(new MyListener());// 设置滑动监听
				
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		} else {
			viewFrame.setVisibility(View.GONE);
			sight_viewPager.setVisibility(View.GONE);
			showImage = false;
			

			ViewGroup.MarginLayoutParams info_text_view_margin = (ViewGroup.MarginLayoutParams)info_text_view.getLayoutParams();
			// topMargin is in pixels, so the WebView sits 130 px lower whatever the screen
			// density.
			info_text_view_margin.topMargin = 130;

		}
		
		// info is a path relative to the assets folder. The client below loads every clicked link
		// inside this same WebView, because it loads the URL itself and returns true.
		if(info != null && !info.equals("")){
			info_text_view.getSettings().setJavaScriptEnabled(true);
			info_text_view.setWebViewClient(new WebViewClient(){          //不调用web默认浏览器
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
			});
			info_text_view.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);//滚动条显示方式
			info_text_view.loadUrl("file:///android_asset/"+info);
		}else{
			info_text_view.loadUrl("");
		}
	}
	
   /**
    * Pages are built on demand from imagefile and dropped as the pager discards them, so only the
    * pager's cached pages hold bitmaps.
    */
   class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page's key object is its ImageView, so identity is the match.
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {//获得图标的位置
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			// 销毁一个资源，ViewPager有一个显示缓存
			((ViewPager) arg0).removeView(list.get(arg1));
			// Clearing the slot drops the last reference the adapter holds to that page's view.
			// The gc call only requests a collection.
			list.set(arg1, null);
			System.gc();
		}

		@Override
		public void finishUpdate(View arg0) {

		}
		
		@Override
		public Object instantiateItem(View arg0, int arg1) {//item自己的实例
			// 实例化资源
			ImageView mimageView = new ImageView(SightInfoActivity.this);
			System.out.println("56789------imagefile[arg1]---------:"+imagefile[arg1]);

			// The index into imagefile is valid because list was sized from the same array that
			// imagefile holds.
			mimageView.setImageBitmap(MyMemManager.readBitMapByLimit(SightInfoActivity.this, imagefile[arg1]));
			mimageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

			list.set(arg1, mimageView);
			((ViewPager) arg0).addView(mimageView);
			return mimageView;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}

	}

	
	class MyListener implements ViewPager.OnPageChangeListener {
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		
		@Override
		public void onPageSelected(int arg0) {
			// Each pass marks the chosen dot and resets the current one if it is not the chosen
			// one. By the end, only the dot at arg0 shows as selected.
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[arg0].setBackgroundResource(R.drawable.point_selected);
				if (arg0 != i) {
					imageViews[i].setBackgroundResource(R.drawable.point_normal);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {//检测视图所携带的数据
		switch(v.getId()){
		case R.id.activity_topright_button://语音播放钮
			if(voice_file_name==null || voice_file_name.equals("")) break;//没有语音文件，跳出

			// If the voice pack is missing, a dialog appears only when no job exists and the
			// storage folder exists. It says a download is in progress if one is, and otherwise
			// offers to download. Every other case does nothing.
			if(isPlaying==false){//开始播放
				if(m_voice_load_manager.checkVoiceIsDownloaded()==false){
					if(download_job==null && m_voice_load_manager.isStorageFileSystemCreated()==true){
						if(m_voice_load_manager.isCurDownloading()==true){

							AlertDialog.Builder  builder = new AlertDialog.Builder (SightInfoActivity.this);
							builder.setCancelable(false);
							builder.setTitle("提醒");
							builder.setPositiveButton("确定",
									new DialogInterface.OnClickListener()
									{
										public void onClick(
												DialogInterface dialog, int which)
										{
											dialog.dismiss();
										}
									});
							builder.setMessage("当前正在下载语音导游讲解资源包,不能播放语音!");
							AlertDialog infoDialog = builder.create();

							infoDialog.show();

							break;
						}
						AlertDialog.Builder  builder = new AlertDialog.Builder (SightInfoActivity.this);
						builder.setCancelable(false);
						builder.setTitle("提醒");
						builder.setPositiveButton("立即下载",
								new DialogInterface.OnClickListener()
								{
									public void onClick(
											DialogInterface dialog, int which)
									{
										// The job is kept so the back button and onDestroy can
										// stop it. The progress bar and download area are passed
										// to the manager along with it.
										download_job = m_voice_load_manager.startDownloadJob(download_progressBar,m_download_area);
										dialog.dismiss();
									}
								});
						builder.setNegativeButton("以后再说",
								new DialogInterface.OnClickListener()
								{
									public void onClick(
											DialogInterface dialog, int which)
									{
										dialog.dismiss();
									}

								});
						builder.setMessage("收听语音导游讲解,需要下载25.7M资源包!");
						AlertDialog infoDialog = builder.create();

						infoDialog.show();
						break;
					}
					break;
				}
				// Voice files live under LOCAL_DATA_PATH. If the file is missing, nothing plays
				// and isPlaying stays false.
				File file = new File(TempFileManager.LOCAL_DATA_PATH+"/"+voice_file_name);
				if(file.exists()&&file.isFile()){
					if(!playMusic(file.getPath())) break;
					isPlaying = true;
				}
				break;
			}else{	//暂停播放
				// A later tap goes through playMusic, which resets the player, so playback
				// restarts from the start instead of resuming.
				isPlaying = false;
				mediaPlayer.pause();
			}
			break;
		case R.id.activity_topleft_button://返回
			// The download is stopped before finishing, so the job does not outlive the page.
			if(download_job!=null){
				download_job.stopJob();
				download_job = null;
			}
			SightInfoActivity.this.finish();
			break;
		}
	}
	
	@Override
	public void onResume() {//进入窗口时延迟调整信息视图高度
		super.onResume();
		
		// The Handler is made on the main thread, so handleMessage runs there. The 500 ms delay
		// leaves time for the views to be measured before their heights are read.
		Handler handler = new Handler ()  
        {  
            public void handleMessage(Message msg)   
            {  
                super.handleMessage(msg);  
               if(msg.what == 1)  
                {  
            	   int scrollview_layout_hight=info_text_view_scrollview_layout.getHeight();
            	   int layout_hight = info_text_view_layout.getHeight();
            	   int info_hight = info_text_view.getHeight();
            	   int image_hight = sight_viewPager.getHeight();

            	   // Example: scroll view 1000, content layout 700 and pager 330 give the WebView
            	   // a height of 670. The page then fills the space below the pictures.
            	   if(scrollview_layout_hight > layout_hight){
                 	   int min_hight = scrollview_layout_hight-image_hight;
                 	   ViewGroup.LayoutParams p = info_text_view.getLayoutParams();
                 	   p.height = min_hight;
                 	   info_text_view.setLayoutParams(p);
            	   }

                }  
            }  
        };  
        
        handler.sendEmptyMessageDelayed(1, 500);//handler使用message来传获取的消息
	}
	
	@Override
	public void onPause() {//切出界面时暂停播放
		super.onPause();
		if(isPlaying == true){
			mediaPlayer.pause();
			isPlaying = false;
		}
		
	}
	
	@Override
	public void onDestroy(){
		if(bm != null && !bm.isRecycled()){
			bm.recycle();
		}
		if(info_text_view != null){
			// The WebView is taken out of its parent before destroy, so the layout no longer
			// refers to a destroyed view.
			info_text_view_layout.removeView(info_text_view);
			info_text_view.removeAllViews();
			info_text_view.destroy();
		}
		if(isPlaying){
			mediaPlayer.pause();
		}
		// Release happens whether or not audio is playing. The player must not be used after this.
		mediaPlayer.release();
		
		isPlaying = false;
		if(download_job != null){//停止下载任务
			download_job.stopJob();
			download_job = null;
		}
		super.onDestroy();//销毁信息
	}
	
	/**
	 * prepare() blocks until the file is ready. The completion listener clears isPlaying, so the
	 * next tap plays again instead of pausing. Returns false when the file cannot be played.
	 */
	private boolean playMusic(String path){
		try{
			// reset returns the player to the idle state from any earlier playback, because
			// setDataSource is valid only when idle.
			mediaPlayer.reset();//重置
			mediaPlayer.setDataSource(path);
			mediaPlayer.prepare();
			mediaPlayer.start();
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer arg0) {
					isPlaying = false;
				}
			});
			return true;
		}catch (Exception e){
			e.printStackTrace();
			return false;
		}
	}
}
