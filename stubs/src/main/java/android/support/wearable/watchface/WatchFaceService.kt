// Plain stand-in for the Wear OS watch-face host (android.support.wearable.watchface), which
// cannot be had here. Whoever plays the host (the start, a test) creates the service and its
// engine and calls the engine's callbacks; invalidate() only marks a frame due, and the host
// draws it by calling onDraw.
package android.support.wearable.watchface

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import android.view.SurfaceHolder

abstract class WatchFaceService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    abstract fun onCreateEngine(): Engine

    open inner class Engine {
        var isVisible = false
            private set
        var frameDue = false
        private var watchFaceStyle: WatchFaceStyle? = null

        open fun onCreate(holder: SurfaceHolder) {}
        open fun onSurfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}
        open fun onVisibilityChanged(visible: Boolean) { isVisible = visible }
        open fun onAmbientModeChanged(inAmbientMode: Boolean) {}
        open fun onPropertiesChanged(properties: Bundle) {}
        open fun onTapCommand(tapType: Int, x: Int, y: Int, eventTime: Long) {}
        open fun onTimeTick() {}
        open fun onDestroy() {}

        fun setWatchFaceStyle(style: WatchFaceStyle) { watchFaceStyle = style }

        fun invalidate() { frameDue = true }
    }

    companion object {
        const val TAP_TYPE_TAP = 2
        const val PROPERTY_LOW_BIT_AMBIENT = "low_bit_ambient"
        const val PROPERTY_BURN_IN_PROTECTION = "burn_in_protection"
    }
}
