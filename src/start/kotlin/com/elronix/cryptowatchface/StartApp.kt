package com.elronix.cryptowatchface

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PixelFormat
import android.graphics.Rect
import android.os.BatteryManager
import android.os.Looper
import android.view.SurfaceView
import android.view.View
import android.widget.Button
import coingecko.standin.CoinGeckoStandInServer
import com.elronix.cryptowatchface.ui.view.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start: the stand-in CoinGecko server on loopback with the URL setting pointed at it,
 * MainActivity launched, and Wear OS's part for the watch face (service, engine, a 400x400
 * surface, visible, the system's sticky battery broadcast, frames drawn while due). Leaves
 * target/start/phone.png and watch.png.
 * Run with `mvn -B test -Pstart`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    private val out = File("target/start").apply { mkdirs() }

    /** Lets the app's background work (HTTP, database) arrive for up to seconds, or until done. */
    private fun run(seconds: Int, done: () -> Boolean = { false }) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end && !done()) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    private fun save(bitmap: Bitmap, name: String) =
        File(out, name).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

    @Test
    fun start() {
        val server = CoinGeckoStandInServer().start()
        System.setProperty("coingecko.api", server.baseUrl)
        try {
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val addCoin = activity.findViewById<Button>(R.id.buttonAddCoin)!!
            run(20) { addCoin.isEnabled }
            val root: View = activity.window.decorView
            save(Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also { root.draw(Canvas(it)) }, "phone.png")

            val service = Robolectric.buildService(MyWatchFace::class.java).create().get()
            // A device's system always holds a sticky battery broadcast; the engine reads its level.
            service.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 87).putExtra(BatteryManager.EXTRA_SCALE, 100))
            val engine = service.onCreateEngine()
            val holder = SurfaceView(service).holder
            engine.onCreate(holder)
            engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 400, 400)
            engine.onVisibilityChanged(true)
            val frame = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)
            engine.onDraw(Canvas(frame), Rect(0, 0, 400, 400))
            val end = System.currentTimeMillis() + 5000
            while (System.currentTimeMillis() < end) {
                run(1)
                if (engine.frameDue) {
                    engine.frameDue = false
                    engine.onDraw(Canvas(frame), Rect(0, 0, 400, 400))
                }
            }
            save(frame, "watch.png")
            engine.onVisibilityChanged(false)
        } finally {
            server.stop()
        }
    }
}
