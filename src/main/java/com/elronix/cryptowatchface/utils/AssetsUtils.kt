/*
 * Converts a Bitmap into a Wearable Data Layer Asset by encoding it as lossless PNG in memory and
 * wrapping the resulting bytes.
 */
package com.elronix.cryptowatchface.utils

import android.graphics.Bitmap
import com.google.android.gms.wearable.Asset
import java.io.ByteArrayOutputStream

class AssetsUtils {
    companion object {
        fun createAssetFromBitmap(bitmap: Bitmap): Asset {
            val byteStream = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteStream)
            return Asset.createFromBytes(byteStream.toByteArray())
        }
    }
}
