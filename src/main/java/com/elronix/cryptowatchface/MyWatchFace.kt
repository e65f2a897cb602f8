/*
 * Renders a watch face with time, battery level, date and a page of four coin price rows, updated
 * from a price service and from a coin list sent over the Wearable data layer. State passes
 * through SessionPrefs: coin list JSON, page number, display settings, last raw price JSON and its
 * fetch time. Each onDraw paints the current fields, then calls refreshWatchInterface, which may
 * start a RefreshThread fetch and copies stored prices into the per-slot fields and logo requests,
 * so new values show on the next frame. Taps page through the list; a handler redraws each second
 * while visible and interactive.
 */
package com.elronix.cryptowatchface

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.BatteryManager
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.StrictMode
import android.support.wearable.watchface.CanvasWatchFaceService
import android.support.wearable.watchface.WatchFaceService
import android.support.wearable.watchface.WatchFaceStyle
import android.util.Log
import android.view.SurfaceHolder
import androidx.core.graphics.drawable.toBitmap
import coil.ImageLoader
import coil.request.Disposable
import coil.request.ImageRequest
import coil.target.Target
import coil.transform.GrayscaleTransformation
import coil.transform.Transformation
import com.google.android.gms.tasks.Tasks
import com.google.android.gms.wearable.Asset
import com.google.android.gms.wearable.DataClient
import com.google.android.gms.wearable.DataEvent
import com.google.android.gms.wearable.DataEventBuffer
import com.google.android.gms.wearable.DataMap
import com.google.android.gms.wearable.DataMapItem
import com.google.android.gms.wearable.Wearable
import com.google.gson.GsonBuilder
import com.elronix.cryptowatchface.models.UserCoinsModel
import com.elronix.cryptowatchface.models.UserCoinsWithWearIdModel
import com.elronix.cryptowatchface.util.DefaultCoinsList
import com.elronix.cryptowatchface.util.MySingleton
import com.elronix.cryptowatchface.util.NumbersUtil
import com.elronix.cryptowatchface.util.SessionPrefs
import java.io.File
import java.io.FileOutputStream
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import kotlin.math.ceil
import org.json.JSONException
import org.json.JSONObject

/**
 * DataMap key whose string value is the coin-list JSON, read by updateUiFromConfigDataMap when a
 * /watch_face_config/ListCoins item changes.
 */
private const val KEY_LIST_COINS = "LIST_COINS"

/**
 * Handler message id for updating the time periodically in interactive mode.
 */
private const val MSG_UPDATE_TIME = 0

/**
 * Update rate in milliseconds for interactive mode.
 */
private const val INTERACTIVE_UPDATE_RATE_MS = 1000

/**
 * Each onCreateEngine call returns a new Engine, which holds all of the drawing, tap, timer and
 * data-sync logic.
 */
class MyWatchFace : CanvasWatchFaceService() {

    override fun onCreateEngine(): Engine {
        return Engine()
    }

