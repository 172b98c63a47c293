/*
 * Loads images for ImageViews through a memory LruCache, a file cache and a pool of download
 * threads, and hands each result to a caller-supplied ImageCallback with an IMG_TYPE code.
 * loadBitmap is the entry point: it tries showCacheBitmap first. On a miss it reports a
 * placeholder, then decides from network state, connection type and force whether to download.
 * loadBitmapFromNetwork runs the download on the pool, optionally saves the file, fills the memory
 * cache and posts the bitmap back through a Handler. Both caches key on the URL, the file cache
 * through changeUrlToName.
 */
package com.talratix.zfq.ImageService;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.talratix.zfq.JJApplication;
import com.talratix.zfq.R;
import com.talratix.zfq.utils.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片下载服务类
 * 本地无图片：则显示默认图片，下载完成后，显示下载的图片
 * 本地有图片：显示本地图片
 *
 */
public class ImageService {
	/**
	 * Values for loadBitmap's force argument; they only count on a mobile connection with
	 * disable3GLoadImage() true, otherwise a cache miss downloads whatever force says.
	 */
	public static final int GET_IMAGE_TAP_NOT_LOAD = -1;  //图片是非同步状态，无论是否有wifi，都不下载图片
	public static final int GET_IMAGE_TAP_TO_LOAD = 0;  //非wifi下，图片是非强制同步状态，点击后才同步,wifi情况自动同步
	public static final int GET_IMAGE_FORCE_LOAD = 1;  //强制同步：所有状态都下载显示图片
	
	public static final int IMG_TYPE_PLACEHOLDER = 0;  //显示无图片
	public static final int IMG_TYPE_TAP_TO_LOAD = 1;  //显示点击加载
	public static final int IMG_TYPE_LOCAL = 2;  //显示本地图片
	public static final int IMG_TYPE_NETWORK = 3; //显示网络图片
	public static final int IMG_TYPE_TAP_RELOAD = 4; //显示重新加载
	
	/**
	 * Decoded from assets in the constructor; if that read fails it stays null and the callback
	 * receives null with IMG_TYPE_PLACEHOLDER.
	 */
	private Bitmap defaultPlaceholderBitmap;  //无图片
	/**
	 * Field initializers run before the constructor body, so JJApplication's instance and
	 * resources must exist when the class is first loaded.
	 */
	private final Bitmap defaultTapToLoadBitmap = BitmapFactory.decodeResource(JJApplication.getInstance().getResources(), R.drawable.base_imageholder);
	
	static int imageIndex = 1;
	private ExecutorService executorService = Executors.newFixedThreadPool(5); // 固定五个线程来执行任务
	private LruCache<String, Bitmap> mMemoryCache;
	private FileUtil fileUtils;
	
	static final ImageService imageService = new ImageService();
	public static ImageService getInstance(){
		return imageService;
	}

