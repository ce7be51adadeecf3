/*
 * Holds one Volley request queue and one image loader in static fields shared by the whole
 * process. init fills both from a Context and sizes the image cache from the device's per-app
 * memory class. getRequestQueue builds the queue lazily from the Crim application context, but
 * getImageLoader works only after init has run. getHttpClient assembles an Apache HTTP/1.1 client
 * with UTF-8 content and with http and https on ports 80 and 443.
 */
package net.ixtaren.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import net.ixtaren.crim.Crim;
import net.ixtaren.crim.Log;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpProtocolParams;

public class VolleyHelper {

	/**
	 * Null until init or the first getRequestQueue call; init replaces any existing queue.
	 */
	private static RequestQueue mRequestQueue;
	/**
	 * Set only by init, and stays null when init fails before building it.
	 */
	private static ImageLoader mImageLoader;
		
	private static HttpClient getHttpClient()
	{ 
	  HttpClient ret = null; 
	  try
	  { 
	    SSLSocketFactory sfsslFactory = SSLSocketFactory.getSocketFactory(); // SSLSocketFactory 셋업
	    BasicHttpParams params = new BasicHttpParams(); 
	    HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1); 
	    HttpProtocolParams.setContentCharset(params, "UTF-8"); 
	    SchemeRegistry schemeRegistry = new SchemeRegistry(); 
	    schemeRegistry.register( new Scheme("http", PlainSocketFactory.getSocketFactory(), 80)); 
	    schemeRegistry.register( new Scheme("https", sfsslFactory,    443));
	    // The thread-safe connection manager lets one client serve requests from several threads
	    // at once.
	    ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(params, schemeRegistry); 
	    ret = new DefaultHttpClient(ccm, params); 
	  } 
	  catch (Exception e) 
	  { 
	    Log.e("getHttpClient", "error = " + e.toString()); 
	    e.printStackTrace(); 
	    // exception이 발생하면 기본 Client를 return하도록 한다 
	    ret = new DefaultHttpClient(); 
	  } 
			
		return ret ;
	} 

	public static ImageLoader getImageLoader() {
        if( mImageLoader != null ) {
            return mImageLoader;
        } else {
            // Unlike getRequestQueue, nothing is built lazily here, so callers must run init
            // first.
            throw new IllegalStateException("ImageLoader not initialized");
        }
    }
	
	public static RequestQueue getRequestQueue() {
        if( mRequestQueue != null ) {
            return mRequestQueue;
        } else {
            try {
				mRequestQueue = Volley.newRequestQueue(Crim.getInstance().getApplicationContext());
					    	
			} catch (Exception e) {
				e.printStackTrace();
				// A failed first attempt is retried once with the same call, and a second failure
				// reaches the caller.
				mRequestQueue = Volley.newRequestQueue(Crim.getInstance().getApplicationContext());
			}
        	return mRequestQueue;
        }
	}
	
	
	 public static void init(Context context) {
		 try {
				mRequestQueue = Volley.newRequestQueue(context);
				
		        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
		        int memoryClass = am.getMemoryClass();
		        final int MEGA_BYTE = 1024*1024; // 1MB
		        int availableMemory = MEGA_BYTE * memoryClass; // 사용 가능한 메모리 크기
		        // For example, a memory class of 64 gives 64 × 1,048,576 = 67,108,864 bytes, so
		        // 8,388,608 is passed to BitmapLruCache.
		        int cacheSize = availableMemory / 8; // 캐시 크기는 사용가능한 사이즈의 1/8
		        mImageLoader = new ImageLoader( mRequestQueue, new BitmapLruCache(cacheSize) );
			} catch (Exception e) {
				e.printStackTrace();
				// Only the queue is rebuilt here, so mImageLoader keeps its earlier value, which
				// is null on a first init.
				mRequestQueue = Volley.newRequestQueue(context);
			}
     }
}
