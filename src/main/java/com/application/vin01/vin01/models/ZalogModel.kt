/*
 * Flattens a pledge-registry response into label/value rows for display. Each registered pledge
 * becomes four rows, followed, when history is present, by a heading and two rows per history
 * entry. getFullTable and getSimple walk the data the same way and differ only in row type and
 * headings. Only the first pledgor, pledgee and property of each pledge are shown.
 */
package com.application.vin01.vin01.models

class ZalogModel(
        val statusCode: Int = 0,
        val data: Data
) {
    fun getFullTable(): ArrayList<ResultItem> {
        val result = arrayListOf<ResultItem>()
        // A null data.list leaves this heading as the only registry row.
        result.add(ResultItem("Реестр залогов", null, "header"))
        val list = data.list
        if (list != null)
            for (i in list) {
                val items = arrayListOf(
                        ResultItem("Дата регистрации залога", i.registerDate),
                        ResultItem("Имущество", i.properties?.firstOrNull()?.value),
                        ResultItem("Залогодатель", i.pledgors?.firstOrNull()?.let { "${it.name} (${it.birth})" }),
                        ResultItem("Залогодержатель", i.pledgees?.firstOrNull()?.name)
                )
                result.addAll(items)
            }
        val his = data.his

        // An empty but non-null history list still adds this heading, with no rows under it.
        if (his != null) {
            result.add(ResultItem("История изменений", null, "header"))
            for (i in his) {
                val items = arrayListOf(
                        ResultItem("Дата", i.dateStr),
                        ResultItem("Тип", i.typeStr)
                )
                result.addAll(items)
            }
        }
        return result
    }

    /**
     * Unlike getFullTable, there is no opening registry heading, so pledge rows start the list.
     */
    fun getSimple(): ArrayList<ResultItemSimple> {
        val result = arrayListOf<ResultItemSimple>()
        val list = data.list
        if (list != null)
            for (i in list) {
                val items = arrayListOf(
                        ResultItemSimple("Дата регистрации залога", i.registerDate),
                        ResultItemSimple("Имущество", i.properties?.firstOrNull()?.value),
                        ResultItemSimple("Залогодатель", i.pledgors?.firstOrNull()?.let { "${it.name} (${it.birth})" }),
                        ResultItemSimple("Залогодержатель", i.pledgees?.firstOrNull()?.name)
                )
                result.addAll(items)
            }
        val his = data.his

        if (his != null) {
            // The history heading is an ordinary row with an empty value, since this row type gets
            // no "header" marker here.
            result.add(ResultItemSimple("История изменений", ""))
            for (i in his) {
                val items = arrayListOf(
                        ResultItemSimple("Дата", i.dateStr),
                        ResultItemSimple("Тип", i.typeStr)
                )
                result.addAll(items)
            }
        }
        return result
    }


    /**
     * Either part may be missing, and both table methods then skip that section.
     */
    data class Data(
            val list: ArrayList<ListItem>?,
            val his: ArrayList<HistoryItem>?
    )

    data class ListItem(
            val registerDate: String?,
            val pledgors: ArrayList<Pledgor>?,
            val pledgees: ArrayList<Pledgee>?,
            val properties: ArrayList<Property>?
    )

    data class HistoryItem(
            val dateStr: String?,
            val typeStr: String?
    )

    data class Pledgor(
            val name: String?,
            val birth: String?
    )

    data class Pledgee(
            val name: String?
    )

    data class Property(
            val value: String?
    )

}
