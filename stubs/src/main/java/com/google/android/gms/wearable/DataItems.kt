// Stand-in for the Wear data layer's item types (DataItem, DataEvent, DataEventBuffer, Asset),
// kept in memory by the DataClient stand-in.
package com.google.android.gms.wearable

import android.net.Uri

class DataItem internal constructor(val uri: Uri, internal val dataMap: DataMap)

class DataEvent internal constructor(val type: Int, val dataItem: DataItem) {
    companion object {
        const val TYPE_CHANGED = 1
    }
}

class DataEventBuffer internal constructor(private val events: List<DataEvent>) : Iterable<DataEvent> {
    override fun iterator(): Iterator<DataEvent> = events.iterator()
}

class Asset private constructor(internal val data: ByteArray) {
    companion object {
        @JvmStatic
        fun createFromBytes(data: ByteArray): Asset = Asset(data.copyOf())
    }
}
