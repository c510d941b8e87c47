package com.application.vin01.vin01.utils

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The VIN search history, kept in vin01.db.
 */
class DBHelper(context: Context, factory: SQLiteDatabase.CursorFactory?) :
    SQLiteOpenHelper(context, "vin01.db", factory, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        // cache_time is plain TEXT, and callers choose its format.
        db.execSQL("CREATE TABLE vinHistory (id INTEGER PRIMARY KEY AUTOINCREMENT, vin TEXT, cache_time TEXT)")
    }

    // The history is only a cache, so an upgrade simply starts it over.
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS vinHistory")
        onCreate(db)
    }

    /**
     * Opens and closes the database on every insert.
     */
    fun insertData(table: String, values: ContentValues) {
        val db = writableDatabase
        db.insert(table, null, values)
        db.close()
    }
}
