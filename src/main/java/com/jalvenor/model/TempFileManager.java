/*
 * Handles two sdcard areas: the picture cache, which can be measured, formatted for display and
 * emptied, and the voice pack. A DownLoadJob thread fetches the pack into a zip beside
 * LOCAL_DATA_PATH, unpacks it there and marks it finished with a flag file. At most one job is
 * tracked in the static cur_job under the class lock, and the job changes the bar and area only
 * through posts to a main-looper Handler.
 */
package com.jalvenor.model;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Manages the app's files on the sdcard: the cache of downloaded pictures and the voice pack.
 */
public class TempFileManager
{
	//图片缓存目录，AsyncImageLoader 在其前加 /sdcard/
	public static final String TEMP_FILE_PATH = "HunanForestBotanicalGarden/temp";
	//语音包解压目录
	public static final String LOCAL_DATA_PATH = "/sdcard/HunanForestBotanicalGarden/voice";
	//语音包下载地址
	public static String VOICE_PACK_URL = "http://backend.example:8083/BackManager/voice/voice.zip";
	//语音包解压完成的标记文件
	private static final String VOICE_DONE_FLAG = ".unpacked";
	
	/**
	 * Null when no job is tracked; it is read and written only while holding
	 * TempFileManager.class.
	 */
	private static DownLoadJob cur_job = null;
	
	public long getTempFilePathSize()
	{
		long size = 0;
		// Only entries directly in the folder are summed; a missing folder makes listFiles return
		// null, so the size is 0.
		File[] files = new File("/sdcard/" + TEMP_FILE_PATH).listFiles();
		if (files != null)
		{
			for (File f : files)
				size += f.length();
		}
		return size;
	}
	
	/**
	 * The steps are binary: 1536 gives "1.50KB" and 5242880 gives "5.00MB", and the GB threshold
	 * 1024*1024*1024 still fits in an int.
	 */
	public String FormetFileSize(long size)
	{
		DecimalFormat df = new DecimalFormat("#0.00");
		if (size < 1024)
			return size + "B";
		if (size < 1024 * 1024)
			return df.format(size / 1024.0) + "KB";
		if (size < 1024 * 1024 * 1024)
			return df.format(size / 1048576.0) + "MB";
		return df.format(size / 1073741824.0) + "GB";
	}
	
	public void clearTempFiles()
	{
		File[] files = new File("/sdcard/" + TEMP_FILE_PATH).listFiles();
		if (files != null)
		{
			for (File f : files)
				f.delete();
		}
	}
	
	public boolean isStorageFileSystemCreated()
	{
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return false;
		File dir = new File(LOCAL_DATA_PATH);
		// Returns false when external storage is not mounted; otherwise true if the voice folder
		// exists or could be created.
		return dir.isDirectory() || dir.mkdirs();
	}
	
	public boolean checkVoiceIsDownloaded()
	{
		// The flag is written only after an unpack that was not stopped, so the folder existing
		// does not on its own mean the pack is complete.
		return new File(LOCAL_DATA_PATH, VOICE_DONE_FLAG).exists();
	}
	
	public boolean isCurDownloading()
	{
		synchronized (TempFileManager.class)
		{
			return cur_job != null;
		}
	}
	
	/**
	 * Shows the area, downloads the voice pack in the background while moving the bar, unpacks it
	 * into LOCAL_DATA_PATH and hides the area again.
	 */
	public DownLoadJob startDownloadJob(ProgressBar bar, LinearLayout area)
	{
		DownLoadJob job = new DownLoadJob(bar, area);
		synchronized (TempFileManager.class)
		{
			// cur_job is set before start, so isCurDownloading is already true on return; an
			// earlier job is replaced here but not stopped.
			cur_job = job;
		}
		area.setVisibility(View.VISIBLE);
		bar.setProgress(0);
		job.start();
		return job;
	}
	
	public class DownLoadJob extends Thread
	{
		private ProgressBar bar;
		private LinearLayout area;
		private Handler handler = new Handler(Looper.getMainLooper());
		/**
		 * volatile, so a stopJob call from another thread is seen by both read loops.
		 */
		private volatile boolean stopped = false;
		
		DownLoadJob(ProgressBar bar, LinearLayout area)
		{
			this.bar = bar;
			this.area = area;
		}
		
		public void stopJob()
		{
			stopped = true;
		}
		
		@Override
		public void run()
		{
			File pack = new File(LOCAL_DATA_PATH + ".zip");
			try
			{
				URLConnection conn = new URL(VOICE_PACK_URL).openConnection();
				final int total = conn.getContentLength();
				InputStream is = conn.getInputStream();
				OutputStream os = new FileOutputStream(pack);
				byte[] buf = new byte[8192];
				long done = 0;
				int n;
				while (!stopped && (n = is.read(buf)) > 0)
				{
					os.write(buf, 0, n);
					done += n;
					// With total 2000000 and done 500000 the progress is 25; done is a long, so
					// done*100 cannot overflow, and an unknown length (-1) keeps the bar at 0.
					final int progress = total > 0 ? (int) (done * 100 / total) : 0;
					handler.post(new Runnable() {
						public void run() {
							bar.setProgress(progress);
						}
					});
				}
				os.close();
				is.close();
				if (!stopped)
					unpack(pack);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			// This runs after success, stop or error alike: the zip is always removed, and a
			// stopped or unflagged unpack is wiped.
			pack.delete();
			if (stopped || !checkVoiceIsDownloaded())
				deleteAll(new File(LOCAL_DATA_PATH));
			synchronized (TempFileManager.class)
			{
				// A newer job started in the meantime stays tracked; only the current job clears
				// itself.
				if (cur_job == this)
					cur_job = null;
			}
			handler.post(new Runnable() {
				public void run() {
					area.setVisibility(View.GONE);
				}
			});
		}
		
		private void unpack(File pack) throws Exception
		{
			ZipInputStream zis = new ZipInputStream(new FileInputStream(pack));
			ZipEntry entry;
			byte[] buf = new byte[8192];
			while (!stopped && (entry = zis.getNextEntry()) != null)
			{
				File out = new File(LOCAL_DATA_PATH, entry.getName());
				if (entry.isDirectory())
				{
					out.mkdirs();
					continue;
				}
				// Parent folders are created because an entry can arrive without a directory entry
				// for its folder.
				out.getParentFile().mkdirs();
				OutputStream os = new FileOutputStream(out);
				int n;
				while ((n = zis.read(buf)) > 0)
					os.write(buf, 0, n);
				os.close();
			}
			zis.close();
			if (!stopped)
				new File(LOCAL_DATA_PATH, VOICE_DONE_FLAG).createNewFile();
		}
		
		/**
		 * Children are deleted first, because File.delete fails on a non-empty directory.
		 */
		private void deleteAll(File f)
		{
			File[] children = f.listFiles();
			if (children != null)
			{
				for (File c : children)
					deleteAll(c);
			}
			f.delete();
		}
	}
}
