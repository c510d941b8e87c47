/*
 * Holds a vehicle lookup response, nested as status, then data, then value, and flattens its
 * vehicle fields into ten labelled rows for display. Both table methods read the chain
 * data?.value? each time they are called, so they reflect whatever the mutable properties hold at
 * that moment. Every property is nullable with a null default, so an object built with no
 * arguments is valid; each row then shows the text "null".
 */
package com.application.vin01.vin01.models

class SecondBaseModel(var status: Int? = null, var data: Data? = null) {
    /**
     * Declared inner, so each Data instance holds a reference to an enclosing SecondBaseModel.
     * statusCode and message sit beside the vehicle payload in value.
     */
    inner class Data(var statusCode: Int? = null, var message: String? = null, var value: Value? = null)
    /**
     * Also inner. The tables copy ten of these fields in this order: title, year, color, bodyType,
     * vin, enginePower, engineVolume, fuelType, transmission and drive.
     */
    inner class Value(var vin: String? = null, var hasNotEnoughData: Boolean? = null, var title: String? = null, var year: Int? = null,
                      var enginePower: Int? = null, var engineVolume: Int? = null, var fuelType: String? = null,
                      var engine: String? = null, var drive: String? = null, var transmission: String? = null, var color: String? = null,
                      var bodyType: String? = null, var helmType: String? = null)

    /**
     * Each value goes through Kotlin's nullable toString. A missing data, value or field therefore
     * gives the string "null" rather than an empty cell, and a year of 2015 becomes "2015".
     */
    fun getTable(): ArrayList<ResultItem> = arrayListOf(
        ResultItem(key = "Марка/модель", value = this.data?.value?.title.toString()),
        ResultItem(key = "Год выпуска", value = this.data?.value?.year.toString()),
        ResultItem(key = "Цвет", value = this.data?.value?.color.toString()),
        ResultItem(key = "Тип кузова", value = this.data?.value?.bodyType.toString()),
        ResultItem(key = "VIN номер", value = this.data?.value?.vin.toString()),
        ResultItem(key = "Мощность двигателя", value = this.data?.value?.enginePower.toString()),
        ResultItem(key = "Объем двигателя", value = this.data?.value?.engineVolume.toString()),
        ResultItem(key = "Тип топлива", value = this.data?.value?.fuelType.toString()),
        ResultItem(key = "Тип КПП", value = this.data?.value?.transmission.toString()),
        ResultItem(key = "Тип привода", value = this.data?.value?.drive.toString())
    )

    /**
     * Uses the same ten keys, order and value chain as getTable but builds ResultItemSimple rows.
     * A change to one list does not carry over to the other.
     */
    fun getSimpleTable(): ArrayList<ResultItemSimple> = arrayListOf(
        ResultItemSimple(key = "Марка/модель", value = this.data?.value?.title.toString()),
        ResultItemSimple(key = "Год выпуска", value = this.data?.value?.year.toString()),
        ResultItemSimple(key = "Цвет", value = this.data?.value?.color.toString()),
        ResultItemSimple(key = "Тип кузова", value = this.data?.value?.bodyType.toString()),
        ResultItemSimple(key = "VIN номер", value = this.data?.value?.vin.toString()),
        ResultItemSimple(key = "Мощность двигателя", value = this.data?.value?.enginePower.toString()),
        ResultItemSimple(key = "Объем двигателя", value = this.data?.value?.engineVolume.toString()),
        ResultItemSimple(key = "Тип топлива", value = this.data?.value?.fuelType.toString()),
        ResultItemSimple(key = "Тип КПП", value = this.data?.value?.transmission.toString()),
        ResultItemSimple(key = "Тип привода", value = this.data?.value?.drive.toString())
    )
}
