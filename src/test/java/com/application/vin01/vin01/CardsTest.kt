/*
 * Robolectric tests of HomeActivity's comment and inspection cards, run against a stub service
 * started before each test. Each test clears the AppDatabase singleton so that it opens a fresh
 * database, seeds stored replies through store, and then reads a card's info text, list and
 * buttons. Results arrive asynchronously, so each check waits with idleUntil until the expected
 * state appears.
 */
package com.application.vin01.vin01

import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.application.vin01.vin01.models.Car
import com.application.vin01.vin01.modules.AppDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAlertDialog
import stubs.StubService
import stubs.idleUntil

/**
 * A one-record inspection reply, which ToModel turns into one header and four rows. These are the
 * 5 items the stored-reply test expects.
 */
const val ONE_TO = """{"code":200,"data":[{"dcNumber":"77","dcDate":"2020-01-01","dcExpirationDate":"2021-01-01","odometerValue":"10","pointAddress":"Москва"}]}"""

@RunWith(RobolectricTestRunner::class)
class CardsTest {

    @Before
    fun freshDatabase() {
        StubService.start()
        // The Room singleton outlives a test; a new one opens this test's own database.
        AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
    }

    private fun store(vin: String, to: String) =
        AppDatabase.getDatabase(RuntimeEnvironment.getApplication()).baseDao.insert(listOf(Car(vin = vin, to = to)))

    private fun card(home: HomeActivity, id: Int) = home.findViewById<View>(id)!!

    private fun info(card: View) = card.findViewById<TextView>(R.id.textViewCardInfo)!!.text.toString()

    @Test
    fun commentIsSavedReplacedAndShownAgain() {
        val card = card(startHome(PLAIN_VIN), R.id.includeComment)
        assertEquals("Здесь вы можете оставить комментарий, который будет виден только Вам", info(card))
        val edit = card.findViewById<Button>(R.id.buttonCardMore)!!
        assertEquals("Редактировать", edit.text)
        for (comment in listOf("Первый", "Битый левый бок")) {
            edit.performClick()
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            dialog.findViewById<EditText>(R.id.editTextComment)!!.setText(comment)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            assertTrue(idleUntil { info(card) == comment })
        }
        // Two comments were saved, so a single stored comment proves that REPLACE overwrote the
        // row for the VIN. The fresh HomeActivity below then proves that the comment is read back
        // from the database.
        val stored = AppDatabase.getDatabase(RuntimeEnvironment.getApplication()).baseDao.getByVin(PLAIN_VIN)
        assertEquals(listOf("Битый левый бок"), stored.map { it.comment })
        assertEquals("Битый левый бок", info(card(startHome(PLAIN_VIN), R.id.includeComment)))
    }

    @Test
    fun toCardFetchesWithTokenAndShowsAllOnDemand() {
        val card = card(startHome(RICH_VIN), R.id.includeTo)
        val list = card.findViewById<RecyclerView>(R.id.recyclerViewCard)!!
        assertTrue(idleUntil { list.adapter != null })
        assertEquals(6, list.adapter!!.itemCount)
        val more = card.findViewById<Button>(R.id.buttonCardMore)!!
        assertEquals("Показать", more.text)
        more.performClick()
        // Pressing the more button switches the list to all records' rows and hides the button.
        assertEquals(15, list.adapter!!.itemCount)
        assertEquals(View.GONE, more.visibility)
        // The fetched reply is cached as raw JSON in the Car row of that VIN.
        assertTrue(AppDatabase.getDatabase(RuntimeEnvironment.getApplication()).baseDao.getByVin(RICH_VIN)[0].to!!.contains("073070011700123"))
    }

    @Test
    fun toCardFromStoredReplyAndRefresh() {
        store(RICH_VIN, ONE_TO)
        val card = card(startHome(RICH_VIN), R.id.includeTo)
        val list = card.findViewById<RecyclerView>(R.id.recyclerViewCard)!!
        assertTrue(idleUntil { list.adapter != null })
        // The stored reply is shown without a fetch: the single record's five rows, and no more
        // button, because nothing else is left to show. Refresh then fetches from the stub, after
        // which the list grows to six items.
        assertEquals(5, list.adapter!!.itemCount)
        assertEquals(View.GONE, card.findViewById<Button>(R.id.buttonCardMore)!!.visibility)
        card.findViewById<Button>(R.id.buttonCardRefresh)!!.performClick()
        assertTrue(idleUntil { list.adapter!!.itemCount == 6 })
    }

    @Test
    fun toCardErrors() {
        // Stored replies paired with the card text each should produce: a 404 code, another
        // failing code, and a body that is not JSON.
        val replies = listOf(
            """{"code":404,"data":[]}""" to "Не удалось найти ТО для данного номера",
            """{"code":500}""" to "Ошибка выполнения запроса. Код ошибки: 500",
            "<html>" to "Ошибка разбора ответа сервера"
        )
        for ((reply, text) in replies) {
            // Each store replaces the previous reply for PLAIN_VIN, so every new HomeActivity
            // reads only the current one.
            store(PLAIN_VIN, reply)
            val card = card(startHome(PLAIN_VIN), R.id.includeTo)
            assertTrue(text, idleUntil { info(card) == text })
        }
        // A VIN with nothing stored is fetched from the stub, and the test expects the not-found
        // text for it.
        val card = card(startHome("WVWZZZ1JZXW000001"), R.id.includeTo)
        assertTrue(idleUntil { info(card) == "Не удалось найти ТО для данного номера" })
        // With the stub stopped, the fetch fails and the card shows the network-error string. The
        // finally block restarts the stub so that later tests find it running.
        StubService.stop()
        try {
            val offline = card(startHome("XTA00000000000000"), R.id.includeTo)
            assertTrue(idleUntil { info(offline) == offline.context.getString(R.string.networkError) })
        } finally {
            StubService.start()
        }
    }
}
