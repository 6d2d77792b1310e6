/*
 * Keeps favorites and a capped search history in a SQLite database reached through
 * DatabaseOpenHelper, with rows converted by FavoriteMapper and QueriesMapper. Each database
 * access takes a handle from the helper and closes it before returning, so no cursor or handle
 * outlives a call. Saving a search removes an equal query, inserts it again and then trims the
 * table. That save and the history reads share one lock on the CacheImpl class object, so the
 * reads do not run while a save is partway done.
 */
package ru.weltedex.analogilekarstv.offline.cache

import android.database.Cursor
import android.database.SQLException

import ru.weltedex.analogilekarstv.offline.cache.database.DatabaseOpenHelper
import ru.weltedex.analogilekarstv.offline.cache.database.mapper.FavoriteMapper
import ru.weltedex.analogilekarstv.offline.cache.database.mapper.QueriesMapper
import ru.weltedex.analogilekarstv.offline.model.Favorite

class CacheImpl(private val databaseOpenHelper: DatabaseOpenHelper){

    /**
     * Inserts a new row even when a favorite with this name is already stored. isFavoriteExist is
     * the check for that case.
     */
    fun saveFavorite(favorite: Favorite){
        val database = databaseOpenHelper.writableDatabase

        database.insert("favorites", null, FavoriteMapper.toContentValues(favorite))

        database.close()
    }

    fun saveSearch(query: String){
        // The work runs on a new thread, so this returns before the query is stored and
        // getSearches called right after may not see it yet. One save runs at a time, and reads
        // of the history wait for it.
        Thread(Runnable {
            // The lock is the class object, so every CacheImpl instance shares it. getSearches and
            // getSearchesCount take the same lock.
            synchronized(CacheImpl::class.java) {
                // Move an already stored query to the top of the history
                if(isSearchExist(query)){
                    removeSearch(query)
                }

                val database = databaseOpenHelper.writableDatabase

                database.insert("searches", null, QueriesMapper.toContentValues(query))

                database.close()

                // Trimming comes after the insert. With 19 entries stored, the insert makes 20,
                // isSearchesMaximum sees 20 and one row is deleted, leaving 19.
                removeFirstSearch()
            }
        }).start()
    }

    fun getFavorite(name: String): Favorite{
        val database = databaseOpenHelper.readableDatabase

        val cursor = database?.query(
                "favorites", arrayOf("id",
                "name",
                "active_name",
                "brand_name",
                "cost",
                "content",
                "product_id"),
                "name=?" ,
                arrayOf(name),
                null,
                null,
                null,
                null)
        // Only the first matching row is read, so with duplicate names it is whichever row SQLite
        // returns first. The method expects the name to be stored.
        cursor?.moveToFirst()

        val favorite = FavoriteMapper.parseCursor(cursor!!)

        cursor.close()

        database.close()

        return favorite
    }

    fun getFavorites(): List<Favorite>{
        val database = databaseOpenHelper.readableDatabase
        // Ascending id, so rows come back in id order, with each row mapped by FavoriteMapper.
        val cursor = database?.rawQuery("SELECT * FROM favorites ORDER BY id", null)


        val favorites = mutableListOf<Favorite>()
        while (cursor!!.moveToNext()){
            favorites.add(FavoriteMapper.parseCursor(cursor))
        }

        cursor.close()

        database.close()

        return favorites
    }

    fun getSearches(): List<String> = synchronized(CacheImpl::class.java) {
        val database = databaseOpenHelper.readableDatabase
        // Descending id puts the highest id, the latest insert, first. LIMIT caps the list at 20
        // even if more rows exist.
        val cursor = database?.rawQuery("SELECT * FROM searches ORDER BY id DESC LIMIT 20", null)

        val searches = mutableListOf<String>()
        while (cursor!!.moveToNext()){
            searches.add(QueriesMapper.parseCursor(cursor))
        }

        cursor.close()

        database.close()

        searches
    }

