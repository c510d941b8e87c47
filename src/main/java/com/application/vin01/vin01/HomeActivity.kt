/*
 * Shows the check screen for one VIN. onCreate reads the vin and optional gos extras, formats the
 * VIN, saves it to history and calls setData, which fills recyclerViewChecks with a ChecksAdapter.
 * Each setData call builds a new bottom-sheet dialog through resultDialog, and dismissing that
 * dialog calls setData again, so the list and dialog are rebuilt after every viewing. Showing the
 * dialog also shows any ready AdMob or Yandex interstitial, held in the two public ad fields that
 * the ad callbacks update. The dialog's share button checks storage permission, saves the scroll
 * content as a JPEG and opens a share chooser.
 */
package com.application.vin01.vin01

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.application.vin01.vin01.adapters.ChecksAdapter
import com.application.vin01.vin01.models.AppModel
import com.application.vin01.vin01.models.User
import com.application.vin01.vin01.utils.Captcha
import com.application.vin01.vin01.utils.DBHelper
import com.application.vin01.vin01.utils.Filters
import com.application.vin01.vin01.utils.Request
import com.application.vin01.vin01.utils.UIHelper
import com.firebase.ui.auth.IdpResponse
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.kobakei.ratethisapp.RateThisApp
import com.yandex.mobile.ads.interstitial.InterstitialAd as InterstitialAdYandex

import java.io.File
import java.io.FileOutputStream
import java.util.Date

import kotlinx.android.synthetic.main.activity_home.*

class HomeActivity : AppCompatActivity() {

    private lateinit var user: User
    private lateinit var captcha: Captcha
    private var loader: AlertDialog? = null
    // Holds the raw extra until onCreate formats it; after that it is the formatted VIN used for
    // display, clipboard, history and the checks adapter.
    private var vin = ""
    // Stays empty unless the gos extra is present; while empty, setData leaves Checks.ReestrTaxi
    // out of the list.
    private var gos = ""
    private var adView: AdView? = null
    // Set or cleared by InterstitialLoadCallback; non-null means an AdMob interstitial can be
    // shown.
    var mInterstitialAd: InterstitialAd? = null
    // Initialised by loadAds in onCreate; resultDialog reads it only when its dialog is shown,
    // which is after onCreate has finished.
    lateinit var mInterstitialAdYandex: InterstitialAdYandex

    private fun getAdSize(): AdSize {
        // Determine the screen width (less decorations) to use for the ad width.
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density

        var adWidthPixels = adHome.width.toFloat()

        // If the ad hasn't been laid out, default to the full screen width
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }

        val adWidth = (adWidthPixels / density).toInt()

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    // Fetches the app config and warns the user when its gibdd flag is false; any failure or
    // non-200 reply is ignored without a message.
    private fun getAppInfo() {
        val request = Request()
        request.url = "https://app-config.example/app.txt"
        request.sendRequest {
            if (it.isSuccess && it.httpCode != null && it.httpCode == 200) {
                val gson = Gson()
                // The body is force-unwrapped, so a successful 200 reply with a null body would
                // throw here.
                val appInfo = gson.fromJson<AppModel>(it.responseBody!!, AppModel::class.java)
                Log.d("gibdd", "${appInfo.gibdd}")
                if (!appInfo.gibdd) {
                    UIHelper.alertInfo(
                        this, "Сайт ГИБДД временно не доступен!\n\n" +
                                "Сервисы по проверки авто могут быть недоступны.\n" +
                                "Приложение не имеет отношение к серверам ГИБДД."
                    ).show()
                }
            }
        }
    }

    // Saves the VIN with the current time in whole seconds as a string; for example, 12,345 ms
    // gives "12". A new DBHelper is created for each insert.
    private fun insertVinHistory(vin: String) {
        val time = System.currentTimeMillis() / 1000
        val dbTime = time.toString()
        val dbHelper = DBHelper(this, null)
        val cv = ContentValues()
        cv.put("vin", vin)
        cv.put("cache_time", dbTime)
        dbHelper.insertData("vinHistory", cv)
    }

    private fun listeners() {
        // Tapping the VIN copies the formatted value, not the raw extra, to the clipboard with an
        // empty label.
        textViewVinPlace.setOnClickListener {
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("", this.vin)
            clipboard.setPrimaryClip(clip)
            Toast.makeText(this, "VIN номер скопирован в буфер обмена", Toast.LENGTH_SHORT).show()
        }
    }

    // The ad arrives later in InterstitialLoadCallback, which sets or clears mInterstitialAd.
    private fun loadAd() {
        InterstitialAd.load(this, getString(R.string.admob_interstitial_id), AdRequest.Builder().build(), InterstitialLoadCallback(this))
    }

    // Loads one Yandex interstitial now; YandexAdListener loads the next one after each dismissal.
    private fun loadAds() {
        mInterstitialAdYandex = InterstitialAdYandex(this)
        mInterstitialAdYandex.setAdUnitId(getString(R.string.yandex_interstitial_id))
        mInterstitialAdYandex.setInterstitialAdEventListener(YandexAdListener(this))
        mInterstitialAdYandex.loadAd(com.yandex.mobile.ads.common.AdRequest.Builder().build())
    }

