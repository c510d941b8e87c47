package com.application.vin01.vin01.models

/**
 * The remote app config. gibdd is false while the GIBDD site is down.
 */
class AppModel(val gibdd: Boolean = true)
