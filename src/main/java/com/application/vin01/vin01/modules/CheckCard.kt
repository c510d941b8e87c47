package com.application.vin01.vin01.modules

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.application.vin01.vin01.R

/**
 * Drives a check card (layout check_card) included in a fragment. The card starts in the loading
 * state: progress shown, info hidden.
 */
class CheckCard(context: Context, includedView: View, title: String) {
    /**
     * Ids are looked up inside includedView, so several cards in one layout each find their own
     * views.
     */
    private val progressBar: ProgressBar = includedView.findViewById(R.id.progressBarCard)
    val info: TextView = includedView.findViewById(R.id.textViewCardInfo)
    val recyclerView: RecyclerView = includedView.findViewById(R.id.recyclerViewCard)
    val buttonMore: Button = includedView.findViewById(R.id.buttonCardMore)
    val refreshButton: Button = includedView.findViewById(R.id.buttonCardRefresh)

    init {
        includedView.findViewById<TextView>(R.id.textViewCardTitle).text = title
    }

    fun startLoading() {
        progressBar.visibility = View.VISIBLE
        // Hides any old error text while reloading.
        info.visibility = View.GONE
    }

    /**
     * Leaves info as it is; the caller shows results or calls error.
     */
    fun stopLoading() {
        progressBar.visibility = View.GONE
    }

    // Shows the text in place of the results.
    fun error(text: String) {
        // The recycler is not hidden, so earlier results stay below the text.
        stopLoading()
        info.text = text
        info.visibility = View.VISIBLE
    }
}
