package ru.weltedex.analogilekarstv.offline.ui

import android.app.Application

import ru.weltedex.analogilekarstv.offline.cache.Preferences
import ru.weltedex.analogilekarstv.offline.remote.dao.DaoMaster
import ru.weltedex.analogilekarstv.offline.remote.dao.DaoSession
import ru.weltedex.analogilekarstv.offline.remote.dao.DbOpenHelper

class App : Application() {

    /**
     * Класс приложения, хранит сессию базы данных
     */

    var daoSession: DaoSession? = null
        /**
         * Stays null until reloadDaoSession runs.
         */
        private set

    override fun onCreate() {
        super.onCreate()
        // Each start of the app counts as a run for the rating prompt.
        Preferences.saveIntToPreferences(this, Preferences.RUN_COUNT, Preferences.getIntFromPreferences(this, Preferences.RUN_COUNT) + 1)
    }

    /**
     * Replaces the session and closes the old one's database, which callers no longer use.
     */
    fun reloadDaoSession() {
        this.daoSession?.database?.close()
        val helper =
            DbOpenHelper(this, "database")
        helper.openDatabase()
        val sqLiteDatabase = helper.sqliteDatabase
        val daoSession = DaoMaster(sqLiteDatabase).newSession()
        this.daoSession = daoSession
    }

}
