// Plain stand-in for the Wear OS canvas watch-face host: the host draws a due frame by calling
// the engine's onDraw with its canvas (see WatchFaceService.kt).
package android.support.wearable.watchface

import android.graphics.Canvas
import android.graphics.Rect

open class CanvasWatchFaceService : WatchFaceService() {

    override fun onCreateEngine(): Engine = Engine()

    open inner class Engine : WatchFaceService.Engine() {
        open fun onDraw(canvas: Canvas, bounds: Rect) {}
    }
}
