/*
 * Turns a parsed accident-history response into flat lists of display rows. Four builders read the
 * same `data.RequestResult.Accidents` chain. Each accident becomes a header row, then field rows,
 * then one damage row whose title is side "1" or "2" and whose value holds the damage point codes.
 * The full builders cover every accident, while the simple and small ones take only the first.
 * Every builder except `getSmallTable` ends with a row that carries `requestTime`.
 */
package com.application.vin01.vin01.models

/**
 * If `data` is null, every builder skips the accidents entirely.
 */
class GibddDtpModel(
    val status: Int? = 0,
    val data: Data?
) {

    /**
     * Builds a notice row, eleven rows per accident, and a closing date row, so two accidents give
     * 1 + 22 + 1 = 24 rows.
     */
    fun getFullTable(): ArrayList<ResultItem>{
        val array = ArrayList<ResultItem>()
        array.addAll(arrayListOf(
            ResultItem("Внимание! Данные по ДТП с начала 2015 года.", null, "header")
        ))
        data?.RequestResult?.Accidents?.forEach {
            array.addAll(arrayListOf(
                ResultItem("Номер происшествия ${it.AccidentNumber}", null, "header"),
                ResultItem("Тип происшествия", it.AccidentType),
                ResultItem("Дата и время", it.AccidentDateTime),
                ResultItem("Регион происшествия", it.RegionName),
                ResultItem("Место проиществия", it.AccidentPlace),
                ResultItem("ОПФ собственника", it.OwnerOkopf),
                ResultItem("Состояние ТС", it.VehicleDamageState),
                ResultItem("Количество участников", it.VehicleAmount),
                ResultItem("Марка ТС", it.VehicleMark),
                ResultItem("Модель ТС", it.VehicleModel)
            ))
            // For codes ["12","345"], points becomes "12,345," with a trailing comma and side ends
            // as "2". An empty list leaves "" and "1".
            var points = ""
            var side =  "1"
            // the damage model side follows the length of the last point's code
            for (point in it.DamagePoints) {
                points += point + ","
                side = if (point.length == 2) "1" else "2"
            }
            array.add(ResultItem(side, points, "damageModel"))
        }
        // If `data` is null, Kotlin's string template prints the literal text "null" here.
        array.add(ResultItem("", "Данные актуальны на ${data?.requestTime}"))
        return array
    }

    /**
     * Uses the kinds "head" and "dm" where `getFullTable` uses "header" and "damageModel". The
     * date text goes in the first argument with "" as the second, which is the reverse of
     * `getFullTable`.
     */
    fun getSimple(): ArrayList<ResultItemSimple>{
        val array = ArrayList<ResultItemSimple>()
        // Only the first accident is shown; with none (a null or empty list, or null data) just the
        // date row remains.
        data?.RequestResult?.Accidents?.firstOrNull()?.let {
            array.addAll(arrayListOf(
                ResultItemSimple("Номер происшествия ${it.AccidentNumber}", null, "head"),
                ResultItemSimple("Тип происшествия", it.AccidentType),
                ResultItemSimple("Дата и время", it.AccidentDateTime),
                ResultItemSimple("Регион происшествия", it.RegionName),
                ResultItemSimple("Место проиществия", it.AccidentPlace),
                ResultItemSimple("ОПФ собственника", it.OwnerOkopf),
                ResultItemSimple("Состояние ТС", it.VehicleDamageState),
                ResultItemSimple("Количество участников", it.VehicleAmount),
                ResultItemSimple("Марка ТС", it.VehicleMark),
                ResultItemSimple("Модель ТС", it.VehicleModel)
            ))
            var points = ""
            var side =  "1"
            // the damage model side follows the length of the last point's code
            for (point in it.DamagePoints) {
                points += point + ","
                side = if (point.length == 2) "1" else "2"
            }
            array.add(ResultItemSimple(side, points, "dm"))
        }
        array.add(ResultItemSimple("Данные актуальны на ${data?.requestTime}", ""))
        return array
    }

    /**
     * Same rows as `getSimple`, but for every accident and with no leading notice. With no
     * accidents, only the date row is returned.
     */
    fun getSimpleFull(): ArrayList<ResultItemSimple>{
        val array = ArrayList<ResultItemSimple>()
        data?.RequestResult?.Accidents?.forEach {
            array.addAll(arrayListOf(
                ResultItemSimple("Номер происшествия ${it.AccidentNumber}", null, "head"),
                ResultItemSimple("Тип происшествия", it.AccidentType),
                ResultItemSimple("Дата и время", it.AccidentDateTime),
                ResultItemSimple("Регион происшествия", it.RegionName),
                ResultItemSimple("Место проиществия", it.AccidentPlace),
                ResultItemSimple("ОПФ собственника", it.OwnerOkopf),
                ResultItemSimple("Состояние ТС", it.VehicleDamageState),
                ResultItemSimple("Количество участников", it.VehicleAmount),
                ResultItemSimple("Марка ТС", it.VehicleMark),
                ResultItemSimple("Модель ТС", it.VehicleModel)
            ))
            var points = ""
            var side =  "1"
            // the damage model side follows the length of the last point's code
            for (point in it.DamagePoints) {
                points += point + ","
                side = if (point.length == 2) "1" else "2"
            }
            array.add(ResultItemSimple(side, points, "dm"))
        }
        array.add(ResultItemSimple("Данные актуальны на ${data?.requestTime}", ""))
        return array
    }

    /**
     * Keeps five field rows and drops place, owner form, damage state and participant count. It
     * adds no date row.
     */
    fun getSmallTable(): ArrayList<ResultItem>{
        // Only the first accident is shown; with none the table is empty.
        val first = data?.RequestResult?.Accidents?.firstOrNull() ?: return arrayListOf()
        // `let` only scopes `it`. The result is a mutable `ArrayList`, so the damage row can be
        // appended below.
        val array = first.let {
            arrayListOf(
                ResultItem("Номер происшествия ${it.AccidentNumber}", null, "header"),
                ResultItem("Тип происшествия", it.AccidentType),
                ResultItem("Дата и время", it.AccidentDateTime),
                ResultItem("Регион происшествия", it.RegionName),
                ResultItem("Марка ТС", it.VehicleMark),
                ResultItem("Модель ТС", it.VehicleModel)
            )
        }
        var points = ""
        var side =  "1"
        // two-character point codes are appended without a separator
        for (point in first.DamagePoints) {
            // For codes ["12","345"], points becomes "12345," here, unlike the comma after every
            // code in the other builders.
            points += if (point.length == 2){
                point
            } else {
                point+","
            }
            side = if (point.length == 2) "1" else "2"
        }
        array.add(ResultItem(side, points, "damageModel"))
        return array
    }

    /**
     * Of these fields, the builders read only `requestTime` and `RequestResult`.
     */
    data class Data(
        val requestTime: String?,
        val status: Int?,
        val vin: String?,
        val RequestResult : GibddDtpModel.RequestResult?
    )

    /**
     * Only `Accidents` is read by the builders. A null list yields no accident rows.
     */
    data class RequestResult(
        val errorDescription: String?,
        val statusCode: Int?,
        val Accidents : ArrayList<Accident>?
    )

    /**
     * `RegionName` and `DamagePoints` are declared non-nullable. `DamageDestription` and
     * `VehicleYear` are not read by any builder here.
     */
    data class Accident(
        val AccidentDateTime : String?,
        val VehicleModel : String?,
        val VehicleDamageState : String?,
        val RegionName : String,
        val AccidentNumber : String?,
        val AccidentType: String?,
        val DamageDestription: String?,
        val VehicleMark : String?,
        val VehicleYear : String?,
        val AccidentPlace : String?,
        val OwnerOkopf : String?,
        val VehicleAmount : String?,
        val DamagePoints : ArrayList<String>
    )
}
