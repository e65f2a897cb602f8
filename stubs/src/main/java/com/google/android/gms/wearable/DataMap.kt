// Stand-in for the Wear data layer's DataMap and its put requests: a map of strings and assets
// under one path.
package com.google.android.gms.wearable

import android.net.Uri

class DataMap {
    /**
     * Only strings and assets can be stored, unlike the real DataMap, which also takes numbers,
     * booleans, arrays and nested DataMaps.
     */
    private val values = LinkedHashMap<String, Any>()

    fun putString(key: String, value: String) { values[key] = value }
    fun getString(key: String): String? = values[key] as? String
    fun putAsset(key: String, value: Asset) { values[key] = value }
    fun getAsset(key: String): Asset? = values[key] as? Asset
    fun containsKey(key: String): Boolean = values.containsKey(key)
    fun keySet(): Set<String> = values.keys

    internal fun copy(): DataMap = DataMap().also { it.values.putAll(values) }
}

class DataMapItem private constructor(val uri: Uri, val dataMap: DataMap) {
    companion object {
        @JvmStatic
        fun fromDataItem(dataItem: DataItem): DataMapItem = DataMapItem(dataItem.uri, dataItem.dataMap.copy())
    }
}

class PutDataMapRequest private constructor(private val path: String) {
    val dataMap = DataMap()

    fun asPutDataRequest(): PutDataRequest = PutDataRequest(path, dataMap.copy())

    companion object {
        @JvmStatic
        fun create(path: String): PutDataMapRequest = PutDataMapRequest(path)
    }
}

class PutDataRequest internal constructor(val path: String, internal val dataMap: DataMap) {
    fun setUrgent(): PutDataRequest = this
}