    private fun rateDialog() {
        val config = RateThisApp.Config(3, 5)

        config.setTitle(R.string.my_own_title)
        config.setMessage(R.string.my_own_message)
        config.setYesButtonText(R.string.my_own_rate)
        config.setNoButtonText(R.string.my_own_thanks)
        config.setCancelButtonText(R.string.my_own_cancel)
        config.url = "market://details?id=com.application.vin01.vin01"

        // The config has to be passed to init before onCreate and showRateDialogIfNeeded, because
        // those two read it.
        RateThisApp.init(config)


        RateThisApp.setCallback(object : RateThisApp.Callback {
            override fun onYesClicked() {
            }

            override fun onNoClicked() {
            }

            override fun onCancelClicked() {
                // Cancel stops the rate prompt for good, while yes and no are left to the
                // library's default handling.
                RateThisApp.stopRateDialog(this@HomeActivity);
            }
        });
        // onCreate records this launch, and showRateDialogIfNeeded then decides from the saved
        // counts whether to prompt.
        RateThisApp.onCreate(this)
        RateThisApp.showRateDialogIfNeeded(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (intent.hasExtra("vin")) {
            // If the extra is missing, finish() only schedules the close, and the rest of onCreate
            // still runs with an empty vin.
            vin = intent.getStringExtra("vin")!!
        } else {
            finish()
        }


        // Vin.value gets the unformatted extra; the formatting below changes only this activity's
        // copy.
        Vin.value = vin
        // The layout must be set before setData and listeners, which reach views through synthetic
        // properties.
        setContentView(R.layout.activity_home)

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val filters = Filters()
        vin = filters.vinFormat(vin)
        FirebaseCrashlytics.getInstance().setCustomKey("vin", vin)
        if (intent.hasExtra("gos")) {
            gos = intent.getStringExtra("gos")!!
        }
        user = User()
        loader = UIHelper.alertLoader(this)
        captcha = Captcha(this)
        // setData runs before loadAds, so the adapter and its dialog exist before the Yandex ad
        // field is set; the dialog reads that field only when it is shown.
        setData()
        listeners()
        insertVinHistory(vin)
        rateDialog()
        sendToken()
        getAppInfo()
        loadAds()
        loadAd()

        mInterstitialAd
            ?.setFullScreenContentCallback(object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent()
                    loadAd()
                }
            })


