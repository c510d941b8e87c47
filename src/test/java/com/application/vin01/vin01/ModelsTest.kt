/*
 * Parses sample service replies with Gson into the model classes and checks the display tables
 * each model builds: row counts, selected rows and the text formatting applied to raw values.
 * HISTORY is one owner-history payload, read both inside the status/data wrapper by
 * GibddHistoryModel and bare by GibddHistoryDirectModel. Empty, null and missing parts of the
 * replies are checked for the rows they still yield. The last test drives User through anonymous
 * sign-in, token fetch and sign-out, polling with idleUntil because its callbacks arrive later.
 */
package com.application.vin01.vin01

import com.application.vin01.vin01.models.GibddBaseModel
import com.application.vin01.vin01.models.GibddDtpModel
import com.application.vin01.vin01.models.GibddHistoryDirectModel
import com.application.vin01.vin01.models.GibddHistoryModel
import com.application.vin01.vin01.models.SecondBaseModel
import com.application.vin01.vin01.models.SudModel
import com.application.vin01.vin01.models.User
import com.application.vin01.vin01.models.ZalogModel
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.idleUntil

/**
 * Two ownership periods, a natural person's closed period and a legal entity's open one, so the
 * tables should report 2 owners and an end of "по настоящее время".
 */
const val HISTORY = """{"ownershipPeriods":{"ownershipPeriod":[
    {"lastOperation":"11","simplePersonType":"Natural","from":"2015-03-20T00:00:00","to":"2018-02-01T00:00:00"},
    {"lastOperation":"03","simplePersonType":"Legal","from":"2018-02-01T00:00:00"}]},
    "vehiclePassport":{"number":"63МВ1","issue":"Завод"},"vehicle":{"model":"ВАЗ","type":"23","powerHp":"77"}}"""

@RunWith(RobolectricTestRunner::class)
class ModelsTest {

    private fun <T> read(json: String, type: Class<T>): T = Gson().fromJson(json, type)

    @Test
    fun gibddBaseTables() {
        val record = """{"brand":"ВАЗ","model":"21099","ts_type":"23","year":"2000","entity_name":"Физ","engine_power":"77"}"""
        // The same record twice gives 22 rows with exactly one "-" header, at index 17. ts_type
        // "23" is expected to render as "Легковые автомобили седан", and year "2000" as "2000г.".
        val model = read("""{"status":200,"data":[$record,$record]}""", GibddBaseModel::class.java)
        val table = model.getTable()
        assertEquals(22, table.size)
        assertEquals("Легковые автомобили седан", table.first { it.header == "Тип ТС" }.body)
        assertEquals(listOf(17), table.indices.filter { table[it].header == "-" })
        assertEquals(8, model.getSmallTable().size)
        assertEquals("2000г.", model.getSmallSimpleTable().first { it.key == "Год выпуска" }.value)
        assertEquals("-", model.getSimpleOwners()[4].key)
        assertEquals(9, model.getSimpleOwners().size)
        // getTable has no empty case: an empty data array is expected to throw.
        assertTrue(runCatching { read("""{"status":200,"data":[]}""", GibddBaseModel::class.java).getTable() }.isFailure)
    }

    @Test
    fun dtpTables() {
        val accident = """{"AccidentNumber":"5","RegionName":"Москва","DamagePoints":["12","3"]}"""
        val model = read("""{"status":200,"data":{"requestTime":"t","RequestResult":{"Accidents":[$accident]}}}""", GibddDtpModel::class.java)
        val full = model.getFullTable()
        assertEquals(13, full.size)
        // Damage points ["12","3"] become "12,3," with a trailing comma in the full table, but
        // "123," in the small table.
        assertEquals(listOf("2", "12,3,", "damageModel"), full[11].let { listOf(it.header, it.body, it.type) })
        assertEquals("Данные актуальны на t", full.last().body)
        assertEquals("123,", model.getSmallTable().last().body)
        assertEquals(listOf("2", "12,3,", "dm"), model.getSimple()[10].let { listOf(it.key, it.value, it.type) })
        assertEquals(12, model.getSimpleFull().size)
        // A null data block still yields two rows rather than an exception.
        assertEquals(2, read("""{"status":200,"data":null}""", GibddDtpModel::class.java).getFullTable().size)
        val none = read("""{"status":200,"data":{"requestTime":"t","RequestResult":{"Accidents":[]}}}""", GibddDtpModel::class.java)
        // With no accidents, getSimple keeps only the date line and the small table is empty.
        assertEquals(listOf("Данные актуальны на t"), none.getSimple().map { it.key })
        assertEquals(0, none.getSmallTable().size)
    }

