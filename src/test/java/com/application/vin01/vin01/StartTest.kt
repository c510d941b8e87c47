/*
 * Checks that MainActivity's form turns the typed VIN and plate into an intent for HomeActivity,
 * and that an empty VIN starts nothing and marks the field with an error.
 */
package com.application.vin01.vin01

import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun vinFromLauncherOpensReport() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Spaces inside and around the VIN are expected to disappear and the letters to be
        // upper-cased, so " xta2109 90y2766389 " ends up shown as XTA210990Y2766389.
        main.findViewById<EditText>(R.id.editTextVin)!!.setText(" xta2109 90y2766389 ")
        main.findViewById<EditText>(R.id.editTextGos)!!.setText("А123ВС77")
        main.findViewById<Button>(R.id.buttonCheck)!!.performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, intent.component!!.className)
        assertEquals("А123ВС77", intent.getStringExtra("gos"))

        // The captured intent is fed to HomeActivity to check the normalised VIN end to end.
        val home = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
        assertEquals("XTA210990Y2766389", home.findViewById<TextView>(R.id.textViewVinPlace)!!.text.toString())
    }

    @Test
    fun emptyVinOpensNothing() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<Button>(R.id.buttonCheck)!!.performClick()
        assertNull(shadowOf(main).nextStartedActivity)
        assertTrue(main.findViewById<EditText>(R.id.editTextVin)!!.error != null)
    }
}
