package com.application.vin01.vin01.models

/**
 * The technical inspection reply: code 200 with records, 404 when none were found.
 * The tables are getters because Gson fills no initialisers.
 */
class ToModel(val code: Int = 0, val data: ArrayList<ToModel.Data>? = null) {
    /**
     * Every field is nullable because Gson leaves missing keys null.
     */
    data class Data(
        val dcNumber: String?,
        val dcDate: String?,
        val dcExpirationDate: String?,
        val odometerValue: String?,
        val pointAddress: String?
    )

    // Rows of the first record only; empty when there is no data.
    val simpleSmall: ArrayList<ResultItemSimple>
        get() = data?.firstOrNull()?.let { rows(it) } ?: arrayListOf()

    // Rows of all records, in reply order.
    val simple: ArrayList<ResultItemSimple>
        get() = data.orEmpty().flatMapTo(arrayListOf<ResultItemSimple>()) { rows(it) }

    // The same records for the result sheet, with "header" rows.
    fun getFullTable(): ArrayList<ResultItem> {
        return simple.mapTo(arrayListOf<ResultItem>()) {
            // Head rows become the sheet's "header"; other types pass through unchanged.
            ResultItem(it.key, it.value, if (it.type == "head") "header" else it.type)
        }
    }

    /**
     * Five rows per record, head first, so three records give 15 rows and ONE_TO gives 5.
     */
    private fun rows(d: Data): ArrayList<ResultItemSimple> = arrayListOf(
        ResultItemSimple("Диагностическая карта №${d.dcNumber}", null, "head"),
        ResultItemSimple("Дата ТО", d.dcDate),
        ResultItemSimple("Действует до", d.dcExpirationDate),
        ResultItemSimple("Пробег", "${d.odometerValue} км"),
        ResultItemSimple("Адрес пункта ТО", d.pointAddress)
    )
}
