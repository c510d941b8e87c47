// The start command's runner (not a test): starts the app under Robolectric from the launcher
// activity, with the service stand-in up (or down with -Dstub=down), types -Dvin/-Dgos, and with
// -Dcheck=<Checks name> taps that check, reads the captcha as a person would and prints the result
// (for ReestrTaxi: whether its sheet is open and the scripts run on the page, or the alert).
// Its helpers drive the screens the same way for the tests.
package stubs

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.application.vin01.vin01.Checks
import com.application.vin01.vin01.HomeActivity
import com.application.vin01.vin01.MainActivity
import com.application.vin01.vin01.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        if (System.getProperty("stub") == "down") StubService.stop() else StubService.start()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<EditText>(R.id.editTextVin)!!.setText(System.getProperty("vin", ""))
        main.findViewById<EditText>(R.id.editTextGos)!!.setText(System.getProperty("gos", ""))
        main.findViewById<Button>(R.id.buttonCheck)!!.performClick()
        val intent = shadowOf(main).nextStartedActivity
        if (intent == null) {
            println("MainActivity: " + main.findViewById<EditText>(R.id.editTextVin)!!.error)
            return
        }
        val home = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
        println("HomeActivity: " + home.findViewById<TextView>(R.id.textViewVinPlace)!!.text)
        println("Checks: " + texts(layOut(home.findViewById(R.id.recyclerViewChecks)!!)))
        val check = System.getProperty("check") ?: return
        val result = runCheck(home, Checks.valueOf(check))
        val web = webViewOf(result)
        println(if (web == null) screen(result).joinToString("\n")
            else "Taxi sheet open: ${result.isShowing}\n" + Shadow.extract<ShadowPageWebView>(web).scripts.joinToString("\n"))
    }
}

/** Runs the main looper until the condition holds (15 s at most). */
fun idleUntil(condition: () -> Boolean): Boolean {
    repeat(1500) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return true
        Thread.sleep(10)
    }
    return false
}

fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()

/** The message of a shown alert, or null. */
fun alertText(dialog: Dialog?): String? =
    dialog?.takeIf { it.isShowing }?.findViewById<TextView>(android.R.id.message)?.text?.toString()?.takeIf { it.isNotEmpty() }

/** The WebView that a sheet holds (the taxi sheet), or null. */
fun webViewOf(dialog: Dialog): WebView? =
    dialog.findViewById<ViewGroup>(com.google.android.material.R.id.design_bottom_sheet)?.getChildAt(0) as? WebView

fun layOut(list: RecyclerView): RecyclerView {
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
    list.layout(0, 0, 1080, list.measuredHeight)
    return list
}

/** The visible texts of each row, joined by ": ". */
fun texts(list: RecyclerView): List<String> = (0 until list.childCount).map { i ->
    val row = list.getChildAt(i)
    val parts = if (row is ViewGroup) (0 until row.childCount).map { row.getChildAt(it) } else listOf(row)
    parts.filter { it is TextView && it.visibility == View.VISIBLE }.joinToString(": ") { (it as TextView).text }
}

/** The result sheet's rows, or the alert's message. */
fun screen(dialog: Dialog): List<String> =
    if (dialog is BottomSheetDialog) texts(layOut(dialog.findViewById(R.id.recyclerViewResult)!!))
    else listOf(alertText(dialog) ?: "")

/**
 * Taps the check's row; a GIBDD check's captcha is answered with the given digits (by default the
 * ones the stand-in drew). Returns the result sheet or alert that the check ends on.
 */
fun runCheck(home: Activity, check: Checks, digits: () -> String? = { StubService.lastCaptchaDigits }): Dialog {
    // The report's own start-up requests (captchas among them) finish first, as a person waits.
    var served = -1
    while (served != StubService.served) {
        served = StubService.served
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
    }
    val list = layOut(home.findViewById(R.id.recyclerViewChecks)!!)
    (0 until list.childCount).map { list.getChildAt(it) as TextView }.first { it.text == check.title }.performClick()
    if (check.name.startsWith("Gibdd")) {
        idleUntil { latestDialog()?.findViewById<EditText>(R.id.editTextCaptcha) != null || alertText(latestDialog()) != null }
        val captcha = latestDialog() as AlertDialog
        captcha.findViewById<EditText>(R.id.editTextCaptcha)?.let {
            it.setText(digits())
            captcha.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
    }
    idleUntil { latestDialog().let { (it is BottomSheetDialog && it.isShowing) || alertText(it) != null } }
    return latestDialog()!!
}
