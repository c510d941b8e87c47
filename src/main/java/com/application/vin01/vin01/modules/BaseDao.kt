package com.application.vin01.vin01.modules

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.application.vin01.vin01.models.Car

@Dao
interface BaseDao {
    // REPLACE, so saving a car with a known VIN overwrites its row.
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(cars: List<Car>)

    /**
     * Empty when the VIN is unknown, and at most one row, since vin is the primary key.
     */
    @Query("SELECT * FROM Car WHERE vin = :vin")
    fun getByVin(vin: String): List<Car>
}
