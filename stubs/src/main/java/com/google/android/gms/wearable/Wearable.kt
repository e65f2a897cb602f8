// Stand-in for Google Play services' Wear data layer (com.google.android.gms.wearable), which
// cannot be had here: one in-process store that the phone half writes and the watch half reads.
package com.google.android.gms.wearable

import android.content.Context

object Wearable {
    private val dataClient = DataClient()
    private val nodeClient = NodeClient()

    @JvmStatic
    fun getDataClient(context: Context): DataClient = dataClient

    @JvmStatic
    fun getNodeClient(context: Context): NodeClient = nodeClient
}
