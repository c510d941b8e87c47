/*
 * Models a court-document search result and turns each of its items into display rows, including a
 * direct PDF link. getFullTable and getSimple walk the same Items list and build the same link.
 * The full table adds a leading header and header-type separators, while the simple list separates
 * items with blank rows. A null result or null Items gives only the header row, or an empty list.
 */
package com.application.vin01.vin01.models

import android.net.Uri
import android.util.Log

import com.google.gson.annotations.SerializedName

/**
 * Result is read from the JSON key "Result" through SerializedName. It is nullable, and both row
 * builders skip every item when it is null.
 */
class SudModel(val Success: Boolean, val Message: String, @SerializedName("Result") val result: Result?) {
    fun getFullTable(): ArrayList<ResultItem> {
        // The header row is added before the loop, so n items give 1 + 5n rows; for 2 items that
        // is 11.
        val rows: ArrayList<ResultItem> = arrayListOf(ResultItem(key = "Судебные постановления", value = null, type = "header"))
        this.result?.Items?.forEach {
            // Direct PDF download link for the court document
            val pdfLink = "https://ras.arbitr.ru/Document/Pdf/${it.CaseId}/${it.Id}/${Uri.encode(it.FileName)}?isAddStamp=True"
            rows.addAll(arrayListOf(
                ResultItem(key = "Суд", value = it.Court),
                ResultItem(key = "Тип документа", value = it.Type),
                ResultItem(key = "Дата", value = it.RegistrationDate),
                ResultItem(key = "Ссылка на документ", value = "Открыть PDF", type = "link", link = pdfLink),
                // Separator between documents
                ResultItem(key = "-", value = null, type = "header")
            ))
        }
        return rows
    }

    fun getSimple(): ArrayList<ResultItemSimple> {
        val rows: ArrayList<ResultItemSimple> = arrayListOf()
        this.result?.Items?.forEach {
            // Built exactly as in getFullTable, so the two copies must change together.
            val pdfLink = "https://ras.arbitr.ru/Document/Pdf/${it.CaseId}/${it.Id}/${Uri.encode(it.FileName)}?isAddStamp=True"
            // Each item adds five rows and there is no header, so 2 items give 10 rows.
            rows.addAll(arrayListOf(
                ResultItemSimple(key = "Суд", value = it.Court),
                ResultItemSimple(key = "Тип документа", value = it.Type),
                ResultItemSimple(key = "Дата", value = it.RegistrationDate),
                ResultItemSimple(key = "Ссылка на документ", value = "Открыть PDF", type = "link", link = pdfLink),
                // Empty row as separator between documents
                ResultItemSimple(key = "", value = "")
            ))
            // Logs each generated link at debug level under the tag PDF LINK.
            Log.d("PDF LINK", "$pdfLink")
        }
        return rows

    }

    /**
     * Paging counts arrive with the response, but the row builders read only Items.
     */
    data class Result(val PagesCount: Int?, val TotalCount: Int?, val ReturnCount: Int?, val Items: ArrayList<Item>?)
    /**
     * The rows use Court, Type, RegistrationDate, CaseId, Id and FileName. Any of them may be
     * null.
     */
    data class Item(val Id: String?, val CaseId: String?, val RegistrationDate: String?, val InstanceNumber: String?,
                    val CaseNumber: String?, val FileName: String?, val Court: String?, val TypeId: String?,
                    val Type: String?, val ContentTypesString: String?)
}
