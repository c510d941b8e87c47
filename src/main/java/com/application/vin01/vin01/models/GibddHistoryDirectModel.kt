/*
 * Holds a vehicle history response for one VIN and turns it into an ordered list of label/value
 * rows for display. getFullTable reads the nested request result through null-safe chains, so a
 * missing result or sub-object gives rows with null values instead of failing. Rows come in a
 * fixed order: a header, the vehicle attributes, optional passport rows, the owner count, a second
 * header, then one row per ownership period.
 */
package com.application.vin01.vin01.models

import com.application.vin01.vin01.utils.Config
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * requestTime and vin default to an empty string and status to 0, but RequestResult has no
 * default, so callers must pass it, possibly as null.
 */
class GibddHistoryDirectModel
    (
    val requestTime: String = "",
    val vin: String = "",
    val status: Int? = 0,
    val RequestResult: requestResult?
) {
    data class requestResult(
        val ownershipPeriods: OwnershipPeriods?,
        val vehiclePassport: VehiclePassport?,
        val vehicle: Vehicle?,
    )

    data class OwnershipPeriods(
        val ownershipPeriod: ArrayList<OwnershipPeriod>?
    )

    data class VehiclePassport(
        val number: String?,
        val issue: String?,
    )

    data class Vehicle(
        val engineVolume: String?,
        val color: String?,
        val bodyNumber: String?,
        val year: String?,
        val engineNumber: String?,
        val vin: String?,
        val model: String?,
        val category: String?,
        val type: String?,
        val powerHp: String?,
        val powerKwt: String?
    )

    data class OwnershipPeriod(
        val lastOperation: String?,
        val simplePersonType: String?,
        val from: String?,
        val to: String?
    )

    fun getFullTable(): ArrayList<ResultItem> {
        /**
         * The ten vehicle rows are always present, even when vehicle is null, so the top of the
         * table keeps the same layout; only the passport and period rows vary in number.
         */
        val fullTable: ArrayList<ResultItem> = arrayListOf(
            ResultItem("Основные сведения", null, "header"),
            ResultItem(
                "Модель",
                RequestResult?.vehicle?.model
            ),
            ResultItem(
                "Цвет",
                RequestResult?.vehicle?.color
            ),
            ResultItem(
                "Год",
                RequestResult?.vehicle?.year
            ),
            ResultItem(
                "VIN номер",
                RequestResult?.vehicle?.vin
            ),
            ResultItem(
                "Номер кузова",
                RequestResult?.vehicle?.bodyNumber
            ),
            ResultItem(
                "Номер двигателя",
                RequestResult?.vehicle?.engineNumber
            ),
            ResultItem(
                "Объем двигателя",
                RequestResult?.vehicle?.engineVolume
            ),
            ResultItem(
                "Мощность двигателя",
                RequestResult?.vehicle?.powerHp.toString() + "лс"
            ),
            ResultItem(
                "Категория ТС",
                RequestResult?.vehicle?.category
            ),
            ResultItem(
                "Тип ТС",
                Config.getVehicleType(RequestResult?.vehicle?.type)
            ),
        )

        /**
         * The passport number row is added only when the number is non-null.
         */
        RequestResult?.vehiclePassport?.number?.let {
            fullTable.add(
                ResultItem(
                    "Номер ПТС",
                    it
                )
            )
        }

        /**
         * Any exception here is recorded to Crashlytics, together with the string form of this
         * model, instead of propagating, so the rest of the table is still built.
         */
        try {
            RequestResult?.vehiclePassport?.issue?.let {
                fullTable.add(
                    ResultItem(
                        "Кем выдан ПТС",
                        it
                    )
                )
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().log("response string: $this")
            FirebaseCrashlytics.getInstance().recordException(e)
        }


        // With no ownership periods the owner count reads "0".
        fullTable.addAll(arrayListOf(
            ResultItem(
                "Количество владельцев по ПТС", (RequestResult?.ownershipPeriods?.ownershipPeriod?.size ?: 0).toString()
            ),
            ResultItem(
                "Периоды владения",
                null,
                type = "header"
            )
        ))
        RequestResult?.ownershipPeriods?.ownershipPeriod?.forEach { ownershipPeriod ->
            val from = ownershipPeriod.from?.substring(0, 10)?.split("-")
            val to = ownershipPeriod.to?.substring(0, 10)?.split("-")

            // A null or empty end date means the period is still open, so it reads as lasting to
            // the present.
            val period: String = if (to.isNullOrEmpty()) {
                "С ${from?.get(2)}-${from?.get(1)}-${from?.get(0)} по настоящее время"
            } else {
                "С ${from?.get(2)}-${from?.get(1)}-${from?.get(0)} по ${to.get(2)}-${to.get(1)}-${to.get(0)}"
            }

            // Only the exact value "Natural" maps to a natural person; any other value, including
            // null, is labelled a legal entity.
            val simplePersonType =
                if (ownershipPeriod.simplePersonType == "Natural") {
                    "Физ лицо"
                } else {
                    "Юр. лицо"
                }
            fullTable.add(
                ResultItem(
                    simplePersonType,
                    period
                )
            )
        }

        return fullTable
    }

}
