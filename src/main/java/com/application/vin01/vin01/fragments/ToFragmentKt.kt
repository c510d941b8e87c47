@file:JvmName("ToFragmentKt")

package com.application.vin01.vin01.fragments

/**
 * These keys are shared by newInstance and onCreate and must match.
 */
internal const val ARG_PARAM1 = "param1"
internal const val ARG_PARAM2 = "param2"
