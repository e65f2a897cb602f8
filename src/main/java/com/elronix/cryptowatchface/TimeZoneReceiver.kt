/*
 * Broadcast receiver that, on each delivered intent, moves the engine's calendar to the device's
 * current default time zone and requests a redraw.
 */
package com.elronix.cryptowatchface

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import java.util.TimeZone

internal class TimeZoneReceiver(private val engine: MyWatchFace.Engine) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        engine.mCalendar.timeZone = TimeZone.getDefault()
        engine.invalidate()
    }
}
