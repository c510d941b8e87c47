/*
 * Holds the single Room database of Car rows and hands out its BaseDao. getDatabase uses
 * double-checked locking on the volatile INSTANCE, so concurrent first calls still build only one
 * database. It builds from the application context rather than the caller's, so no activity is
 * kept alive by the singleton.
 */
package com.application.vin01.vin01.modules;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.application.vin01.vin01.models.Car;

/**
 * The Room database (vin01_room.db). Queries are allowed on the main thread, where the fragments
 * call them.
 */
@Database(entities = {Car.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    public abstract BaseDao getBaseDao();

    private static volatile AppDatabase INSTANCE;

    public static AppDatabase getDatabase(Context context) {
        if (INSTANCE == null) {
            synchronized (AppDatabase.class) {
                if (INSTANCE == null) {
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(),
                            AppDatabase.class, "vin01_room.db")
                            .allowMainThreadQueries()
                            .build();
                }
            }
        }
        return INSTANCE;
    }
}