    /**
     * Inner class, so it reaches the service's context, resources and receiver registration
     * directly; it also receives Wearable data item changes while visible.
     */
    inner class Engine : CanvasWatchFaceService.Engine(), DataClient.OnDataChangedListener {

        /**
         * Internal so TimeZoneReceiver can reset its time zone; it is set to the current time at
         * the start of every onDraw.
         */
        internal lateinit var mCalendar: Calendar

        /**
         * Tracks whether mTimeZoneReceiver is registered, so registerReceiver and
         * unregisterReceiver never register twice or unregister a receiver that is not registered.
         */
        private var mRegisteredTimeZoneReceiver = false

        /**
         * Display capabilities reported by onPropertiesChanged; when either is true, ambient mode
         * draws plain black and onSurfaceChanged skips building the gray background.
         */
        private var mBurnInProtection: Boolean = false
        private var mLowBitAmbient: Boolean = false

        /**
         * Half the surface width and height, set in onSurfaceChanged; the layout, the tap regions
         * and the background scale all derive from these two values.
         */
        private var mCenterX: Float = 0.0f
        private var mCenterY: Float = 0.0f

        /**
         * Text paints built in initializeWatchFace; they are nullable, so drawing uses !! and
         * relies on onCreate having run before the first draw.
         */
        var hourPaint: Paint? = null
        var minutePaint: Paint? = null
        var secondPaint: Paint? = null
        var colonPaint: Paint? = null
        var ampmPaint: Paint? = null
        var batteryPercentPaint: Paint? = null

        /**
         * Bundled fallback logo, shown in any slot whose image has not loaded yet or whose load
         * failed.
         */
        private lateinit var coinDefaultBitmap: Bitmap

        /**
         * Internal so the Coin targets can replace it; all four slot bitmaps start as the same
         * default bitmap instance.
         */
        internal lateinit var coin1Bitmap: Bitmap
        /**
         * Rebuilt on every drawCryptoPrices call from the slot's current change color.
         */
        private lateinit var coin1PriceVs1Change24Paint: Paint

        internal lateinit var coin2Bitmap: Bitmap
        private lateinit var coin2PriceVs1Change24Paint: Paint

        internal lateinit var coin3Bitmap: Bitmap
        private lateinit var coin3PriceVs1Change24Paint: Paint

        internal lateinit var coin4Bitmap: Bitmap
        private lateinit var coin4PriceVs1Change24Paint: Paint

        /**
         * Bold white paint for the coin symbols, rebuilt each frame at the current price text
         * size.
         */
        private lateinit var textPaintTitles: Paint

        /**
         * xOffset is set from resources, but drawCryptoPrices declares a local of the same name
         * that shadows it; yOffset is overwritten with mCenterY on every drawWatchFace.
         */
        var xOffset = 0.0f
        var yOffset = 0.0f

        /**
         * timeWidth and colonWidth are fixed slot widths measured once from hourPaint; imageWidth
         * stays 0 until the first drawCryptoPrices call sets it to 2.5 times the price text size.
         */
        var timeWidth = 0.0f
        var colonWidth = 0.0f
        var secondLine = 0.0f
        var imageWidth = 0.0f

        /**
         * mBackgroundBitmap is replaced by a copy scaled to the surface width in onSurfaceChanged;
         * mGrayBackgroundBitmap is its desaturated copy, used in ambient image mode.
         */
        private lateinit var mBackgroundBitmap: Bitmap
        private lateinit var mGrayBackgroundBitmap: Bitmap
        /**
         * Set by onAmbientModeChanged; it selects black or gray background drawing and grayscale
         * logo requests, and it stops the per-second timer.
         */
        private var mAmbient: Boolean = false

        private lateinit var mBackgroundPaint: Paint
        private lateinit var bitmapPaint: Paint

        /**
         * Per-slot display strings, written by refreshWatchInterface and read by drawCryptoPrices;
         * they stay empty, and so draw nothing, until prices have been parsed.
         */
        var coin1Title = ""
        var coin1PriceVs1 = ""
        var coin1PriceVs1Change24 = ""
        /**
         * -1 is 0xFFFFFFFF, opaque white, until a 24-hour change value supplies a color.
         */
        var coin1PriceVs1Change24Color = -1
        var coin1PriceVs2 = ""

        var coin2Title = ""
        var coin2PriceVs1 = ""
        var coin2PriceVs1Change24 = ""
        var coin2PriceVs1Change24Color = -1
        var coin2PriceVs2 = ""

        var coin3Title = ""
        var coin3PriceVs1 = ""
        var coin3PriceVs1Change24 = ""
        var coin3PriceVs1Change24Color = -1
        var coin3PriceVs2 = ""

        var coin4Title = ""
        var coin4PriceVs1 = ""
        var coin4PriceVs1Change24 = ""
        var coin4PriceVs1Change24Color = -1
        var coin4PriceVs2 = ""

        /**
         * Pending logo load for each slot; every new request for a slot disposes the previous one
         * first.
         */
        private var requestImage1: Disposable? = null
        private var requestImage2: Disposable? = null
        private var requestImage3: Disposable? = null
        private var requestImage4: Disposable? = null

        private val imageLoader: ImageLoader =
            ImageLoader.Builder(applicationContext).availableMemoryPercentage(0.25) // Use up to 25% of an Activity's available memory.
                .crossfade(true).build()

        /**
         * Created together with the engine; updateTimer and onDestroy clear MSG_UPDATE_TIME
         * messages on this same handler, so the per-second loop has one owner.
         */
        private val mUpdateTimeHandler: Handler = EngineHandler(this)

        /**
         * Handles time zone changes.
         */
        private val mTimeZoneReceiver = TimeZoneReceiver(this)

        /**
         * Scales the background to the surface width, keeping its aspect ratio: a 500 × 500 bitmap
         * on a 400-wide surface gives scale 0.8 and a 400 × 400 result.
         */
        override fun onSurfaceChanged(
            holder: SurfaceHolder, format: Int, width: Int, height: Int
        ) {
            super.onSurfaceChanged(holder, format, width, height)

            mCenterX = width / 2f
            mCenterY = height / 2f

            val scale: Float = mCenterX * 2 / mBackgroundBitmap.width

            mBackgroundBitmap = Bitmap.createScaledBitmap(
                mBackgroundBitmap,
                (mBackgroundBitmap.width * scale).toInt(),
                (mBackgroundBitmap.height * scale).toInt(),
                true
            )

            // The gray copy is needed only for ambient image mode on screens without burn-in
            // protection or low-bit ambient, and drawBackground reads it only in that case.
            if (!mBurnInProtection && !mLowBitAmbient) {
                initGrayBackgroundBitmap()
            }

            Log.d("centerX", mCenterX.toString())
        }

        /**
         * Draws the current background through a zero-saturation color matrix into a new ARGB
         * bitmap of the same size, giving a grayscale copy. It runs after the scaling in
         * onSurfaceChanged, so both bitmaps match the surface.
         */
        private fun initGrayBackgroundBitmap() {
            mGrayBackgroundBitmap = Bitmap.createBitmap(
                mBackgroundBitmap.width,
                mBackgroundBitmap.height, Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(mGrayBackgroundBitmap)
            val grayPaint = Paint()
            val colorMatrix = ColorMatrix()
            colorMatrix.setSaturation(0f)
            val filter = ColorMatrixColorFilter(colorMatrix)
            grayPaint.colorFilter = filter
            canvas.drawBitmap(mBackgroundBitmap, 0f, 0f, grayPaint)
        }

        /**
         * Order matters: the style enables tap events, so onTapCommand receives TAP_TYPE_TAP, and
         * initializeWatchFace must finish before onSurfaceChanged reads mBackgroundBitmap.
         */
        override fun onCreate(holder: SurfaceHolder) {
            super.onCreate(holder)

            MySingleton.getInstance(applicationContext).requestQueue

            // permitAll turns off the StrictMode thread checks, so disk or network work on the
            // main thread is not flagged.
            val policy = StrictMode.ThreadPolicy.Builder().permitAll().build()

            StrictMode.setThreadPolicy(policy)

            setWatchFaceStyle(
                WatchFaceStyle.Builder(this@MyWatchFace).setAcceptsTapEvents(true).build()
            )

            initializeWatchFace()
        }

        /**
         * Builds the paints and layout sizes from dimension resources, then prepares the default
         * logo and the background; this fills the lateinit bitmaps that onSurfaceChanged and
         * onDraw read.
         */
        private fun initializeWatchFace() {
            val resources = this@MyWatchFace.resources
            mCalendar = Calendar.getInstance()

            xOffset = resources.getDimension(R.dimen.digital_x_offset)
            yOffset = resources.getDimension(R.dimen.digital_y_offset)
            secondLine = yOffset

            secondLine += resources.getDimension(R.dimen.digital_line_height)
            val textSize = resources.getDimension(R.dimen.digital_text_size)

            hourPaint = textPaint(Color.WHITE, textSize)
            minutePaint = textPaint(Color.WHITE, textSize)
            ampmPaint = textPaint(Color.WHITE, textSize / 2.0f)
            secondPaint = textPaint(Color.WHITE, textSize)
            colonPaint = textPaint(Color.GRAY, textSize)
            batteryPercentPaint = textPaint(Color.WHITE, 20f)

            // Two-digit fields get a slot as wide as "Xx" and the colon a slot as wide as "-", so
            // the hour, colon and minute positions stay put as the digits change.
            timeWidth = hourPaint!!.measureText("Xx")
            colonWidth = hourPaint!!.measureText("-")

            // Used for all four logo draws; bitmap filtering smooths the scaled logos.
            bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            bitmapPaint.isAntiAlias = true
            bitmapPaint.isFilterBitmap = true
            bitmapPaint.isDither = true
            bitmapPaint.color = Color.BLACK

            coinDefaultBitmap =
                BitmapFactory.decodeResource(resources, R.drawable.cryptologodefault)

            val matrix = Matrix()
            matrix.setScale(0.5f, 0.5f)

            // Halve the default logo until it is at most 100px wide
            while (coinDefaultBitmap.width > 100) {
                // Each pass copies the bitmap at half size through the matrix; for example, a 480
                // px logo becomes 240, then 120, then 60, and the loop stops.
                val scaledBitmap = Bitmap.createBitmap(
                    coinDefaultBitmap,
                    0,
                    0,
                    coinDefaultBitmap.width,
                    coinDefaultBitmap.height,
                    matrix,
                    true
                )
                // The old bitmap is recycled only after the copy exists, because createBitmap
                // reads from it.
                coinDefaultBitmap.recycle()
                coinDefaultBitmap = scaledBitmap
            }

            // All four slots point at one shared bitmap, so no slot bitmap may be recycled while
            // another slot can still show it.
            coin1Bitmap = coinDefaultBitmap
            coin2Bitmap = coinDefaultBitmap
            coin3Bitmap = coinDefaultBitmap
            coin4Bitmap = coinDefaultBitmap

            initializeBackground()
        }

        /**
         * Starts from a 500 × 500 RGB_565 bitmap and swaps in the wallpaper saved by
         * loadBitmapFromAsset when that file exists; onSurfaceChanged then scales whichever of the
         * two is present.
         */
        private fun initializeBackground() {
            mBackgroundPaint = Paint().apply {
                color = Color.WHITE
            }

            mBackgroundBitmap =
                Bitmap.createBitmap(500, 500, Bitmap.Config.RGB_565)

            // Same file name that onDataChanged passes to loadBitmapFromAsset, so a synced
            // wallpaper stays in filesDir and is reloaded the next time the engine starts.
            val file = File(applicationContext.filesDir, "wallpaperBackground.jpg")
            if (file.exists()) {
                mBackgroundBitmap = BitmapFactory.decodeFile(file.absolutePath)
            }
        }

        /**
         * Redraw timing depends on this flag: updateTimer stops the per-second loop in ambient
         * mode and restarts it when the face leaves ambient mode.
         */
        override fun onAmbientModeChanged(inAmbientMode: Boolean) {
            super.onAmbientModeChanged(inAmbientMode)

            mAmbient = inAmbientMode

            updateTimer()
        }

        /**
         * Upper-left taps go to the previous page, upper-right taps to the next page, and taps in
         * the lower half only refresh; page numbers are 1-based and wrap around. Every tap ends in
         * invalidate, including taps outside the three regions.
         */
        override fun onTapCommand(tapType: Int, x: Int, y: Int, eventTime: Long) {

            when (tapType) {
                WatchFaceService.TAP_TYPE_TAP -> {
                    if (insideLeftUpperRegion(x, y)) {

                        val currentPageList = SessionPrefs.get(applicationContext).currentPageList
                        val totalItemsInList = SessionPrefs.get(applicationContext).totalItemsInList

                        // Going back from page 1 wraps to the last page; with 10 coins that is
                        // ceil(10 / 4.0) = 3.
                        val showPageList = (currentPageList - 1)
                        if (showPageList <= 0) {
                            SessionPrefs.get(applicationContext).currentPageList =
                                ceil(totalItemsInList / 4.0).toInt()
                        } else {
                            SessionPrefs.get(applicationContext).currentPageList =
                                showPageList
                        }

                        refreshWatchInterface()
                    }

                    if (insideRightUpperRegion(x, y)) {
                        val currentPageList = SessionPrefs.get(applicationContext).currentPageList
                        val totalItemsInList = SessionPrefs.get(applicationContext).totalItemsInList

                        // Going forward from the last page, or from any larger stored number,
                        // wraps to page 1; with 10 coins, page 3 goes to 1.
                        val lastPageNumber = ceil(totalItemsInList / 4.0).toInt()

                        if (currentPageList >= lastPageNumber) {
                            SessionPrefs.get(applicationContext).currentPageList = 1
                        } else {
                            SessionPrefs.get(applicationContext).currentPageList = currentPageList + 1
                        }
                        refreshWatchInterface()
                    }

                    // The lower half has no paging; it only re-runs refreshWatchInterface, which
                    // may also start a price fetch.
                    if (insideBottomAllRegion(x, y)) {

                        refreshWatchInterface()

                    }
                }
            }
            invalidate()
        }

        /**
         * The calendar is set first, so all parts of the frame use the same instant. Drawing reads
         * the fields filled by the previous refreshWatchInterface, and the call at the end updates
         * them for the next frame.
         */
        override fun onDraw(canvas: Canvas, bounds: Rect) {
            val now = System.currentTimeMillis()
            mCalendar.timeInMillis = now

            drawBackground(canvas)
            drawWatchFace(canvas)
            drawCryptoPrices(canvas)
            refreshWatchInterface()
        }

        /**
         * Low-bit or burn-in screens get black in ambient mode. Other screens in ambient use black
         * in Color mode or else the gray wallpaper, and interactive mode uses the configured color
         * or the full wallpaper.
         */
        private fun drawBackground(canvas: Canvas) {

            if (mAmbient && (mLowBitAmbient || mBurnInProtection)) {
                canvas.drawColor(Color.BLACK)
            } else if (mAmbient) {
                // The comparison is against the exact string "Color"; any other mode value,
                // including an unset one, draws the wallpaper.
                if (SessionPrefs.get(applicationContext)._settings_background_mode == "Color") {
                    canvas.drawColor(Color.BLACK)
                } else {
                    canvas.drawBitmap(mGrayBackgroundBitmap, 0f, 0f, mBackgroundPaint)
                }
            } else {
                if (SessionPrefs.get(applicationContext)._settings_background_mode == "Color") {
                    canvas.drawColor(SessionPrefs.get(applicationContext).colorWatchFace)
                } else {
                    canvas.drawBitmap(mBackgroundBitmap, 0f, 0f, mBackgroundPaint)
                }
            }
        }

        /**
         * Draws hour, colon and minute on one baseline at mid-height, starting 10% in from the
         * left edge, then places AM/PM, the battery percent and the date relative to the end of
         * the time text.
         */
        private fun drawWatchFace(canvas: Canvas) {

            val timeBaseOffset = 10.0f

            val timeFormat =
                SessionPrefs.get(applicationContext)._settings_time_format

            // For a 400 px surface, x = 400 × 10 / 100 = 40.
            val x = (mCenterX * 2) * timeBaseOffset / 100

            yOffset = mCenterY

            // Only the value 12 selects 12-hour mode; any other stored format draws HOUR_OF_DAY
            // padded to two digits, for example 7 becomes "07".
            if (timeFormat == 12) {
                canvas.drawText(
                    add0(mCalendar[Calendar.HOUR]),
                    x,
                    yOffset,
                    hourPaint!!
                )
            } else {
                canvas.drawText(
                    add0Minute(mCalendar[Calendar.HOUR_OF_DAY]),
                    x,
                    yOffset,
                    hourPaint!!
                )
            }
            canvas.drawText(":", x + timeWidth, yOffset, colonPaint!!)

            canvas.drawText(
                add0Minute(
                    mCalendar[Calendar.MINUTE]
                ), x + timeWidth + colonWidth, yOffset, minutePaint!!
            )

            // End of the "hh:mm" text
            val timeEndX = x + timeWidth + colonWidth + timeWidth

            if (timeFormat == 12) {

                if (mCalendar[Calendar.AM_PM] == Calendar.AM) {

                    // With x = 40, timeWidth 60 and colonWidth 20, timeEndX is 180, so AM/PM
                    // starts at 90 + 15 = 105, drawn 45 px above the time baseline.
                    val x = timeEndX / 2 + timeWidth / 4
                    canvas.drawText(
                        "AM",
                        x,
                        yOffset - 45,
                        ampmPaint!!
                    )
                } else {

                    val x = timeEndX / 2 + timeWidth / 4
                    canvas.drawText(
                        "PM",
                        x,
                        yOffset - 45,
                        ampmPaint!!
                    )
                }
            }

            // Passing a null receiver returns the last sticky battery broadcast without
            // registering anything, so the level is read again on each frame.
            val ifilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            val batteryStatus: Intent? = this@MyWatchFace.registerReceiver(null, ifilter)

            if (batteryStatus != null) {
                // The level defaults to -1 when the extra is absent, and the text is then drawn as
                // "-1 %".
                val level: Int = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)

                // Text width:
                val batteryTextWidth =
                    batteryPercentPaint!!.measureText("$level %")

                // Drawn 35 px below the time baseline, starting a quarter of its own width to the
                // left of timeEndX / 2.
                canvas.drawText(
                    "$level %",
                    timeEndX / 2.0f - batteryTextWidth / 4,
                    yOffset + 35,
                    batteryPercentPaint!!
                )
            }

            // Short weekday name and day of month in the default locale, for example "Mon 5",
            // drawn with the AM/PM paint 65 px below the time baseline.
            val format = SimpleDateFormat("EEE d") // the format of your date

            val weekDay = format.format(mCalendar.time)

            // Text width:
            val dateTextWidth =
                ampmPaint!!.measureText("EEE d")

            canvas.drawText(
                weekDay, timeEndX / 2.0f - dateTextWidth / 4,
                yOffset + 65,
                ampmPaint!!
            )
        }

        /**
         * Lays out four rows, each a logo with the title and the change value on the first text
         * line and two price lines below, all sized from the surface height. For a 400 px surface
         * the text size is 18, the logos start at y = 60, 132, 204 and 276 (72 px apart), and the
         * text baselines fall 18, 36 and 54 px below each logo top.
         */
        private fun drawCryptoPrices(canvas: Canvas) {

            val pricesBaseOffset = 15

            val marginVertical = 18

            // Logos start 15% of the half-width left of center, which is 170 on a 400 px surface.
            // Text starts at imageWidth + 8 to the right, using the imageWidth from the previous
            // call (0 on the first call), which gives 170 + 45 + 8 = 223 afterwards.
            val xOffset = mCenterX - ((mCenterX * pricesBaseOffset) / 100)
            val xStartingTextImg = xOffset + imageWidth + 8

            val yBitmapOffset = ((mCenterY * 2) * pricesBaseOffset) / 100

            val textSizePrices = (mCenterY * 2) * 4.5f / 100

            val yTextTitle1Offset = yBitmapOffset + textSizePrices * 1
            val yTextPrice1Offset = yBitmapOffset + textSizePrices * 2
            val yTextPrice2Offset = yBitmapOffset + textSizePrices * 3

            val yBitmap2Offset = yBitmapOffset + ((mCenterY * 2) * marginVertical) / 100
            val yTextTitle2Offset = yBitmap2Offset + textSizePrices * 1
            val yTextPrice1Offset2 = yBitmap2Offset + textSizePrices * 2
            val yTextPrice2Offset2 = yBitmap2Offset + textSizePrices * 3

            val yBitmap3Offset = yBitmap2Offset + ((mCenterY * 2) * marginVertical) / 100
            val yTextTitle3Offset = yBitmap3Offset + textSizePrices * 1
            val yTextPrice1Offset3 = yBitmap3Offset + textSizePrices * 2
            val yTextPrice2Offset3 = yBitmap3Offset + textSizePrices * 3

            val yBitmap4Offset = yBitmap3Offset + ((mCenterY * 2) * marginVertical) / 100
            val yTextTitle4Offset = yBitmap4Offset + textSizePrices * 1
            val yTextPrice1Offset4 = yBitmap4Offset + textSizePrices * 2
            val yTextPrice2Offset4 = yBitmap4Offset + textSizePrices * 3

            // Paints are rebuilt every frame so they follow the current text size and each slot's
            // latest change color; the change text is 2 px smaller than the titles.
            textPaintTitles = textPaint(Color.WHITE, textSizePrices)
            textPaintTitles.typeface = Typeface.DEFAULT_BOLD

            coin1PriceVs1Change24Paint =
                textPaint(
                    coin1PriceVs1Change24Color,
                    textSizePrices - 2f
                )

            coin1PriceVs1Change24Paint.typeface = Typeface.DEFAULT_BOLD

            coin2PriceVs1Change24Paint =
                textPaint(
                    coin2PriceVs1Change24Color,
                    textSizePrices - 2
                )
            coin2PriceVs1Change24Paint.typeface = Typeface.DEFAULT_BOLD

            coin3PriceVs1Change24Paint =
                textPaint(
                    coin3PriceVs1Change24Color,
                    textSizePrices - 2
                )
            coin3PriceVs1Change24Paint.typeface = Typeface.DEFAULT_BOLD

            coin4PriceVs1Change24Paint =
                textPaint(
                    coin4PriceVs1Change24Color,
                    textSizePrices - 2
                )
            coin4PriceVs1Change24Paint.typeface = Typeface.DEFAULT_BOLD

            canvas.drawBitmap(coin1Bitmap, xOffset, yBitmapOffset, bitmapPaint)

            canvas.drawText(
                coin1Title,
                xStartingTextImg,
                yTextTitle1Offset,
                textPaintTitles
            )

            // The change value sits 5 px after the measured title, so its position follows the
            // width of the coin symbol.
            val paintText1Width = textPaintTitles.measureText(coin1Title)
            val xXtextTitle1Offset = xStartingTextImg + paintText1Width + 5

            canvas.drawText(
                coin1PriceVs1Change24,
                xXtextTitle1Offset,
                yTextTitle1Offset,
                coin1PriceVs1Change24Paint
            )

            canvas.drawText(
                coin1PriceVs1,
                xStartingTextImg,
                yTextPrice1Offset,
                textPaint(Color.WHITE, textSizePrices)
            )

            canvas.drawText(
                coin1PriceVs2,
                xStartingTextImg,
                yTextPrice2Offset,
                textPaint(Color.WHITE, textSizePrices)
            )

            // Sets the logo width used for text placement on the next call and as the requested
            // size of the logo loads; 18 × 2.5 = 45 on a 400 px surface.
            imageWidth = textSizePrices * 2.5f

            canvas.drawBitmap(coin2Bitmap, xOffset, yBitmap2Offset, bitmapPaint)

            canvas.drawText(
                coin2Title,
                xStartingTextImg,
                yTextTitle2Offset,
                textPaintTitles
            )

            val paintText2Width = textPaintTitles.measureText(coin2Title)
            val xXtextTitle2Offset = xStartingTextImg + paintText2Width + 5

            canvas.drawText(
                coin2PriceVs1Change24,
                xXtextTitle2Offset,
                yTextTitle2Offset,
                coin2PriceVs1Change24Paint
            )

            canvas.drawText(
                coin2PriceVs1,
                xStartingTextImg,
                yTextPrice1Offset2,
                textPaint(Color.WHITE, textSizePrices)
            )
            canvas.drawText(
                coin2PriceVs2,
                xStartingTextImg,
                yTextPrice2Offset2,
                textPaint(Color.WHITE, textSizePrices)
            )

            canvas.drawBitmap(coin3Bitmap, xOffset, yBitmap3Offset, bitmapPaint)

            canvas.drawText(
                coin3Title,
                xStartingTextImg,
                yTextTitle3Offset,
                textPaintTitles
            )

            val paintText3Width = textPaintTitles.measureText(coin3Title)
            val xXtextTitle3Offset = xStartingTextImg + paintText3Width + 5

            canvas.drawText(
                coin3PriceVs1Change24,
                xXtextTitle3Offset,
                yTextTitle3Offset,
                coin3PriceVs1Change24Paint
            )

            canvas.drawText(
                coin3PriceVs1,
                xStartingTextImg,
                yTextPrice1Offset3,
                textPaint(Color.WHITE, textSizePrices)
            )
            canvas.drawText(
                coin3PriceVs2,
                xStartingTextImg,
                yTextPrice2Offset3,
                textPaint(Color.WHITE, textSizePrices)
            )

            canvas.drawBitmap(coin4Bitmap, xOffset, yBitmap4Offset, bitmapPaint)

            canvas.drawText(
                coin4Title,
                xStartingTextImg,
                yTextTitle4Offset,
                textPaintTitles
            )

            val paintText4Width = textPaintTitles.measureText(coin4Title)
            val xXtextTitle4Offset = xStartingTextImg + paintText4Width + 5

            canvas.drawText(
                coin4PriceVs1Change24,
                xXtextTitle4Offset,
                yTextTitle4Offset,
                coin4PriceVs1Change24Paint
            )

            canvas.drawText(
                coin4PriceVs1,
                xStartingTextImg,
                yTextPrice1Offset4,
                textPaint(Color.WHITE, textSizePrices)
            )
            canvas.drawText(
                coin4PriceVs2,
                xStartingTextImg,
                yTextPrice2Offset4,
                textPaint(Color.WHITE, textSizePrices)
            )
        }

        /**
         * Called from onDraw, from taps and from the price response. Requests a price fetch if one
         * is due, recomputes the padded coin list and its size for paging, and takes the current
         * page. Then, for each page coin present in the stored price JSON, it updates that slot's
         * text and reloads its logo; slots with no matching coin keep their previous values.
         */
        internal fun refreshWatchInterface() {

            refreshCryptoPrices()

            val userCoins = getUserCoins()

            // Stores the padded size, so paging in onTapCommand also counts the filler coins that
            // getUserCoins appends.
            SessionPrefs.get(applicationContext).totalItemsInList = userCoins.size

            // currentPageList is 1-based, while getPageListUserCoins expects a 0-based page.
            val listCoins = getPageListUserCoins(
                userCoins,
                SessionPrefs.get(applicationContext).currentPageList - 1
            )

            val coilTransformations: MutableList<Transformation> = arrayListOf()

            // Both ambient branches add the same grayscale transformation, so logos are gray in
            // any ambient state and keep their colors in interactive mode.
            if (mAmbient && (mLowBitAmbient || mBurnInProtection)) {
                coilTransformations.add(GrayscaleTransformation())
            } else if (mAmbient) {
                coilTransformations.add(GrayscaleTransformation())
            }

            try {
                // Malformed price JSON throws a JSONException, caught at the end of this method,
                // which forces a fetch instead of waiting for the 30 s interval.
                val jsonObject = JSONObject(SessionPrefs.get(applicationContext).jsonListCoinsPrices!!)
                listCoins.take(
                    4
                ).forEachIndexed { index, userCoin ->
                    if (jsonObject.has(userCoin.coinId)) {
                        val coinJsonObj = jsonObject.getJSONObject(userCoin.coinId)

                        // Price keys are lowercase currency codes such as "usd"; a missing key
                        // throws a JSONException that ends the whole loop, so later slots keep
                        // their previous values.
                        var coinPrice = coinJsonObj.getString(userCoin.currencyVs1.lowercase())
                        // An empty second currency skips the lookup, and the second price line
                        // then shows only the symbol and a space.
                        var coinPrice2 = if (userCoin.currencyVs2 != "") {
                            coinJsonObj.getString(userCoin.currencyVs2.lowercase())
                        } else {
                            ""
                        }

                        // Values in scientific notation are rewritten by
                        // NumbersUtil.convertScientificNotationToReadable; all other strings pass
                        // through unchanged.
                        if (!(coinPrice.isBlank())) {
                            if (coinPrice.isNotEmpty()) {
                                if (NumbersUtil.isScientificNotation(coinPrice)) {
                                    coinPrice =
                                        NumbersUtil.convertScientificNotationToReadable(coinPrice)
                                }
                            }
                        }
                        if (!(coinPrice2.isBlank()) && coinPrice2.isNotEmpty()) {
                            if (NumbersUtil.isScientificNotation(coinPrice2)) {
                                coinPrice2 = NumbersUtil.convertScientificNotationToReadable(
                                    coinPrice2
                                )
                            }
                        }
                        // Slots 0 to 3 repeat the same steps and differ only in which fields,
                        // change color and request they write.
                        if (index == 0) {

                            this.coin1Title = userCoin.coinSymbol.uppercase()
                            this.coin1PriceVs1 = userCoin.currencyVs1Symbol + " " + coinPrice
                            this.coin1PriceVs2 = userCoin.currencyVs2Symbol + " " + coinPrice2

                            // The change key is the first currency plus "_24h_change", for example
                            // "usd_24h_change"; if it is missing, the exception is swallowed and
                            // the slot keeps its previous change text and color.
                            try {
                                val coin24hChange = coinJsonObj.getDouble(
                                    userCoin.currencyVs1.lowercase() + "_24h_change"
                                )
                                try {
                                    // Formats to one decimal in the default locale and turns a
                                    // comma into a dot, so -3.456 gives "-3.5".
                                    this.coin1PriceVs1Change24 = String.format(
                                        "%.1f",
                                        coin24hChange
                                    ).replace(",", ".")
                                    this.coin1PriceVs1Change24Color =
                                        NumbersUtil.getColorBasedInValue(
                                            coin24hChange
                                        )
                                } catch (e: Exception) {

                                }
                            } catch (e: Exception) {

                            }

                            // Requests a logo sized to imageWidth with the current ambient
                            // transformations; success stores it as the first slot's bitmap and
                            // redraws, and failure falls back to the default logo.
                            val request = ImageRequest.Builder(applicationContext)
                                .data(userCoin.coinImageUrl).allowHardware(false) // Disable hardware bitmaps.
                                .crossfade(100).transformations(coilTransformations)
                                .size(imageWidth.toInt()).target(
                                    object : Target {
                                        override fun onSuccess(result: Drawable) {
                                            this@Engine.coin1Bitmap =
                                                result.toBitmap()
                                            invalidate()
                                        }

                                        override fun onError(error: Drawable?) {
                                            coin1Bitmap = coinDefaultBitmap
                                            invalidate()
                                        }
                                    }
                                ).build()


                            // Cancel any in progress request if there is one.
                            requestImage1?.dispose()
                            // Enqueue a new image request.
                            requestImage1 = imageLoader.enqueue(request)

                        }
                        // Same steps as the first slot, writing the coin2 fields, the coin2 change
                        // color and requestImage2.
                        if (index == 1) {
                            this.coin2Title = userCoin.coinSymbol.uppercase()
                            this.coin2PriceVs1 = userCoin.currencyVs1Symbol + " " + coinPrice
                            this.coin2PriceVs2 = userCoin.currencyVs2Symbol + " " + coinPrice2
                            try {
                                val coin24hChange =
                                    coinJsonObj.getDouble(userCoin.currencyVs1.lowercase() + "_24h_change")
                                try {
                                    this.coin2PriceVs1Change24 = String.format(
                                        "%.1f",
                                        coin24hChange
                                    ).replace(",", ".")
                                    this.coin2PriceVs1Change24Color =
                                        NumbersUtil.getColorBasedInValue(
                                            coin24hChange
                                        )
                                } catch (e: Exception) {

                                }
                            } catch (e: Exception) {

                            }

                            // Disposing before overwriting requestImage2 keeps at most one logo
                            // load in flight for this slot, so a slow old response cannot replace
                            // a newer coin's logo.
                            val request = ImageRequest.Builder(applicationContext)
                                .data(userCoin.coinImageUrl).allowHardware(false) // Disable hardware bitmaps.
                                .crossfade(100).transformations(coilTransformations)
                                .size(imageWidth.toInt()).target(
                                    object : Target {
                                        override fun onSuccess(result: Drawable) {
                                            this@Engine.coin2Bitmap =
                                                result.toBitmap()
                                            invalidate()
                                        }

                                        override fun onError(error: Drawable?) {

                                            coin2Bitmap = coinDefaultBitmap
                                            invalidate()

                                        }
                                    }
                                ).build()

                            // Cancel any in progress request if there is one.
                            requestImage2?.dispose()
                            // Enqueue a new image request.
                            requestImage2 = imageLoader.enqueue(request)
                        }
                        // Same steps as the first slot, writing the coin3 fields, the coin3 change
                        // color and requestImage3.
                        if (index == 2) {
                            this.coin3Title = userCoin.coinSymbol.uppercase()
                            this.coin3PriceVs1 = userCoin.currencyVs1Symbol + " " + coinPrice
                            this.coin3PriceVs2 = userCoin.currencyVs2Symbol + " " + coinPrice2
                            try {
                                val coin24hChange =
                                    coinJsonObj.getDouble(userCoin.currencyVs1.lowercase() + "_24h_change")
                                try {
                                    this.coin3PriceVs1Change24 = String.format(
                                        "%.1f",
                                        coin24hChange
                                    ).replace(",", ".")
                                    this.coin3PriceVs1Change24Color =
                                        NumbersUtil.getColorBasedInValue(
                                            coin24hChange
                                        )
                                } catch (e: Exception) {

                                }
                            } catch (e: Exception) {

                            }

                            val request = ImageRequest.Builder(applicationContext)
                                .data(userCoin.coinImageUrl).allowHardware(false) // Disable hardware bitmaps.
                                .crossfade(100).transformations(coilTransformations)
                                .size(imageWidth.toInt()).target(
                                    object : Target {
                                        override fun onSuccess(result: Drawable) {
                                            this@Engine.coin3Bitmap =
                                                result.toBitmap()
                                            invalidate()
                                        }

                                        override fun onError(error: Drawable?) {

                                            coin3Bitmap = coinDefaultBitmap
                                            invalidate()
                                        }
                                    }
                                ).build()
                            // Cancel any in progress request if there is one.
                            requestImage3?.dispose()
                            // Enqueue a new image request.
                            requestImage3 = imageLoader.enqueue(request)
                        }

                        // Same steps as the first slot, writing the coin4 fields, the coin4 change
                        // color and requestImage4.
                        if (index == 3) {
                            this.coin4Title = userCoin.coinSymbol.uppercase()
                            this.coin4PriceVs1 = userCoin.currencyVs1Symbol + " " + coinPrice
                            this.coin4PriceVs2 = userCoin.currencyVs2Symbol + " " + coinPrice2
                            try {
                                val coin24hChange =
                                    coinJsonObj.getDouble(userCoin.currencyVs1.lowercase() + "_24h_change")
                                try {
                                    this.coin4PriceVs1Change24 = String.format(
                                        "%.1f",
                                        coin24hChange
                                    ).replace(",", ".")
                                    this.coin4PriceVs1Change24Color =
                                        NumbersUtil.getColorBasedInValue(
                                            coin24hChange
                                        )
                                } catch (e: Exception) {

                                }
                            } catch (e: Exception) {

                            }

                            val request = ImageRequest.Builder(applicationContext)
                                .data(userCoin.coinImageUrl).allowHardware(false) // Disable hardware bitmaps.
                                .crossfade(100).transformations(coilTransformations)
                                .size(imageWidth.toInt()).target(
                                    object : Target {
                                        override fun onSuccess(result: Drawable) {
                                            this@Engine.coin4Bitmap =
                                                result.toBitmap()
                                            invalidate()
                                        }

                                        override fun onError(error: Drawable?) {

                                            coin4Bitmap = coinDefaultBitmap
                                            invalidate()
                                        }
                                    }
                                ).build()

                            // Cancel any in progress request if there is one.
                            requestImage4?.dispose()
                            // Enqueue a new image request.
                            requestImage4 = imageLoader.enqueue(request)
                        }
                    }
                }

            } catch (e: JSONException) {
                // Forces a fetch on bad JSON, bypassing the 30 s check, so the stored prices are
                // replaced by the next good response.
                refreshCryptoPrices(true)
                e.printStackTrace()
            }
        }

        /**
         * Builds the price URL from all the padded user coins, not just the current page, and
         * starts a RefreshThread once 30 s have passed since the last successful response, or at
         * once when forced.
         */
        private fun refreshCryptoPrices(forceRefresh: Boolean = false) {

            val userCoins = getUserCoins()

            val listCoinIds = userCoins.map { it.coinId }

            val listCurrencyVs = mutableListOf<String>()

            // Both currency lists are lowercased and merged; distinct drops repeats, and the
            // filter drops the empty code of coins with no second currency, so usd, eur, usd, ""
            // becomes usd, eur.
            listCurrencyVs.addAll(userCoins.map { it.currencyVs1.lowercase() })
            listCurrencyVs.addAll(userCoins.map { it.currencyVs2.lowercase() })
            // remove duplicities
            val setString = listCurrencyVs.distinct()

            var listStringVsCurrency = setString.filter { it != "" }

            // "%2C" is the URL-encoded comma, so the ids bitcoin and ethereum become
            // "bitcoin%2Cethereum". The base URL can be overridden by the "coingecko.api" system
            // property, and the query also asks for the 24-hour change that refreshWatchInterface
            // reads.
            val idCryptosUrl = listCoinIds.joinToString(prefix = "", postfix = "", separator = "%2C")

            val currencyVsUrl =
                listStringVsCurrency.joinToString(prefix = "", postfix = "", separator = "%2C")

            //Create the URL
            val myUrl =
                "${System.getProperty("coingecko.api", "https://api.coingecko.com/api/v3")}/simple/price?ids=$idCryptosUrl&vs_currencies=$currencyVsUrl&include_24hr_change=true"

            // A new thread object is built on every call; it is started only when one of the
            // conditions below holds.
            val myThread = RefreshThread(myUrl, this@MyWatchFace, this)

            val now = System.currentTimeMillis()
            // lastUpdateMs changes only on a successful response: with lastUpdateMs = 1000, a call
            // at 31000 fetches and a call at 30999 does not.
            if (now - SessionPrefs.get(applicationContext).lastUpdateMs >= 30000 &&
                !myThread.isAlive
            ) {
                println("ACTUALIZANDO PRECIOS")
                myThread.start()
            } else if (forceRefresh && !myThread.isAlive) {
                println("ACTUALIZANDO PRECIOS FORZADO")
                myThread.start()
            }
        }

        /**
         * Parses the coin list JSON stored from the paired device, falling back to the default
         * coins when it is absent or empty. It then pads a partial last page so the list length
         * becomes a multiple of 4 where possible.
         */
        private fun getUserCoins(): List<UserCoinsModel> {
            val userJson = SessionPrefs.get(applicationContext).jsonListCoins
            val userCoinsWithWearIdModel =
                GsonBuilder().setLenient().create()
                    .fromJson(userJson, UserCoinsWithWearIdModel::class.java)

            val userCoins: MutableList<UserCoinsModel> = mutableListOf()
            if (userCoinsWithWearIdModel == null) {
                userCoins.addAll(DefaultCoinsList().getDefaultCoins())
            } else {
                if (userCoinsWithWearIdModel.listCoins.size == 0) {
                    userCoins.addAll(DefaultCoinsList().getDefaultCoins())
                } else {
                    userCoins.addAll(userCoinsWithWearIdModel.listCoins)
                    // Fill the last page up to 4 coins
                    if ((userCoins.size % 4).takeIf { it > 0 } != null) {

                        // With more than 4 coins, the list is repeated from its start until its
                        // length is a multiple of 4: 6 coins A–F become A–F, A, B. At most 3 coins
                        // are added, fewer than the list length, so index stays in range.
                        if (userCoinsWithWearIdModel.listCoins.size > 4) {
                            var index = 0
                            while ((userCoins.size % 4).takeIf { it > 0 } != null) {
                                userCoins.add(
                                    userCoinsWithWearIdModel.listCoins[index]
                                )
                                index++
                            }
                        } else {
                            // With 1 to 3 coins, the list is topped up with default coins whose
                            // ids are not already in it, up to 4 in total; if too few defaults
                            // remain, the list stays shorter.
                            val defaultCoins = DefaultCoinsList().getDefaultCoins()
                            val diffList = defaultCoins.filter { it.coinId !in userCoins.map { f -> f.coinId} }
                            val listFinal = diffList.take(4 - userCoins.size)
                            userCoins.addAll(listFinal)
                        }
                    }
                }
            }
            return userCoins
        }

        /**
         * Returns the coins for a 0-based page as a view of the list: with 10 coins, page 1 gives
         * indices 4 to 7 and page 2 gives 8 and 9. subList throws when the start index is past the
         * end, so the page must be within range.
         */
        private fun getPageListUserCoins(
            coins: List<UserCoinsModel>,
            page: Int,
            pageSize: Int = 4
        ) = run {
            val sIndex = page * pageSize
            val lIndex = sIndex + pageSize
            coins.subList(sIndex, if (lIndex > coins.size) coins.size else lIndex)
        }

        /**
         * The tap regions use strict bounds. On a 400 × 400 surface, upper-left is 0 < x < 199 and
         * 0 < y < 199, upper-right is 201 < x < 400 with the same y range, and the bottom is 0 < x
         * < 400 with 201 < y < 400. Taps with x or y from 199 to 201 miss the upper regions, and y
         * must exceed 201 for the bottom.
         */
        private fun insideLeftUpperRegion(x: Int, y: Int): Boolean {
            // checks whether the tap was on the upper left region of the screen

            // complement the Right region method by manipulating the centerX and checking the left region

            val firstRegionEndX = mCenterX - 1F

            val secondRegionStartY = 0F // Y start value
            val secondRegionEndY = mCenterY - 1F // Y end value

            return x > 0 && x < firstRegionEndX && y > secondRegionStartY && y < secondRegionEndY
        }

        private fun insideRightUpperRegion(x: Int, y: Int): Boolean {

            val firstRegionStartX = mCenterX + 1F
            val firstRegionEndX = mCenterX * 2

            val secondRegionStartY = 0F // Y start value
            val secondRegionEndY = mCenterY - 1F // Y end value

            return x > firstRegionStartX && x < firstRegionEndX && y > secondRegionStartY && y < secondRegionEndY
        }

        private fun insideBottomAllRegion(x: Int, y: Int): Boolean {

            val firstRegionEndX = mCenterX * 2

            val secondRegionStartY = mCenterY + 1F
            val secondRegionEndY = mCenterY * 2 // Y end value

            return x > 0 && x < firstRegionEndX && y > secondRegionStartY && y < secondRegionEndY
        }

        /**
         * 12-hour formatting: Calendar.HOUR runs from 0 to 11, so 0 shows as "12", and 1 to 9 get
         * a leading zero, for example 7 becomes "07".
         */
        private fun add0(number: Int): String {
            var number = number
            if (number == 0) {
                number = 12
            }
            return if (number < 10) {
                "0$number"
            } else {
                number.toString()
            }
        }

        /**
         * Pads 0 to 9 to two digits, for example 5 becomes "05"; it is also used for 24-hour
         * hours, so midnight shows as "00".
         */
        private fun add0Minute(number: Int): String {
            return if (number < 10) {
                "0$number"
            } else {
                number.toString()
            }
        }

        /**
         * Builds a new anti-aliased sans-serif paint on each call; drawCryptoPrices calls it many
         * times per frame.
         */
        private fun textPaint(color: Int, textSize: Float): Paint {
            val paint = Paint()
            paint.color = color
            paint.typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL)
            paint.isAntiAlias = true
            paint.textSize = textSize
            return paint
        }

