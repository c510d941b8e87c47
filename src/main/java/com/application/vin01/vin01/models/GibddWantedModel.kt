/*
 * Gson fills this class from the wanted-check reply. getFullTable turns it into result-sheet rows:
 * a header, then four key/value rows per record, or one not-found row when data or records are
 * missing or empty. Two records, for example, give 1 + 8 = 9 rows, and a reply without data gives
 * 2.
 */
package com.application.vin01.vin01.models

/**
 * The GIBDD wanted reply: the records of the vehicle's wanted list, none when it is not wanted.
 */
class GibddWantedModel(val status: Int = 0, val data: Data?) {
    data class Data(val records: ArrayList<Record>?)

    data class Record(
        val w_model: String?,
        val w_god_vyp: String?,
        val w_data_pu: String?,
        val w_reg_inic: String?
    )

    fun getFullTable(): ArrayList<ResultItem> {
        val result = arrayListOf(ResultItem("Проверка на розыск", null, "header"))
        val records = data?.records.orEmpty()
        if (records.isEmpty()) {
            result.add(ResultItem("Сведения о розыске", "Не найдены"))
        }
        for (record in records) {
            result.addAll(arrayListOf(
                ResultItem("Модель", record.w_model),
                ResultItem("Год выпуска", record.w_god_vyp),
                ResultItem("Дата постановки в розыск", record.w_data_pu),
                ResultItem("Регион инициатора розыска", record.w_reg_inic)
            ))
        }
        return result
    }
}
