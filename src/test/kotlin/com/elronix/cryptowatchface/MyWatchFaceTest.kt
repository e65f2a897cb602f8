/*
 * Robolectric tests of the watch face engine, run against the local CoinGecko server. Before each
 * test, the process singletons are reset, the service is created, and an engine is set up on a
 * visible 400x400 surface. Frames are then drawn by hand on a canvas that records every string
 * passed to drawText. The tests steer the engine through the preferences behind SessionPrefs and
 * check its public title, price and change fields, the recorded texts and pixel colours. Prices
 * arrive asynchronously, so tests poll with waitUntil and draw a frame each round. tearDown hides
 * and destroys the engine and cancels queued requests, so no answer reaches a later test.
 */
package com.elronix.cryptowatchface

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.os.BatteryManager
import android.os.Bundle
import android.os.Handler
import android.support.wearable.watchface.WatchFaceService
import android.view.SurfaceView
import android.widget.Button
import androidx.preference.PreferenceManager
import com.afollestad.materialdialogs.WhichButton
import com.elronix.cryptowatchface.data.watchinteractors.SendDataAsset
import com.elronix.cryptowatchface.models.UserCoinsModel
import com.elronix.cryptowatchface.models.UserCoinsWithWearIdModel
import com.elronix.cryptowatchface.ui.view.MainActivity
import com.elronix.cryptowatchface.util.MySingleton
import com.elronix.cryptowatchface.util.SessionPrefs
import com.elronix.cryptowatchface.utils.AssetsUtils
import com.google.gson.Gson
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MyWatchFaceTest {

    private lateinit var service: MyWatchFace
    private lateinit var engine: MyWatchFace.Engine
    /**
     * Read through SessionPrefs.get on every use, so it returns the instance created after
     * freshProcess cleared the old one.
     */
    private val prefs get() = SessionPrefs.get(service)
    private val texts = mutableListOf<String>()

    @Before
    fun setUp() {
        // This must come before the service is built; otherwise the service would find the
        // singletons and data-layer listeners left by an earlier test.
        freshProcess()
        service = Robolectric.buildService(MyWatchFace::class.java).create().get()
        engine = newEngine()
    }

    @After
    fun tearDown() {
        engine.onVisibilityChanged(false)
        engine.onDestroy()
        // Price answers still on their way belong to this test's engine: they are not delivered.
        MySingleton.getInstance(service).requestQueue.apply { cancelAll { true }; stop() }
    }

    /** Does Wear OS's part: the engine on a 400x400 surface, visible. */
    private fun newEngine() = service.onCreateEngine().apply {
        val holder = SurfaceView(service).holder
        onCreate(holder)
        onSurfaceChanged(holder, PixelFormat.RGBA_8888, 400, 400)
        onVisibilityChanged(true)
    }

    /** Draws a frame as the host does, keeping the texts drawn. */
    private fun frame(): Bitmap {
        texts.clear()
        val bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)
        // Only the String overload of drawText is recorded, so texts drawn through other overloads
        // do not appear in texts.
        engine.onDraw(object : Canvas(bitmap) {
            override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
                texts += text
                super.drawText(text, x, y, paint)
            }
        }, Rect(0, 0, 400, 400))
        return bitmap
    }

    /**
     * The four titles in slot order on the page being shown.
     */
    private fun titles() = listOf(engine.coin1Title, engine.coin2Title, engine.coin3Title, engine.coin4Title)

    /**
     * A frame is drawn before every check, because the checked fields are the ones drawing fills.
     */
    private fun waitForPrices(check: () -> Boolean) = waitUntil { frame(); check() }

    /** Frames drawn while the first answer was on its way asked again: let those answers land. */
    private fun settle() {
        Thread.sleep(1000)
        // A condition that is already true idles the main looper exactly once, which delivers the
        // answers queued during the sleep.
        waitUntil { true }
    }

    /**
     * Each id is used as the coin's id and name, with its first four characters as the symbol,
     * priced in usd with "$". For example, "dogecoin" gives the title "DOGE".
     */
    private fun userCoins(vararg ids: String) = Gson().toJson(UserCoinsWithWearIdModel(1, "1", "Color", Color.BLACK, 12,
        ids.map { UserCoinsModel(it, it, it.take(4), "", "usd", "$", "", "") }))

    /**
     * A plain tap at x, y on the 400x400 face.
     */
    private fun tap(x: Int, y: Int) = engine.onTapCommand(WatchFaceService.TAP_TYPE_TAP, x, y, 0)

    @Test
    fun drawsTheTimeBatteryDateAndTheFirstPageOfCoinsWithTheirPrices() {
        prefs.colorWatchFace = Color.BLUE
        // Only EXTRA_LEVEL is sent, and the test expects "76 %", so the level is drawn as given.
        service.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 76))

        waitForPrices { engine.coin1PriceVs1 == "$ 43250.0" }
        val before = Calendar.getInstance()
        val bitmap = frame()
        // The hour is read both before and after drawing, and either value is accepted, so a frame
        // drawn across an hour change still passes. The format is a zero-padded 12-hour clock in
        // which hour 0 shows as 12, so 3 becomes "03".
        val hours = setOf(before, Calendar.getInstance()).map { String.format("%02d", if (it[Calendar.HOUR] == 0) 12 else it[Calendar.HOUR]) }

        assertTrue(texts.any { it in hours })
        assertTrue(texts.contains(if (before[Calendar.AM_PM] == Calendar.AM) "AM" else "PM"))
        assertTrue(texts.contains("76 %"))
        assertTrue(texts.contains(SimpleDateFormat("EEE d").format(before.time)))
        assertEquals(listOf("BTC", "ETH", "BNB", "ADA"), titles())
        assertTrue(texts.containsAll(listOf("$ 43250.0", "₿ 1.0", "$ 2280.5", "₿ 0.0527283")))
        // A corner pixel away from any text shows the background colour.
        assertEquals(Color.BLUE, bitmap.getPixel(2, 2))
    }

    @Test
    fun pricesInENotationAreDrawnInPlainDecimalsAndChangesAreColouredBySign() {
        // Page 2 holds the fifth to eighth default coins: SOL, XRP, LUNA and DOT.
        prefs.currentPageList = 2
        // The server's 2.77E-9 BTC for LUNA, not the stored default prices.
        waitForPrices { engine.coin3PriceVs2 == "₿ 0.000000003" }

        assertEquals("LUNA", engine.coin3Title)
        assertTrue(texts.none { it.contains("E-") })
        // Positive, zero and negative 24-hour changes are paired with green, white and red.
        assertEquals(listOf("5.1", "0.0", "-7.5"), listOf(engine.coin1PriceVs1Change24, engine.coin2PriceVs1Change24, engine.coin3PriceVs1Change24))
        assertEquals(listOf(Color.GREEN, Color.WHITE, Color.RED),
            listOf(engine.coin1PriceVs1Change24Color, engine.coin2PriceVs1Change24Color, engine.coin3PriceVs1Change24Color))
    }

    @Test
    fun pricesForAllCoinsAreFetchedInOneRequestAtMostEvery30Seconds() {
        // Taken before the first request, so the lastUpdateMs stored with the answer cannot be
        // earlier.
        val start = System.currentTimeMillis()
        waitForPrices { engine.coin1PriceVs1 == "$ 43250.0" }
        settle()
        // One stored answer holds all eight default ids, covering both pages, so the coins of the
        // page not shown were asked for too.
        assertEquals(DefaultIds, JSONObject(prefs.jsonListCoinsPrices!!).keys().asSequence().toSet())
        assertTrue(prefs.lastUpdateMs >= start)

        val changed = JSONObject(prefs.jsonListCoinsPrices!!).apply { getJSONObject("bitcoin").put("usd", 1) }
        // The stored answer is edited by hand. Within 30 seconds of lastUpdateMs, frames draw from
        // storage without fetching, so the edited price of 1 shows as "$ 1".
        prefs.jsonListCoinsPrices = changed.toString()
        frame()
        Thread.sleep(500)
        frame()
        // The half-second pause between two frames leaves time for an answer to land if a fetch
        // had been made.
        assertEquals("$ 1", engine.coin1PriceVs1)

        // Backdating lastUpdateMs by 31 seconds makes the stored answer stale, so the next frames
        // fetch again and the server's 43250.0 replaces the edited 1.
        prefs.lastUpdateMs = System.currentTimeMillis() - 31000
        waitForPrices { engine.coin1PriceVs1 == "$ 43250.0" }
    }

    @Test
    fun anAnswerWithoutACoinsCurrencyForcesARefetch() {
        prefs.jsonListCoinsPrices = "{\"bitcoin\": {\"eur\": 1}}"
        prefs.lastUpdateMs = System.currentTimeMillis() - 31000
        waitForPrices { JSONObject(prefs.jsonListCoinsPrices!!).has("polkadot") }
        // Waiting for late answers first keeps a reply from the first round from landing after the
        // overwrite below and satisfying the second wait by itself.
        settle()
        // lastUpdateMs is fresh this time, so only the missing usd prices and coins can cause the
        // fetch that brings polkadot back.
        prefs.jsonListCoinsPrices = "{\"bitcoin\": {\"eur\": 1}}"
        prefs.lastUpdateMs = System.currentTimeMillis()
        waitForPrices { JSONObject(prefs.jsonListCoinsPrices!!).has("polkadot") }
    }

    @Test
    fun upperTapsTurnPagesWithWrapAroundAndLowerTapsOnlyRefresh() {
        waitForPrices { titles() == listOf("BTC", "ETH", "BNB", "ADA") }
        // With two pages, an upper-right tap moves forward from 1 to 2 and wraps from 2 back to 1.
        tap(300, 100)
        assertEquals(2, prefs.currentPageList)
        frame()
        assertEquals(listOf("SOL", "XRP", "LUNA", "DOT"), titles())
        tap(300, 100)
        assertEquals(1, prefs.currentPageList)
        // An upper-left tap moves backward and wraps from 1 to 2.
        tap(100, 100)
        assertEquals(2, prefs.currentPageList)
        tap(100, 100)
        assertEquals(1, prefs.currentPageList)

        // Cleared first, so the true value afterwards can only come from the lower tap.
        engine.frameDue = false
        tap(200, 300)
        assertEquals(1, prefs.currentPageList)
        assertTrue(engine.frameDue)
    }

    @Test
    fun theLastPageIsFilledUpToFourCoins() {
        // Five coins are padded to eight. Page 2 shows the fifth coin followed by the first three
        // again: BITC, DOGE, LITE and CHAI.
        prefs.jsonListCoins = userCoins("dogecoin", "litecoin", "chainlink", "tether", "bitcoin")
        prefs.currentPageList = 2
        waitForPrices { titles() == listOf("BITC", "DOGE", "LITE", "CHAI") }
        assertEquals(8, prefs.totalItemsInList)

        // With only two coins, the page is filled with the default coins BTC and BNB after DOGE
        // and ETHE, and the total is four.
        prefs.jsonListCoins = userCoins("dogecoin", "ethereum")
        prefs.currentPageList = 1
        waitForPrices { titles() == listOf("DOGE", "ETHE", "BTC", "BNB") }
        assertEquals(4, prefs.totalItemsInList)
    }

    @Test
    fun settingsSentFromThePhoneAreStoredPagingRestartsAndPricesComeAtOnce() {
        saveCoins(coin("dogecoin", "USD", "EUR", 0))
        // This is the SessionPrefs that MainActivity uses; prefs is the watch engine's own
        // SessionPrefs, which is checked below.
        com.elronix.cryptowatchface.utils.SessionPrefs.get(service).colorWatchFace = Color.RED
        PreferenceManager.getDefaultSharedPreferences(service).edit().putString("time_format", "24").commit()
        prefs.currentPageList = 2
        // The fresh timestamp means the later price fetch can only be caused by the settings
        // arriving.
        prefs.lastUpdateMs = System.currentTimeMillis()
        frame()
        val phone = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        phone.findViewById<Button>(R.id.buttonSendUpdateToWatch)!!.performClick()
        clickLatestMaterialDialog(WhichButton.POSITIVE)
        // The watch's time format, page, colour and background mode change only after the send is
        // confirmed in the dialog and the data item arrives.
        waitUntil { prefs._settings_time_format == 24 }
        assertEquals(1, prefs.currentPageList)
        assertEquals(Color.RED, prefs.colorWatchFace)
        assertEquals("Color", prefs._settings_background_mode)

        // DOG comes from coin(), which takes the first three letters of the id as the symbol; the
        // default coins then fill the page.
        waitForPrices { titles() == listOf("DOG", "BTC", "ETH", "BNB") && engine.coin1PriceVs2.isNotBlank() }
        assertEquals(0.089 / 1.09, engine.coin1PriceVs2.trim().toDouble(), 1e-6)
        // The 24-hour format draws no AM or PM marker.
        assertFalse(texts.contains("AM") || texts.contains("PM"))
        assertEquals(Color.RED, frame().getPixel(2, 2))
    }

    @Test
    fun aWallpaperFromThePhoneBecomesTheBackground() {
        prefs._settings_background_mode = "Image"
        val red = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }

        // Sends a red bitmap on the path the engine listens to; in Image mode the engine stores it
        // as wallpaperBackground.jpg in filesDir and draws it.
        SendDataAsset(service, "/watch_face_config/WallPaper", "WALLPAPER", AssetsUtils.createAssetFromBitmap(red)).start()
        // Colour bounds are checked instead of an exact red.
        waitUntil { File(service.filesDir, "wallpaperBackground.jpg").exists() && Color.red(frame().getPixel(2, 2)) > 200 }
        assertTrue(Color.green(frame().getPixel(2, 2)) < 60)
    }

    @Test
    fun aTimeZoneChangeRedrawsInTheNewZone() {
        val original = TimeZone.getDefault()
        try {
            // The engine must pick up the new zone from the broadcast, not at creation, since the
            // engine was built before the zone changed.
            TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"))
            engine.frameDue = false
            service.sendBroadcast(Intent(Intent.ACTION_TIMEZONE_CHANGED))
            waitUntil { engine.frameDue }
            assertEquals("Pacific/Kiritimati", engine.mCalendar.timeZone.id)
        } finally {
            // Restoring the zone keeps later tests' dates in the usual zone.
            TimeZone.setDefault(original)
        }
    }

    @Test
    fun ambientModeDrawsBlackOrTheGreyWallpaperAndLowBitOrBurnInDrawsBlack() {
        // Reads the engine's private redraw handler; a pending message with what 0 is taken as a
        // per-second redraw that is scheduled.
        val timer = MyWatchFace.Engine::class.java.getDeclaredField("mUpdateTimeHandler")
            .apply { isAccessible = true }.get(engine) as Handler
        prefs.colorWatchFace = Color.BLUE
        assertEquals(Color.BLUE, frame().getPixel(2, 2))
        // In interactive mode, a per-second redraw is queued.
        assertTrue(timer.hasMessages(0))
        engine.onAmbientModeChanged(true)
        assertEquals(Color.BLACK, frame().getPixel(2, 2))
        assertFalse("no per-second redraw in ambient mode", timer.hasMessages(0))

        val red = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        File(service.filesDir, "wallpaperBackground.jpg").outputStream().use { red.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        prefs._settings_background_mode = "Image"
        // The old engine is hidden and a new one is made, which picks up the file written above
        // and the Image mode.
        engine.onVisibilityChanged(false)
        engine = newEngine()
        assertTrue(Color.red(frame().getPixel(2, 2)) > 200)
        engine.onAmbientModeChanged(true)
        val grey = frame().getPixel(2, 2)
        // In ambient mode, the wallpaper is drawn grey: all three channels are equal, and red lies
        // between 40 and 120.
        assertTrue(Color.red(grey) in 40..120 && Color.red(grey) == Color.green(grey) && Color.green(grey) == Color.blue(grey))

        // Low-bit ambient draws black even though a wallpaper is set.
        engine.onPropertiesChanged(Bundle().apply { putBoolean(WatchFaceService.PROPERTY_LOW_BIT_AMBIENT, true) })
        assertEquals(Color.BLACK, frame().getPixel(2, 2))
    }

    private companion object {
        /**
         * The eight coins the engine shows when no coin list is stored, four per page.
         */
        val DefaultIds = setOf("bitcoin", "ethereum", "binancecoin", "cardano", "solana", "ripple", "terra-luna", "polkadot")
    }
}
