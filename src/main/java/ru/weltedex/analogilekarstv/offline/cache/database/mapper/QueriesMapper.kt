/*
 * Maps one search string to and from the search_query column. No id is put, so the table assigns
 * it, and parseCursor needs a cursor already positioned on a row.
 */
package ru.weltedex.analogilekarstv.offline.cache.database.mapper

import android.content.ContentValues
import android.database.Cursor
import ru.weltedex.analogilekarstv.offline.cache.database.constants.Database

object QueriesMapper {

    /*
     * Convert model to ContentValues
     */

    fun toContentValues(model: String): ContentValues {
        val values = ContentValues()
        values.put(Database.SearchTable.SEARCH_QUERY, model)
        return values
    }

    /*
     * Parse Cursor to model
     */

    fun parseCursor(cursor: Cursor): String {
        return cursor.getString(cursor.getColumnIndexOrThrow(Database.SearchTable.SEARCH_QUERY))
    }

}
