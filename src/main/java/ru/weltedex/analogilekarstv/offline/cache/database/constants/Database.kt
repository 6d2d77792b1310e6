/*
 * Holds each table's name, its column names and its CREATE statement. The statements and queries
 * are built from these constants, so renaming one changes the schema and every query together.
 */
package ru.weltedex.analogilekarstv.offline.cache.database.constants

object Database {

    /*
     * Search table columns
     */

    object SearchTable {

        const val TABLE_NAME = "searches"

        const val ID = "id"
        const val SEARCH_QUERY = "search_query"

        /**
         * INTEGER PRIMARY KEY makes id the rowid, so SQLite assigns it when an insert leaves it
         * out.
         */
        const val CREATE_TABLE = "CREATE TABLE $TABLE_NAME ($ID INTEGER PRIMARY KEY, $SEARCH_QUERY TEXT)"

    }

    /*
     * Favorite table columns
     */

    object FavoriteTable {

        const val TABLE_NAME = "favorites"

        const val ID = "id"
        const val NAME = "name"
        const val ACTIVE_NAME = "active_name"
        const val BRAND_NAME = "brand_name"
        const val COST = "cost"
        const val CONTENT = "content"
        const val PRODUCT_ID = "product_id"

        /**
         * name is UNIQUE, so a second favorite with the same name breaks the constraint.
         */
        const val CREATE_TABLE = "CREATE TABLE $TABLE_NAME ($ID INTEGER PRIMARY KEY, $NAME TEXT UNIQUE, $ACTIVE_NAME TEXT, $BRAND_NAME TEXT, $COST INTEGER, $CONTENT TEXT, $PRODUCT_ID INTEGER)"

    }

}
