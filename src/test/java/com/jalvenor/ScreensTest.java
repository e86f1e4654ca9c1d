/*
 * Opens the remaining screens one at a time under Robolectric and checks what they show and which
 * screens or dialogs they lead to: the more-tab menu, traffic and ticket navigation, the photo
 * album, weather, settings, sight pages and topics. Screens that load over the network are awaited
 * with waitUntil. Pictures come either from the app's usual server or from slowPictureServer, a
 * local socket server that delays replies and cuts one short. Several tests change shared statics
 * or files on the emulated sdcard, and either restore them or clear them first, so each starts
 * from freshDevice and a known cache.
 */
package com.jalvenor;

import static com.jalvenor.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvenor.HunanForestBotanicalGarden.R;
import com.jalvenor.activity.AboutUsActivity;
import com.jalvenor.activity.BeautySpotIntroduceActivity;
import com.jalvenor.activity.MoreTabActivity;
import com.jalvenor.activity.NocketActivity;
import com.jalvenor.activity.NoticeActivity;
import com.jalvenor.activity.PhotoAlbumActivity;
import com.jalvenor.activity.SettingsActivity;
import com.jalvenor.activity.SightInfoActivity;
import com.jalvenor.activity.TopicBeaconActivity;
import com.jalvenor.activity.TopicInfoActivity;
import com.jalvenor.activity.TopicTabActivity;
import com.jalvenor.activity.TrafficActivity;
import com.jalvenor.activity.WeatherActivity;
import com.jalvenor.activity.positionOfMapAcitivty;
import com.jalvenor.model.ServerLetManager;
import com.jalvenor.model.TempFileManager;
import com.jalvenor.model.VSightDataManager;
import com.jalvenor.waterfall.AsyncImageLoader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	@Before
	public void setUp() throws Exception {
		freshDevice();
	}

	/**
	 * Reads the title bar text from the window's decor view.
	 */
	private static String title(Activity a) {
		return text(a.getWindow().getDecorView(), R.id.activity_title);
	}

	@Test
	public void moreTabOpensEachCommandsScreen() {
		MoreTabActivity more = Robolectric.buildActivity(MoreTabActivity.class).setup().get();
		ListView list = (ListView) more.findViewById(R.id.more_command_list);
		// Menu order: row i must start screens[i].
		Class<?>[] screens = { BeautySpotIntroduceActivity.class, TrafficActivity.class, PhotoAlbumActivity.class,
				WeatherActivity.class, NocketActivity.class, SettingsActivity.class, NoticeActivity.class, AboutUsActivity.class };
		for (int i = 0; i < screens.length; i++) {
			clickRow(list, i);
			// The start is checked after 600 ms of main-looper time, so a start the menu posts
			// with a delay inside that window is still caught.
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
			assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
		}
		NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class).setup().get();
		assertEquals("游客须知", title(notice));
		assertEquals("file:///android_asset/notice.html",
				Shadows.shadowOf((WebView) notice.findViewById(R.id.baseweb_webview)).getLastLoadedUrl());
		assertEquals("湖南省森林植物园 V1.0", text(Robolectric.buildActivity(AboutUsActivity.class).setup().get()
				.getWindow().getDecorView(), R.id.more_version));
	}

	@Test
	public void trafficNavigationHandsTheFixAndTheGardenToAutoNavi() {
		// Registering this package makes it the one entry in the navigation choice.
		PackageInfo amap = new PackageInfo();
		amap.packageName = "com.autonavi.minimap";
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(amap);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Shadows.shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		TrafficActivity traffic = Robolectric.buildActivity(TrafficActivity.class).setup().get();
		traffic.findViewById(R.id.navigate_button).performClick();
		ShadowAlertDialog choice = Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(Arrays.asList("高德地图"), Arrays.asList(choice.getItems()));
		// Choosing the entry starts locating, which the locate indicator shows.
		choice.clickOnItem(0);
		assertEquals(View.VISIBLE, traffic.findViewById(R.id.locate_indication).getVisibility());
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(113.0);
		fix.setLatitude(28.2);
		// The first GPS location ends locating and starts the route intent, starting at that
		// location and ending at the garden's fixed point.
		Shadows.shadowOf(lm).simulateLocation(fix);
		Intent intent = nextStarted();
		assertEquals("com.autonavi.minimap", intent.getPackage());
		String uri = intent.getData().toString();
		assertTrue(uri, uri.startsWith("androidamap://route?"));
		assertTrue(uri, uri.contains("slat=28.2&slon=113.0&dlat=28.108434&dlon=113.023717"));
		// a new wait 50 s later runs its own 100 s; the first wait's timeout does not end it
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
		traffic.findViewById(R.id.navigate_button).performClick();
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals(View.VISIBLE, traffic.findViewById(R.id.locate_indication).getVisibility());

		NocketActivity ticket = Robolectric.buildActivity(NocketActivity.class).setup().get();
		// The ticket screen offers the same single choice.
		ticket.findViewById(R.id.navigate_button).performClick();
		assertEquals(Arrays.asList("高德地图"), Arrays.asList(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
	}

	@Test
	public void photoAlbumShowsTheListedPhotosFromTheServer() throws Exception {
		// Clearing the cache makes the album fetch its pictures from the server.
		new TempFileManager().clearTempFiles();
		PhotoAlbumActivity album = Robolectric.buildActivity(PhotoAlbumActivity.class).setup().get();
		final LinearLayout left = (LinearLayout) album.findViewById(R.id.waterfall_column_1);
		LinearLayout right = (LinearLayout) album.findViewById(R.id.waterfall_column_2);
		// Photos are split over two columns: the left one holds two, and the right column's first
		// is 湖心岛.
		assertEquals(2, left.getChildCount());
		assertEquals("湖心岛", text(right.getChildAt(0), R.id.waterfall_image_name));
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) left.getChildAt(1).findViewById(R.id.waterfall_image)).getDrawable() != null;
			}
		});
		// The fetched picture must be saved under the cache folder on the sdcard.
		assertTrue(new File("/sdcard/" + TempFileManager.TEMP_FILE_PATH, "damen.png").isFile());
	}

	/** A picture server that answers slowly; its first reply for cut.png breaks off midway. */
	private static ServerSocket slowPictureServer(final byte[] picture, final AtomicInteger open, final AtomicInteger most)
			throws IOException {
		// Port 0 takes any free port, with a backlog of 10, bound to loopback only. The test reads
		// the chosen port back.
		final ServerSocket server = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
		final AtomicBoolean cut = new AtomicBoolean();
		new Thread() {
			public void run() {
				// Accepts until close. Closing makes accept throw, and isClosed then ends the
				// loop.
				while (!server.isClosed()) {
					try {
						final Socket s = server.accept();
						// Each connection gets its own thread, so slow replies overlap and the
						// count of open connections means something.
						new Thread() {
							public void run() {
								try {
									// open counts the connections being served, and most keeps the
									// highest value open ever reached.
									most.accumulateAndGet(open.incrementAndGet(), Math::max);
									String request = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
									// The 300 ms pause holds each connection open long enough for
									// parallel requests to overlap.
									Thread.sleep(300);
									OutputStream out = s.getOutputStream();
									// Only the first request for cut.png is cut, because
									// compareAndSet lets just one thread flip the flag.
									if (request.contains("cut.png") && cut.compareAndSet(false, true)) {
										// The chunk-size line promises more than the 1000 bytes
										// written, and no closing chunk follows, so the client
										// sees a body that stops short.
										out.write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\nbb8\r\n".getBytes());
										out.write(picture, 0, 1000);
									} else {
										out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + picture.length + "\r\n\r\n").getBytes());
										out.write(picture);
									}
									open.decrementAndGet();
									s.close();
								} catch (Exception e) {
								}
							}
						}.start();
					} catch (IOException closed) {
					}
				}
			}
		}.start();
		return server;
	}

	@Test
	public void picturesLoadThreeAtATimeAndOneCutOffIsFetchedAgainWhole() throws Exception {
		new TempFileManager().clearTempFiles();
		// 3000 zero bytes; every saved file must end up exactly this long.
		byte[] picture = new byte[3000];
		AtomicInteger open = new AtomicInteger(), most = new AtomicInteger();
		ServerSocket server = slowPictureServer(picture, open, most);
		final java.util.Map<String, Long> loaded = new java.util.HashMap<String, Long>();
		AsyncImageLoader loader = new AsyncImageLoader(TempFileManager.TEMP_FILE_PATH);
		String[] names = { "cut.png", "a.png", "b.png", "c.png", "d.png" };
		for (String name : names) {
			// Nothing is cached yet, so each call returns null and the picture arrives through the
			// callback.
			assertNull(loader.LoadImageFromServer("http://127.0.0.1:" + server.getLocalPort() + "/" + name,
					new AsyncImageLoader.ImageLoaderCallBackInterface() {
						public void FileHaveLoaded(String fileName, Object view) {
							// The callback records each file's name and its size on disk.
							loaded.put(new File(fileName).getName(), new File(fileName).length());
						}
					}, null));
		}
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return loaded.size() == 5;
			}
		});
		server.close();
		// At most three connections were ever open together, although five pictures were
		// requested.
		assertTrue("most " + most.get(), most.get() <= 3);
		for (String name : names) {
			// cut.png must also be 3000 bytes, so its cut-off first reply was fetched again in
			// full rather than kept.
			assertEquals(name, 3000L, (long) loaded.get(name));
		}
	}

	@Test
	public void weatherShowsTheServersDaysOrTheErrorReply() throws Exception {
		final WeatherActivity weather = Robolectric.buildActivity(WeatherActivity.class).setup().get();
		final LinearLayout days = (LinearLayout) weather.findViewById(R.id.wea_days);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return days.getChildCount() > 0;
			}
		});
		View root = weather.getWindow().getDecorView();
		// The first line joins the day's date, weekday, weather, temperature range and wind. The
		// current temperature and humidity have fields of their own.
		assertEquals("12月15日 星期二 多云 5℃~12℃ 北风3级", text(root, R.id.wea_data));
		assertEquals("9℃", text(root, R.id.wea_wendu));
		assertEquals("湿度:54%", text(root, R.id.wea_data_1));
		// Two forecast days, each with its text and an icon.
		assertEquals(2, days.getChildCount());
		assertEquals("12月17日 星期四 小雨 3℃~8℃", text(days.getChildAt(1), R.id.wea_day_text));
		assertNotNull(((ImageView) days.getChildAt(1).findViewById(R.id.wea_day_image)).getDrawable());

		String url = ServerLetManager.serverUrl;
		// No server answers on port 1 of this host, so the request fails and the screen must show
		// its failure text. The finally block restores the shared static for later tests.
		ServerLetManager.serverUrl = "http://api.service.example:1/axis2/servlet/WirelessInterface";
		try {
			final TextView today = (TextView) Robolectric.buildActivity(WeatherActivity.class).setup().get().findViewById(R.id.wea_data);
			waitUntil(new Callable<Boolean>() {
				public Boolean call() {
					return today.getText().toString().startsWith("天气获取失败");
				}
			});
		} finally {
			ServerLetManager.serverUrl = url;
		}
	}

	@Test
	public void settingsBindsAPhoneNumberAndClearsTheCache() throws Exception {
		File cache = new File("/sdcard/" + TempFileManager.TEMP_FILE_PATH);
		cache.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(cache, "a.png"));
		// A 2048-byte file makes the cache non-empty, so the size shows in KB with two decimals,
		// such as (2.00KB). The pattern also allows for other files.
		out.write(new byte[2048]);
		out.close();
		final SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		final View root = settings.getWindow().getDecorView();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The size is worked out in the background and is ready once the text starts with
				// a parenthesis.
				return text(root, R.id.storage_size).startsWith("(");
			}
		});
		assertTrue(text(root, R.id.storage_size), text(root, R.id.storage_size).matches("\\(\\d+\\.\\d\\dKB\\)"));
		assertEquals("(未绑定)", text(root, R.id.bind_phone));

		settings.findViewById(R.id.command_set_phone).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView number = (TextView) dialog.findViewById(R.id.bind_phone_number);
		// 12812345678 is refused, and the error is written into the number field itself.
		// 13812345678 is accepted: it closes the dialog, shows in the settings row and is stored.
		number.setText("12812345678");
		dialog.findViewById(R.id.command_bind).performClick();
		assertEquals("号码有误", number.getText().toString());
		number.setText("13812345678");
		dialog.findViewById(R.id.command_bind).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("(13812345678)", text(root, R.id.bind_phone));
		assertEquals("13812345678", new VSightDataManager(settings).getPhone());

		settings.findViewById(R.id.command_clear_storage).performClick();
		// Clearing also runs in the background. It is done when the size reads (空), and the folder
		// must then measure 0.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text(root, R.id.storage_size).equals("(空)");
			}
		});
		assertEquals(0, new TempFileManager().getTempFilePathSize());
	}

	private static Intent sightIntent(String name) {
		VSightDataManager dm = new VSightDataManager(RuntimeEnvironment.getApplication());
		dm.LoadData();
		com.jalvenor.model.SightInfo s = dm.getSights().get(name);
		// The page takes its sight from the name, voice, image and info extras, built here from
		// the loaded asset data.
		return new Intent().putExtra("name", s.name).putExtra("voice", s.voicefile)
				.putExtra("image", s.logoimagefile).putExtra("info", s.introduce);
	}

	private SightInfoActivity sightPage(String name) {
		return Robolectric.buildActivity(SightInfoActivity.class, sightIntent(name)).setup().get();
	}

	@Test
	public void sightPageShowsPicturesIntroAndDownloadsTheVoicePack() throws Exception {
		// Removing the unpacked marker makes the voice pack count as not downloaded, so the voice
		// button offers the download.
		new File(TempFileManager.LOCAL_DATA_PATH, ".unpacked").delete();
		SightInfoActivity page = sightPage("植物园大门");
		assertEquals("植物园大门", title(page));
		// The gate has two pictures, so the pager holds two pages and the dot row two dots.
		assertEquals(2, ((ViewPager) page.findViewById(R.id.sight_viewPager)).getAdapter().getCount());
		assertEquals(2, ((ViewGroup) page.findViewById(R.id.sight_viewGroup)).getChildCount());
		assertEquals("file:///android_asset/sight/damen.html",
				Shadows.shadowOf((WebView) page.findViewById(R.id.sight_info_text)).getLastLoadedUrl());

		page.findViewById(R.id.activity_topright_button).performClick();
		ShadowAlertDialog offer = Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("收听语音导游讲解,需要下载25.7M资源包!", offer.getMessage().toString());
		// Accepting starts the download. It is done when the voice check passes and the download
		// area is hidden.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		final View area = page.findViewById(R.id.download_area);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return new TempFileManager().checkVoiceIsDownloaded() && area.getVisibility() == View.GONE;
			}
		});
		// A WAV file longer than the 44-byte canonical header holds sound data, not just a header.
		assertTrue(new File(TempFileManager.LOCAL_DATA_PATH, "damen.wav").length() > 44);

		ActivityController<SightInfoActivity> island = Robolectric.buildActivity(SightInfoActivity.class, sightIntent("湖心岛")).setup();
		// 湖心岛 has no pictures and no voice, so both the picture frame and the voice button are
		// GONE.
		assertEquals(View.GONE, island.get().findViewById(R.id.sight_viewFrame).getVisibility());
		assertEquals(View.GONE, island.get().findViewById(R.id.activity_topright_button).getVisibility());
		// the open page handed another sight, twice: its pictures, dots and voice button show
		island.newIntent(sightIntent("植物园大门")).newIntent(sightIntent("植物园大门"));
		page = island.get();
		assertEquals("植物园大门", title(page));
		assertEquals(View.VISIBLE, page.findViewById(R.id.sight_viewFrame).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.sight_viewPager).getVisibility());
		assertEquals(2, ((ViewGroup) page.findViewById(R.id.sight_viewGroup)).getChildCount());
		assertEquals(View.VISIBLE, page.findViewById(R.id.activity_topright_button).getVisibility());
		assertTrue(page.findViewById(R.id.activity_topright_button).hasOnClickListeners());
	}

	@Test
	public void topicsListTheirPagesAndLocateOnTheMap() {
		TopicTabActivity topics = Robolectric.buildActivity(TopicTabActivity.class).setup().get();
		ListView list = (ListView) topics.findViewById(R.id.topic_list);
		assertEquals(Arrays.asList("樱花", "茶花", "杜鹃"), rows(list, R.id.topic_name));
		clickRow(list, 1);
		// Clicking a topic changes this same screen's title and page rather than starting another
		// activity.
		assertEquals("茶花", title(topics));
		assertEquals("file:///android_asset/topic/chahua.html",
				Shadows.shadowOf((WebView) topics.findViewById(R.id.topic_info_text)).getLastLoadedUrl());
		// The locate button starts the map, passing the topic's name.
		topics.findViewById(R.id.activity_topright_button).performClick();
		Intent intent = nextStarted();
		assertEquals(positionOfMapAcitivty.class.getName(), intent.getComponent().getClassName());
		assertEquals("茶花", intent.getStringExtra("name"));

		TopicBeaconActivity beacon = Robolectric.buildActivity(TopicBeaconActivity.class,
				new Intent().putExtra("PlantName", "杜鹃")).setup().get();
		assertEquals("杜鹃", title(beacon));
		// The beacon topic screen hides the locate button.
		assertEquals(View.GONE, beacon.findViewById(R.id.activity_topright_button).getVisibility());

		TopicInfoActivity info = Robolectric.buildActivity(TopicInfoActivity.class,
				new Intent().putExtra("name", "樱花").putExtra("info", "topic/yinghua.html")).setup().get();
		assertEquals("樱花", title(info));
		// TopicInfoActivity loads exactly the asset path given in the info extra.
		assertEquals("file:///android_asset/topic/yinghua.html",
				Shadows.shadowOf((WebView) info.findViewById(R.id.topic_info_text)).getLastLoadedUrl());
	}
}