    fun isFavoriteExist(name: String): Boolean{
        val database = databaseOpenHelper.readableDatabase

        var cursor: Cursor? = null
        var isExist = false
        try {
            // A SQLException is caught and leaves isExist false, so a failed query reads as not
            // stored.
            cursor = database?.rawQuery("SELECT * FROM favorites WHERE name = ?", arrayOf(name))
            println(cursor!!.count)
            isExist = cursor!!.count > 0
        }
        catch (exception: SQLException){

        }
        finally {
            cursor?.close()

            database.close()
        }

        return isExist
    }

    fun getFavoritesCount(): Int{
        val database = databaseOpenHelper.readableDatabase
        var cursor: Cursor?= null
        var count = 0
        try {
            // Counts every favorite by loading all rows. A failed query returns 0.
            cursor = database?.rawQuery("SELECT * FROM favorites ORDER BY id", null)
            count = cursor!!.count
        }
        catch (exception: SQLException){

        }
        finally {
            cursor?.close()
            database.close()
        }
        return count
    }

    fun getSearchesCount(): Int = synchronized(CacheImpl::class.java) {
        val database = databaseOpenHelper.readableDatabase

        var cursor: Cursor? = null
        var count = 0
        try {
            // With the same LIMIT as getSearches, the count never exceeds 20 and matches the size
            // of that list.
            cursor = database?.rawQuery("SELECT * FROM searches ORDER BY id DESC LIMIT 20", null)
            count = cursor!!.count
        }
        catch (exception: SQLException){

        }
        finally {
            cursor?.close()

            database.close()
        }
        count
    }

    fun removeFavorite(name: String){
        // Removes every row with this name, so all duplicates go at once.
        val database = databaseOpenHelper.readableDatabase

        database.delete(
                "favorites",
                "name=?",
                arrayOf(name)
        )

        database.close()
    }

    fun clearSearches(){
        val database = databaseOpenHelper.readableDatabase

        // A null where clause deletes all rows of the history.
        database.delete(
                "searches",
                null,
                null
        )

        database.close()
    }

    private fun removeFirstSearch(){
        if(isSearchesMaximum()){
            val database = databaseOpenHelper.readableDatabase

            // No order is given, so the row deleted is whichever one the query returns first.
            val cursor = database?.query(
                    "searches",
                    null,
                    null,
                    null,
                    null,
                    null,
                    null
            )

            if(cursor!!.moveToFirst()){
                database.delete(
                        "searches",
                        "id=?",
                        arrayOf(cursor.getString(cursor.getColumnIndex("id")))
                )
            }

            cursor.close()

            database.close()
        }
    }

    private fun removeSearch(query: String){
        val database = databaseOpenHelper.readableDatabase

        // Deletes every row with exactly this query text, so a re-saved query keeps a single
        // entry.
        database.delete(
                "searches",
                "search_query=?",
                arrayOf(query))

        database.close()
    }

    private fun isSearchesMaximum(): Boolean{
        val database = databaseOpenHelper.readableDatabase

        var cursor: Cursor? = null
        var isMaximum = false
        try {
            cursor = database?.rawQuery("SELECT * FROM searches ORDER BY id DESC LIMIT 20", null)
            // Because of LIMIT 20, the count tops out at 20, and the check is true exactly when 20
            // or more rows are stored.
            isMaximum = cursor!!.count >= 20
        }
        catch (exception: SQLException){

        }
        finally {
            cursor?.close()

            database.close()
        }
        return isMaximum
    }

    private fun isSearchExist(query: String): Boolean{
        val database = databaseOpenHelper.readableDatabase

        var cursor: Cursor? = null
        var isExist = false
        try {
            // Plain = with a bound argument, so the match is on the exact stored string. A failed
            // query counts as not found.
            cursor = database?.rawQuery("SELECT * FROM searches WHERE search_query = ?", arrayOf(query))
            isExist = cursor!!.count > 0
        }
        catch (exception: SQLException){

        }
        finally {
            cursor?.close()

            database.close()
        }
        return isExist
    }
}