    @Test
    fun historyTables() {
        val model = read("""{"status":200,"data":{"requestTime":"t","RequestResult":$HISTORY}}""", GibddHistoryModel::class.java)
        val full = model.getFullTable()
        assertEquals(19, full.size)
        assertEquals("2", full.first { it.header == "Количество владельцев по ПТС" }.body)
        // Timestamps such as 2015-03-20T00:00:00 are reformatted to day-month-year; a period
        // without "to" reads as lasting to the present.
        assertEquals("С 20-03-2015 по 01-02-2018", full.first { it.header == "Физ лицо" }.body)
        assertEquals("С 01-02-2018 по настоящее время", full.first { it.header == "Юр. лицо" }.body)
        assertEquals("Изменение собственника (владельца)", full.first { it.header == "Тип последней операции" }.body)
        assertEquals(10, model.getSmallTable().size)
        // powerHp "77" is shown with the suffix "лс".
        assertEquals("77лс", model.getSimpleMain()[7].value)
        assertEquals(2, model.getSimpleTitle().size)
        assertEquals(listOf("С 20-03-2015 по 01-02-2018", "Физ лицо"), model.getSimpleOwners()[0].let { listOf(it.key, it.value) })
        assertEquals("Изменение собственника (владельца)", model.getSimpleOwners()[3].value)
        val none = """{"status":200,"data":{"RequestResult":{"ownershipPeriods":{"ownershipPeriod":[]}}}}"""
        val noOwners = read(none, GibddHistoryModel::class.java)
        // With no periods, the last-operation row is kept with a null body, and the owners list
        // shrinks to 3 entries.
        assertEquals(null, noOwners.getFullTable().first { it.header == "Тип последней операции" }.body)
        assertEquals(3, noOwners.getSimpleOwners().size)

        // The direct model reads RequestResult at the top level, with no status or data wrapper;
        // its 17-row table ends with the open period.
        val direct = read("""{"RequestResult":$HISTORY}""", GibddHistoryDirectModel::class.java).getFullTable()
        assertEquals(17, direct.size)
        assertEquals("С 01-02-2018 по настоящее время", direct.last().body)
    }

    @Test
    fun secondBaseShowsMissingValuesAsNull() {
        val model = read("""{"status":200,"data":{"value":{"title":"ВАЗ 21099","year":2000}}}""", SecondBaseModel::class.java)
        // A missing field is rendered as the text "null", and the numeric year 2000 as "2000".
        assertEquals(listOf("ВАЗ 21099", "2000", "null"), model.getTable().take(3).map { it.body })
        assertEquals(10, model.getSimpleTable().size)
    }

    @Test
    fun sudAndZalogTables() {
        val item = """{"Id":"i","CaseId":"c","FileName":"a b.pdf","Court":"АС"}"""
        val sud = read("""{"Success":true,"Message":"","Result":{"Items":[$item,$item]}}""", SudModel::class.java)
        val table = sud.getFullTable()
        assertEquals(11, table.size)
        // The link joins CaseId, Id and FileName, with the space in "a b.pdf" percent-encoded, and
        // the row is typed "link".
        assertEquals("https://ras.arbitr.ru/Document/Pdf/c/i/a%20b.pdf?isAddStamp=True", table[4].link)
        assertEquals("link", table[4].type)
        assertEquals(10, sud.getSimple().size)

        val pledge = """{"registerDate":"d","pledgors":[{"name":"Иванов","birth":"1978"}],"pledgees":[{"name":"Банк"}],"properties":[{"value":"VIN"}]}"""
        val zalog = read("""{"statusCode":200,"data":{"list":[$pledge,$pledge],"his":[{"dateStr":"d","typeStr":"t"}]}}""", ZalogModel::class.java)
        assertEquals(12, zalog.getFullTable().size)
        // A pledgor is shown as the name followed by the birth value in parentheses.
        assertEquals("Иванов (1978)", zalog.getFullTable()[3].body)
        assertEquals(11, zalog.getSimple().size)
        val bare = read("""{"statusCode":200,"data":{"list":[{"registerDate":"d","pledgors":[],"properties":null}]}}""", ZalogModel::class.java)
        // Empty pledgors, missing pledgees and null properties give null bodies rather than an
        // exception.
        assertEquals(listOf("d", null, null, null), bare.getFullTable().drop(1).map { it.body })
        assertEquals(4, bare.getSimple().size)
    }

    @Test
    fun userSignsInGetsTokenAndSignsOut() {
        // Only the constructor runs before mUser is polled, so sign-in starts there.
        val user = User()
        assertTrue(idleUntil { user.mUser != null })
        var token: String? = null
        user.getToken { ok, value -> if (ok) token = value }
        assertTrue(idleUntil { token != null })
        // The sign-in is anonymous, so isAnonymous holds alongside isAuth.
        assertTrue(user.isAuth() && user.isAnonymous())
        var out = false
        user.logOut(RuntimeEnvironment.getApplication()) { out = it }
        assertTrue(idleUntil { out })
        assertFalse(user.isAuth())
        var failed = false
        // After logOut, a token request is expected to report failure through its callback.
        user.getToken { ok, _ -> failed = !ok }
        assertTrue(idleUntil { failed })
    }
}