        /**
         * Both flags default to false when the platform omits them.
         */
        override fun onPropertiesChanged(properties: Bundle) {
            super.onPropertiesChanged(properties)
            mLowBitAmbient = properties.getBoolean(
                WatchFaceService.PROPERTY_LOW_BIT_AMBIENT, false
            )
            mBurnInProtection = properties.getBoolean(
                WatchFaceService.PROPERTY_BURN_IN_PROTECTION, false
            )
        }

        /**
         * Called in ambient mode, where the per-second handler is stopped, so these calls keep the
         * ambient time current.
         */
        override fun onTimeTick() {
            super.onTimeTick()
            invalidate()
        }

        /**
         * The data listener and the time-zone receiver are active only while the face is visible.
         * The time zone is read again on becoming visible, because changes made while hidden were
         * not received.
         */
        override fun onVisibilityChanged(visible: Boolean) {
            super.onVisibilityChanged(visible)

            if (visible) {
                Wearable.getDataClient(applicationContext).addListener(this)
                registerReceiver()

                mCalendar.timeZone = TimeZone.getDefault()
                invalidate()
            } else {
                unregisterReceiver()
                Wearable.getDataClient(applicationContext).removeListener(this)
            }

            // Runs in both branches, so the per-second loop starts or stops together with
            // visibility.
            updateTimer()
        }

