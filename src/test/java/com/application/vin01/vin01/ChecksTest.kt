/*
 * Runs each vehicle check in Checks against a HomeActivity started with a test VIN, then asserts
 * on the rows, dialogs and WebView scripts the check produces. Every test first calls
 * StubService.start(). The helpers runCheck, screen and latestDialog from the stubs package drive
 * a check and read back what it displayed. RICH_VIN and PLAIN_VIN give contrasting results, for
 * example wanted records for one and "Не найдены" for the other. Tests that run several checks on
 * one activity dismiss the previous result dialog before starting the next check.
 */
package com.application.vin01.vin01

import android.content.Intent
import android.net.Uri
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.application.vin01.vin01.utils.UIHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import stubs.ShadowPageWebView
import stubs.StubService
import stubs.alertText
import stubs.idleUntil
import stubs.latestDialog
import stubs.layOut
import stubs.runCheck
import stubs.screen
import stubs.texts
import stubs.webViewOf

/**
 * VIN expected to return data for every check here: three owners, two accident damage maps, wanted
 * records, three inspection cards, a pledge and a court case.
 */
const val RICH_VIN = "XTA210990Y2766389"
/**
 * VIN for which the wanted check is expected to report no records.
 */
const val PLAIN_VIN = "Z94CB41AAGR323020"

/**
 * setup() drives the activity through create, start and resume, so it has read its extras and
 * built its views before the test touches it. gos defaults to empty for checks that need no plate.
 */
fun startHome(vin: String, gos: String = ""): HomeActivity {
    val intent = Intent(Intent.ACTION_MAIN).putExtra("vin", vin).putExtra("gos", gos)
    return Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
}

// A subresource request, as the WebView reports a failed image or script.
val subresource = object : WebResourceRequest {
    // isForMainFrame returns false, so this is a subresource failure; the tests still expect the
    // error clients to close the sheet and alert for it.
    override fun getUrl(): Uri = Uri.parse(Checks.ReestrTaxi.url)
    override fun isForMainFrame() = false
    override fun isRedirect() = false
    override fun hasGesture() = false
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}

@RunWith(RobolectricTestRunner::class)
class ChecksTest {

    @Before
    fun stub() = StubService.start()

    @Test
    fun gibddHistoryShowsOwners() {
        // As the expectations show, screen gives one string per displayed row, in the form header,
        // colon, body.
        val rows = screen(runCheck(startHome(RICH_VIN), Checks.GibddHistory))
        assertTrue(rows.contains("Количество владельцев по ПТС: 3"))
        assertTrue(rows.contains("Физ лицо: С 20-05-2013 по настоящее время"))
        assertTrue(rows.contains("Тип последней операции: Изменение собственника (владельца)"))
    }

    @Test
    fun accidentsShowDamageMaps() {
        val sheet = runCheck(startHome(RICH_VIN), Checks.GibddDtp) as BottomSheetDialog
        assertTrue(screen(sheet).contains("Номер происшествия 360012345"))
        val list = sheet.findViewById<RecyclerView>(R.id.recyclerViewResult)!!
        // This is a lambda rather than a list, so each idleUntil poll re-reads the RecyclerView
        // children and counts only image views whose drawable has arrived.
        val maps = { (0 until list.childCount).map { list.getChildAt(it).findViewById<ImageView>(R.id.imageViewResult)!! }.filter { it.drawable != null } }
        assertTrue(idleUntil { maps().size == 2 })
    }

    @Test
    fun wantedRecordsOrNone() {
        assertTrue(screen(runCheck(startHome(RICH_VIN), Checks.GibddWanted)).contains("Регион инициатора розыска: Самарская область"))
        assertTrue(screen(runCheck(startHome(PLAIN_VIN), Checks.GibddWanted)).contains("Сведения о розыске: Не найдены"))
    }

    @Test
    fun inspectionsPledgesAndCourts() {
        val home = startHome(RICH_VIN)
        assertEquals(3, screen(runCheck(home, Checks.To)).count { it.startsWith("Диагностическая карта №") })
        // The inspection result stays open, so it is dismissed before the pledge check runs on the
        // same activity.
        latestDialog()!!.dismiss()
        assertTrue(screen(runCheck(home, Checks.Zalog)).contains("Залогодатель: Иванов Сергей Петрович (12.03.1978)"))
        latestDialog()!!.dismiss()
        val sheet = runCheck(home, Checks.Sud)
        val rows = screen(sheet)
        assertTrue(rows.contains("Суд: АС Самарской области"))
        val list = sheet.findViewById<RecyclerView>(R.id.recyclerViewResult)!!
        // The link row is found by its text and clicked at the same child position; the click is
        // expected to start an activity whose data is the PDF address for that case.
        list.getChildAt(rows.indexOf("Ссылка на документ: Открыть PDF")).performClick()
        val opened = shadowOf(home).nextStartedActivity.data.toString()
        assertTrue(opened, opened.startsWith("https://ras.arbitr.ru/Document/Pdf/b2e4d8a1-6c3f-4f7e-a915-0d2c8e6b3a74/"))
    }

