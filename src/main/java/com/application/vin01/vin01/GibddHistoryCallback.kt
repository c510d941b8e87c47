/*
 * Serves as the OkHttp callback for one request, turning its outcome into either a
 * parseGibddHistory call or a network-error alert. OkHttp calls both methods on a background
 * thread, so the alert and the parsing are posted to the activity's UI thread.
 */
package com.application.vin01.vin01

import android.app.Activity
import android.content.Context
import android.util.Log
import com.application.vin01.vin01.utils.UIHelper
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class GibddHistoryCallback(private val activity: Activity,
                           private val checks: Checks,
                           private val context: Context
) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()

        activity.runOnUiThread {
            checks.loader.dismiss()
            UIHelper.safeAlertInfo(activity, context.getString(R.string.networkError))
        }
    }

    override fun onResponse(call: Call, response: Response) {
        checks.loader.dismiss()
        // use closes the response when the block ends, so the body is read into a String here,
        // before the posted lambda runs.
        response.use {
            Log.d("response code", response.code.toString())
            val responseBody = response.body!!.string()
            activity.runOnUiThread {
                Log.d("code", response.code.toString())
                if (response.code == 200)
                    checks.parseGibddHistory(responseBody, activity)
                else
                    UIHelper.safeAlertInfo(activity, context.getString(R.string.networkError))
            }
        }
    }
}
