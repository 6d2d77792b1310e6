/*
 * Opens the ALO_DB SQLite file and turns on foreign key checks each time it opens. On first
 * creation it builds the favorites and searches tables from the statements in Database.
 */
package ru.weltedex.analogilekarstv.offline.cache.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.os.Build
import ru.weltedex.analogilekarstv.offline.cache.database.constants.Database.FavoriteTable
import ru.weltedex.analogilekarstv.offline.cache.database.constants.Database.SearchTable

class DatabaseOpenHelper(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    companion object {
        const val DATABASE_NAME = "ALO_DB"
        const val DATABASE_VERSION = 1
    }

    override fun onConfigure(db: SQLiteDatabase) {
        super.onConfigure(db)
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN -> db.setForeignKeyConstraintsEnabled(true)
            else -> db.execSQL("PRAGMA foreign_keys=ON;")
        }
    }

    /*
     * Create database & tables
     */

    override fun onCreate(db: SQLiteDatabase) {
        // One transaction: if either statement throws, endTransaction runs without
        // setTransactionSuccessful and rolls the whole schema back.
        db.beginTransaction()

        try {
            db.execSQL(FavoriteTable.CREATE_TABLE)
            db.execSQL(SearchTable.CREATE_TABLE)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
    }

}
