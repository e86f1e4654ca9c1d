/*
 * Downloads network images into a folder on external storage and reports each finished file
 * through a callback. LoadImageFromServer returns the cached path at once when the file exists;
 * otherwise it queues the request, returns null and starts a worker if fewer than three are
 * running. Workers take the oldest entry, download it, and post it to a Handler, which calls back
 * on the thread that built the loader unless Release was called. Failed downloads go back into the
 * queue, and a worker stops once the queue is empty or the loader is released.
 */
package com.jalvenor.waterfall;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class AsyncImageLoader {
		private String TEMP_PATH;										//图片缓存路径
		private final int Max_Threads = 3;								//同时最大线程数
		private List<WaitLoadFileInfo> wait_to_load_list;				//等待下载的文件对象列表
		private Handler handler;
		private int cur_thread_num;										//当前的线程数
		private boolean releaseFlag;										//是否调用过释放
		
		public interface ImageLoaderCallBackInterface {
			public void FileHaveLoaded(String fileName,Object view);
		};
		
		public AsyncImageLoader(String TempPath) {
			// Files are kept under /sdcard plus the given name; the folder is created only when
			// storage is usable.
			TEMP_PATH = "/sdcard/"+TempPath;
			if(checkSDCard()){
				File mFolder=new File(TEMP_PATH);
				if(!mFolder.exists()){
					mFolder.mkdirs();
				}else if(!mFolder.isDirectory()){
					mFolder.mkdirs();
				}
			}
			wait_to_load_list = new ArrayList<WaitLoadFileInfo>();
			cur_thread_num = 0;
			releaseFlag = false;
			// A Handler made with no Looper argument binds to the constructing thread, so the
			// constructor must run on a thread with a Looper, usually the UI thread.
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if(msg.obj!=null) {
						WaitLoadFileInfo info = (WaitLoadFileInfo)msg.obj;
						// Checked on delivery, so a download finishing after Release still writes
						// its file but fires no callback.
						if(info.callback!=null&&releaseFlag==false) {
							info.callback.FileHaveLoaded(info.fileName,info.view);
						}
					}
				}
			};			
		}
		
		/**
		 * 
		 * 调用过本释放后 不再回调
		 * 
		 */
		public void Release() {
			releaseFlag = true;
		}
		
		/**
		 * 
		 * 加载网络图片
		 * 如果SD卡中有缓存 则直接返回缓存地址
		 * 否则返回NULL 等待异步加载完成后回调 FileHaveLoaded()						
		 * 
		 */
		public synchronized String LoadImageFromServer(String url,ImageLoaderCallBackInterface callback,Object view ) {
			// lastIndexOf keeps the slash, so a url ending in /a.jpg gives TEMP_PATH + "//a.jpg";
			// a url with no slash makes substring(-1) throw.
			String filename = TEMP_PATH+"/"+ url.substring(url.lastIndexOf("/"));
			if(!checkLocalFile(filename))	{
				// New entries go to the front and workers take from the back, so requests are
				// served in arrival order.
				wait_to_load_list.add(0,new WaitLoadFileInfo(filename,url,view,callback));
				if(cur_thread_num<Max_Threads) {
					// Counted here, under the same lock as the list, so no more than three start.
					cur_thread_num++;
					new Thread(){
						@Override
						public void run() {
							while(keepWorking()) {
								WaitLoadFileInfo info = null;
								synchronized (AsyncImageLoader.this) {
									if(wait_to_load_list.size()>0) info = wait_to_load_list.remove(wait_to_load_list.size() - 1);
								}
								if(info!=null) {
									// Runs outside the lock, so up to three downloads proceed
									// while callers keep queuing.
									int ret = loadImageFromUrl(info.fileName,info.url);
									if(ret==1) {
										Message msg = handler.obtainMessage(0,info);
										handler.sendMessage(msg);
									}else {
										synchronized (AsyncImageLoader.this) {
											// A failed entry rejoins at the front, behind
											// everything already waiting, and is retried until it
											// succeeds or the loader is released.
											wait_to_load_list.add(0,info);
										}
									}
								}
								try {
									// Each worker pauses 100 ms between entries.
									Thread.sleep(100);
								} catch (InterruptedException e) {
								}
							}
						}
					}.start();
				}
				return null;
			}else {
				return filename;
			}			
		}
		
		
		/**
		 * Under the lock that LoadImageFromServer holds: true while entries wait, otherwise the
		 * worker is counted off, so an entry queued after its last look finds a worker to start.
		 */
		private synchronized boolean keepWorking() {
			if(releaseFlag==false&&wait_to_load_list.size()>0) {
				return true;
			}
			cur_thread_num--;
			return false;
		}
		
		/**
		 * 
		 * 检测本地是否存在
		 * 
		 */
		private boolean checkLocalFile(String filename) {
			boolean isExist = false;
			if(checkSDCard()){
				File mFolder=new File(filename);
				if(mFolder.exists()) isExist = true;
			}
			return isExist;		
		}
		
		/**
		 * 
		 * 提供Url 和本地保存文件名
		 * 根据URL 从网络上远程过去图片内容
		 * 保存到本地
		 * 
		 */
		private int loadImageFromUrl(String filename,String url) {
			// Returns 1 on success, -1 if the connection gave no stream, -2 on any exception.
			int retCode = -2;
			InputStream is = null;
			FileOutputStream fos = null;
			boolean created = false;
			try {  
				URL picUrl = new URL(url);
	            URLConnection conn = picUrl.openConnection();
	            conn.connect();
	            is = conn.getInputStream();
	            if(is == null) {
	            	retCode = -1;
	            }else {
	            	File file1 = new File(filename);
	            	// createNewFile is false when the file already exists; then nothing is written
	            	// but 1 is still returned.
	            	if( file1.createNewFile()){
	            		created = true;
	    				fos = new FileOutputStream(file1);   
	    				byte[] buf = new byte[128];
	    	            int readnum = 0;  
	    	            while ((readnum=is.read(buf)) > 0 ) {
	    	            	fos.write(buf, 0, readnum);
	    	            }
	    	            fos.flush();
	    	            fos.close();
	    			}
	            	is.close();
	            	retCode = 1;
	            }
	        } catch (Exception e) {
	        	retCode = -2;
	        	// Both streams are closed, and a file this call began is deleted so that it is neither
	        	// served as the cached image nor taken for a finished download on the retry.
	        	try {
	        		if(fos != null) fos.close();
	        		if(is != null) is.close();
	        	} catch (Exception closeError) {
	        	}
	        	if(created) new File(filename).delete();
	        }
			return retCode;
		}
		
		private boolean checkSDCard(){
			boolean isLink = true; 
			// Only these four states count as unavailable; any other state, such as shared or
			// checking, is treated as usable.
			if (Environment.getExternalStorageState().equals(  
			        Environment.MEDIA_REMOVED)) {  
						isLink = false;
			}        
			if (Environment.getExternalStorageState().equals(  
			        Environment.MEDIA_MOUNTED_READ_ONLY)) {  
			            isLink = false;
			}         
			if (Environment.getExternalStorageState().equals(  
			        Environment.MEDIA_NOFS)) {  
			            isLink = false;
			}        
			if (Environment.getExternalStorageState().equals(  
			        Environment.MEDIA_UNMOUNTED)) {  
			            isLink = false;
			}
			return isLink;
			}
		
		private class WaitLoadFileInfo {
			//本地文件名
			public String fileName;
			//下载Url
			public String url;
			//对应view
			public Object view;
			//回调
			public ImageLoaderCallBackInterface callback;
			
			public WaitLoadFileInfo(String filename,String fileurl,Object fileview,ImageLoaderCallBackInterface icallback) {
				url = fileurl;
				callback = icallback;
				fileName = filename;
				view = fileview;
			}
		}
		
		
}
