/*
 * Holds one process-wide Volley setup: init builds an HTTPS-capable HttpClient with its own cookie
 * store, wraps it in FileHttpClientStack to make the request queue, and puts an ImageLoader with a
 * memory-sized bitmap cache on that queue. The queue and loader getters throw
 * IllegalStateException until init has run.
 */
package com.dormeno.callrecorder.volley;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.dormeno.callrecorder.Global;
import com.dormeno.callrecorder.protocol.HttpClientUtil;

import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;

public class VolleyManager {

	private ImageLoader mImageLoader;
	private RequestQueue mRequestQueue;

	private DefaultHttpClient mHttpClient;
	private BasicCookieStore mCookieStore;

	private static VolleyManager uniqInstance;

	private VolleyManager() {
	}

	public static synchronized VolleyManager getInstance() {
		if (uniqInstance == null) {
			uniqInstance = new VolleyManager();
		}
		return uniqInstance;
	}

	/**
	 * 반드시 초기화 시켜주어야 함.
	 * 
	 * @param context
	 */
	public void init(Context context) {
		// HttpClient setting to use cookie
		mHttpClient = HttpClientUtil.getHttpsClient();
		mCookieStore = new BasicCookieStore();
		// Every request sent through the queue uses this client, so cookies set by one response go
		// out with later requests and can be read through getCookieStore.
		mHttpClient.setCookieStore(mCookieStore);
		mRequestQueue = ExpandVolley.newRequestQueue(context, new FileHttpClientStack(mHttpClient));

		// initialize ImageLoader with BitmapLruCache
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		int memClass = activityManager.getMemoryClass();
		if (Global.Debug) Log.d(Global.LOG_TAG,"MemClass:" + memClass);
		// getMemoryClass is in megabytes, so a memory class of 64 gives 64*1024*1024/4 = 16777216
		// bytes, a quarter of it.
		final int cacheSize = (1024 * 1024 * memClass) / 4; // convert to bytes and divide by 4
		mImageLoader = new ImageLoader(mRequestQueue, new BitmapLruCache(cacheSize));
		mImageLoader.setBatchedResponseDelay(0);
	}

	public RequestQueue getRequestQueue() {
		if (mRequestQueue != null) {
			return mRequestQueue;
		} else {
			throw new IllegalStateException("RequestQueue not initialized");
		}
	}

	public ImageLoader getImageLoader() {
		if (mImageLoader != null) {
			return mImageLoader;
		} else {
			throw new IllegalStateException("ImageLoader not initialized");
		}
	}

	public DefaultHttpClient getHttpClient() {
		return mHttpClient;
	}

	public BasicCookieStore getCookieStore() {
		return mCookieStore;
	}

}
