/*
 * Watches a page loading into a bottom-sheet dialog and, on a network, HTTP or SSL failure, closes
 * that dialog and the shared loader and shows a fixed alert on the activity. Each error callback
 * sets hasError, which then makes onPageFinished skip its normal handling.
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

@SuppressLint("SetJavaScriptEnabled")
class ErrorWebViewClient(private val webViewDialog: BottomSheetDialog,
                                              private val checks: Checks,
                                              private val activity: Activity
) : WebViewClient() {

    /**
     * Set by any error callback and never reset here, so one failure marks the whole client as
     * failed for later pages.
     */
    var hasError = false


    override fun onPageFinished(view: WebView?, url: String?) {
        if (hasError) return

        super.onPageFinished(view, url)
    }


    /**
     * With this request-based signature WebView reports failures of subresources too, so a single
     * broken resource closes the dialog.
     */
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
     * Calling super keeps WebView's default handling, which cancels the load instead of proceeding
     * past the certificate problem.
     */
    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {

        webViewDialog.dismiss()
        checks.loader.dismiss()
        UIHelper.safeAlertInfo(activity, "Сервис временно недоступен. Повторите запрос позднее.")
        hasError = true
        super.onReceivedSslError(view, handler, error)
    }

}