	public ImageService() {
		// 获取应用程序最大可用内存
		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		// maxMemory and sizeOf are both in bytes, so the cache holds up to one eighth of the heap
		// limit; e.g. a 64 MB limit gives 8 MB, about 200 bitmaps of 100x100 ARGB_8888 at 400 row
		// bytes times 100 rows each.
		int cacheSize = maxMemory / 8;
		// 设置图片缓存大小为程序最大可用内存的1/8
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
		
		fileUtils = new FileUtil();
		try {
			defaultPlaceholderBitmap = BitmapFactory.decodeStream(JJApplication.getInstance().getAssets().open("icon.png"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	int mForce = GET_IMAGE_TAP_TO_LOAD; // 默认为0
	/**
	 * 下载一个网络图片
	 * @param urlString 网络图片地址
	 * @param imageView  ImageView控件，需要把加载的图片赋予该对象
	 * @param isCacheToLocal 是否缓存图片到本地
	 */
	@SuppressLint("HandlerLeak")
	public void loadBitmap(final String urlString, final ImageView imageView,
			final boolean isCacheToLocal, int force, ImageCallback imageCallback) {
		// A null callback or an empty URL ends the call with no callback at all.
		if(imageCallback == null){
			System.out.println("必须提供imageCallback!");
			return;
		}
		if (urlString == null || urlString.equals("")) {
			System.out.println("必须提供图片地址!");
			return;
		}
		Bitmap bitmap = showCacheBitmap(urlString);
		if(bitmap != null){   //本地已有图片
			imageCallback.imageLoad(imageView, bitmap, IMG_TYPE_LOCAL);
		}else{  //本地无图片
			// Reported before any network check, so on a miss the callback can fire twice: here,
			// then with the tap-to-load image or the downloaded bitmap.
			imageCallback.imageLoad(imageView, defaultPlaceholderBitmap, IMG_TYPE_PLACEHOLDER);
			// Without a network the view keeps the placeholder and nothing is queued for later.
			if (!JJApplication.getInstance().networkIsAvailable()) {     //网络不可用
				return;
			} else {
				// On this path GET_IMAGE_TAP_NOT_LOAD and unknown force values fall to default and
				// leave the placeholder.
				if (JJApplication.getInstance().getNetType() == ConnectivityManager.TYPE_MOBILE
							&& JJApplication.getInstance().disable3GLoadImage()) {    //当前网络为非wifi
					// 根据网络类型和用户选择情况，提示用户点击显示图片
					switch (force) {
						case GET_IMAGE_TAP_TO_LOAD: // 是否非wifi不显示图片
							imageCallback.imageLoad(imageView, defaultTapToLoadBitmap, IMG_TYPE_TAP_TO_LOAD);
							break;
						case GET_IMAGE_FORCE_LOAD: // 可以实现强制下载，wifi下与非wifi都显示图片
							loadBitmapFromNetwork(urlString,imageView, isCacheToLocal, imageCallback);
							break;
						default:
							break;
					}
					return;
				} else {  //wifi情况下
					loadBitmapFromNetwork(urlString, imageView, isCacheToLocal, imageCallback);
				}
			}
		}
	}
	
	public void loadBitmapFromNetwork(final String imageUrl , final ImageView imageView, final boolean isCacheToLocal,final ImageCallback imageCallback){
		if(imageCallback == null){
			System.out.println("必须提供imageCallback!");
			return;
		}
		
		// The Handler binds to the Looper of the calling thread, so the callback runs there; the
		// caller must be on a Looper thread, normally the UI thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				imageCallback.imageLoad(imageView, ((Bitmap) msg.obj),IMG_TYPE_NETWORK);
			}
		};
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = getNetBitmapByURL(imageUrl);
				if (bitmap != null) {
					// A failed save is only logged; the bitmap is still put in the memory cache
					// and delivered.
					if(isCacheToLocal){
						try {
							FileUtil.saveBitmap(changeUrlToName(imageUrl), bitmap);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					ImageService.this.addBitmapToMemoryCache(imageUrl, bitmap);
				}
				// Sent even when the download failed, so the callback then gets a null bitmap with
				// IMG_TYPE_NETWORK.
				handler.obtainMessage(0, bitmap).sendToTarget();
			}
		});
	}
	
	/**
	 * 获取网络图片的Bitmap
	 * @param urlString
	 * @return
	 */
	public Bitmap getNetBitmapByURL(String urlString) {
		Bitmap bmp = null;
		InputStream inputStream = null;
		HttpURLConnection urlConnection = null;
		
		String baseUrlString = JJApplication.getInstance().getResources().getString(R.string.image_address);
		try {
			// Only the last path segment is URL-encoded; e.g. relative "/upload/pic 1.jpg"
			// requests image_address + "upload/pic+1.jpg". With no "/" at all, pre is empty,
			// substring(1) throws and the generic catch returns null.
			String pre = urlString.substring(0,urlString.lastIndexOf("/") + 1);
			String filename = urlString.substring(urlString.lastIndexOf("/") + 1);
			URL url;
			if (urlString.startsWith("http:") || urlString.startsWith("https:"))
		      url = new URL(pre + URLEncoder.encode(filename, "utf-8"));
			else
			  url = new URL(baseUrlString + pre.substring(1) + URLEncoder.encode(filename, "utf-8"));
		    urlConnection = (HttpURLConnection)url.openConnection();
		    urlConnection.setRequestMethod("GET");
		    urlConnection.setConnectTimeout(10000);
			inputStream = urlConnection.getInputStream();
			try {
	    		// Catching OutOfMemoryError makes a huge image yield null instead of ending the
	    		// pool thread.
	    		bmp = BitmapFactory.decodeStream(inputStream);
			}catch (OutOfMemoryError e) {
				System.out.println("OutOfMemory !!!!!!!!!");
			}
			
			if(bmp == null){
				System.out.println("BitmapFactory.decodeByteArray 返回null");
			}
			// 统计已接收的总流量(KB)
			if (TrafficStats.getTotalRxBytes() != TrafficStats.UNSUPPORTED) {
				double receivedKb = (double) TrafficStats.getTotalRxBytes() / 1024;
				imageIndex++;
			}
		} catch (MalformedURLException e) {
			bmp = null;
			System.out.println("getNetBitmapByURL URL格式错误");
		} catch (IOException e) {
			bmp = null;
			System.out.println("getNetBitmapByURL IO异常");
		} catch (Exception e) {
			bmp = null;
			System.out.println("getNetBitmapByURL 未知异常");
		} finally {
			if (null != inputStream) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (urlConnection != null) {
                urlConnection.disconnect();
            }
		}
		return bmp;
     }
	 
	
	/**
	 * 获取并显示图片缓存在系统或文件里的数据
	 * @param url
	 * @return
	 */
	public Bitmap showCacheBitmap(String url) {
		Bitmap bmp = null;
		// 从MemoryCache中取
		if (getBitmapFromMemCache(url) != null) {
			bmp = getBitmapFromMemCache(url);
		} else {
			// file cache
			String filename = changeUrlToName(url);
			// Zero-length files count as absent, so they lead to a new download instead of a
			// decode; a file hit is copied into the memory cache.
			if (fileUtils.isFileExists(filename)  // 文件存在
					&& (fileUtils.getFileSize(filename) != 0)) { // 文件大小不为0
				
				bmp = fileUtils.getBitmap(filename);
				ImageService.this.addBitmapToMemoryCache(url, bmp);
			}
		}
		return bmp;
	}
	

	public Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);  
	}  

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {  
		// Null bitmaps are ignored and an existing key is never replaced, so the first bitmap
		// stored for a URL stays until evicted.
		if (getBitmapFromMemCache(key) == null && bitmap != null) {  
			mMemoryCache.put(key, bitmap);  
		}  
	}
	
	
	/**
	 * Same memory-then-file test as showCacheBitmap, without decoding or filling the cache.
	 */
	public boolean isLocalHasBitmap(String url){
		boolean isExist = true;
		if (getBitmapFromMemCache(url) == null) {
			String filename = changeUrlToName(url);
			if (!(fileUtils.isFileExists(filename)  // 文件存在
					&& (fileUtils.getFileSize(filename) != 0))) { // 文件大小不为0
				isExist = false;
			}
		}
		return isExist;
	}
	
	public String changeUrlToName(String url){
		String name = url.replaceAll(":", "_").replaceAll("//", "_")
				.replaceAll("/", "_").replaceAll("=", "_").replaceAll(",", "_")
				.replaceAll("&", "_");
		return name + "talratix_img";
	}
	
	/**
	 * 获取图片的地址
	 * @param url  图片引用地址
	 * @return
	 */
	public String changeToLocalName(String url){
		return JJApplication.getInstance().getTmpImagePath() + File.separator + changeUrlToName(url);
	}
	
	/**
	 * Called once or twice per loadBitmap call, from the caller's thread or, after a download,
	 * from the Handler's thread; bitmap may be null.
	 */
	public interface ImageCallback {
		public void imageLoad(final ImageView imageView,
				final Bitmap bitmap,final int imgType);
	}
}