        /**
         * Handles two config paths from the paired device: a new coin list is applied at once, and
         * a wallpaper asset is saved to disk on a worker thread and then reloaded as the
         * background.
         */
        override fun onDataChanged(dataEvents: DataEventBuffer) {
            dataEvents.forEach { dataEvent ->
                // DataItem changed
                if (dataEvent.type == DataEvent.TYPE_CHANGED) {
                    dataEvent.dataItem.also { item ->
                        val path = item.uri.path
                        if (path == "/watch_face_config/ListCoins") {
                            val dataMap = DataMapItem.fromDataItem(item).dataMap
                            updateUiFromConfigDataMap(dataMap)
                        }

                        if (path == "/watch_face_config/WallPaper") {
                            val dataMapItem = DataMapItem.fromDataItem(item).dataMap
                            val wallpaperAsset = dataMapItem.getAsset("WALLPAPER")
                            if (wallpaperAsset != null) {
                                // Tasks.await blocks and throws if called on the main thread, so
                                // the asset download runs here; any failure is swallowed, and the
                                // old background stays in place.
                                Thread {
                                    try {
                                        loadBitmapFromAsset(
                                            wallpaperAsset,
                                            "wallpaperBackground.jpg"
                                        )
                                        initializeBackground()
                                        invalidate()
                                    } catch (e: Exception) {

                                    }
                                }.start()
                            }
                        }
                    }
                }
            }
        }

