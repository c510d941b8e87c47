/*
 * Holds a vehicle lookup response: a status plus a list of registration records, each a flat set
 * of string fields. The get methods turn that list into display rows made of label/value pairs, as
 * ResultItem or ResultItemSimple. Vehicle details come from the first record only, while the
 * ownership history walks every record in list order. Every method dereferences data with !! and
 * reads element 0, so each one throws unless data is non-null and non-empty.
 */
package com.application.vin01.vin01.models

import com.application.vin01.vin01.utils.Config

class GibddBaseModel(
    val status: Int = 0,
    val data: ArrayList<GibddBaseModel.Data>?
) {
    /**
     * One registration record. Every field is a string, so numbers such as power or weight are
     * shown as received, with unit text appended by the get methods.
     */
    data class Data(
        val fo: String,
        val region: String,
        val brand: String,
        val model: String,
        val brandmark: String,
        val ts_category: String,
        val last_operation_date: String,
        val year: String,
        val vin: String,
        val engine: String,
        val body: String,
        val chassis: String,
        val engine_power: String,
        val engine_volume: String,
        val engine_type: String,
        val wheel_side: String,
        val weight_max_allowed: String,
        val weight_without_load: String,
        val entity_name: String,
        val ts_registration_region: String,
        val ts_locality: String,
        val ts_type: String
    )

    /**
     * Builds the full view. It starts with a header row and vehicle details from the first record,
     * then a second header. Each record then adds four rows: operation date, owner, registration
     * region and owner locality.
     */
    fun getTable(): ArrayList<ResultItem> {
        val data = this.data!![0]
        var arr = arrayListOf(
            ResultItem("Основные данные:", "", "header"),
            ResultItem("Марка/модель", "${data.brand} ${data.model}"),
            ResultItem("Категория", data.ts_category),
            ResultItem("Тип ТС", Config.getVehicleType(data.ts_type)),
            ResultItem("VIN номер", data.vin),
            ResultItem("Номер кузова", data.body),
            ResultItem("Год выпуска", data.year),
            ResultItem("Номер двигателя", data.engine),
            ResultItem("Мощность двигателя", data.engine_power + " лс."),
            ResultItem("Объем двигателя", data.engine_volume),
            ResultItem("Масса без нагрузки", "${data.weight_without_load} кг."),
            ResultItem("Максимальная масса", "${data.weight_max_allowed} кг."))
        arr.add(ResultItem("История регистарции 2013-2019 года", "", "header"))
        this.data.forEachIndexed { index, it ->
            arr.addAll(arrayListOf(
                ResultItem("Дата операции", it.last_operation_date),
                ResultItem("Владелец", it.entity_name),
                ResultItem("Регион регистрации ТС", it.region),
                ResultItem("Регион прописки владельца ТС", it.ts_locality)
            ))
            // Adds a separator between records but not after the last one, so three records give
            // two separators and a single record gives none. Here the separator's value is null,
            // while getSimpleOwners uses "-".
            if (index != this.data.size - 1) arr.add(ResultItem("-", null, "header"))
        }
        return arr
    }

    /**
     * Shorter detail list from the first record only. It leaves out the VIN, body and engine
     * numbers and has no history rows.
     */
    fun getSmallTable(): ArrayList<ResultItem> {
        val data = this.data!![0]
        return arrayListOf(
            ResultItem("Марка/модель", "${data.brand} ${data.model}"),
            ResultItem("Категория", data.ts_category),
            ResultItem("Тип ТС", Config.getVehicleType(data.ts_type)),
            ResultItem("Год выпуска", data.year),
            ResultItem("Мощность двигателя", data.engine_power + " лс."),
            ResultItem("Объем двигателя", data.engine_volume),
            ResultItem("Масса без нагрузки", "${data.weight_without_load} кг."),
            ResultItem("Максимальная масса", "${data.weight_max_allowed} кг."))
    }

    /**
     * Like getSmallTable but built from ResultItemSimple rows. It adds the VIN and body number and
     * puts a suffix after the year.
     */
    fun getSmallSimpleTable(): ArrayList<ResultItemSimple> {
        val data = this.data!![0]
        return arrayListOf(
            ResultItemSimple("Марка/модель", "${data.brand} ${data.model}"),
            ResultItemSimple("Категория", data.ts_category),
            ResultItemSimple("Тип ТС", Config.getVehicleType(data.ts_type)),
            ResultItemSimple("Год выпуска", "${data.year}г."),
            ResultItemSimple("VIN номер", data.vin),
            ResultItemSimple("Номер кузова", data.body),
            ResultItemSimple("Мощность двигателя", data.engine_power + " лс."),
            ResultItemSimple("Объем двигателя", data.engine_volume),
            ResultItemSimple("Масса без нагрузки", "${data.weight_without_load} кг."),
            ResultItemSimple("Максимальная масса", "${data.weight_max_allowed} кг."))
    }

    /**
     * History rows only, four per record, with a "-" separator between records as in getTable. The
     * first-record read throws on null or empty data before any rows are built.
     */
    fun getSimpleOwners(): ArrayList<ResultItemSimple> {
        val data = this.data!![0]
        var arr = arrayListOf<ResultItemSimple>()
        this.data.forEachIndexed { index, it ->
            arr.addAll(arrayListOf(
                ResultItemSimple("Дата операции", it.last_operation_date),
                ResultItemSimple("Владелец", it.entity_name),
                ResultItemSimple("Регион регистрации ТС", it.region),
                ResultItemSimple("Регион прописки владельца ТС", it.ts_locality)
            ))
            if (index != this.data.size - 1) arr.add(ResultItemSimple("-", "-"))
        }
        return arr
    }
}
