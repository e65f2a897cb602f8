/*
 * Hosts the phone-side screen where the user builds the coin list for a watch face. It loads the
 * coin catalogue and the supported quote currencies from CoinGecko, lets the user pick a coin in a
 * search dialog and then two quote currencies in a popup, and hands the result to MainViewModel
 * for storage. The view model's items LiveData feeds the RecyclerView adapter, while its errorMsg,
 * successAdd and successUpdate LiveData drive the loading popup and Snackbar feedback. Sending to
 * the watch turns the stored list and background settings into JSON and pushes it, plus an
 * optional cropped wallpaper, over Wearable data paths. AdColony banner and interstitial ads are
 * configured in onCreate, and the interstitial is requested again on resume whenever none is
 * ready.
 */
package com.elronix.cryptowatchface.ui.view

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.net.toUri
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.wear.remote.interactions.RemoteActivityHelper
import com.adcolony.sdk.AdColony
import com.adcolony.sdk.AdColonyAdOptions
import com.adcolony.sdk.AdColonyAdSize
import com.adcolony.sdk.AdColonyAdView
import com.adcolony.sdk.AdColonyAdViewListener
import com.adcolony.sdk.AdColonyAppOptions
import com.adcolony.sdk.AdColonyInterstitial
import com.adcolony.sdk.AdColonyInterstitialListener
import com.adcolony.sdk.AdColonyZone
import com.afollestad.materialdialogs.MaterialDialog
import com.gk.emon.lovelyLoading.LoadingPopup
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.wearable.DataItem
import com.google.android.gms.wearable.DataMap
import com.google.android.gms.wearable.DataMapItem
import com.google.android.material.snackbar.Snackbar
import com.google.common.util.concurrent.FutureCallback
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.MoreExecutors
import com.google.gson.Gson
import com.elronix.cryptowatchface.R
import com.elronix.cryptowatchface.data.app.model.CoinListForSearch
import com.elronix.cryptowatchface.data.app.model.UserCoinsWithWearId
import com.elronix.cryptowatchface.data.database.entities.usercoins.UserCoinsEntity
import com.elronix.cryptowatchface.data.watchinteractors.SendDataAsset
import com.elronix.cryptowatchface.data.watchinteractors.SendDataString
import com.elronix.cryptowatchface.databinding.ActivityMainBinding
import com.elronix.cryptowatchface.databinding.MainSelectVsCoinsPopupBinding
import com.elronix.cryptowatchface.ui.adapters.MainHolderMover
import com.elronix.cryptowatchface.ui.adapters.MainItemAdapter
import com.elronix.cryptowatchface.ui.listeners.MainActivityListeners
import com.elronix.cryptowatchface.ui.viewmodel.MainViewModel
import com.elronix.cryptowatchface.utils.AssetsUtils
import com.elronix.cryptowatchface.utils.CurrenciesList
import com.elronix.cryptowatchface.utils.SessionPrefs
import com.yalantis.ucrop.UCrop
import renlanix.coingecko.CoinGeckoClient
import renlanix.coingecko.error.CoinGeckoApiException
import renlanix.coingecko.models.coins.CoinFullData
import es.dmoral.coloromatic.ColorOMaticDialog
import es.dmoral.coloromatic.IndicatorMode
import es.dmoral.coloromatic.colormode.ColorMode
import id.zelory.compressor.Compressor
import ir.mirrajabi.searchdialog.core.SearchResultListener
import java.io.File
import kotlin.random.Random
import kotlinx.coroutines.launch

/**
 * Besides being the screen, it receives DataItem task completions and the list rows' update and
 * delete clicks through the two interfaces it implements.
 */
