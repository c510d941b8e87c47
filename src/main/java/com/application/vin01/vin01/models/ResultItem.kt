package com.application.vin01.vin01.models

/**
 * A row of the result sheet. type is "row", "header", "link" (opens link) or "damageModel".
 */
class ResultItem(key: String?, value: String?, val type: String = "row", val link: String? = null) {
    /**
     * Key and value are kept under the names header and body.
     */
    val header: String? = key
    val body: String? = value
}
