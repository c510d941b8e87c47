/*
 * Exercises HomeActivity, the report screen, through Robolectric: VIN normalising, the check list,
 * the history record, the sharing flow of the result sheet, the sign-in result, the service-down
 * notice and the rate prompt. Every test starts StubService first, and most tests build the
 * activity with startHome from ChecksTest.kt. Dialogs and started intents are read back through
 * Robolectric shadows and the stubs helpers. Tests that change shared state, such as the gibdd
 * flag or the RateThisApp preferences, set it before the activity starts and restore or reset it
 * afterwards.
 */
package com.application.vin01.vin01

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.net.Uri
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.application.vin01.vin01.utils.DBHelper
import com.google.android.material.bottomsheet.BottomSheetBehavior
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.StubService
import stubs.alertText
import stubs.idleUntil
import stubs.latestDialog
import stubs.layOut
import stubs.runCheck
import stubs.texts

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    @Before
    fun stub() = StubService.start()

    @Test
    fun reportScreenListsChecksAndRecordsVin() {
        // The padded lower-case VIN " xta210990y2766389 " is expected back trimmed and
        // upper-cased, equal to RICH_VIN.
        val home = startHome(" xta210990y2766389 ")
        assertEquals(RICH_VIN, home.findViewById<TextView>(R.id.textViewVinPlace)!!.text.toString())
        // Without a gos plate, the list shows every Checks title except ReestrTaxi, in enum order.
        assertEquals(Checks.values().filter { it != Checks.ReestrTaxi }.map { it.title }, texts(layOut(home.findViewById(R.id.recyclerViewChecks)!!)))
        assertTrue(home.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        assertTrue(home.findViewById<View>(R.id.includeTo) != null && home.findViewById<View>(R.id.includeComment) != null)
        // The visit is expected as a vinHistory row whose cache_time holds epoch seconds as text;
        // the 0..5 window allows for the time spent starting the activity.
        DBHelper(home, null).readableDatabase.rawQuery("SELECT vin, cache_time FROM vinHistory", null).use {
            assertTrue(it.moveToFirst())
            assertEquals(RICH_VIN, it.getString(0))
            assertTrue(System.currentTimeMillis() / 1000 - it.getString(1).toLong() in 0..5)
        }
    }

    @Test
    fun homeWithoutVinCloses() {
        // An Intent without a vin extra is expected to finish the activity during setup.
        val home = Robolectric.buildActivity(HomeActivity::class.java, Intent()).setup().get()
        assertTrue(home.isFinishing)
    }

    @Test
    fun tapOnVinCopiesIt() {
        val home = startHome("xta210990y2766389")
        // The tap copies the normalised VIN rather than the typed text, and confirms with a toast.
        home.findViewById<TextView>(R.id.textViewVinPlace)!!.performClick()
        val clipboard = home.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(RICH_VIN, clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("VIN номер скопирован в буфер обмена", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun resultSheetOpensFullAndSharesScreenshot() {
        val home = startHome(RICH_VIN)
        val checks = home.findViewById<RecyclerView>(R.id.recyclerViewChecks)!!
        val adapter = checks.adapter
        val sheet = runCheck(home, Checks.Zalog)
        // design_bottom_sheet is the sheet frame inside BottomSheetDialog; a peek height equal to
        // the screen height means the sheet opens at full height.
        val behavior = BottomSheetBehavior.from(sheet.findViewById<FrameLayout>(R.id.design_bottom_sheet)!!)
        assertEquals(Resources.getSystem().displayMetrics.heightPixels, behavior.peekHeight)

        val share = sheet.findViewById<ImageButton>(R.id.imageButtonShare)!!
        // The first tap is made without storage permission: request code 200 is expected, and a
        // denial must not finish the activity.
        share.performClick()
        assertEquals(200, shadowOf(home).lastRequestedPermission.requestCode)
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(home).nextStartedActivity.action)
        home.onRequestPermissionsResult(200, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertFalse(home.isFinishing)

        // After the grant, the result list and scroll view are laid out at 1080x1920 so the
        // screenshot has a non-zero size. The second tap should then share a JPEG from external
        // files, through the app's provider authority, inside a chooser.
        shadowOf(home.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        layOut(sheet.findViewById(R.id.recyclerViewResult)!!)
        val scroll = sheet.findViewById<NestedScrollView>(R.id.nestedScrollResult)!!
        scroll.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        scroll.layout(0, 0, 1080, 1920)
        share.performClick()
        val chooser = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val uri = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.application.vin01.vin01.provider", uri.authority)
        val shot = home.getExternalFilesDir(null)!!.listFiles()!!.single { it.name.endsWith(".jpeg") }
        assertTrue(shot.length() > 0)

        // Dismissing the sheet is expected to replace the checks adapter later, so the test polls
        // for the change.
        sheet.dismiss()
        idleUntil { checks.adapter !== adapter }
        assertNotSame(adapter, checks.adapter)
    }

    @Test
    fun signInResult() {
        // onActivityResult is protected, so reflection feeds it a result for request 1000
        // directly.
        val onResult = HomeActivity::class.java.getDeclaredMethod("onActivityResult", Int::class.java, Int::class.java, Intent::class.java)
        onResult.isAccessible = true
        val home = startHome("xta210990y2766389", "А123ВС77")
        // An OK result is expected to restart HomeActivity with the normalised vin and the same
        // gos, and to finish this instance.
        onResult.invoke(home, 1000, Activity.RESULT_OK, Intent())
        val again = shadowOf(home).nextStartedActivity
        assertEquals(RICH_VIN, again.getStringExtra("vin"))
        assertEquals("А123ВС77", again.getStringExtra("gos"))
        assertTrue(home.isFinishing)

        val other = startHome(RICH_VIN)
        // A cancelled result carrying an "error" exception should alert with that exception's
        // message appended.
        onResult.invoke(other, 1000, Activity.RESULT_CANCELED, Intent().putExtra("error", Exception("нет сети")))
        assertEquals("Произошла ошибка при авторизации. нет сети", alertText(latestDialog()))
    }

    @Test
    fun appNoticeWhenGibddIsDown() {
        // gibdd is a shared flag on StubService, so finally restores it even if the assertion
        // fails.
        StubService.gibdd = false
        try {
            startHome(RICH_VIN)
            // The notice may appear after startup, so it is polled rather than read once.
            assertTrue(idleUntil { alertText(latestDialog())?.startsWith("Сайт ГИБДД временно не доступен!") == true })
        } finally {
            StubService.gibdd = true
        }
    }

    @Test
    fun ratePromptAfterDaysAndLaunches() {
        val context = RuntimeEnvironment.getApplication()
        val prefs = context.getSharedPreferences("RateThisApp", Context.MODE_PRIVATE)
        // commit writes the values before the activity starts. An install date of now with 10
        // launches must not bring the prompt, so the launch count alone is not enough.
        prefs.edit().putLong("install_date", System.currentTimeMillis()).putInt("launch_times", 10).commit()
        startHome(RICH_VIN)
        assertNull(alertText(latestDialog()))
        for (button in listOf(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL)) {
            // 4 * 86_400_000 ms puts the install date four days back, with 4 launches, which
            // should bring the prompt. Clearing first gives each button the same starting state.
            prefs.edit().clear().putLong("install_date", System.currentTimeMillis() - 4 * 86_400_000L).putInt("launch_times", 4).commit()
            val home = startHome(RICH_VIN)
            val prompt = latestDialog() as AlertDialog
            assertEquals(context.getString(R.string.my_own_message), alertText(prompt))
            // Each of the three buttons must close the prompt, and only the positive one is
            // checked for opening the store page; after any of them, the next start shows no
            // prompt.
            prompt.getButton(button).performClick()
            assertTrue(idleUntil { !prompt.isShowing })
            if (button == DialogInterface.BUTTON_POSITIVE) {
                assertEquals("market://details?id=com.application.vin01.vin01", shadowOf(home).nextStartedActivity.data.toString())
            }
            startHome(RICH_VIN)
            assertNull(alertText(latestDialog()))
        }
    }
}
