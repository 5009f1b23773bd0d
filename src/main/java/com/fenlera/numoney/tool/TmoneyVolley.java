/*
 * Builds and starts a Volley request queue that caches responses on disk in a "volley" folder
 * under the app's cache directory and sends requests over HttpURLConnection through HurlStack.
 */
package com.fenlera.numoney.tool;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * Gives each screen's request a started Volley queue over HttpURLConnection.
 */
public class TmoneyVolley {

    public static RequestQueue newRequestQueue(Context context) {
        RequestQueue queue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")),
                new BasicNetwork(new HurlStack()));
        queue.start();
        return queue;
    }
}
