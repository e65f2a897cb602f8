package com.elronix.cryptowatchface

import com.elronix.cryptowatchface.ui.view.MainActivity
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import android.widget.Button
import android.widget.Spinner

@RunWith(RobolectricTestRunner::class)
class SmokeTest {
    @Before fun setUp() { TestServer.use(); resetSingletons() }

    @Test fun opens() {
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val b = a.findViewById<Button>(R.id.buttonAddCoin)!!
        waitUntil { b.isEnabled && b.text.toString() == a.getString(R.string.buttonAddCoinText) }
        val s = a.findViewById<Spinner>(R.id.spinnerCoinVsDefault1)!!
        waitUntil { s.adapter != null }
        println("SPINNER " + (0 until s.adapter.count).map { s.adapter.getItem(it) })
    }
}
