/*
 * Coil image target that stores a successfully loaded logo as the engine's third coin bitmap.
 * Start and error callbacks leave the current bitmap unchanged.
 */
package com.elronix.cryptowatchface

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

import coil.target.Target

internal class Coin3Target(private val engine: MyWatchFace.Engine): Target {
    override fun onStart(placeholder: Drawable?) {

    }
    override fun onError(error: Drawable?) {

    }
    override fun onSuccess(result: Drawable) {
        val bitmap = (result as BitmapDrawable).bitmap
        engine.coin3Bitmap = bitmap
    }
}