        /**
         * Applies a changed coin-list config: it stores the background mode, color, time format
         * and raw JSON, and resets paging to page 1. Once the JSON is stored, later loop passes
         * compare equal and change nothing; if anything changed, a price fetch is forced.
         */
        private fun updateUiFromConfigDataMap(config: DataMap) {
            var uiUpdated = false
            for (key in config.keySet()) {
                if (!config.containsKey(key)) continue

                val configListCoinsJson = config.getString(KEY_LIST_COINS)

                if (SessionPrefs.get(applicationContext).jsonListCoins != configListCoinsJson) {
                    val userCoinsWithWearIdModel =
                        GsonBuilder().setLenient().create()
                            .fromJson(
                                configListCoinsJson,
                                UserCoinsWithWearIdModel::class.java
                            )

                    SessionPrefs.get(applicationContext)._settings_background_mode =
                        userCoinsWithWearIdModel.backgroundMode

                    SessionPrefs.get(applicationContext).colorWatchFace =
                        userCoinsWithWearIdModel.backgroundColor

                    SessionPrefs.get(applicationContext)._settings_time_format =
                        userCoinsWithWearIdModel.timeFormat

                    SessionPrefs.get(applicationContext).jsonListCoins = configListCoinsJson!!

                    // Back to page 1, since the old page number may not exist in the new list.
                    SessionPrefs.get(applicationContext).currentPageList = 1

                    uiUpdated = true
                }
            }

            if (uiUpdated) {
                refreshCryptoPrices(true)
                invalidate()
            }
        }