class MainActivity : AppCompatActivity(), OnCompleteListener<DataItem>,
    MainActivityListeners {

    /**
     * Identifiers passed to AdColony.configure in onCreate; requestBannerAd, onResume and the
     * interstitial's onExpiring reuse the same zone strings, so requests and configuration stay in
     * step only while these values are shared.
     */
    private val APP_ID = "YOUR_ADCOLONY_APP_ID"
    private val ZONE_ID_MainActivityBanner = "YOUR_ADCOLONY_BANNER_ZONE_ID"
    val ZONE_ID_MainActivityIntersitialAddCoin = "YOUR_ADCOLONY_INTERSTITIAL_ZONE_ID"

    /**
     * Both listeners are assigned in onCreate before requestBannerAd runs and before the first
     * onResume, so every ad request below finds them initialized.
     */
    private lateinit var listenerMainActivityBanner: AdColonyAdViewListener
    private lateinit var listenerMainActivityIntersitialAddCoin: AdColonyInterstitialListener

    /**
     * Set only when a banner request is filled; it holds the view that was added to adContainer.
     */
    private var adViewMainActivityBanner: AdColonyAdView? = null
    /**
     * Null until an interstitial fill arrives; onResume treats null and expired the same way and
     * requests a new ad.
     */
    private var adMainActivityIntersitialAddCoin: AdColonyInterstitial? = null
    /**
     * Assigned only in requestBannerAd, which onCreate calls; interstitial requests in onResume
     * and onExpiring reuse it and so depend on onCreate having run first.
     */
    private lateinit var adOptions: AdColonyAdOptions

    private lateinit var dialogCryptoSearchDialog: CryptoSearchDialog<CoinListForSearch>
    private lateinit var binding: ActivityMainBinding
    private lateinit var selectVsCoinsPopupBinding: MainSelectVsCoinsPopupBinding
    private lateinit var coinGecko: CoinGeckoClient
    /**
     * Replaced on each items emission; as a lateinit it throws if read before the first emission.
     */
    private lateinit var listCoins: List<UserCoinsEntity>
    private lateinit var mainViewModel: MainViewModel
    private lateinit var adapter: MainItemAdapter
    private lateinit var mainMover: MainHolderMover
    /**
     * Filled by setupListCoinsData and passed as the same instance to the search dialog. It is
     * only appended to, and on a failed load nothing is added because the network call throws
     * before the loop.
     */
    private val coinList: ArrayList<CoinListForSearch> = ArrayList()
    /**
     * Currency codes exactly as the API returns them, before any case change or sorting.
     */
    private val listSupportedVsCurrencies: MutableList<String> = mutableListOf()
    /**
     * Uppercased, sorted copies for the spinners. These are reassigned after sorting, so any
     * adapter must be built from the current reference. Example: API codes [usd, btc, eur] give
     * [BTC, EUR, USD] here and [, BTC, EUR, USD] in the second list.
     */
    private var listAdapterSpinnerVs1: MutableList<String> = mutableListOf()
    private var listAdapterSpinnerVs2: MutableList<String> = mutableListOf()

    /**
     * Data-layer path and key for the JSON coin payload; the receiving side has to read the same
     * pair.
     */
    private val PATH_WITH_CONFIG_LIST_COINS = "/watch_face_config/ListCoins"
    private val KEY_LIST_COINS = "LIST_COINS"

    /**
     * Path and key under which the wallpaper Asset is sent.
     */
    private val PATH_WITH_CONFIG_WALLPAPER = "/watch_face_config/WallPaper"
    private val KEY_WALLPAPER = "WALLPAPER"

    /**
     * Log tag shared by the banner and interstitial listeners.
     */
    private val TAG = "AdColonyBannerDemo"

    /**
     * Order matters here: coinGecko must exist before the two loading coroutines are launched. The
     * LiveData observers registered in setupViewModel refer to adapter and the search dialog,
     * which are only assigned later; this works because LiveData delivers values only once the
     * activity is started, after onCreate has returned.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Sets up the loading popup once; the rest of the activity only calls its static show and
        // hide methods.
        LoadingPopup.getInstance(this).defaultLovelyLoading().build()

        setupViewModel()
        setupRecyclerView()
        coinGecko = CoinGeckoClient.create()
        setupListCoinsData()
        setupListSupportedVsCurrencies()
        setupCryptoSearchDialog()

        // Ad start

        val appOptions = AdColonyAppOptions()
            .setUserID("unique_user_id")
            .setKeepScreenOn(true);

        // Consent settings go into appOptions only if the stored flag is already true when
        // onCreate runs.
        if (SessionPrefs.get(applicationContext).privacyPolicyAccepted) {
            appOptions.setPrivacyFrameworkRequired(AdColonyAppOptions.GDPR, true)
            appOptions.setPrivacyConsentString(AdColonyAppOptions.GDPR, "1")
        }

        // Adding a coin is gated on the privacy flag. Without it, the dialog's accept button is
        // handled by PrivacyPolicyAcceptedAction, which receives this activity;
        // callActionsButtonAddCoin is internal, so code outside this class can reach it.
        binding.buttonAddCoin.setOnClickListener {
            if (SessionPrefs.get(applicationContext).privacyPolicyAccepted) {
                callActionsButtonAddCoin()
            } else {
                MaterialDialog(this).show {
                    title(text = getString(R.string.policy_privacy_title))
                    message(text = getString(R.string.policy_privacy_content))
                    positiveButton(R.string.policy_privacy_accepted,
                        click = PrivacyPolicyAcceptedAction(this@MainActivity))

                    negativeButton(R.string.policy_privacy_cancel)
                }
            }
        }

        // Sending to the watch asks for confirmation first; the confirm click is handled by
        // SendUpdateConfirmAction, which receives this activity.
        binding.buttonSendUpdateToWatch.setOnClickListener {
            MaterialDialog(this).show {
                title(text = getString(R.string.importantTitleSendUpdateToWatchText))
                message(text = getString(R.string.importantMessageSendUpdateToWatchText))
                positiveButton(R.string.buttonSendUpdateToWatchText,
                    click = SendUpdateConfirmAction(this@MainActivity))

                negativeButton(R.string.btnCancelText)
            }
        }

        // The position indexes listAdapterSpinnerVs1, the same list the spinner's adapter was
        // built from, so it maps directly to the code shown. Every selection event, including
        // those caused by setSelection, writes the code back to SessionPrefs.
        binding.spinnerCoinVsDefault1.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long,
                ) {
                    SessionPrefs.get(applicationContext).coinVsDefault1 =
                        listAdapterSpinnerVs1[position]
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }

        // Position 0 of the second list is the empty entry, so picking it stores an empty string
        // as the second default.
        binding.spinnerCoinVsDefault2.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long,
                ) {
                    SessionPrefs.get(applicationContext).coinVsDefault2 =
                        listAdapterSpinnerVs2[position]
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }

        if (binding.adContainer.childCount > 0) {
            binding.adContainer.removeView(adViewMainActivityBanner);

        }

        // Must run before requestBannerAd below. Both zone ids are listed here because both zones
        // are requested later.
        AdColony.configure(this, appOptions, APP_ID, ZONE_ID_MainActivityBanner,
            ZONE_ID_MainActivityIntersitialAddCoin);

        // On a fill, the banner view is added to adContainer and kept in adViewMainActivityBanner.
        // When no fill arrives, the event is only logged and the container stays empty.
        listenerMainActivityBanner = object : AdColonyAdViewListener() {
            override fun onRequestFilled(adColonyAdView: AdColonyAdView) {
                Log.d(TAG, "onRequestFilled")
                binding.adContainer.addView(adColonyAdView)
                adViewMainActivityBanner = adColonyAdView
            }

            override fun onRequestNotFilled(zone: AdColonyZone) {
                super.onRequestNotFilled(zone)
                Log.d(TAG, "onRequestNotFilled")
            }
        }

        // Keeps one interstitial ready. A fill is stored, and onExpiring immediately asks for a
        // new one with this same listener and the shared adOptions.
        listenerMainActivityIntersitialAddCoin = object : AdColonyInterstitialListener() {
            override fun onRequestFilled(ad: AdColonyInterstitial) {
                adMainActivityIntersitialAddCoin = ad;
                Log.d(TAG, "onRequestFilled")
            }

            override fun onExpiring(ad: AdColonyInterstitial) {
                AdColony.requestInterstitial(ZONE_ID_MainActivityIntersitialAddCoin,
                    this, adOptions)
                Log.d(TAG, "onExpiring")
            }
        }

        requestBannerAd();

    }

    /**
     * The button's text doubles as load state. If it shows the failure text, a click retries the
     * catalogue load; otherwise it opens the search dialog. While a load is running the button is
     * disabled, so this cannot run mid-load.
     */
    internal fun callActionsButtonAddCoin() {
        if (binding.buttonAddCoin.text.equals(getString(R.string.isFailedLoadingCoins))) {
            setupListCoinsData()
        } else {
            dialogCryptoSearchDialog.show()
        }
    }

    /**
     * The only place adOptions is created; the interstitial requests share it.
     */
    private fun requestBannerAd() {
        adOptions = AdColonyAdOptions()
        AdColony.requestAdView(ZONE_ID_MainActivityBanner,
            listenerMainActivityBanner, AdColonyAdSize.BANNER, adOptions)
    }

    override fun onResume() {
        super.onResume()
        // A null ad makes the safe call yield null, and null != false is true, so a request is
        // made. Example: no ad means a request, an expired ad (true) means a request, and a live
        // ad (false) means none.
        if (adMainActivityIntersitialAddCoin?.isExpired() != false) {
            AdColony.requestInterstitial(ZONE_ID_MainActivityIntersitialAddCoin,
                listenerMainActivityIntersitialAddCoin, adOptions)
        }
    }

    override fun onPause() {
        super.onPause()
        // Runs on every pause, so the mover's updateMovedHints reaches the view model whenever the
        // screen leaves the foreground.
        mainMover.updateMovedHints(mainViewModel)
    }


    private fun setupViewModel() {
        // ViewModelProvider returns the same MainViewModel across configuration changes, so the
        // stored list survives rotation.
        mainViewModel = ViewModelProvider(this).get(MainViewModel::class.java)
        // Keeps listCoins and the adapter on the same emitted list.
        mainViewModel.items.observe(this) {
            listCoins = it
            adapter.submitList(it)
        }

        // The mover shares the view model with the adapter's data, so gestures on rows act on the
        // same items.
        mainMover = MainHolderMover(mainViewModel)
        mainMover.attachToRecyclerView(binding.recyclerView)

        // Shared error sink: the add and update popups also write errorMsg directly, so all their
        // failures end here. The loading popup is hidden and the search dialog closed before the
        // red Snackbar appears.
        mainViewModel.errorMsg.observe(this) { msg ->
            LoadingPopup.hideLoadingPopUp()
            dialogCryptoSearchDialog.dismiss()
            Snackbar.make(binding.root, msg, Snackbar.LENGTH_LONG)
                .setBackgroundTint(Color.RED)
                .setTextColor(Color.WHITE)
                .show()
        }
        // Only true emissions act; false values are ignored. The search dialog is closed because
        // the add flow was started from it.
        mainViewModel.successAdd.observe(this@MainActivity, {
            if (it) {
                LoadingPopup.hideLoadingPopUp()
                dialogCryptoSearchDialog.dismiss()
                Snackbar.make(binding.root,
                    getString(R.string.successAddCoinText), Snackbar.LENGTH_LONG)
                    .setBackgroundTint(Color.GREEN)
                    .setTextColor(Color.BLACK)
                    .show()
            }
        })
        // Same feedback as adding, but without touching the search dialog, which the update flow
        // does not open.
        mainViewModel.successUpdate.observe(this@MainActivity, {
            if (it) {
                LoadingPopup.hideLoadingPopUp()
                Snackbar.make(binding.root,
                    getString(R.string.successAddCoinText), Snackbar.LENGTH_LONG)
                    .setBackgroundTint(Color.GREEN)
                    .setTextColor(Color.BLACK)
                    .show()
            }
        })
    }

    private fun setupRecyclerView() {
        adapter = MainItemAdapter(this)
        binding.recyclerView.apply {
            // Tells RecyclerView that item changes do not alter its own size, so it can skip a
            // full relayout on updates.
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this@MainActivity)
            adapter = this@MainActivity.adapter
        }
    }


    /**
     * Fetches the whole catalogue, sorts it by name (String order is case-sensitive, so Zcash
     * sorts before bitcoin) and appends it to coinList. If this call is a retry from the failure
     * state, the dialog is opened on success so the retrying click still leads to the search.
     */
    private fun setupListCoinsData() {
        lifecycleScope.launch {
            try {
                val isFailedLoadingCoinsText: String = getString(R.string.isFailedLoadingCoins)
                var isLoadingFailed = false

                // Must be read before the next line replaces the text, or a retry could not be
                // detected.
                if (binding.buttonAddCoin.text.equals(isFailedLoadingCoinsText)) {
                    isLoadingFailed = true
                }
                binding.buttonAddCoin.text = getString(R.string.isLoadingCoins)
                // Disabled for the duration of the network call.
                binding.buttonAddCoin.isEnabled = false
                coinGecko.getCoinList().sortedBy { it.name }.forEach { coin ->
                    coinList.add(CoinListForSearch(id = coin.id,
                        name = coin.name,
                        symbol = coin.symbol))
                }
                if (isLoadingFailed) {
                    dialogCryptoSearchDialog.show()
                }
                binding.buttonAddCoin.text = getString(R.string.buttonAddCoinText)
                binding.buttonAddCoin.isEnabled = true
            } catch (e: CoinGeckoApiException) {
                println(e)
                // Leaves the failure text in place as the retry marker checked by
                // callActionsButtonAddCoin, and re-enables the button so it can be pressed.
                binding.buttonAddCoin.text = getString(R.string.isFailedLoadingCoins)
                binding.buttonAddCoin.isEnabled = true
            }
        }
    }

    /**
     * On an API failure this returns before any spinner adapter is set. The add and update popups
     * then have empty spinners with selectedItemPosition -1, which their positive buttons check.
     */
    private fun setupListSupportedVsCurrencies() {
        lifecycleScope.launch {
            try {
                coinGecko.getSupportedVsCurrencies().forEach { item ->
                    listSupportedVsCurrencies.add(item)
                }
            } catch (e: CoinGeckoApiException) {
                println(e)
                return@launch
            }

            listAdapterSpinnerVs1.addAll(listSupportedVsCurrencies)
            // The list is replaced rather than changed in place, so setupMainSpinners must run
            // after both reassignments.
            listAdapterSpinnerVs1 = listAdapterSpinnerVs1.map { it.uppercase() }
                .sortedBy { it }.toMutableList()
            // The empty entry lets the user choose no second currency. An empty string sorts
            // before any non-empty one, so it ends up at index 0.
            listAdapterSpinnerVs2.add("")
            listAdapterSpinnerVs2.addAll(listSupportedVsCurrencies)
            listAdapterSpinnerVs2 = listAdapterSpinnerVs2.map { it.uppercase() }
                .sortedBy { it }.toMutableList()
            setupMainSpinners()

            // Set default currency VS
            if (SessionPrefs.get(this@MainActivity).coinVsDefault1 != null) {
                // The saved defaults were taken from these same uppercased lists, so the stored
                // value is matched in uppercase form.
                binding.spinnerCoinVsDefault1.setSelection(listAdapterSpinnerVs1.indexOf(
                    SessionPrefs.get(this@MainActivity).coinVsDefault1))
            }

            if (SessionPrefs.get(this@MainActivity).coinVsDefault2 != null) {
                binding.spinnerCoinVsDefault2.setSelection(listAdapterSpinnerVs2.indexOf(
                    SessionPrefs.get(this@MainActivity).coinVsDefault2))
            }
        }
    }

    /**
     * The result listener ignores the dialog and position and passes the picked item to
     * addCoinWithParameters.
     */
    private fun setupCryptoSearchDialog() {
        dialogCryptoSearchDialog =
            CryptoSearchDialog<CoinListForSearch>(this,
                getString(R.string.chooseYourCrypto),
                getString(R.string.exampleSearchCurrency),
                null,
                coinList,
                SearchResultListener { dialog, item, position ->
                    addCoinWithParameters(item)
                })
    }

    /**
     * Builds fresh adapters over the current list references, which only exist after the
     * reassignments in setupListSupportedVsCurrencies.
     */
    private fun setupMainSpinners() {

        val listAdapterVs1 =
            ArrayAdapter(this, android.R.layout.simple_spinner_item, listAdapterSpinnerVs1)
        listAdapterVs1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        val listAdapterVs2 =
            ArrayAdapter(this, android.R.layout.simple_spinner_item, listAdapterSpinnerVs2)
        listAdapterVs2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        binding.spinnerCoinVsDefault1.adapter = listAdapterVs1
        binding.spinnerCoinVsDefault2.adapter = listAdapterVs2
    }


    /**
     * Shows a loaded interstitial, fetches the coin's full data for its image URLs, then opens a
     * popup where the two quote currencies are chosen, prefilled with the saved defaults. Any
     * exception from the fetch or popup setup hides the loading popup and reports through
     * errorMsg, whose observer also closes the search dialog.
     */
    private fun addCoinWithParameters(item: CoinListForSearch) {
        if (adMainActivityIntersitialAddCoin != null) {
            adMainActivityIntersitialAddCoin?.show()
        }

        lifecycleScope.launch {
            try {
                LoadingPopup.showLoadingPopUp()
                val dataCoin: CoinFullData = coinGecko.getCoinById(item.id)
                // Hidden here, once the data arrives, so the currency popup is not covered by the
                // loading popup.
                LoadingPopup.hideLoadingPopUp()

                val builder = AlertDialog.Builder(this@MainActivity)

                val selectVsCoinsPopupBinding =
                    MainSelectVsCoinsPopupBinding.inflate(LayoutInflater.from(this@MainActivity))

                builder.setView(selectVsCoinsPopupBinding.root)
                selectVsCoinsPopupBinding.dialogVsCoinsTitle.text =
                    getString(R.string.selectVsCoinsTitle)

                // The popup's adapters wrap the same lists as the main spinners, so both index
                // into identical code lists.
                val listAdapterVs1 =
                    ArrayAdapter(this@MainActivity, android.R.layout.simple_spinner_item,
                        listAdapterSpinnerVs1)
                listAdapterVs1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                val listAdapterVs2 =
                    ArrayAdapter(this@MainActivity, android.R.layout.simple_spinner_item,
                        listAdapterSpinnerVs2)
                listAdapterVs2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                selectVsCoinsPopupBinding.currencyVs1.adapter = listAdapterVs1
                selectVsCoinsPopupBinding.currencyVs2.adapter = listAdapterVs2

                // Set default currency VS
                if (SessionPrefs.get(this@MainActivity).coinVsDefault1 != null) {
                    selectVsCoinsPopupBinding.currencyVs1.setSelection(
                        listAdapterSpinnerVs1.indexOf(
                            SessionPrefs.get(this@MainActivity).coinVsDefault1))
                }

                if (SessionPrefs.get(this@MainActivity).coinVsDefault2 != null) {
                    selectVsCoinsPopupBinding.currencyVs2.setSelection(
                        listAdapterSpinnerVs2.indexOf(
                            SessionPrefs.get(this@MainActivity).coinVsDefault2))
                }

                val currenciesList = CurrenciesList()

                builder.setPositiveButton(getString(R.string.buttonAddCoinText)) { _, _ ->
                    if (selectVsCoinsPopupBinding.currencyVs1.selectedItemPosition < 0) {
                        mainViewModel.errorMsg.value = getString(R.string.isFailedLoadingCurrencies)
                        return@setPositiveButton
                    }
                    // Codes are stored in uppercase as shown, while the symbol lookup uses
                    // lowercase, e.g. USD is looked up as usd. position equals the current item
                    // count, so with 3 coins stored the new one gets 3 and goes last; items.value
                    // must be non-null at this point.
                    val newItem = UserCoinsEntity(
                        coinId = item.id,
                        coinName = item.name,
                        coinSymbol = item.symbol,
                        coinImageUrl = dataCoin.image.small,
                        coinImageUrlBestResolution = dataCoin.image.large!!,
                        currencyVs1 = listAdapterSpinnerVs1[selectVsCoinsPopupBinding.currencyVs1.selectedItemPosition],
                        currencyVs1Symbol = currenciesList.getSymbolCurrency(
                            listAdapterSpinnerVs1[selectVsCoinsPopupBinding.currencyVs1.selectedItemPosition].lowercase()),
                        currencyVs2 =
                        listAdapterSpinnerVs2[selectVsCoinsPopupBinding.currencyVs2.selectedItemPosition],
                        currencyVs2Symbol = currenciesList.getSymbolCurrency(
                            listAdapterSpinnerVs2[selectVsCoinsPopupBinding.currencyVs2.selectedItemPosition].lowercase()),
                        position = mainViewModel.items.value!!.size
                    )
                    // Hidden again by the successAdd or errorMsg observer once addItem reports
                    // back.
                    LoadingPopup.showLoadingPopUp()
                    mainViewModel.addItem(newItem)
                }

                val dialog = builder.create()
                dialog.show()

            } catch (e: Exception) {
                LoadingPopup.hideLoadingPopUp()
                mainViewModel.errorMsg.value = getString(R.string.isFailedLoadingCoinData)
            }
        }
    }


    /**
     * Builds the payload from the view model's current list and the background and time settings,
     * then sends it as JSON. intIDWearOs (0 to 999) and the millisecond timestamp make repeated
     * sends of the same list produce different JSON.
     */
    internal fun sendUpdateToWatchAction() {

        val gson = Gson()

        val userCoinsWithWearId = UserCoinsWithWearId(
            intIDWearOs = Random.nextInt(0, 1000),
            stringIDWearOs = System.currentTimeMillis().toString(),
            backgroundMode = SessionPrefs.get(applicationContext)._settings_background_mode,
            backgroundColor = SessionPrefs.get(applicationContext).colorWatchFace,
            timeFormat = SessionPrefs.get(applicationContext)._settings_time_format.toInt(),
            listCoins = mainViewModel.items.value!!
        )

        val jsonUserCoins = gson.toJson(userCoinsWithWearId)

        // The JSON send and the wallpaper send run in separate coroutines, so neither waits for
        // the other.
        lifecycleScope.launch {
            SendDataString(applicationContext,
                PATH_WITH_CONFIG_LIST_COINS,
                KEY_LIST_COINS,
                jsonUserCoins).start()
        }

        // In Image mode, the wallpaper written by the crop flow is sent as well. If no crop has
        // been done yet, only the failure Snackbar appears; the JSON payload has already been
        // launched.
        if (SessionPrefs.get(applicationContext)._settings_background_mode == "Image") {
            val imgUriDir = this.filesDir
            val imgFile = File(imgUriDir, "watchWallpaper.jpg")

            if (!imgFile.exists()) {
                Snackbar.make(binding.root,
                    getString(R.string.app_send_wallpaper_failed), Snackbar.LENGTH_LONG)
                    .setBackgroundTint(Color.RED)
                    .setTextColor(Color.WHITE)
                    .show()
            } else {
                lifecycleScope.launch {

                    val compressedFile = Compressor.compress(applicationContext, imgFile,
                        compressionPatch = CompressImageAction(imgFile))

                    // ImageDecoder is used on API 28 and above, and MediaStore's getBitmap on
                    // older versions; both read the same file URI.
                    val bitmap: Bitmap = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        val source: ImageDecoder.Source =
                            ImageDecoder.createSource(contentResolver, imgFile.toUri())
                        ImageDecoder.decodeBitmap(source)
                    } else {
                        MediaStore.Images.Media.getBitmap(contentResolver, imgFile.toUri())
                    }

                    // A null Asset means nothing is sent for the wallpaper.
                    val asset = AssetsUtils.createAssetFromBitmap(bitmap)
                    asset?.let {
                        SendDataAsset(applicationContext,
                            PATH_WITH_CONFIG_WALLPAPER,
                            KEY_WALLPAPER,
                            it).start()
                    }
                }
            }
        }
    }

    /**
     * The picked color is only saved to SessionPrefs; it reaches the watch on the next
     * send-to-watch, which reads colorWatchFace.
     */
    private fun changeBackgroundColorPopup() {

        ColorOMaticDialog.Builder().initialColor(SessionPrefs.get(this).colorWatchFace)
            .colorMode(ColorMode.RGB)
            .indicatorMode(IndicatorMode.HEX)
            .onColorSelected { color ->
                SessionPrefs.get(this).colorWatchFace = color
            }
            .showColorIndicator(true)
            .create()
            .show(supportFragmentManager, "ColorOMaticDialog");
    }

    // Crops the picked image (input[0]) into the destination file (input[1])
    private val uCropContract = object : ActivityResultContract<List<Uri>, Uri?>() {
        // The caller passes a two-item list: input[0] is the picked image and input[1] the crop
        // destination. The result is a square crop capped at 390 by 390 pixels.
        override fun createIntent(context: Context, input: List<Uri>): Intent {

            val uCrop = UCrop
                .of(input[0], input[1])
                .useSourceImageAspectRatio()
                .withAspectRatio(390F, 390F)
                .withMaxResultSize(390, 390)

            //We make use of the 'UCrop' object to create the intent
            return uCrop.getIntent(context)
        }

        // Returns null when there is no result intent, for example when the crop is cancelled.
        override fun parseResult(resultCode: Int, intent: Intent?): Uri? {
            return intent?.let { UCrop.getOutput(it) }
        }
    }

    // Picks an image and hands it to the crop step, targeting the wallpaper file
    private val getContentWatchWallpaperCrop =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            val imgUriDir = this.filesDir
            // The destination is a fixed file in app-private storage, so each crop overwrites the
            // last one, and sendUpdateToWatchAction reads the same path.
            val imgFile = File(imgUriDir, "watchWallpaper.jpg")
            val imgFileUri = imgFile.toUri()

            // uri is null when the user leaves the picker without choosing. cropImage is declared
            // below, but it is read only when this callback runs, after construction has set it.
            if (uri != null) {
                cropImage.launch(listOf(uri, imgFileUri))
            }
        }

    /**
     * UCrop writes the result into the destination URI given at launch, so the file is already in
     * place without using the uri passed here.
     */
    private val cropImage = registerForActivityResult(uCropContract) { uri ->
    }

    /**
     * Starts the flow: pick an image, then crop it into the wallpaper file.
     */
    private fun changeBackgroundWallpaper() {
        getContentWatchWallpaperCrop.launch("image/*")
    }

    /**
     * Opens this app's own store listing, built from packageName, on the connected watch rather
     * than on the phone.
     */
    private fun installAppWatch() {
        val playStoreUri = "http://play.google.com/store/apps/details?id=" + packageName
        openUriOnWear(playStoreUri)
    }

    /**
     * Same popup as adding, but preselected with the item's current pair. The new codes and
     * symbols are sent to updateItemCoinsVs together with the coin id and the old pair.
     */
    override fun onClickUpdate(item: UserCoinsEntity) {
        lifecycleScope.launch {
            try {
                val builder = AlertDialog.Builder(this@MainActivity)

                val selectVsCoinsPopupBinding =
                    MainSelectVsCoinsPopupBinding.inflate(LayoutInflater.from(this@MainActivity))

                builder.setView(selectVsCoinsPopupBinding.root)
                selectVsCoinsPopupBinding.dialogVsCoinsTitle.text =
                    getString(R.string.selectVsCoinsTitle)

                val listAdapterVs1 =
                    ArrayAdapter(this@MainActivity, android.R.layout.simple_spinner_item,
                        listAdapterSpinnerVs1)
                listAdapterVs1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                val listAdapterVs2 =
                    ArrayAdapter(this@MainActivity, android.R.layout.simple_spinner_item,
                        listAdapterSpinnerVs2)
                listAdapterVs2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                selectVsCoinsPopupBinding.currencyVs1.adapter = listAdapterVs1
                selectVsCoinsPopupBinding.currencyVs2.adapter = listAdapterVs2

                // indexOf gives -1 when the item's stored code is not in the current list, for
                // example when the currency load failed.
                selectVsCoinsPopupBinding.currencyVs1.setSelection(
                    listAdapterSpinnerVs1.indexOf(item.currencyVs1))

                selectVsCoinsPopupBinding.currencyVs2.setSelection(
                    listAdapterSpinnerVs2.indexOf(item.currencyVs2))

                val currenciesList = CurrenciesList()


                builder.setPositiveButton(getString(R.string.buttonUpdateCoinText)) { _, _ ->
                    if (selectVsCoinsPopupBinding.currencyVs1.selectedItemPosition < 0) {
                        mainViewModel.errorMsg.value = getString(R.string.isFailedLoadingCurrencies)
                        return@setPositiveButton
                    }
                    // Hidden by the successUpdate or errorMsg observer once the update reports
                    // back.
                    LoadingPopup.showLoadingPopUp()
                    mainViewModel.updateItemCoinsVs(
                        listAdapterSpinnerVs1[selectVsCoinsPopupBinding.currencyVs1.selectedItemPosition],
                        currenciesList.getSymbolCurrency(
                            listAdapterSpinnerVs1[selectVsCoinsPopupBinding.currencyVs1.selectedItemPosition].lowercase()),
                        listAdapterSpinnerVs2[selectVsCoinsPopupBinding.currencyVs2.selectedItemPosition],
                        currenciesList.getSymbolCurrency(
                            listAdapterSpinnerVs2[selectVsCoinsPopupBinding.currencyVs2.selectedItemPosition].lowercase()),
                        item.coinId,
                        item.currencyVs1,
                        item.currencyVs2)
                }

                val dialog = builder.create()
                dialog.show()

            } catch (e: Exception) {
                LoadingPopup.hideLoadingPopUp()
            }
        }
    }

    /**
     * A bare confirmation with no title; deleting goes through the view model, and the list then
     * refreshes through the items observer.
     */
    override fun onClickDelete(itemEntity: UserCoinsEntity) {
        MaterialDialog(this).show {
            positiveButton(R.string.buttonDeleteCoinText, click = {
                mainViewModel.deleteItem(itemEntity)
            })

            negativeButton(R.string.btnCancelText)
        }
    }

    /**
     * Unwraps the DataItem into its DataMap only when the task succeeded with a non-null result.
     */
    override fun onComplete(dataItemTask: Task<DataItem>) {
        if (dataItemTask.isSuccessful && dataItemTask.result != null) {
            val dataItem = dataItemTask.result
            val dataMapItem = DataMapItem.fromDataItem(dataItem!!)
            val dataMap: DataMap = dataMapItem.dataMap
        }
    }

    /**
     * The settings branch returns the superclass result after starting SettingsActivity; the other
     * handled items return true to mark the event as consumed.
     */
    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        R.id.action_settings -> {
            startActivity(Intent(this, SettingsActivity::class.java))
            super.onOptionsItemSelected(item)
        }
        R.id.action_change_color -> {
            changeBackgroundColorPopup()
            true
        }
        R.id.action_change_wallpaper -> {
            changeBackgroundWallpaper()
            true
        }
        R.id.action_action_install_app_watch -> {
            installAppWatch()
            true
        }
        R.id.action_rate -> {
            // The market: scheme is tried first. If no app can handle it,
            // ActivityNotFoundException leads to the web listing instead.
            try {
                startActivity(
                    Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + applicationContext.packageName)))
            } catch (anfe: ActivityNotFoundException) {
                startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + applicationContext.packageName)))
            }
            true
        }
        else -> {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main_menu, menu)
        return true
    }

    /**
     * Checks for either of two companion apps by package name. getPackageInfo throws
     * NameNotFoundException when a package is absent, so reaching the assignment means it is
     * installed; the result is true if at least one is found.
     */
    private fun isWearAppAvailable(): Boolean {
        var androidWearInstalled = false
        var samsungWearInstalled = false
        try {
            packageManager.getPackageInfo("com.google.android.wearable.app",
                PackageManager.GET_META_DATA)
            androidWearInstalled = true
        } catch (e: PackageManager.NameNotFoundException) {
        }
        try {
            packageManager.getPackageInfo("com.samsung.android.app.watchmanager",
                PackageManager.GET_META_DATA)
            samsungWearInstalled = true
        } catch (e: PackageManager.NameNotFoundException) {
        }
        return if (androidWearInstalled == true || samsungWearInstalled == true) {
            true
        } else false
    }

    /**
     * Starts the VIEW intent on the connected watch through RemoteActivityHelper and reports the
     * outcome of the returned future in a Snackbar.
     */
    private fun openUriOnWear(uri: String) {
        val viewIntent = Intent(Intent.ACTION_VIEW)
            .addCategory(Intent.CATEGORY_DEFAULT)
            .addCategory(Intent.CATEGORY_BROWSABLE)
            .setData(Uri.parse(uri))

        val future = RemoteActivityHelper(this).startRemoteActivity(viewIntent)
        // With directExecutor, the callback runs on whichever thread completes the future.
        Futures.addCallback(future, object : FutureCallback<Any?> {
            override fun onSuccess(void: Any?) {
                Snackbar.make(binding.root,
                    getString(R.string.app_open_playstore_success_message), Snackbar.LENGTH_LONG)
                    .setBackgroundTint(Color.GREEN)
                    .setTextColor(Color.BLACK)
                    .show()
            }

            override fun onFailure(th: Throwable) {
                Snackbar.make(binding.root,
                    getString(R.string.app_open_playstore_error_message), Snackbar.LENGTH_LONG)
                    .setBackgroundTint(Color.GREEN)
                    .setTextColor(Color.BLACK)
                    .show()

            }
        }, MoreExecutors.directExecutor())
    }
}
