package com.elronix.cryptowatchface

import android.os.Looper
import coingecko.standin.CoinGeckoStandInServer
import org.robolectric.Shadows.shadowOf

/** The stand-in CoinGecko server, started once on loopback, and the URL setting pointed at it. */
object TestServer {
    val server: CoinGeckoStandInServer by lazy {
        CoinGeckoStandInServer().start().also { System.setProperty("coingecko.api", it.baseUrl) }
    }

    fun use() = server.baseUrl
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

/** The app's singletons outlive a Robolectric test; each test starts from none. */
fun resetSingletons() {
    listOf(
        com.elronix.cryptowatchface.utils.SessionPrefs::class.java to "INSTANCE",
        com.elronix.cryptowatchface.util.SessionPrefs::class.java to "instance",
        com.elronix.cryptowatchface.util.MySingleton::class.java to "INSTANCE",
    ).forEach { (type, name) ->
        type.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
    }
}
