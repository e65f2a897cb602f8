package com.elronix.cryptowatchface.data.watchinteractors

import android.content.Context
import com.google.android.gms.tasks.Tasks
import com.google.android.gms.wearable.DataMap
import com.google.android.gms.wearable.PutDataMapRequest
import com.google.android.gms.wearable.Wearable

/**
 * Puts one string under key on path on the Wear data layer; Tasks.await must not run on the main
 * thread, so it runs as its own thread.
 */
class SendDataString(
    private val context: Context,
    private val path: String,
    private val key: String,
    private val value: String
) : Thread() {
    override fun run() {
        putDataMap(context, path) { it.putString(key, value) }
    }
}

/**
 * Puts one data map item, filled by fill, on path and waits until the data layer has it.
 */
internal fun putDataMap(context: Context, path: String, fill: (DataMap) -> Unit) {
    val request = PutDataMapRequest.create(path)
    fill(request.dataMap)
    Tasks.await(Wearable.getDataClient(context).putDataItem(request.asPutDataRequest().setUrgent()))
}
