/*
 * Keeps one process-wide accessor over two SharedPreferences stores: a private named file holding
 * the two default comparison currencies, the watch-face colour and the privacy-policy flag, and
 * the app's default preferences, from which background mode and time format are only read. Obtain
 * it with SessionPrefs[context]; the first call creates the instance and every later call returns
 * that same one. Setters save with apply, so a new value is visible to getters at once while the
 * disk write finishes in the background.
 */
package com.elronix.cryptowatchface.utils

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import androidx.preference.PreferenceManager

class SessionPrefs private constructor(context: Context) {
    private var mPrefs: SharedPreferences
    private var appPrefs: SharedPreferences
    private var c: Context = context.applicationContext

    /**
     * Null until a value is stored; assigning null removes the key, so the getter returns null
     * again.
     */
    var coinVsDefault1: String?
        get() = mPrefs.getString(PREF_COIN_VS_DEFAULT_1, null)
        set(coinVsDefault1) {
            val ed = mPrefs.edit()
            ed.putString(PREF_COIN_VS_DEFAULT_1, coinVsDefault1)
            ed.apply()
        }

    var coinVsDefault2: String?
        get() = mPrefs.getString(PREF_COIN_VS_DEFAULT_2, null)
        set(coinVsDefault2) {
            val ed = mPrefs.edit()
            ed.putString(PREF_COIN_VS_DEFAULT_2, coinVsDefault2)
            ed.apply()
        }

    /**
     * Falls back to Color.BLACK until a colour has been saved.
     */
    var colorWatchFace: Int
        get() = mPrefs.getInt(PREF_COLOR_WATCH_FACE, Color.BLACK)
        set(colorWatchFace) {
            val ed = mPrefs.edit()
            ed.putInt(PREF_COLOR_WATCH_FACE, colorWatchFace)
            ed.apply()
        }

    var privacyPolicyAccepted: Boolean
        get() = mPrefs.getBoolean(PREF_PRIVACYPOLICYACCEPTED, false)
        set(privacyPolicyAccepted) {
            val ed = mPrefs.edit()
            ed.putBoolean(PREF_PRIVACYPOLICYACCEPTED, privacyPolicyAccepted)
            ed.apply()
        }

    /**
     * Only readable here; yields "Color" when the key is absent, so the !! does not fail for a
     * missing key.
     */
    val _settings_background_mode: String
        get() = appPrefs.getString(
            settings_background_mode,
            "Color"
        )!!

    /**
     * Likewise yields "12" when no time format has been stored.
     */
    val _settings_time_format: String
        get() = appPrefs.getString(
            settings_time_format,
            "12"
        )!!

    companion object {
        private var INSTANCE: SessionPrefs? = null

        val PREFS_NAME = "CRYPTOWATCHFACEMOBILE_PREFS"

        val PREF_COIN_VS_DEFAULT_1 = "PREF_COIN_VS_DEFAULT_1"
        val PREF_COIN_VS_DEFAULT_2 = "PREF_COIN_VS_DEFAULT_2"
        val PREF_COLOR_WATCH_FACE = "PREF_COLOR_WATCH_FACE"
        val PREF_PRIVACYPOLICYACCEPTED = "PREF_PRIVACYPOLICYACCEPTED"
        val settings_background_mode = "background_mode"
        val settings_time_format = "time_format"

        /**
         * Only the first caller's context is used to build the instance; contexts passed on later
         * calls are ignored.
         */
        operator fun get(context: Context): SessionPrefs {

            if (INSTANCE == null) {
                INSTANCE = SessionPrefs(context)
            }
            return INSTANCE!!
        }
    }

    init {
        mPrefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        appPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    }
}
