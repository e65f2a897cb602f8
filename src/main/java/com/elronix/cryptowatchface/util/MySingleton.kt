package com.elronix.cryptowatchface.util

import android.content.Context
import android.graphics.Bitmap
import androidx.collection.LruCache
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.ImageLoader
import com.android.volley.toolbox.Volley

/**
 * Request queue singleton with an in-memory image cache, using volley
 */
class MySingleton constructor(context: Context) {

    companion object {
        /**
         * Volatile makes a finished instance written inside the lock visible to threads that read
         * it without locking.
         */
        @Volatile
        private var INSTANCE: MySingleton? = null
        /**
         * Only the first caller's context is used. Later contexts are ignored once the instance
         * exists.
         */
        fun getInstance(context: Context) =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: MySingleton(context).also { INSTANCE = it }
            }
    }

    val requestQueue: RequestQueue by lazy {
        // applicationContext is key, it keeps you from leaking the
        // Activity or BroadcastReceiver if someone passes one in.
        Volley.newRequestQueue(context.applicationContext)
    }
    val imageLoader: ImageLoader by lazy {
        // Created on first access and shares the single requestQueue.
        ImageLoader(requestQueue,
            object : ImageLoader.ImageCache {
                // Holds at most 20 bitmaps by count, not by bytes. The least recently used one is
                // evicted first.
                private val cache = LruCache<String, Bitmap>(20)
                override fun getBitmap(url: String): Bitmap? {
                    return cache.get(url)
                }
                override fun putBitmap(url: String, bitmap: Bitmap) {
                    cache.put(url, bitmap)
                }
            })
    }

    fun <T> addToRequestQueue(req: Request<T>) {
        requestQueue.add(req)
    }
}
