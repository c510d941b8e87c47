/*
 * Holds one parsed vehicle-history response and turns it into label/value rows for display. The
 * nested data classes follow the response's nesting: data leads to RequestResult, which holds
 * vehicle, vehiclePassport and ownershipPeriods. Each getter reads this same tree through safe
 * calls, so a missing level gives null values at that step instead of stopping. getSmallTable and
 * getFullTable build ResultItem rows, while getSimpleMain, getSimpleTitle and getSimpleOwners
 * split similar content into three ResultItemSimple lists. The getters keep no state between
 * calls, so they can be called in any order and repeatedly.
 */
package com.application.vin01.vin01.models

import com.application.vin01.vin01.utils.Config
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Only data is read by the getters; status is carried with the response but not used inside this
 * class.
 */
class GibddHistoryModel(
        val status: Int? = 0,
        val data: Data?
) {
    /**
     * The field RequestResult shares its capitalised name with its type, and every getter reaches
     * it as data?.RequestResult.
     */
    data class Data(
            val requestTime: String? = "",
            val vin: String? = "",
            val status: Int? = 0,
            val RequestResult: RequestResult?
    )

    data class RequestResult(
            val ownershipPeriods: OwnershipPeriods?,
            val vehiclePassport: VehiclePassport?,
            val vehicle: Vehicle?
    )

    /**
     * A null list here means zero owners in getFullTable and no period rows in either owner
     * listing.
     */
    data class OwnershipPeriods(
            val ownershipPeriod: ArrayList<OwnershipPeriod>?
    )

    data class VehiclePassport(
            val number: String?,
            val issue: String?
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

    /**
     * The getters keep the first ten characters of from and to, split them on '-' and reverse the
     * parts, so both must start with a year-month-day date; a null to marks a period that is still
     * open.
     */
    data class OwnershipPeriod(
            val lastOperation: String?,
            val simplePersonType: String?,
            val from: String?,
            val to: String?
    )

    /**
     * Ten vehicle rows in fixed order, with no headers and no passport or owner rows; null values
     * are passed through unchanged.
     */
    fun getSmallTable(): ArrayList<ResultItem> {
        return arrayListOf(
                ResultItem("Модель", data?.RequestResult?.vehicle?.model),
                ResultItem("Цвет", data?.RequestResult?.vehicle?.color),
                ResultItem("Год", data?.RequestResult?.vehicle?.year),
                ResultItem("VIN номер", data?.RequestResult?.vehicle?.vin),
                ResultItem("Номер кузова", data?.RequestResult?.vehicle?.bodyNumber),
                ResultItem("Номер двигателя", data?.RequestResult?.vehicle?.engineNumber),
                ResultItem("Объем двигателя", data?.RequestResult?.vehicle?.engineVolume),
                ResultItem("Мощность двигателя", data?.RequestResult?.vehicle?.powerHp + "лс"),
                ResultItem("Категория ТС", data?.RequestResult?.vehicle?.category),
                ResultItem("Тип ТС", Config.getVehicleType(data?.RequestResult?.vehicle?.type))
        )
    }

    /**
     * Sections are marked by rows whose third argument is "header" and whose value is null:
     * general data first, then ownership periods after the passport rows and owner count.
     */
    fun getFullTable(): ArrayList<ResultItem> {
        val resultList = arrayListOf(
                ResultItem("Основные сведения", null, "header"),
                ResultItem("Модель", data?.RequestResult?.vehicle?.model),
                ResultItem("Цвет", data?.RequestResult?.vehicle?.color),
                ResultItem("Год", data?.RequestResult?.vehicle?.year),
                ResultItem("VIN номер", data?.RequestResult?.vehicle?.vin),
                ResultItem("Номер кузова", data?.RequestResult?.vehicle?.bodyNumber),
                ResultItem("Номер двигателя", data?.RequestResult?.vehicle?.engineNumber),
                ResultItem("Объем двигателя", data?.RequestResult?.vehicle?.engineVolume),
                ResultItem("Мощность двигателя", data?.RequestResult?.vehicle?.powerHp + "лс"),
                ResultItem("Категория ТС", data?.RequestResult?.vehicle?.category),
                ResultItem("Тип ТС", Config.getVehicleType(data?.RequestResult?.vehicle?.type))
        )
        // The passport number row is added only when the number is present, so the table's length
        // depends on the response.
        data?.RequestResult?.vehiclePassport?.number?.let {
            resultList.add(ResultItem("Номер ПТС", it))
        }
        // If adding the issuer row throws, the response text and the exception go to Crashlytics
        // and the table is still built without that row.
        try {
            data?.RequestResult?.vehiclePassport?.issue?.let {
                resultList.add(ResultItem("Кем выдан ПТС", it))
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().log("response string: " + data.toString())
            FirebaseCrashlytics.getInstance().recordException(e)
        }


        // The owner count is the list size, or 0 when any level on the path is null.
        resultList.addAll(
                arrayListOf(
                        ResultItem("Количество владельцев по ПТС", (data?.RequestResult?.ownershipPeriods?.ownershipPeriod?.size ?: 0).toString()),
                        ResultItem("Периоды владения", null, "header")
                )
        )

        data?.RequestResult?.ownershipPeriods?.ownershipPeriod?.forEach {
            // Example: "2015-03-20T00:00:00" becomes "2015-03-20", then ["2015","03","20"], and is
            // shown as "20-03-2015"; a string shorter than ten characters makes substring throw.
            val from = it.from?.substring(0, 10)?.split("-")
            val to: List<String>? = it.to?.substring(0, 10)?.split("-")
            // A null or empty to list selects the open-ended wording instead of an end date.
            var dates = if (!to.isNullOrEmpty()) {
                "С ${from?.get(2)}-${from?.get(1)}-${from?.get(0)} по ${to[2]}-${to[1]}-${to[0]}"
            } else {
                "С ${from?.get(2)}-${from?.get(1)}-${from?.get(0)} по настоящее время"
            }

            // The owner type becomes the label: exactly "Natural" gives the natural-person text,
            // and any other value, including null, gives the legal-entity text.
            resultList.add(
                    ResultItem(
                            if (it.simplePersonType == "Natural") "Физ лицо" else "Юр. лицо",
                            dates
                    )
            )
        }
        // "Last" means the final element in response order, not the latest by date; with no
        // ownership period the operation type is left empty.
        val last =
                data?.RequestResult?.ownershipPeriods?.ownershipPeriod?.lastOrNull()

        // With no periods, getOperationType receives null.
        resultList.add(ResultItem("Тип последней операции", Config.getOperationType(last?.lastOperation)))
        // Closing row with an empty label; requestTime is inserted as it stands, null included.
        resultList.add(ResultItem("", "Данные актуальны на ${data?.requestTime}"))

        return resultList
    }

    /**
     * The same ten vehicle rows as getSmallTable, built as ResultItemSimple.
     */
    fun getSimpleMain(): ArrayList<ResultItemSimple> {
        return arrayListOf(
                ResultItemSimple("Модель", data?.RequestResult?.vehicle?.model),
                ResultItemSimple("Цвет", data?.RequestResult?.vehicle?.color),
                ResultItemSimple("Год", data?.RequestResult?.vehicle?.year),
                ResultItemSimple("VIN номер", data?.RequestResult?.vehicle?.vin),
                ResultItemSimple("Номер кузова", data?.RequestResult?.vehicle?.bodyNumber),
                ResultItemSimple("Номер двигателя", data?.RequestResult?.vehicle?.engineNumber),
                ResultItemSimple("Объем двигателя", data?.RequestResult?.vehicle?.engineVolume),
                ResultItemSimple("Мощность двигателя", data?.RequestResult?.vehicle?.powerHp + "лс"),
                ResultItemSimple("Категория ТС", data?.RequestResult?.vehicle?.category),
                ResultItemSimple("Тип ТС", Config.getVehicleType(data?.RequestResult?.vehicle?.type))
        )
    }

    /**
     * Passport rows only; the list is empty when both number and issuer are missing.
     */
    fun getSimpleTitle(): ArrayList<ResultItemSimple> {
        val resultList = arrayListOf<ResultItemSimple>()
        data?.RequestResult?.vehiclePassport?.number?.let {
            resultList.add(ResultItemSimple("Номер ПТС", it))
        }
        // Same handling as in getFullTable: a failure is reported and only the issuer row is left
        // out.
        try {
            data?.RequestResult?.vehiclePassport?.issue?.let {
                resultList.add(ResultItemSimple("Кем выдан ПТС", it))
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().log("response string: " + data.toString())
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        return resultList
    }

    /**
     * Unlike getFullTable, each period row puts the date range first and the owner type second,
     * and there is no count row or header.
     */
    fun getSimpleOwners(): ArrayList<ResultItemSimple> {
        val resultList = arrayListOf<ResultItemSimple>()

        data?.RequestResult?.ownershipPeriods?.ownershipPeriod?.forEach {
            val from = it.from?.substring(0, 10)?.split("-")
            val to: List<String>? = it.to?.substring(0, 10)?.split("-")
            var dates = if (!to.isNullOrEmpty()) {
                "С ${from?.get(2)}-${from?.get(1)}-${from?.get(0)} по ${to[2]}-${to[1]}-${to[0]}"
            } else {
                "С ${from?.get(2)}-${from?.get(1)}-${from?.get(0)} по настоящее время"
            }

            resultList.add(
                    ResultItemSimple(
                            dates,
                            if (it.simplePersonType == "Natural") "Физ лицо" else "Юр. лицо"
                    )
            )
        }
        // As in getFullTable, with no ownership period the operation type is left empty.
        val last =
                data?.RequestResult?.ownershipPeriods?.ownershipPeriod?.lastOrNull()

        // The last operation takes two rows, a label with an empty value and then the value under
        // an empty label; the request time sits in the label column.
        resultList.add(ResultItemSimple("Тип последней операции", ""))
        resultList.add(ResultItemSimple("", Config.getOperationType(last?.lastOperation)))
        resultList.add(ResultItemSimple("Данные актуальны на ${data?.requestTime}", ""))
        return resultList
    }
}
