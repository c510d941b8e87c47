// Stand-in for RateThisApp (not served by any registry here): counts launches and days since
// install in SharedPreferences and shows an AppCompat rate dialog once both criteria are met.
package com.kobakei.ratethisapp

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

object RateThisApp {
    private const val PREFS = "RateThisApp"
    private const val KEY_INSTALL_DATE = "install_date"
    private const val KEY_LAUNCH_TIMES = "launch_times"
    private const val KEY_OPT_OUT = "opt_out"
    private const val DAY_MILLIS = 24L * 60 * 60 * 1000

    class Config(val criteriaInstallDays: Int, val criteriaLaunchTimes: Int) {
        internal var titleId = 0
        internal var messageId = 0
        internal var yesButtonId = 0
        internal var noButtonId = 0
        internal var cancelButtonId = 0
        var url: String? = null

        fun setTitle(@StringRes id: Int) { titleId = id }
        fun setMessage(@StringRes id: Int) { messageId = id }
        fun setYesButtonText(@StringRes id: Int) { yesButtonId = id }
        fun setNoButtonText(@StringRes id: Int) { noButtonId = id }
        fun setCancelButtonText(@StringRes id: Int) { cancelButtonId = id }
    }

    interface Callback {
        fun onYesClicked()
        fun onNoClicked()
        fun onCancelClicked()
    }

    // Nothing is shown until init has supplied a config.
    private var config: Config? = null
    private var callback: Callback? = null

    @JvmStatic
    fun init(config: Config) {
        this.config = config
    }

    @JvmStatic
    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    @JvmStatic
    fun onCreate(context: Context) {
        val prefs = prefs(context)
        val editor = prefs.edit()
        if (!prefs.contains(KEY_INSTALL_DATE)) {
            editor.putLong(KEY_INSTALL_DATE, System.currentTimeMillis())
        }
        editor.putInt(KEY_LAUNCH_TIMES, prefs.getInt(KEY_LAUNCH_TIMES, 0) + 1).apply()
    }

    @JvmStatic
    fun shouldShowRateDialog(context: Context): Boolean {
        val c = config ?: return false
        val prefs = prefs(context)
        if (prefs.getBoolean(KEY_OPT_OUT, false) || !prefs.contains(KEY_INSTALL_DATE)) return false
        val days = (System.currentTimeMillis() - prefs.getLong(KEY_INSTALL_DATE, 0)) / DAY_MILLIS
        // Here both the day count and the launch count must be reached, unlike RateThisApp, which
        // shows the dialog when either one is met; so in this stub a high launch count alone never
        // prompts.
        return days >= c.criteriaInstallDays && prefs.getInt(KEY_LAUNCH_TIMES, 0) >= c.criteriaLaunchTimes
    }

    @JvmStatic
    fun showRateDialogIfNeeded(context: Context): Boolean {
        if (!shouldShowRateDialog(context)) return false
        showRateDialog(context)
        return true
    }

    @JvmStatic
    fun showRateDialog(context: Context) {
        val c = config ?: return
        AlertDialog.Builder(context)
            .setTitle(c.titleId)
            .setMessage(c.messageId)
            .setPositiveButton(c.yesButtonId) { _, _ ->
                c.url?.let {
                    try {
                        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it)))
                    } catch (e: ActivityNotFoundException) {
                        // No app can open the store link; the prompt is still stopped.
                    }
                }
                stopRateDialog(context)
                callback?.onYesClicked()
            }
            .setNegativeButton(c.noButtonId) { _, _ ->
                stopRateDialog(context)
                callback?.onNoClicked()
            }
            .setNeutralButton(c.cancelButtonId) { _, _ -> callback?.onCancelClicked() }
            .setOnCancelListener { callback?.onCancelClicked() }
            .show()
    }

    @JvmStatic
    fun stopRateDialog(context: Context) {
        prefs(context).edit().putBoolean(KEY_OPT_OUT, true).apply()
    }

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
}