    @Test
    fun serviceRefusalsShowTheirMessage() {
        // The trailing lambda answers the captcha with "0"; the check is then expected to show
        // only the single row about wrongly entered digits.
        assertEquals(listOf("Неверно введены цифры с картинки"), screen(runCheck(startHome(RICH_VIN), Checks.GibddHistory) { "0" }))
        // A VIN with no registration record yields one refusal row instead of a table.
        val unknown = screen(runCheck(startHome("XTA00000000000000"), Checks.GibddHistory))
        assertEquals(listOf("По указанному VIN не найдены сведения о регистрации"), unknown)
        assertEquals(listOf("Не удалось найти ТО для данного номера"), screen(runCheck(startHome("WVWZZZ1JZXW000001"), Checks.To)))
    }

    @Test
    fun replyThatDoesNotParseShowsAlert() {
        val home = startHome(RICH_VIN)
        // parseEasy and parseTo are called directly with an HTML error page, so resultDialog must
        // be assigned first; both are expected to show the same parse-error alert.
        Checks.Zalog.resultDialog = BottomSheetDialog(home)
        Checks.Zalog.parseEasy("<html>502</html>", home)
        assertEquals("Ошибка разбора ответа сервера", alertText(latestDialog()))
        // To is given the Zalog sheet, so the final assertion covers the one sheet both parsers
        // received: it must never have been shown.
        Checks.To.resultDialog = Checks.Zalog.resultDialog
        Checks.To.parseTo("<html>502</html>", home)
        assertEquals("Ошибка разбора ответа сервера", alertText(latestDialog()))
        assertFalse(Checks.Zalog.resultDialog.isShowing)
    }

    @Test
    fun networkErrorsShowAlert() {
        val home = startHome(RICH_VIN)
        // With the service stopped, both checks are expected to show only the networkError string;
        // finally restarts the service even when an assertion fails.
        StubService.stop()
        try {
            assertEquals(listOf(home.getString(R.string.networkError)), screen(runCheck(home, Checks.Zalog)))
            assertEquals(listOf(home.getString(R.string.networkError)), screen(runCheck(home, Checks.GibddDtp)))
        } finally {
            StubService.start()
        }
    }

    @Test
    fun taxiPageIsReshapedAndSubmittedOrClosedOnError() {
        val home = startHome(RICH_VIN, "А123ВС77")
        val list = layOut(home.findViewById(R.id.recyclerViewChecks)!!)
        // With a plate given, the check list includes ReestrTaxi and so matches every Checks title
        // in enum order; HomeTest shows it is left out without a plate.
        assertEquals(Checks.values().map { it.title }, texts(list))
        val sheet = runCheck(home, Checks.ReestrTaxi)
        val web = webViewOf(sheet)!!
        assertTrue(sheet.isShowing)
        // By the time runCheck returns, the loader is expected to be hidden while the sheet stays
        // open.
        assertFalse(Checks.ReestrTaxi.loader.isShowing)
        // ShadowPageWebView records each script the page is given: the third fills reg_num with
        // the plate, and the last submits the form after 1500 ms.
        val scripts = Shadow.extract<ShadowPageWebView>(web).scripts
        assertEquals("javascript:\$('input[name=reg_num]').attr('value', \"А123ВС77\")", scripts[2])
        assertEquals("javascript:setTimeout(function(){\$('#searchForm').submit()}, 1500)", scripts.last())

        val client = shadowOf(web).webViewClient
        // A failed subresource alone closes the sheet and alerts; the later onPageFinished must
        // not reopen the sheet.
        client.onReceivedError(web, subresource, null)
        assertFalse(sheet.isShowing)
        assertEquals("Сервис временно недоступен. Повторите запрос позднее.", alertText(latestDialog()))
        client.onPageFinished(web, Checks.ReestrTaxi.url)
        assertFalse(sheet.isShowing)
    }

    @Test
    fun errorWebViewClientClosesAndAlertsOnEachErrorThenIgnoresPageFinished() {
        val home = startHome(RICH_VIN)
        val sheet = BottomSheetDialog(home)
        sheet.show()
        Checks.Sud.loader = UIHelper.alertLoader(home)
        Checks.Sud.loader.show()
        // The client is built directly, with the sheet and loader already showing, so its three
        // error callbacks can be driven with a null view.
        val client = ErrorWebViewClient(sheet, Checks.Sud, home)
        // The dialog count is taken before the errors, so the test can require exactly one new
        // alert per callback and none from onPageFinished.
        val before = ShadowDialog.getShownDialogs().size
        client.onReceivedError(null, subresource, null)
        client.onReceivedHttpError(null, subresource, null)
        // newInstanceOf gives an SslErrorHandler without a real connection; the SslError itself is
        // passed as null.
        client.onReceivedSslError(null, Shadow.newInstanceOf(SslErrorHandler::class.java), null)
        assertFalse(sheet.isShowing || Checks.Sud.loader.isShowing)
        assertEquals(before + 3, ShadowDialog.getShownDialogs().size)
        assertEquals("Сервис временно недоступен. Повторите запрос позднее.", alertText(latestDialog()))
        client.onPageFinished(null, Checks.Sud.url)
        assertFalse(sheet.isShowing)
        assertEquals(before + 3, ShadowDialog.getShownDialogs().size)
    }
}
