package com.elronix.cryptowatchface.data.watchinteractors

import android.content.Context
import com.google.android.gms.wearable.Asset

/**
 * Puts one asset under key on path on the Wear data layer, on its own thread like SendDataString.
 */
class SendDataAsset(
    private val context: Context,
    private val path: String,
    private val key: String,
    private val asset: Asset
) : Thread() {
    override fun run() {
        putDataMap(context, path) { it.putAsset(key, asset) }
    }
}
