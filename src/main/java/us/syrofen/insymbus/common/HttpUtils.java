/*
 * Fetches URLs over HTTP into memory and returns them as strings, streams or decoded bitmaps.
 * Strings and bitmaps share one static cache keyed by address, with a budget counted in raw
 * response bytes. Entries are never removed, so once the budget is used up nothing more is cached.
 * The same address should not be fetched both as text and as an image, because the cached object's
 * type must match the cast in the reader.
 */
package us.syrofen.insymbus.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;

import org.apache.http.util.ByteArrayBuffer;

public class HttpUtils {
    /**
     * Total budget, in downloaded bytes, across all cached strings and images.
     */
    private static final int MAX_CACHE_SIZE = 1048576;//1M
    /**
     * A single image larger than this is never cached, even if the budget has room.
     */
    private static final int MAX_IMAGE_SIZE = 204800;//200K
    /**
     * Grows by each cached response's byte length and never shrinks.
     */
    private static int mCacheSize = 0;
    static HashMap<String, Object> cache = new HashMap<String, Object> ();
    
    
    /**
     * Buffers the whole body in memory and returns it. Any connection or read failure is thrown to
     * the caller. The stream and connection are released in every case.
     */
    private static byte[] doGet(String address) throws Exception {
        HttpURLConnection conn = null;
        InputStream stream = null;
        try {
            
            URL url = new URL(address);
            // in case of URI with characters such as space
            URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
            // Rebuilding through the multi-argument URI constructor quotes characters that are
            // illegal in a URL, such as spaces in the path.
            conn = (HttpURLConnection) uri.toURL().openConnection();
            conn.connect();
            
            stream = conn.getInputStream();
            byte[] buffer = new byte[1024];
            ByteArrayBuffer baf = new ByteArrayBuffer(1000);
            int current = stream.read(buffer);
            while (current!=-1) {
                baf.append(buffer, 0, current);
                current = stream.read(buffer);
            };
            return baf.toByteArray();
        } finally {
            if(stream!=null) {
                // Close and disconnect failures are swallowed so they cannot replace the result or
                // the original exception.
                try {stream.close();} catch(Exception e){}
            }
            if(conn!=null) {
                try {conn.disconnect();} catch(Exception e){}
            }
        }
    }
    
    public static String get(String address) throws Exception {
    	return get(address, false);
    }
    
    /**
     * Get a string from server
     * 
     * @param address
     * @return
     * @throws Exception
     */
    public static String get(String address, boolean cachable) throws Exception {
    	String ret = null;
    	
    	// The flag only controls reading from the cache. A fresh response is stored below whenever
    	// it fits, whatever the flag.
    	if (cachable && cache.containsKey(address)) {
    		
    		ret = (String) cache.get(address);
    		
    	} else {
    	
    		byte[] data = doGet(address);
    		// Decoded with the platform default charset.
    		ret = new String(data);
    	
    		// Example: with 1,000,000 bytes already cached, a 50,000-byte response makes
    		// 1,050,000, which exceeds 1,048,576, so it is returned but not stored.
    		if (mCacheSize + data.length <= MAX_CACHE_SIZE) {
    			cache.put(address, ret);
    			mCacheSize += data.length;
    		}
    	}
    	
    	return ret;
    }
    
    public static InputStream getInputStream(String address) throws Exception {
        return new ByteArrayInputStream(doGet(address));
    }
    
    public static Bitmap getImage(String address) throws Exception {
        Bitmap ret = null;
        
        // Images are always served from the cache when present; there is no flag to bypass it.
        if (cache.containsKey(address)) {
        	
        	ret = (Bitmap) cache.get(address);
        	
        } else {
        
    	    byte[] bytes = doGet(address);
    	    if(bytes!=null) {
    	        // decodeByteArray returns null for data it cannot decode, and that null is what
    	        // gets returned and possibly cached.
    	        ret = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    	        
    	        // only cache images up to 200K
    	        if (bytes.length <= MAX_IMAGE_SIZE && mCacheSize + bytes.length <= MAX_CACHE_SIZE) {
    	        	cache.put(address, ret);
    	        	mCacheSize += bytes.length;
    	        }
    	    }
        }
        
        return ret;
    }

    /**
     * Return true if network is available
     * 
     * @param ctx
     * @return
     */
    public static boolean isOnline(Context ctx) {
        ConnectivityManager connMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
        // A network still connecting also counts as online, so a request made right away may still
        // fail.
        if (activeInfo != null && activeInfo.isConnectedOrConnecting() ) {
            return true;
        }
        return false;
    }
    
}
