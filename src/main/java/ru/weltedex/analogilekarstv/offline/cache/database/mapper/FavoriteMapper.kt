/*
 * Converts between favorites rows and Favorite objects. parseCursor reads the row a cursor is
 * positioned on, and toContentValues builds the values for a write. The id column is neither read
 * nor written, which leaves it to the database.
 */
package ru.weltedex.analogilekarstv.offline.cache.database.mapper

import android.content.ContentValues
import android.database.Cursor
import ru.weltedex.analogilekarstv.offline.cache.database.constants.Database
import ru.weltedex.analogilekarstv.offline.model.Favorite

object FavoriteMapper {

    /*
     * Parse Cursor to model
     */

    fun parseCursor(cursor: Cursor): Favorite {
        // The cursor must already sit on a row. getColumnIndexOrThrow throws
        // IllegalArgumentException if the query did not select this column.
        val name = cursor.getString(cursor.getColumnIndexOrThrow(Database.FavoriteTable.NAME))
        val activeName = cursor.getString(cursor.getColumnIndexOrThrow(Database.FavoriteTable.ACTIVE_NAME))
        val brandName = cursor.getString(cursor.getColumnIndexOrThrow(Database.FavoriteTable.BRAND_NAME))
        val cost = cursor.getInt(cursor.getColumnIndexOrThrow(Database.FavoriteTable.COST))
        val content = cursor.getString(cursor.getColumnIndexOrThrow(Database.FavoriteTable.CONTENT))
        val productId = cursor.getInt(cursor.getColumnIndexOrThrow(Database.FavoriteTable.PRODUCT_ID))

        // The arguments are positional, so their order must match the Favorite constructor.
        return Favorite(
                name,
                activeName,
                brandName,
                cost,
                content,
                productId
        )
    }

    /*
     * Convert model to ContentValues
     */

    fun toContentValues(model: Favorite): ContentValues {
        val values = ContentValues()
        // The keys are the column names, the same set that parseCursor reads back.
        values.put(Database.FavoriteTable.NAME, model.name)
        values.put(Database.FavoriteTable.ACTIVE_NAME, model.activeName)
        values.put(Database.FavoriteTable.BRAND_NAME, model.brandName)
        values.put(Database.FavoriteTable.COST, model.cost)
        values.put(Database.FavoriteTable.CONTENT, model.content)
        values.put(Database.FavoriteTable.PRODUCT_ID, model.productId)

        return values
    }

}
