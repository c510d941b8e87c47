/*
 * Drives a search form loaded into a WebView: when the page finishes, it hides parts of the page,
 * fills the reg_num field with gos and submits the form after a delay, then closes the loader and
 * shows the bottom-sheet dialog. Any network, HTTP or SSL error instead closes both, shows a fixed
 * alert and sets hasError, so that a later onPageFinished skips the script.
 */
package com.application.vin01.vin01

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.net.http.SslError
import android.util.Log
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.application.vin01.vin01.utils.UIHelper
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.json.JSONObject

@SuppressLint("SetJavaScriptEnabled")
class GosSearchWebViewClient(private val webViewDialog: BottomSheetDialog,
                                              private val checks: Checks,
                                              private val activity: Activity,
                                              private val web: WebView,
                                              private val gos: String
) : WebViewClient() {

    /**
     * Never reset here; after the first error no later page gets the script or reopens the dialog.
     */
    var hasError = false


    override fun onPageFinished(view: WebView?, url: String?) {
        if (hasError) return
        // Each javascript: URL runs one statement in the current page through its $ function; they
        // run in this order, so the field is filled before the form is submitted.
        web.loadUrl("javascript:\$('.title-section, .form-group').hide()")
        web.loadUrl("javascript:\$('.btn').remove()")
        // the number is passed as an escaped JS string literal
        web.loadUrl("javascript:\$('input[name=reg_num]').attr('value', " + JSONObject.quote(gos) + ")")
        // The submit is delayed 1500 ms inside the page, so the loader dismissal and dialog
        // display below happen before the form is sent.
        web.loadUrl("javascript:setTimeout(function(){\$('#searchForm').submit()}, 1500)")
        checks.loader.dismiss()
        webViewDialog.show()

        super.onPageFinished(view, url)
    }


    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        webViewDialog.dismiss()
        checks.loader.dismiss()
        UIHelper.safeAlertInfo(activity, "Сервис временно недоступен. Повторите запрос позднее.")
        hasError = true
        Log.d("onReciveError", error.toString())

        super.onReceivedError(view, request, error)
    }

    @TargetApi(android.os.Build.VERSION_CODES.M)
    override fun onReceivedHttpError(
        view: WebView?,
        request: WebResourceRequest?,
        errorResponse: WebResourceResponse?
    ) {


        webViewDialog.dismiss()
        checks.loader.dismiss()
        UIHelper.safeAlertInfo(activity, "Сервис временно недоступен. Повторите запрос позднее.")
        hasError = true
        super.onReceivedHttpError(view, request, errorResponse)
    }


    /**
     * super applies WebView's default SSL handling, which cancels the load.
     */
    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {

        webViewDialog.dismiss()
        checks.loader.dismiss()
        UIHelper.safeAlertInfo(activity, "Сервис временно недоступен. Повторите запрос позднее.")
        Log.d("onReciveError", error.toString())
        hasError = true
        super.onReceivedSslError(view, handler, error)
    }

}
