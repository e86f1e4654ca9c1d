package com.jalvenor.activity;

/**
 * 游客须知: the visitor notice page from the assets folder.
 */
public class NoticeActivity extends BeautySpotIntroduceActivity {
	public NoticeActivity() {
		super("游客须知", "notice.html");
	}
}
