package com.application.vin01.vin01.models

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Local data kept per VIN: the user's comment and the cached inspection reply (raw JSON).
 */
@Entity
data class Car(
    @PrimaryKey var vin: String,
    var comment: String? = null,
    var to: String? = null
)
