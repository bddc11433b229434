/*
 * Creates, on first use, the one Volley queue and image loader that every request of the app goes
 * through. getInstance builds them from the application context of its first caller, so contexts
 * passed by later callers are ignored. addToRequestQueue and cancelPendingRequests act on that
 * queue, and the image loader sends its fetches through it too. Each outgoing URL passes a
 * rewriter that can point API calls at another base.
 */
package com.jpa.touchperks.client.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's one Volley request queue and image loader.
 */
public class NetworkSingleton {

    private static final String TAG = NetworkSingleton.class.getSimpleName();

    /** The API base that GsonRequest puts before every endpoint. */
    private static final String API_BASE = "https://api.service.example/v1";

    /** System property that, when set, replaces the API base, e.g. http://127.0.0.1:8080/v1. */
    public static final String API_SETTING = "touchperks.api";

    /** How many images the in-memory cache keeps. */
    private static final int IMAGE_CACHE_SIZE = 20;

    private static NetworkSingleton instance;

    private final RequestQueue requestQueue;

    private final ImageLoader imageLoader;

    private NetworkSingleton(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext(), new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                String api = System.getProperty(API_SETTING);
                if (api != null && originalUrl.startsWith(API_BASE)) {
                    Log.d(TAG, "API setting " + api);
                    return api + originalUrl.substring(API_BASE.length());
                }
                return originalUrl;
            }
        }));
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            // sizeOf is not overridden, so the cache counts entries rather than bytes, and a 21st
            // distinct URL evicts the least recently used bitmap.
            private final LruCache<String, Bitmap> cache = new LruCache<>(IMAGE_CACHE_SIZE);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /**
     * synchronized so that two threads calling at the same first moment cannot build two queues.
     */
    public static synchronized NetworkSingleton getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkSingleton(context);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }

    public void cancelPendingRequests(Object tag) {
        requestQueue.cancelAll(tag);
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
