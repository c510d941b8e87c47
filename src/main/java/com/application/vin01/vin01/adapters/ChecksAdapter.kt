/*
 * Lists the checks by title and runs the one tapped. start shows a loader and stores it with the
 * shared sheet on the enum entry. The taxi registry then opens in a web sheet, the three GIBDD
 * checks first fetch a captcha and ask for its digits, and the rest go straight to send. send
 * obtains a user token, builds the address with Checks.requestUrl and picks a response handler for
 * each check. GibddHistory alone goes through the adapter's own OkHttp client with a
 * GibddHistoryCallback.
 */
package com.application.vin01.vin01.adapters

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.application.vin01.vin01.Checks
import com.application.vin01.vin01.EasyResponseHandler
import com.application.vin01.vin01.GibddDtpResponseHandler
import com.application.vin01.vin01.GibddHistoryCallback
import com.application.vin01.vin01.GibddWantedResponseHandler
import com.application.vin01.vin01.GosSearchWebViewClient
import com.application.vin01.vin01.ParseToResponseHandler
import com.application.vin01.vin01.R
import com.application.vin01.vin01.models.User
import com.application.vin01.vin01.utils.Captcha
import com.application.vin01.vin01.utils.Request
import com.application.vin01.vin01.utils.UIHelper
import com.google.android.material.bottomsheet.BottomSheetDialog
import okhttp3.OkHttpClient

/**
 * The list of checks; a tap runs the check, and its result opens in resultDialog.
 */
class ChecksAdapter(
    private val context: Context,
    private val items: ArrayList<Checks>,
    private val vin: String,
    private val gos: String,
    private val resultDialog: BottomSheetDialog,
    private val activity: Activity,
    private val onUpdatePage: () -> Unit,
    private val captcha: Captcha
) : RecyclerView.Adapter<ChecksAdapter.ViewHolder>() {

    /**
     * One User per adapter; send asks it for a token before every request.
     */
    private val user = User()

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.check_item, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val check = items[position]
        holder.title.text = check.title
        holder.itemView.setOnClickListener { start(check) }
    }

    private fun start(check: Checks) {
        // The loader and the sheet are stored on the enum entry because the parse functions in
        // Checks read them from there.
        check.loader = UIHelper.alertLoader(activity)
        check.resultDialog = resultDialog
        check.loader.show()
        when (check) {
            Checks.ReestrTaxi -> openTaxi(check)
            // The loader is hidden while the user reads the captcha and shown again only once
            // digits are sent. A null token means the captcha request or its JSON failed, and the
            // check ends with the network-error alert. Cancelling the digits dialog sends nothing
            // and leaves the loader hidden.
            Checks.GibddHistory, Checks.GibddDtp, Checks.GibddWanted -> captcha.getGibddCaptcha { token, image ->
                check.loader.dismiss()
                if (token == null) {
                    UIHelper.safeAlertInfo(activity, context.getString(R.string.networkError))
                } else {
                    captcha.askDigits(image) { digits ->
                        check.loader.show()
                        send(check, digits, token)
                    }
                }
            }
            else -> send(check, null, null)
        }
    }

    private fun send(check: Checks, captchaWord: String?, captchaToken: String?) {
        // When getToken reports failure, the loader is closed and the token-error alert is shown,
        // and no request is made.
        user.getToken { status, token ->
            if (!status) {
                check.loader.dismiss()
                UIHelper.safeAlertInfo(activity, context.getString(R.string.errorToken))
                return@getToken
            }
            val url = check.requestUrl(vin, token, captchaWord, captchaToken)
            // GibddHistory uses the shared client and GibddHistoryCallback instead of Request; the
            // return keeps it out of the handler choice below.
            if (check == Checks.GibddHistory) {
                httpClient.newCall(okhttp3.Request.Builder().url(url).build())
                    .enqueue(GibddHistoryCallback(activity, check, context))
                return@getToken
            }
            val request = Request()
            request.url = url
            request.sendRequest(
                when (check) {
                    Checks.GibddDtp -> GibddDtpResponseHandler(check, activity, context)
                    Checks.GibddWanted -> GibddWantedResponseHandler(check, activity, context)
                    Checks.To -> ParseToResponseHandler(check, activity, context)
                    else -> EasyResponseHandler(check, activity, context)
                }
            )
        }
    }

    /**
     * The taxi registry page in its own sheet; the client reshapes it and shows the sheet.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun openTaxi(check: Checks) {
        // The sheet is not shown here. It goes to GosSearchWebViewClient together with the
        // registration number gos, and closing it calls onUpdatePage.
        val web = WebView(activity)
        web.settings.javaScriptEnabled = true
        val webViewDialog = BottomSheetDialog(activity)
        webViewDialog.setContentView(web)
        webViewDialog.setOnDismissListener { onUpdatePage() }
        web.webViewClient = GosSearchWebViewClient(webViewDialog, check, activity, web, gos)
        web.loadUrl(check.url)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.textViewCheckTitle)
    }

    companion object {
        /**
         * Built lazily on first use and shared by all adapters; only GibddHistory requests use it.
         */
        private val httpClient: OkHttpClient by lazy { OkHttpClient() }
    }
}
