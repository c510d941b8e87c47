package com.application.vin01.vin01.utils

/**
 * Holds no state, so any instance gives the same results.
 */
class Filters {
    /**
     * Drops all whitespace and upper-cases the VIN, so " xw8 zzz61z " becomes "XW8ZZZ61Z".
     */
    fun vinFormat(vin: String): String {
        return vin.trim().filterNot { it.isWhitespace() }.uppercase()
    }
}
