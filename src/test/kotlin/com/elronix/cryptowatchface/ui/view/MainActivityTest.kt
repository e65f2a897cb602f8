/*
 * Robolectric tests of the phone's MainActivity against the local CoinGecko server. Each test
 * resets singletons with freshProcess, stores rows in the Room database with saveCoins, launches
 * the activity and polls with waitUntil until asynchronous loads, dialogs and snackbars appear.
 * Results are checked on screen (spinner entries, recycler rows, snackbar texts) and in storage
 * through savedCoins and SessionPrefs. The adding flow runs in a fixed order: the coin list loads
 * and enables the add button, then come the privacy dialog, the search dialog and the currency
 * popup, and the row is saved. Further tests cover editing, deleting, dragging and the
 * default-currency spinners.
 */
package com.elronix.cryptowatchface.ui.view

import android.app.AlertDialog
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import coingecko.standin.CoinGeckoStandInServer
import com.afollestad.materialdialogs.WhichButton
import com.elronix.cryptowatchface.R
import com.elronix.cryptowatchface.clickLatestMaterialDialog
import com.elronix.cryptowatchface.coin
import com.elronix.cryptowatchface.freshProcess
import com.elronix.cryptowatchface.saveCoins
import com.elronix.cryptowatchface.savedCoins
import com.elronix.cryptowatchface.snackbarTexts
import com.elronix.cryptowatchface.ui.viewmodel.MainViewModel
import com.elronix.cryptowatchface.utils.CurrenciesList
import com.elronix.cryptowatchface.utils.SessionPrefs
import com.elronix.cryptowatchface.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Before
    fun setUp() = freshProcess()

    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup()

    private fun MainActivity.addButton() = findViewById<Button>(R.id.buttonAddCoin)!!

    /**
     * The spinner adapters are set only once the currency list has loaded, so the helper waits
     * before returning.
     */
    private fun MainActivity.spinner(id: Int) = findViewById<Spinner>(id)!!.also { spinner ->
        waitUntil { spinner.adapter != null }
    }

    private fun Spinner.entries() = (0 until adapter.count).map { adapter.getItem(it) as String }

    /**
     * Both the enabled state and the normal label are checked, since after a failed load the
     * button is enabled but shows the retry label.
     */
    private fun MainActivity.waitLoaded() = waitUntil {
        addButton().isEnabled && addButton().text == getString(R.string.buttonAddCoinText)
    }

    private fun MainActivity.row(position: Int): RecyclerView.ViewHolder {
        val list = findViewById<RecyclerView>(R.id.recyclerView)!!
        // A view holder exists only once the row is laid out.
        waitUntil { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!
    }

    private fun MainActivity.rowNames(count: Int) =
        (0 until count).map { row(it).itemView.findViewById<TextView>(R.id.tvName)!!.text.toString() }

    /**
     * Comparing the count as well as the names keeps an extra trailing row from passing.
     */
    private fun MainActivity.waitRows(vararg names: String) = waitUntil {
        findViewById<RecyclerView>(R.id.recyclerView)!!.adapter!!.itemCount == names.size &&
            rowNames(names.size) == names.toList()
    }

    /**
     * The typed text must leave exactly one match; for example, "sol" leaves only Solana, and that
     * row is clicked.
     */
    private fun pickInSearchDialog(text: String) {
        waitUntil { (ShadowDialog.getLatestDialog() as? CryptoSearchDialog<*>)?.isShowing == true }
        val search = ShadowDialog.getLatestDialog() as CryptoSearchDialog<*>
        search.findViewById<EditText>(R.id.txt_search)!!.setText(text)
        val list = search.findViewById<RecyclerView>(R.id.rv_items)!!
        waitUntil { list.adapter!!.itemCount == 1 && list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
    }

    private fun latestCurrencyPopup(): AlertDialog {
        waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    @Test
    fun opensWithSavedCoinsInOrderServerCurrenciesAndAnEnabledAddButton() {
        // The rows are stored out of order, so the list must come back sorted by position:
        // Bitcoin, then Ethereum.
        saveCoins(coin("ethereum", "USD", "", 1), coin("bitcoin", "EUR", "BTC", 0))
        val activity = launch().get()

        activity.waitLoaded()
        // The first spinner has no empty entry, so a first currency must always be chosen.
        assertEquals(listOf("BTC", "ETH", "EUR", "GBP", "JPY", "MXN", "SATS", "USD"),
            activity.spinner(R.id.spinnerCoinVsDefault1).entries())
        // The second spinner starts with an empty entry, so a coin can be stored without a second
        // currency.
        assertEquals(listOf("", "BTC", "ETH", "EUR", "GBP", "JPY", "MXN", "SATS", "USD"),
            activity.spinner(R.id.spinnerCoinVsDefault2).entries())
        activity.waitRows("Bitcoin", "Ethereum")
        // The ad service stand-in never fills, so the banner container stays empty.
        assertEquals(0, activity.findViewById<ViewGroup>(R.id.ad_container)!!.childCount)
    }

    @Test
    fun failedCoinListShowsTheRetryLabelAndATapRetriesAndOpensTheSearch() {
        // Binding to port 0 yields a free port, which is then closed, so requests to it fail until
        // the server is started on the same port below.
        val port = ServerSocket(0).use { it.localPort }
        System.setProperty("coingecko.api", "http://127.0.0.1:$port")
        val uncaught = mutableListOf<Throwable>()
        val handler = Thread.currentThread().uncaughtExceptionHandler
        // Uncaught exceptions on the test thread are collected instead of ending the test, and the
        // previous handler is restored in finally.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> uncaught += e }
        val activity = launch().get()
        // After a failed coin list, the button shows the retry label and stays enabled.
        waitUntil { activity.addButton().text == activity.getString(R.string.isFailedLoadingCoins) }
        assertTrue(activity.addButton().isEnabled)

        val server = CoinGeckoStandInServer(port).start()
        try {
            // With the policy already accepted, the tap goes straight to the retry and then opens
            // the search.
            SessionPrefs.get(activity).privacyPolicyAccepted = true
            activity.addButton().performClick()
            activity.waitLoaded()
            waitUntil { (ShadowDialog.getLatestDialog() as? CryptoSearchDialog<*>)?.isShowing == true }
        } finally {
            server.stop()
            Thread.currentThread().uncaughtExceptionHandler = handler
        }
        // The failed currency list is no crash.
        assertEquals(emptyList<Throwable>(), uncaught)
    }

    @Test
    fun addsThePickedCoinLastWithTheDefaultCurrenciesAndRefusesItTwice() {
        saveCoins(coin("bitcoin", "USD", "BTC", 0))
        // The defaults are set before launch, so the currency popup starts with them selected.
        SessionPrefs.get(RuntimeEnvironment.getApplication()).coinVsDefault1 = "EUR"
        SessionPrefs.get(RuntimeEnvironment.getApplication()).coinVsDefault2 = "SATS"
        val activity = launch().get()
        activity.waitLoaded()
        // Waits for the currencies to load before adding.
        activity.spinner(R.id.spinnerCoinVsDefault2)

        activity.addButton().performClick()
        // The first add shows the privacy dialog, and accepting it stores privacyPolicyAccepted.
        clickLatestMaterialDialog(WhichButton.POSITIVE)
        assertTrue(SessionPrefs.get(activity).privacyPolicyAccepted)
        pickInSearchDialog("sol")
        val popup = latestCurrencyPopup()
        assertEquals("EUR", popup.findViewById<Spinner>(R.id.currencyVs1)!!.selectedItem)
        assertEquals("SATS", popup.findViewById<Spinner>(R.id.currencyVs2)!!.selectedItem)
        popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { activity.getString(R.string.successAddCoinText) in snackbarTexts(activity) }
        // The new coin is saved at position 1, after the existing row at 0, with the default
        // currencies EUR and SATS.
        assertEquals(listOf("bitcoin USD BTC 0", "solana EUR SATS 1"), savedCoins())

        // Accepted once, the policy is not asked again; the same coin and currencies are refused.
        val dialogsBefore = ShadowDialog.getShownDialogs().size
        activity.addButton().performClick()
        // Only one new dialog, the search, opens on the second tap.
        assertEquals(dialogsBefore + 1, ShadowDialog.getShownDialogs().size)
        pickInSearchDialog("sol")
        latestCurrencyPopup().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { snackbarTexts(activity).any { it.contains("duplicate values are not allowed") } }
        assertEquals(listOf("bitcoin USD BTC 0", "solana EUR SATS 1"), savedCoins())
        // After the refusal, no dialog is left on screen.
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
        // The symbols are looked up in a list that each lookup refills, never lengthens.
        val currencies = CurrenciesList()
        assertEquals(currencies.getDataCurrencies().size, currencies.getDataCurrencies().size)
    }

    @Test
    fun defaultCurrencySpinnersStoreTheirChoiceForTheNextLaunch() {
        val controller = launch()
        val activity = controller.get()
        val first = activity.spinner(R.id.spinnerCoinVsDefault1)
        val second = activity.spinner(R.id.spinnerCoinVsDefault2)
        // Selects by the entry's index, since the spinners hold plain strings.
        first.setSelection(first.entries().indexOf("GBP"))
        second.setSelection(second.entries().indexOf("SATS"))
        // Waits for the selection listeners to write both choices.
        waitUntil {
            SessionPrefs.get(activity).coinVsDefault1 == "GBP" && SessionPrefs.get(activity).coinVsDefault2 == "SATS"
        }
        // The first activity is fully destroyed, so the relaunch reads the choices from
        // preferences alone.
        controller.pause().stop().destroy()

        val again = launch().get()
        waitUntil { again.spinner(R.id.spinnerCoinVsDefault1).selectedItem == "GBP" }
        assertEquals("SATS", again.spinner(R.id.spinnerCoinVsDefault2).selectedItem)
    }

    @Test
    fun editingARowSavesItsNewCurrencies() {
        saveCoins(coin("bitcoin", "USD", "BTC", 0))
        val activity = launch().get()
        activity.spinner(R.id.spinnerCoinVsDefault2)

        activity.row(0).itemView.findViewById<Button>(R.id.btn_editar)!!.performClick()
        val popup = latestCurrencyPopup()
        // The edit popup opens with the row's current currencies selected.
        assertEquals("USD", popup.findViewById<Spinner>(R.id.currencyVs1)!!.selectedItem)
        val second = popup.findViewById<Spinner>(R.id.currencyVs2)!!
        assertEquals("BTC", second.selectedItem)
        second.setSelection(second.entries().indexOf("EUR"))
        popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        waitUntil { activity.getString(R.string.successAddCoinText) in snackbarTexts(activity) }
        // Only the second currency changes; the coin and the position stay the same.
        assertEquals(listOf("bitcoin USD EUR 0"), savedCoins())
    }

    @Test
    fun deletingARowAsksFirstThenRemovesIt() {
        saveCoins(coin("bitcoin", "USD", "BTC", 0), coin("solana", "USD", "", 1))
        val activity = launch().get()
        activity.waitRows("Bitcoin", "Solana")

        activity.row(0).itemView.findViewById<Button>(R.id.btn_eliminar)!!.performClick()
        // The delete tap alone removes nothing; the row goes only after the dialog is confirmed.
        assertEquals(2, savedCoins().size)
        clickLatestMaterialDialog(WhichButton.POSITIVE)

        activity.waitRows("Solana")
        // The double space is the empty second currency.
        assertEquals(listOf("solana USD  1"), savedCoins())
    }

    @Test
    @Config(qualifiers = "h720dp") // all three rows on screen
    fun aDraggedOrderIsSavedOnPauseAndSurvivesARelaunch() {
        // The tall screen lets all three rows be laid out, since row() needs a view holder for
        // each.
        saveCoins(coin("bitcoin", "USD", "", 0), coin("cardano", "USD", "", 1), coin("dogecoin", "USD", "", 2))
        val controller = launch()
        val activity = controller.get()
        activity.waitRows("Bitcoin", "Cardano", "Dogecoin")

        // Reads the activity's mover and its callback, to call onMove directly as a drag would.
        val mover = MainActivity::class.java.getDeclaredField("mainMover").apply { isAccessible = true }.get(activity)
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }
            .get(mover) as ItemTouchHelper.Callback
        // Moving row 0 to 2 removes Bitcoin from [Bitcoin, Cardano, Dogecoin], giving [Cardano,
        // Dogecoin], then inserts it at index 2, giving [Cardano, Dogecoin, Bitcoin].
        callback.onMove(activity.findViewById(R.id.recyclerView)!!, activity.row(0), activity.row(2))
        activity.waitRows("Cardano", "Dogecoin", "Bitcoin")
        // During the drag only the shown list changes; the stored positions stay the same.
        assertEquals(listOf("bitcoin USD  0", "cardano USD  1", "dogecoin USD  2"), savedCoins())

        controller.pause()
        // Pausing saves the new order as positions 0, 1 and 2.
        waitUntil { savedCoins() == listOf("cardano USD  0", "dogecoin USD  1", "bitcoin USD  2") }
        controller.stop().destroy()
        launch().get().waitRows("Cardano", "Dogecoin", "Bitcoin")
    }

    @Test
    fun updatesThatChangeNoRowOrCollideWithAnotherAreReported() {
        saveCoins(coin("bitcoin", "USD", "BTC", 0), coin("bitcoin", "USD", "EUR", 1))
        // The view model is tested without an activity.
        val viewModel = MainViewModel()

        // No saved row has solana with these currencies, so the update changes nothing and an
        // error is reported.
        viewModel.updateItem(coin("solana", "USD", "", 0))
        waitUntil { viewModel.errorMsg.value == "Error grave al actualizar." }
        // Cleared, so the next wait can only pass on the second call's error.
        viewModel.errorMsg.value = null
        // Changing the row bitcoin USD BTC to USD and EUR would give the same key as the other
        // saved row, so it is refused.
        viewModel.updateItemCoinsVs("USD", "$", "EUR", "€", "bitcoin", "USD", "BTC")
        waitUntil { viewModel.errorMsg.value == "Error grave al actualizar." }
        // Neither refused update changed a row.
        assertEquals(listOf("bitcoin USD BTC 0", "bitcoin USD EUR 1"), savedCoins())
    }
}