        /**
         * Waits for the asset's file descriptor, decodes it, and writes it as a quality-100 JPEG
         * to filesDir under fileName for initializeBackground to read. It blocks, so it must run
         * off the main thread, and it returns null with a warning when no stream was obtained.
         */
        private fun loadBitmapFromAsset(asset: Asset, fileName: String): Bitmap? {
            val file = File(applicationContext.filesDir, fileName)
            var bitmap: Bitmap? = null
            Tasks.await(Wearable.getDataClient(applicationContext).getFdForAsset(asset))
                ?.inputStream
                ?.let { assetInputStream ->
                    bitmap = BitmapFactory.decodeStream(assetInputStream)
                    bitmap!!.compress(
                        Bitmap.CompressFormat.JPEG,
                        100,
                        FileOutputStream(file)
                    )

                }
            if (bitmap == null) {
                Log.w(
                    "1352",
                    "Requested an unknown Asset."
                )
                return null
            }
            return bitmap
        }

        /**
         * The handler keeps at most one pending MSG_UPDATE_TIME, and it is reposted only while
         * visible and interactive.
         */
        private fun updateTimer() {
            mUpdateTimeHandler.removeMessages(MSG_UPDATE_TIME)
            if (shouldTimerBeRunning()) {
                mUpdateTimeHandler.sendEmptyMessage(MSG_UPDATE_TIME)
            }
        }

