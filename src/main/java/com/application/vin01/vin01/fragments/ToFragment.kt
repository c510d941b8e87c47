/*
 * Shows the inspection (ТО) records for the current Vin.value inside a CheckCard and fills the
 * surrounding ad slots. onViewCreated builds the card, user and carList, then calls get(false).
 * get either replays JSON cached in the Car table or fetches a token and queries the server. The
 * reply goes to parse on the main thread, which caches successful JSON and fills a RecyclerView
 * with a short list. A "show more" button swaps in the full list. AdMob and Yandex interstitials
 * are loaded up front and reloaded after each dismissal through the nested callback classes.
 */
package com.application.vin01.vin01.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.application.vin01.vin01.R
import com.application.vin01.vin01.Vin
import com.application.vin01.vin01.adapters.GibddBaseAdapter
import com.application.vin01.vin01.models.Car
import com.application.vin01.vin01.models.ResultItemSimple
import com.application.vin01.vin01.models.ToModel
import com.application.vin01.vin01.models.User
import com.application.vin01.vin01.modules.AppDatabase
import com.application.vin01.vin01.modules.CheckCard
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.gson.Gson
import com.yandex.mobile.ads.banner.BannerAdView
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Bundle keys written by newInstance and read back in onCreate.
 */
internal const val ARG_PARAM1 = "param1"
internal const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [ToFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */

class ToFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    /**
     * user, carList and card are set in onViewCreated, and get and parse read them, so calling
     * either earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var user: User
    private lateinit var carList: List<Car>
    internal lateinit var card: CheckCard
    /**
     * Stays null until LoadAdsCallback.onAdLoaded, so the safe-call show in the button listener
     * does nothing before an ad arrives.
     */
    private var mInterstitialAd: InterstitialAd? = null
    private var adBanner: AdView? = null
    /**
     * Internal so YandexAdListener can reload it after dismissal.
     */
    internal lateinit var mInterstitialAdYandex: com.yandex.mobile.ads.interstitial.InterstitialAd
    private var yandexBanner: BannerAdView? = null

    /**
     * One client per fragment. Each phase is limited to 30 seconds, and callTimeout also caps the
     * whole call at 30 seconds.
     */
    val httpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .callTimeout(30, TimeUnit.SECONDS)
        .build()

    /**
     * Runs from onViewCreated and again whenever an AdMob interstitial is dismissed. Each run
     * builds a new Yandex interstitial object that replaces the previous one.
     */
    private fun loadAds() {
        InterstitialAd.load(requireContext(), getString(R.string.admob_interstitial_id),
            com.google.android.gms.ads.AdRequest.Builder().build(), LoadAdsCallback(this))
        mInterstitialAdYandex = com.yandex.mobile.ads.interstitial.InterstitialAd(requireContext())
        mInterstitialAdYandex.setAdUnitId(getString(R.string.yandex_interstitial_id))
        mInterstitialAdYandex.setInterstitialAdEventListener(YandexAdListener(this))
        mInterstitialAdYandex.loadAd(AdRequest.Builder().build())
        adBanner?.loadAd(com.google.android.gms.ads.AdRequest.Builder().build())
    }

    /**
     * Always runs on the main thread, either directly from get or through runOnUiThread. It stops
     * the spinner first, so every outcome, including the error branches, ends the loading state.
     */
    internal fun parse(data: String){
        this.card.stopLoading()
        try {
            val result = Gson().fromJson(data, ToModel::class.java)
            // Only a 200 reply is cached, as raw JSON for the current Vin.value, and later replayed
            // by get(false).
            if(result.code == 200){
                // Reloads the rows for Vin.value. If none exist, a new Car is inserted; otherwise
                // the first row gets the new JSON and is written back. Because carList is
                // reassigned, a later get(false) replays this reply.
                this.carList = AppDatabase.getDatabase(requireContext()).getBaseDao().getByVin(Vin.value)
                if(carList.isEmpty()){
                    AppDatabase.getDatabase(requireContext()).getBaseDao().insert(listOf(Car(vin=Vin.value, to = data)))
                }else{
                    carList[0].to = data
                    carList[0].vin = Vin.value
                    AppDatabase.getDatabase(requireContext()).getBaseDao().insert(listOf(carList[0]))
                }
                // The model's simpleSmall list is shown first, and result.simple is shown only
                // after the button is pressed. A null data field throws at the !! and ends in the
                // parse-error message.
                val simpleSmall = result.simpleSmall
                val simple = result.data!!
                val toSize = simple.size
                // For example, toSize 3 appends the header "Есть ещё 2 ТО" and reveals the button.
                // toSize 1 adds nothing and leaves the button's visibility unchanged.
                if(toSize>1){
                    simpleSmall.add(ResultItemSimple("Есть ещё ${toSize-1} ТО","","head"))
                    card.buttonMore.text = "Показать"
                    card.buttonMore.visibility = View.VISIBLE
                }
                // The listener is attached even when the button stays hidden. A click shows
                // whichever interstitials are ready, swaps to the full list and hides the button.
                card.buttonMore.setOnClickListener { it ->
                    if (::mInterstitialAdYandex.isInitialized && mInterstitialAdYandex.isLoaded) {
                        mInterstitialAdYandex.show()
                    }
                    mInterstitialAd?.show(requireActivity())
                    card.recyclerView.adapter = GibddBaseAdapter(requireContext(), result.simple)
                    it.visibility = View.GONE
                }
                card.recyclerView.layoutManager = LinearLayoutManager(requireContext())
                card.recyclerView.adapter = GibddBaseAdapter(requireContext(), simpleSmall)
            }else if(result.code == 404){
                card.error("Не удалось найти ТО для данного номера")
                return
            }else{
                card.error("Ошибка выполнения запроса. Код ошибки: ${result.code}")
                return
            }
        }catch (ex: Exception){
            ex.printStackTrace()
            card.error("Ошибка разбора ответа сервера")
        }
    }

    /**
     * When refresh is false and the first cached row holds JSON, parse runs synchronously with no
     * network use. Otherwise a token is requested, then the server is queried.
     */
    fun get(refresh: Boolean) {
        this.card.startLoading()
        if(carList.isNotEmpty() && !refresh){
            val to = carList[0].to
            if(to!=null){
               this.parse(to)
                return
            }
        }
        // The token callback's thread is not shown here, so UI work is posted through
        // activity?.runOnUiThread. If the fragment is detached, activity is null and the update is
        // dropped.
        user.getToken { status, token ->
            if(!status){
                activity?.runOnUiThread {
                    card.error(getString(R.string.errorToken))
                }
                return@getToken
            }
            // Query values are encoded by the URL builder
            val url = "https://service.example/v2/eaistoApp.php".toHttpUrl().newBuilder()
                .addQueryParameter("vin", Vin.value)
                .addQueryParameter("token", token)
                .build()
            val request = Request.Builder()
                .url(url)
                .build()
            httpClient.newCall(request)
                .enqueue(object : Callback {
                    // Any connection failure or timeout shows the generic network error, not a
                    // server code.
                    override fun onFailure(call: Call, e: IOException) {
                        activity?.runOnUiThread {
                            card.error(getString(R.string.networkError))
                        }
                    }

                    // A non-200 HTTP reply still reaches parse. parse then reports the code field
                    // from the JSON body, or a parse error if the body is not the expected JSON.
                    override fun onResponse(call: Call, response: Response) {
                        // The body is read here, off the main thread, and use closes the response
                        // even when the fragment is gone by then.
                        val body = response.use { it.body!!.string() }
                        activity?.runOnUiThread {
                            parse(body)
                        }
                    }
                })
        }
    }

    fun getNew(refresh: Boolean){
        this.card.stopLoading()
        if(carList.isNotEmpty() && !refresh){
            carList[0].to
        }
    }

    /**
     * Copies the factory arguments if present; without arguments both params stay null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_to, container, false)
    }

    /**
     * The order matters: card, user and carList must exist before get runs, and adBanner must be
     * found before loadAds so the banner request reaches it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        card = CheckCard(requireContext(), view.findViewById(R.id.includeTo), "Пройденные ТО")
        user = User()
        // This snapshot decides whether the first get(false) can replay cached JSON instead of
        // calling the server.
        carList = AppDatabase.getDatabase(requireContext()).getBaseDao().getByVin(Vin.value)
        GlobalScope.launch(Dispatchers.Main){
            get(false)
        }.start()
        adBanner = view.findViewById(R.id.adViewTo)
        loadAds()
        // Refresh always bypasses the cache and goes to the network.
        card.refreshButton.setOnClickListener {
            get(true)
        }
    }
    /**
     * When an AdMob interstitial is dismissed, loadAds reloads both interstitials and the banner.
     */
    private class FullScreenCallback(val fragment: ToFragment):FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            fragment.loadAds()
        }
    }
    /**
     * Only dismissal is handled, and it reloads just the Yandex interstitial. A failed load leaves
     * isLoaded false, so the button listener skips showing it.
     */
    private class YandexAdListener(val fragment: ToFragment):InterstitialAdEventListener{
        override fun onAdLoaded() {
        }
        override fun onAdFailedToLoad(adRequestError: AdRequestError) {
        }
        override fun onAdShown() {
        }
        override fun onAdDismissed() {
            fragment.mInterstitialAdYandex.loadAd(AdRequest.Builder().build())
        }
        override fun onLeftApplication() {
        }
        override fun onReturnedToApplication() {
        }
    }
    /**
     * Stores the loaded ad and attaches FullScreenCallback. Load failures are not overridden, so
     * mInterstitialAd keeps its previous value.
     */
    private class LoadAdsCallback( val fragment: ToFragment) : InterstitialAdLoadCallback(){
        override fun onAdLoaded(interstitialAd: InterstitialAd) {
            fragment.mInterstitialAd = interstitialAd
            interstitialAd.setFullScreenContentCallback(FullScreenCallback(fragment))
        }
    }
    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment ToFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            ToFragment().apply {
                // Arguments survive fragment recreation and are read back in onCreate.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
