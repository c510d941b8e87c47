/*
 * Ends the loader for a finished request and routes the result: a good reply's body goes to
 * Checks.parseTo with the context, and any other reply shows the network-error alert.
 */
package com.application.vin01.vin01

import android.app.Activity
import android.content.Context
import android.util.Log
import com.application.vin01.vin01.utils.Request
import com.application.vin01.vin01.utils.UIHelper

class ParseToResponseHandler(
    private val checks: Checks,
    private val activity : Activity,
    private val context: Context
) : (Request.Response) -> Unit {

    override fun invoke(response: Request.Response) {
        checks.loader.dismiss()

        // isSuccess or a code of exactly 200 counts as good.
        if (response.isSuccess || response.httpCode == 200) {
            Log.d("response", response.toString())
            checks.parseTo(response.responseBody!!, context)
        } else {
            UIHelper.safeAlertInfo(activity, context.getString(R.string.networkError))
        }
    }
}
