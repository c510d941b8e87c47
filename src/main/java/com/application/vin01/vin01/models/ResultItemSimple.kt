package com.application.vin01.vin01.models

/**
 * A row of a check card. type is "row", "head", "link" (opens link) or "dm" (damage map).
 */
class ResultItemSimple(val key: String?, val value: String?, val type: String = "row", val link: String? = null)
