/*
 * Background thread that, when run, queues one uncached GET request for the prices URL on the
 * shared Volley queue and then finishes without waiting. The response callback stores the raw body
 * as jsonListCoinsPrices, stamps lastUpdateMs, and calls refreshWatchInterface so the engine reads
 * the new prices; the error callback only prints the message.
 */
package com.elronix.cryptowatchface

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.toolbox.StringRequest
import com.elronix.cryptowatchface.util.MySingleton
import com.elronix.cryptowatchface.util.SessionPrefs

import org.json.JSONException

internal class RefreshThread(
    private val urlGetPrices: String,
    private val face: MyWatchFace,
    private val engine: MyWatchFace.Engine
) : Thread() {
    override fun run() {
        val jsonFormatRequest = StringRequest(Request.Method.GET, urlGetPrices,
            { response ->
                try {
                    //Store prices
                    val sf = SessionPrefs.get(face.applicationContext)
                    sf.jsonListCoinsPrices = response

                    //Store update time
                    // Update time is stored only on a successful response.
                    sf.lastUpdateMs = System.currentTimeMillis()

                    //Refresh your screen.
                    engine.refreshWatchInterface()

                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            },
            { error -> println(error.message) })

        jsonFormatRequest.setShouldCache(false)
        // The first attempt times out after 20 s, and up to 20 retries follow, each with its
        // timeout grown by the 1.0 backoff multiplier.
        jsonFormatRequest.retryPolicy = DefaultRetryPolicy(
            20000,
            20,
            1.0f)

        MySingleton.getInstance(face.applicationContext).addToRequestQueue(jsonFormatRequest)

        println("onEnd Thread")
    }
}
