package com.elronix.cryptowatchface

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import coingecko.standin.CoinGeckoStandInServer
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.elronix.cryptowatchface.data.database.entities.usercoins.UserCoinsEntity
import com.google.android.gms.wearable.Wearable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The stand-in CoinGecko server, started once on loopback, with the URL setting pointed at it. */
object TestServer {
    val server: CoinGeckoStandInServer by lazy {
        CoinGeckoStandInServer().start().also { System.setProperty("coingecko.api", it.baseUrl) }
    }
}

/**
 * Each test starts with the server's URL set and none of the app's process-wide singletons, which
 * outlive a Robolectric test, nor data-layer listeners of earlier tests.
 */
fun freshProcess() {
    System.setProperty("coingecko.api", TestServer.server.baseUrl)
    listOf(
        com.elronix.cryptowatchface.utils.SessionPrefs::class.java to "INSTANCE",
        com.elronix.cryptowatchface.util.SessionPrefs::class.java to "instance",
        com.elronix.cryptowatchface.util.MySingleton::class.java to "INSTANCE",
    ).forEach { (type, name) ->
        type.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
    }
    val dataClient = Wearable.getDataClient(RuntimeEnvironment.getApplication())
    (dataClient.javaClass.getDeclaredField("listeners").apply { isAccessible = true }.get(dataClient) as MutableList<*>).clear()
}

/** Runs the main looper and waits (for background threads: Room, HTTP) until condition holds. */
fun waitUntil(timeoutMs: Long = 15000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
        Thread.sleep(20)
    }
}

fun coin(id: String, vs1: String, vs2: String, position: Int) = UserCoinsEntity(
    id, id.replaceFirstChar { it.uppercase() }, id.take(3), "", "", vs1, "", vs2, "", position)

fun saveCoins(vararg coins: UserCoinsEntity) = runBlocking {
    coins.forEach { CryptoWatchFaceApplication.database.userCoinsDao().addItem(it) }
}

/** The saved rows in their order, as "coinId vs1 vs2 position". */
fun savedCoins(): List<String> = runBlocking(Dispatchers.IO) {
    CryptoWatchFaceApplication.database.query("SELECT coinId, currencyVs1, currencyVs2, position FROM UserCoinsEntity ORDER BY position", null).use { c ->
        generateSequence { if (c.moveToNext()) "${c.getString(0)} ${c.getString(1)} ${c.getString(2)} ${c.getInt(3)}" else null }.toList()
    }
}

/** Clicks a button of the newest material dialog. */
fun clickLatestMaterialDialog(which: WhichButton) {
    waitUntil { ShadowDialog.getLatestDialog() is MaterialDialog }
    (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(which).performClick()
}

/** The texts of the snackbars that the activity shows. */
fun snackbarTexts(activity: Activity): List<String> = findViews(activity.window.decorView)
    .filter { it.id == com.google.android.material.R.id.snackbar_text }
    .map { (it as TextView).text.toString() }

fun findViews(view: View): List<View> =
    listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { findViews(view.getChildAt(it)) } else emptyList()
