/*
 * Wraps one private SharedPreferences file in a single per-process instance with typed properties.
 * Each getter reads its key on every access and returns a fixed default when the key is absent.
 * Each setter writes one key through apply(), so the new value is visible to readers at once while
 * the disk write happens later. The key strings are public constants in the companion.
 */
package com.elronix.cryptowatchface.util

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color

class SessionPrefs private constructor(context: Context) {

    /**
     * Only the application context is kept, so the long-lived instance holds no Activity.
     */
    private val c = context.applicationContext
    private val mPrefs = c.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)


    companion object {
        val PREFS_NAME = "CRYPTOWATCHFACE_PREFS"
        val PREF_CONFIG_LIST_COINS = "PREF_CONFIG_LIST_COINS"
        val PREF_CURENT_PAGE_LIST = "PREF_CURENT_PAGE_LIST"
        val PREF_TOTAL_ITEMS_IN_LIST = "PREF_TOTAL_ITEMS_IN_LIST"

        val PREF_COLOR_WATCH_FACE = "PREF_COLOR_WATCH_FACE"

        val PREF_CONFIG_LIST_COINS_PRICES =
            "PREF_CONFIG_LIST_COINS_PRICES" // quantitatives prices for coins

        val PREF_CONFIG_LAST_UPDATE_MS = "PREF_CONFIG_LAST_UPDATE_MS"
        // The constant's name and its stored key string differ. The string is what gets persisted,
        // so changing it leaves saved values unreachable.
        val PREF_PATCH_WALLPAPER_WATCH_FACE = "PREF_WALLPAPER_WATCH_FACE"

        val settings_background_mode = "background_mode"
        val settings_time_format = "time_format"

        private var instance: SessionPrefs? = null

        // Creates the instance lazily without synchronization. The context passed on later calls
        // is ignored.
        fun get(context: Context): SessionPrefs {
            if (instance == null) {
                instance = SessionPrefs(context)
            }
            return instance!!
        }
    }

    /**
     * With nothing stored, this returns now minus 300000 ms (5 minutes). The default is recomputed
     * on every read, so it moves forward with the clock.
     */
    var lastUpdateMs: Long
        get() = mPrefs.getLong(
            PREF_CONFIG_LAST_UPDATE_MS, (System.currentTimeMillis() - 5 * 60 * 1000)
        ) //  got 5 minutes ago
        set(lastUpdateMs) {
            val editor = mPrefs.edit()
            editor.putLong(PREF_CONFIG_LAST_UPDATE_MS, lastUpdateMs)
            editor.apply()
        }

    /**
     * Stays null until a value is set; there is no default.
     */
    var jsonListCoins: String?
        get() = mPrefs.getString(PREF_CONFIG_LIST_COINS, null)
        set(jsonListCoins) {
            val editor = mPrefs.edit()
            editor.putString(PREF_CONFIG_LIST_COINS, jsonListCoins)
            editor.apply()
        }

    /**
     * The default is a JSON object keyed by the eight ids in DefaultCoinsList, each with usd, btc
     * and sats numbers. Some btc values, such as 1.584e-05, are in exponent form, which
     * NumbersUtil can rewrite as plain decimals.
     */
    var jsonListCoinsPrices: String?
        get() = mPrefs.getString(
            PREF_CONFIG_LIST_COINS_PRICES,
            "{\n    \"polkadot\": {\n        \"usd\": 18.18,\n        \"btc\": 0.00048084,\n        \"sats\": 48084\n    },\n    \"ethereum\": {\n        \"usd\": 2602.27,\n        \"btc\": 0.06884308,\n        \"sats\": 6884308\n    },\n    \"bitcoin\": {\n        \"usd\": 37805,\n        \"btc\": 1.0,\n        \"sats\": 100019407\n    },\n    \"ripple\": {\n        \"usd\": 0.5988,\n        \"btc\": 1.584e-05,\n        \"sats\": 1584.12\n    },\n    \"solana\": {\n        \"usd\": 95.08,\n        \"btc\": 0.0025154,\n        \"sats\": 251540\n    },\n    \"cardano\": {\n        \"usd\": 1.04,\n        \"btc\": 2.74e-05,\n        \"sats\": 2739.87\n    },\n    \"binancecoin\": {\n        \"usd\": 379.65,\n        \"btc\": 0.01004412,\n        \"sats\": 1004412\n    },\n    \"terra-luna\": {\n        \"usd\": 49.84,\n        \"btc\": 0.00131846,\n        \"sats\": 131846\n    }\n}"
        )
        set(jsonListCoinsPrices) {
            val editor = mPrefs.edit()
            editor.putString(PREF_CONFIG_LIST_COINS_PRICES, jsonListCoinsPrices)
            editor.apply()
        }

    /**
     * Defaults to 1 when no page has been stored.
     */
    var currentPageList: Int
        get() = mPrefs.getInt(PREF_CURENT_PAGE_LIST, 1)
        set(page) {
            val editor = mPrefs.edit()
            editor.putInt(PREF_CURENT_PAGE_LIST, page)
            editor.apply()
        }

    /**
     * Defaults to 4 items.
     */
    var totalItemsInList: Int
        get() = mPrefs.getInt(PREF_TOTAL_ITEMS_IN_LIST, 4)
        set(totalItemsInList) {
            val editor = mPrefs.edit()
            editor.putInt(PREF_TOTAL_ITEMS_IN_LIST, totalItemsInList)
            editor.apply()
        }

    /**
     * Defaults to Color.BLACK.
     */
    var colorWatchFace: Int
        get() = mPrefs.getInt(PREF_COLOR_WATCH_FACE, Color.BLACK)
        set(colorWatchFace) {
            val editor = mPrefs.edit()
            editor.putInt(PREF_COLOR_WATCH_FACE, colorWatchFace)
            editor.apply()
        }

    /**
     * Defaults to "Color" when no mode has been stored.
     */
    var _settings_background_mode: String?
        get() = mPrefs.getString(settings_background_mode, "Color")
        set(backgroundMode) {
            val editor = mPrefs.edit()
            editor.putString(settings_background_mode, backgroundMode)
            editor.apply()
        }

    /**
     * Defaults to 12 when no format has been stored.
     */
    var _settings_time_format: Int
        get() = mPrefs.getInt(settings_time_format, 12)
        set(timeFormat) {
            val editor = mPrefs.edit()
            editor.putInt(settings_time_format, timeFormat)
            editor.apply()
        }

}
