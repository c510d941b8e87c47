package com.application.vin01.vin01.utils

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog

object UIHelper {
    /**
     * A message dialog with a single OK button. It is built but not shown.
     */
    @JvmStatic
    fun alertInfo(context: Context, text: String): AlertDialog {
        // The OK button has no listener and only dismisses the dialog.
        return AlertDialog.Builder(context)
            .setMessage(text)
            .setPositiveButton("OK", null)
            .create()
    }

    /**
     * A non-cancelable "Загрузка..." dialog with a spinner. It is built but not shown.
     */
    @JvmStatic
    fun alertLoader(context: Context): AlertDialog {
        // 16dp in pixels; at density 2.0 this is 32.
        val padding = (16 * context.resources.displayMetrics.density).toInt()
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.HORIZONTAL
        layout.gravity = Gravity.CENTER_VERTICAL
        layout.setPadding(padding, padding, padding, padding)
        layout.addView(ProgressBar(context))
        val text = TextView(context)
        text.text = "Загрузка..."
        text.setPadding(padding, 0, 0, 0)
        layout.addView(text)
        return AlertDialog.Builder(context)
            .setView(layout)
            .setCancelable(false)
            .create()
    }

    /**
     * Shows alertInfo unless the activity is finishing, when a dialog would leak its window.
     */
    @JvmStatic
    fun safeAlertInfo(activity: Activity, text: String) {
        if (!activity.isFinishing) {
            alertInfo(activity, text).show()
        }
    }
}