        private fun shouldTimerBeRunning(): Boolean {
            return isVisible && !mAmbient
        }

        /**
         * Redraws, then schedules the next tick at the next whole second: at 1250 ms, delayMs =
         * 1000 - 250 = 750. The chain stops once the face is hidden or in ambient mode.
         */
        fun handleUpdateTimeMessage() {
            invalidate()
            if (shouldTimerBeRunning()) {
                val timeMs = System.currentTimeMillis()
                val delayMs = INTERACTIVE_UPDATE_RATE_MS - timeMs % INTERACTIVE_UPDATE_RATE_MS
                mUpdateTimeHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, delayMs)
            }
        }

        /**
         * The flag makes repeated calls harmless; unregistering a receiver that is not registered
         * would throw.
         */
        private fun registerReceiver() {
            if (mRegisteredTimeZoneReceiver) {
                return
            }
            mRegisteredTimeZoneReceiver = true
            val filter = IntentFilter(Intent.ACTION_TIMEZONE_CHANGED)
            this@MyWatchFace.registerReceiver(mTimeZoneReceiver, filter)
        }

        private fun unregisterReceiver() {
            if (!mRegisteredTimeZoneReceiver) {
                return
            }
            mRegisteredTimeZoneReceiver = false
            this@MyWatchFace.unregisterReceiver(mTimeZoneReceiver)
        }

        /**
         * Drops any pending tick so the handler does not invalidate a destroyed engine.
         */
        override fun onDestroy() {
            mUpdateTimeHandler.removeMessages(MSG_UPDATE_TIME)
            super.onDestroy()
        }

    }

    /**
     * Holds the engine weakly, so queued messages do not keep a discarded engine alive.
     * MSG_UPDATE_TIME is the per-second redraw.
     */
    private class EngineHandler(reference: Engine) : Handler() {
        private val mWeakReference: WeakReference<Engine> = WeakReference(reference)

        /**
         * Messages that arrive after the engine has been collected are dropped.
         */
        override fun handleMessage(msg: Message) {
            val engine = mWeakReference.get()
            if (engine != null) {
                when (msg.what) {
                    MSG_UPDATE_TIME -> engine.handleUpdateTimeMessage()
                }
            }
        }
    }
}
