/*
 * Drives MainActivity under Robolectric through its menu actions and its send-to-watch button.
 * Each test checks what lands in shared preferences, in the files directory, in started intents or
 * on the Wear data layer. setUp registers a data listener that fills `sent` and `events`, and the
 * send tests then wait on those two fields. Every test starts a new activity through launch().
 * Where a test needs preferences, it writes them with settings() or SessionPrefs before that call.
 */
package com.elronix.cryptowatchface.ui.view

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.widget.Button
import android.widget.SeekBar
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.preference.ListPreference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import com.afollestad.materialdialogs.WhichButton
import com.elronix.cryptowatchface.R
import com.elronix.cryptowatchface.clickLatestMaterialDialog
import com.elronix.cryptowatchface.coin
import com.elronix.cryptowatchface.findViews
import com.elronix.cryptowatchface.freshProcess
import com.elronix.cryptowatchface.models.UserCoinsWithWearIdModel
import com.elronix.cryptowatchface.saveCoins
import com.elronix.cryptowatchface.snackbarTexts
import com.elronix.cryptowatchface.utils.SessionPrefs
import com.elronix.cryptowatchface.waitUntil
import com.google.android.gms.wearable.DataClient
import com.google.android.gms.wearable.DataMap
import com.google.android.gms.wearable.DataMapItem
import com.google.android.gms.wearable.Wearable
import com.google.gson.Gson
import com.yalantis.ucrop.UCropActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainMenuTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Holds the latest DataMap for each data item path, such as "/watch_face_config/ListCoins". A
     * later put on the same path replaces the earlier entry.
     */
    private val sent = mutableMapOf<String, DataMap>()
    /**
     * Counts every data event, including repeats on one path, so the image test can wait for an
     * exact total.
     */
    private var events = 0

    @Before
    fun setUp() {
        freshProcess()
        // The listener's callback runs when the main looper is processed, not inside the put call.
        // That is why the send tests poll with waitUntil instead of checking right after the
        // click.
        Wearable.getDataClient(app).addListener(object : DataClient.OnDataChangedListener {
            override fun onDataChanged(dataEvents: com.google.android.gms.wearable.DataEventBuffer) {
                dataEvents.forEach {
                    sent[it.dataItem.uri.path!!] = DataMapItem.fromDataItem(it.dataItem).dataMap
                    events++
                }
            }
        })
    }

    /**
     * setup() takes the activity through create, start and resume and makes it visible, so its
     * menu items and views can be clicked.
     */
    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun sendToWatch(activity: MainActivity) {
        activity.findViewById<Button>(R.id.buttonSendUpdateToWatch)!!.performClick()
        clickLatestMaterialDialog(WhichButton.POSITIVE)
    }

    /**
     * commit() writes synchronously, so the value is stored before the test goes on to launch the
     * activity.
     */
    private fun settings(key: String, value: String) =
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, value).commit()

    @Test
    fun sendPutsTheCoinListWithModeColourAndTimeFormatOnTheDataLayer() {
        saveCoins(coin("bitcoin", "USD", "BTC", 0), coin("solana", "EUR", "", 1))
        SessionPrefs.get(app).colorWatchFace = Color.BLUE
        settings("time_format", "24")
        val activity = launch()

        sendToWatch(activity)
        waitUntil { "/watch_face_config/ListCoins" in sent }
        val model = Gson().fromJson(sent.getValue("/watch_face_config/ListCoins").getString("LIST_COINS"),
            UserCoinsWithWearIdModel::class.java)
        // background_mode was never set here, so this is its default, the same "Color" that the
        // settings test sees right after launch.
        assertEquals("Color", model.backgroundMode)
        assertEquals(Color.BLUE, model.backgroundColor)
        // The preference is stored as the string "24" but reaches the watch model as the number
        // 24.
        assertEquals(24, model.timeFormat)
        // Each coin is joined as id, first currency and second currency. Solana's empty second
        // currency leaves the trailing space in "solana EUR ".
        assertEquals(listOf("bitcoin USD BTC", "solana EUR "),
            model.listCoins.map { "${it.coinId} ${it.currencyVs1} ${it.currencyVs2}" })
        // In Color mode only the coin list is put, with no wallpaper item.
        assertTrue("/watch_face_config/WallPaper" !in sent)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun imageModeSendsTheWallpaperAsAnAssetOrSaysThereIsNoneYet() {
        settings("background_mode", "Image")
        val activity = launch()
        sendToWatch(activity)
        // In Image mode with no watchWallpaper.jpg stored yet, the send shows the failure
        // snackbar, but the next wait shows the coin list still goes out.
        waitUntil { activity.getString(R.string.app_send_wallpaper_failed) in snackbarTexts(activity) }
        waitUntil { "/watch_face_config/ListCoins" in sent }
        assertTrue("/watch_face_config/WallPaper" !in sent)

        // A red 390x390 JPEG is written straight into filesDir as a wallpaper picked earlier,
        // without going through the picker.
        val wallpaper = Bitmap.createBitmap(390, 390, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        val stored = File(activity.filesDir, "watchWallpaper.jpg")
        stored.outputStream().use { wallpaper.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val picked = stored.readBytes()
        sendToWatch(activity)
        // Three events are the first send's coin list plus a coin list and a wallpaper from the
        // second send.
        waitUntil { events == 3 }
        // The stored file's bytes differ after the send, so sending writes watchWallpaper.jpg anew
        // rather than leaving it as placed.
        assertFalse(picked.contentEquals(stored.readBytes()))
        val asset = sent.getValue("/watch_face_config/WallPaper").getAsset("WALLPAPER")!!
        // The asset is read back through getFdForAsset, the same way a receiver of the data item
        // would fetch it.
        val bytes = Wearable.getDataClient(app).getFdForAsset(asset).result.inputStream.readBytes()
        val received = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        assertEquals(390, received.width)
        val pixel = received.getPixel(195, 195)
        // JPEG is lossy, so the centre pixel is checked against margins rather than exactly
        // Color.RED.
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 60)
    }

    @Test
    fun settingsScreenStoresBackgroundModeAndTimeFormat() {
        val activity = launch()
        shadowOf(activity).clickMenuItem(R.id.action_settings)
        // Robolectric records started activities without running them, so the SettingsActivity
        // intent is taken here and built by hand below.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(SettingsActivity::class.java.name, intent.component!!.className)
        assertEquals("Color", SessionPrefs.get(app)._settings_background_mode)
        assertEquals("12", SessionPrefs.get(app)._settings_time_format)

        val settings = Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get()
        val screen = settings.supportFragmentManager.findFragmentById(R.id.settings) as PreferenceFragmentCompat
        // Setting a ListPreference's value persists it to the default shared preferences, where
        // the SessionPrefs getters below find the new values.
        screen.findPreference<ListPreference>("background_mode")!!.value = "Image"
        screen.findPreference<ListPreference>("time_format")!!.value = "24"

        assertEquals("Image", SessionPrefs.get(app)._settings_background_mode)
        assertEquals("24", SessionPrefs.get(app)._settings_time_format)
    }

    @Test
    fun colourDialogStoresTheChosenBackgroundColour() {
        val activity = launch()
        shadowOf(activity).clickMenuItem(R.id.action_change_color)
        // The dialog fragment is added through the fragment manager, which commits asynchronously,
        // so the test waits until the tag resolves.
        waitUntil { activity.supportFragmentManager.findFragmentByTag("ColorOMaticDialog") != null }
        val dialog = (activity.supportFragmentManager.findFragmentByTag("ColorOMaticDialog") as DialogFragment)
            .dialog as AlertDialog
        val sliders = findViews(dialog.window!!.decorView).filterIsInstance<SeekBar>()
        // The first three SeekBars in view order are set as red, green and blue. The values 255,
        // 128 and 0 must give Color.rgb(255, 128, 0).
        listOf(255, 128, 0).forEachIndexed { channel, value -> sliders[channel].progress = value }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        waitUntil { SessionPrefs.get(app).colorWatchFace == Color.rgb(255, 128, 0) }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun wallpaperIsPickedCroppedSquareAndScaledIntoFilesDir() {
        val activity = launch()
        val picked = File(activity.cacheDir, "picked.png")
        // An 800x600 source is deliberately not square, so the 390x390 result below proves both
        // the crop and the scaling.
        val image = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GREEN) }
        picked.outputStream().use { image.compress(Bitmap.CompressFormat.PNG, 100, it) }

        shadowOf(activity).clickMenuItem(R.id.action_change_wallpaper)
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        // The picked file's URI is returned as the picker's result, and the activity responds by
        // starting the crop activity read on the next line.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        val crop = shadowOf(activity).nextStartedActivityForResult
        // Building UCropActivity with the crop intent and running setup() leaves its result code
        // and intent set. They are then passed back as if the cropper had finished.
        val cropper = shadowOf(Robolectric.buildActivity(UCropActivity::class.java, crop.intent).setup().get())
        assertEquals(Activity.RESULT_OK, cropper.resultCode)
        shadowOf(activity).receiveResult(crop.intent, cropper.resultCode, cropper.resultIntent)

        val saved = BitmapFactory.decodeFile(File(activity.filesDir, "watchWallpaper.jpg").path)
        assertNotNull(saved)
        assertEquals(390, saved.width)
        assertEquals(390, saved.height)
        // A failed crop's result holds no output.
        assertEquals(Uri.EMPTY, UCropContract().parseResult(Activity.RESULT_CANCELED, Intent()))
    }

    @Test
    fun installOnWatchReportsThatNoWatchIsConnected() {
        val activity = launch()
        shadowOf(activity).clickMenuItem(R.id.action_action_install_app_watch)
        // The Wearable node client in this program reports no connected nodes, so the install
        // action ends in the error snackbar.
        waitUntil { activity.getString(R.string.app_open_playstore_error_message) in snackbarTexts(activity) }
    }

    @Test
    fun rateOpensTheStoreAppOrElseTheWebListing() {
        val activity = launch()
        shadowOf(activity).clickMenuItem(R.id.action_rate)
        // Without activity checks, Robolectric accepts the market: intent as started.
        assertEquals("market://details?id=com.elronix.cryptowatchface", shadowOf(activity).nextStartedActivity.dataString)

        val web = "http://play.google.com/store/apps/details?id=com.elronix.cryptowatchface"
        // With checkActivities(true), starting an intent that no activity resolves throws
        // ActivityNotFoundException. The market: link now fails, and the web listing is the only
        // URI with a registered handler.
        shadowOf(app).checkActivities(true)
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(web)),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } })
        shadowOf(activity).clickMenuItem(R.id.action_rate)
        assertEquals(web, shadowOf(activity).nextStartedActivity.dataString)
    }
}
