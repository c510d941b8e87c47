package com.application.vin01.vin01

/**
 * The VIN of the car being checked, shared by the activity and its fragments.
 */
object Vin {
    /**
     * Holds "" until a screen sets it; nothing stores it between launches.
     */
    var value: String = ""
}
