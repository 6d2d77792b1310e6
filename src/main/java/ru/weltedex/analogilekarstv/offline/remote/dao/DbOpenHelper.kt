package ru.weltedex.analogilekarstv.offline.remote.dao

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import java.io.File

/**
 * Opens the downloaded database file <dataDir>/database/<name> read-write, as BootActivity puts it
 * there.
 */
class DbOpenHelper(private val context: Context, private val name: String) {

    lateinit var sqliteDatabase: SQLiteDatabase
        private set

    fun openDatabase() {
        val file = File(File(context.applicationInfo.dataDir, "database"), name)
        sqliteDatabase = SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READWRITE)
    }
}
