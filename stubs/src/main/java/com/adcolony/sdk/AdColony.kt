// Plain stand-in for the AdColony ad SDK (com.adcolony.sdk), an ad service that is not rebuilt
// here: it takes the app's configuration and requests, and no request is ever filled.
package com.adcolony.sdk

import android.app.Activity
import android.content.Context
import android.widget.FrameLayout

object AdColony {
    @JvmStatic
    fun configure(activity: Activity, options: AdColonyAppOptions, appId: String, vararg zoneIds: String): Boolean = true

    /**
     * Every banner request is reported as not filled at once, inside the call. The real SDK
     * instead fetches an ad over the network and calls the listener later.
     */
    @JvmStatic
    fun requestAdView(zoneId: String, listener: AdColonyAdViewListener, size: AdColonyAdSize, options: AdColonyAdOptions?): Boolean {
        listener.onRequestNotFilled(AdColonyZone(zoneId))
        return false
    }

    @JvmStatic
    fun requestInterstitial(zoneId: String, listener: AdColonyInterstitialListener, options: AdColonyAdOptions?): Boolean {
        listener.onRequestNotFilled(AdColonyZone(zoneId))
        return false
    }
}

class AdColonyAppOptions {
    fun setUserID(id: String): AdColonyAppOptions = this
    fun setKeepScreenOn(keepScreenOn: Boolean): AdColonyAppOptions = this
    fun setPrivacyFrameworkRequired(framework: String, required: Boolean): AdColonyAppOptions = this
    fun setPrivacyConsentString(framework: String, consent: String): AdColonyAppOptions = this

    companion object {
        const val GDPR = "GDPR"
    }
}

class AdColonyAdOptions

class AdColonyAdSize(val width: Int, val height: Int) {
    companion object {
        @JvmField
        val BANNER = AdColonyAdSize(320, 50)
    }
}

class AdColonyZone(val zoneID: String)

class AdColonyAdView(context: Context) : FrameLayout(context)

class AdColonyInterstitial private constructor() {
    fun isExpired(): Boolean = true
    fun show(): Boolean = false
}

abstract class AdColonyAdViewListener {
    abstract fun onRequestFilled(adColonyAdView: AdColonyAdView)
    open fun onRequestNotFilled(zone: AdColonyZone) {}
}

abstract class AdColonyInterstitialListener {
    abstract fun onRequestFilled(ad: AdColonyInterstitial)
    open fun onRequestNotFilled(zone: AdColonyZone) {}
    open fun onExpiring(ad: AdColonyInterstitial) {}
}
