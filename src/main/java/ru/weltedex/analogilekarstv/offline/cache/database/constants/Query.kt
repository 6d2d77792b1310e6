/*
 * SQL strings for the two tables, built from the names in Database. The CHECK_EXISTS queries take
 * their one value through the ? placeholder as a bound argument.
 */
package ru.weltedex.analogilekarstv.offline.cache.database.constants

object Query {

    /*
     * Search table query
     */

    object SearchTable {

        /**
         * Returns the highest ids first, at most 20 rows.
         */
        const val QUERY_GET_ALL = "SELECT * FROM ${Database.SearchTable.TABLE_NAME} ORDER BY ${Database.SearchTable.ID} DESC LIMIT 20"
        const val QUERY_CHECK_EXISTS = "SELECT * FROM ${Database.SearchTable.TABLE_NAME} WHERE ${Database.SearchTable.SEARCH_QUERY} = ?"
        /**
         * Selects every row rather than COUNT(*), so a count must be taken from the number of rows
         * returned.
         */
        const val QUERY_GET_COUNT = "SELECT * FROM ${Database.SearchTable.TABLE_NAME}"
        const val QUERY_CLEAR_TABLE = "DELETE FROM ${Database.SearchTable.TABLE_NAME}"
        const val QUERY_DROP_TABLE = "DROP TABLE IF EXISTS ${Database.SearchTable.TABLE_NAME}"

    }

    /*
     * Favorite table query
     */

    object FavoriteTable {

        /**
         * Sorted by id in ascending order with no limit, unlike the search list.
         */
        const val QUERY_GET_ALL = "SELECT * FROM ${Database.FavoriteTable.TABLE_NAME} ORDER BY ${Database.FavoriteTable.ID}"
        const val QUERY_CHECK_EXISTS = "SELECT * FROM ${Database.FavoriteTable.TABLE_NAME} WHERE ${Database.FavoriteTable.NAME} = ?"
        const val QUERY_GET_COUNT = "SELECT * FROM ${Database.FavoriteTable.TABLE_NAME}"
        const val QUERY_DROP_TABLE = "DROP TABLE IF EXISTS ${Database.FavoriteTable.TABLE_NAME}"

    }

}