        val linearLayoutManager = LinearLayoutManager(this)
        recyclerViewGibddChecks.layoutManager = linearLayoutManager
    }

    // Takes the screenshot right away when storage access is available, and otherwise asks for it
    // with request code 200.
    private fun requestPermissionAndContinue(nestedScrollResult: NestedScrollView) {
        // A request is made only when both permissions are missing; if either one is granted, the
        // code goes straight to the screenshot.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // Both branches send the same request; the rationale check only decides which log line
            // is written.
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this, Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                && ActivityCompat.shouldShowRequestPermissionRationale(
                    this, Manifest.permission.READ_EXTERNAL_STORAGE
                )
            ) {
                //DONT GIVE PERMISSION
                ActivityCompat.requestPermissions(
                    this, arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ), 200
                )
                Log.e("", "permission denied, show dialog")
            } else {
                ActivityCompat.requestPermissions(
                    this, arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ), 200
                )
                //just request the permission
            }
        } else {
            Log.d("andtion", "premission yes")
            takeScreenshot(nestedScrollResult)
        }
    }

    // Builds a bottom sheet whose recyclerViewResult gets a layout manager here; the caller passes
    // the dialog to ChecksAdapter, which shows it.
    private fun resultDialog(): BottomSheetDialog {
        val inflater = LayoutInflater.from(this)
        val dialog = BottomSheetDialog(this)
        val bottomSheetView = inflater.inflate(R.layout.table_dialog, null)
        val linearLayoutManager = LinearLayoutManager(this)
        bottomSheetView.findViewById<RecyclerView>(R.id.recyclerViewResult).layoutManager =
            linearLayoutManager
        dialog.dismissWithAnimation = true
        // Peek height equal to the screen height makes the collapsed sheet cover the whole screen.
        dialog.behavior.setPeekHeight(Resources.getSystem().displayMetrics.heightPixels)
        dialog.setContentView(bottomSheetView)
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Runs every time the dialog opens, so a ready interstitial is shown with each viewing of
        // results.
        dialog.setOnShowListener { dialog ->
            if (mInterstitialAdYandex.isLoaded) {
                mInterstitialAdYandex.show()
            }
            if (mInterstitialAd != null) {
                // The shown AdMob ad object stays in the field, so the next opening calls show on
                // the same object.
                mInterstitialAd!!.show(this)
            }
            val d = dialog as BottomSheetDialog
            d.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // design_bottom_sheet is the Material sheet container; the lookup is done here because
            // that view exists only once the dialog is shown, and the force-unwrap throws if it is
            // missing.
            val bottomSheet = d.findViewById<FrameLayout>(R.id.design_bottom_sheet)
            val sheetBehavior = BottomSheetBehavior.from(bottomSheet!!)



            // установка высоты прикрытой шторки во всю высоту экрана
            sheetBehavior.setPeekHeight(Resources.getSystem().displayMetrics.heightPixels, true)
        }

        // Closing the sheet rebuilds the adapter and creates a new dialog through setData.
        dialog.setOnDismissListener {
            setData()
        }


        // The button is found on the dialog after setContentView, so the inflated layout must
        // contain imageButtonShare or this throws.
        dialog.findViewById<ImageButton>(R.id.imageButtonShare)!!.setOnClickListener {
            val nestedScrollResult = dialog.findViewById<NestedScrollView>(R.id.nestedScrollResult)
            requestPermissionAndContinue(nestedScrollResult!!)
        }
        return dialog
    }

    // Makes two getGibddCaptcha calls on new Captcha objects and discards what they return; the
    // captcha field is not used here.
    private fun sendToken() {
        for (i in 1..2) {
            val captcha = Captcha(this)
            captcha.getGibddCaptcha(callback = { _, _ -> })
        }
    }

    // Runs from onCreate, after each dialog dismissal and through the adapter's onUpdatePage,
    // replacing the adapter and dialog each time.
    private fun setData() {
        textViewVinPlace.text = this.vin
        val context = this
        val linearLayoutManager = LinearLayoutManager(context)
        recyclerViewChecks.layoutManager = linearLayoutManager
        val itemsResult = Checks.values().toMutableList()
        val itemsParse = ArrayList<Checks>()
        // Without a gos value the ReestrTaxi check is dropped, so the list has one item fewer than
        // Checks.values().
        if (this.gos.isEmpty()) {
            for (check in itemsResult) {
                if (check != Checks.ReestrTaxi) {
                    itemsParse.add(check)
                }
            }
        } else {
            itemsParse.addAll(itemsResult)
        }
        // resultDialog() is called here, so every refresh creates a new dialog and the old one is
        // no longer used.
        recyclerViewChecks.adapter = ChecksAdapter(
            context,
            itemsParse,
            vin,
            gos,
            resultDialog(),
            this,
            onUpdatePage = { setData() },
            captcha = captcha
        )
    }

    // The authority has to match a FileProvider declared for this package with the ".provider"
    // suffix, otherwise getUriForFile throws.
    private fun share(sharePath: String) {
        val imageFile = File(sharePath)
        val imageUri = FileProvider.getUriForFile(
            this,
            this.packageName + ".provider",
            imageFile
        )
        val intent = Intent(Intent.ACTION_SEND)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.type = "image/*"
        intent.putExtra(Intent.EXTRA_STREAM, imageUri)
        this.startActivity(Intent.createChooser(intent, "Поделиться результатом"))
    }


    // Any failure while drawing, writing or sharing is caught and shown to the user as an alert.
    private fun takeScreenshot(scrollView: NestedScrollView) {
        val now = Date()
        try {
            val mPath = "${getExternalFilesDir(null)}/${now}.jpeg"
            // The bitmap takes the size of the scroll view's only child, so the whole scrollable
            // content is captured, not just the visible part.
            val bitmap = Bitmap.createBitmap(
                scrollView.getChildAt(0).width,
                scrollView.getChildAt(0).height, Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            scrollView.draw(canvas)
            val imageFile = File(mPath)

            val outputStream = FileOutputStream(imageFile)
            // 100 is the highest JPEG quality setting, giving the least compression.
            val quality = 100
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream)
            outputStream.flush()
            outputStream.close()
            // The image is written to app-specific external storage and shared through the
            // FileProvider URI.
            this.share(imageFile.path)
        } catch (e: Throwable) {
            // Several errors may come out with file handling
            e.printStackTrace()
            UIHelper.safeAlertInfo(this, "Не удалось поделиться результатом. ${e.localizedMessage}")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles the result of a sign-in flow started elsewhere with request code 1000.
        if (requestCode == 1000) {
            val response = IdpResponse.fromResultIntent(data)
            if (resultCode == Activity.RESULT_OK) {
                // user is signed in!
                val intent = Intent(this, HomeActivity::class.java)
                intent.putExtra("vin", vin)
                intent.putExtra("gos", gos)
                startActivity(intent)
                finish()
            } else {
                // sign in failed
                if (response == null) {
                    // user pressed back button
                } else if (response.error != null) {
                    val msg = "Произошла ошибка при авторизации. ${response.error!!.localizedMessage}"
                    UIHelper.alertInfo(this, msg).show()
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Code 200 matches the request sent by requestPermissionAndContinue; other codes go to the
        // default handling.
        when (requestCode) {
            200 -> {
                // Empty arrays (a cancelled request) or any denied permission leave the screen and
                // its results as they are. A grant does not take the screenshot, so the share
                // button has to be tapped again.
                if (!(permissions.isNotEmpty() && grantResults.isNotEmpty()) || !grantResults.all { it == PackageManager.PERMISSION_GRANTED })
                    Log.d("action", "onRequest denied")
                else
                    Log.d("action", "onRequest")
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }
}
