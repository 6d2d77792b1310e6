/*
 * Keeps small settings in Android SharedPreferences. Typed save/get pairs read and write any key
 * in the ALO_PREFERENCES file, the constants give the key names for them, and a string list is
 * stored under a fixed key. Two running counters, one for searches and one for failed searches,
 * live apart in a RATE file, and isSearch compares them. Each call fetches the preferences by name
 * from the given Context, so the object holds no state and calls need no order.
 */
package ru.weltedex.analogilekarstv.offline.cache

import android.content.Context
import android.content.SharedPreferences
import ru.weltedex.analogilekarstv.offline.extensions.getArrayList
import ru.weltedex.analogilekarstv.offline.extensions.putArrayList

object Preferences {

    /**
     * Name of the file that all generic getters and setters use. The key constants below belong to
     * it, not to the RATE file.
     */
    private const val PREFERENCES = "ALO_PREFERENCES"
    const val FORM_ID = "FORM_ID"
    const val NAME_ID = "NAME_ID"
    const val SEARCH_FORM = "SEARCH_FORM"
    const val SEARCH_NAME = "SEARCH_NAME"
    const val FAVORITE_NAME = "FAVORITE_NAME"
    const val SEARCH_FORM_NAME = "SEARCH_FORM_NAME"
    const val LIKE_DIALOG = "LIKE_DIALOG"
    const val SEARCH_ONE = "SEARCH_ONE"
    const val SEARCH_TWO = "SEARCH_TWO"
    const val GUIDE = "GUIDE"
    const val USER_RATING = "USER_RATING"
    const val ANALOG = "ANALOG"
    const val RUN_COUNT = "RUN_COUNT"

    /*
     * Getting/setting String preferences
     */

    fun saveStringToPreferences(context: Context, key: String, value: String) {
        val sPref: SharedPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // get made right after sees the new value.
        sPref.edit().putString(key, value).apply()
    }

    fun getStringFromPreferences(context: Context, key: String): String {
        val sPref: SharedPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        // A missing key gives an empty string, and the elvis covers the nullable platform return.
        return sPref.getString(key, "") ?: ""
    }

    /*
     * Getting/setting Boolean preferences
     */

    fun saveBooleanToPreferences(context: Context, key: String, value: Boolean) {
        val sPref: SharedPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        sPref.edit().putBoolean(key, value).apply()
    }

    fun getBooleanFromPreferences(context: Context, key: String): Boolean {
        val sPref: SharedPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        // Default false: an absent key reads the same as a stored false.
        return sPref.getBoolean(key, false)
    }

    /*
     * Getting/setting Int preferences
     */

    fun saveIntToPreferences(context: Context, key: String, value: Int) {
        val sPref: SharedPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        sPref.edit().putInt(key, value).apply()
    }

    fun getIntFromPreferences(context: Context, key: String): Int {
        val sPref: SharedPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        // Default 0: an absent key reads the same as a stored 0.
        return sPref.getInt(key, 0)
    }

    /*
     * Remove data in Preferences
     */

    fun removeFromPreferences(context: Context, key: String) {
        val sPref: SharedPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        // Only touches ALO_PREFERENCES; the RATE counters are unaffected.
        sPref.edit().remove(key).apply()
    }

    /*
     * Search counters kept in the "RATE" preferences
     */

    fun setSearch(context: Context, count: Int) {
        // Adds count to the stored total instead of replacing it. For example, a stored 3 and a
        // count of 2 leave 5.
        val sPref: SharedPreferences = context.getSharedPreferences("RATE", Context.MODE_PRIVATE)
        val search = sPref.getInt("search", 0)
        context.getSharedPreferences("RATE", Context.MODE_PRIVATE).edit().putInt("search", search + count).apply()
    }

    private fun getSearch(context: Context) : Int {
        val sPref: SharedPreferences = context.getSharedPreferences("RATE", Context.MODE_PRIVATE)
        return sPref.getInt("search", 0)
    }

    fun setFailSearch(context: Context, count: Int) {
        val sPref: SharedPreferences = context.getSharedPreferences("RATE", Context.MODE_PRIVATE)
        val fail = sPref.getInt("fail", 0)
        context.getSharedPreferences("RATE", Context.MODE_PRIVATE).edit().putInt("fail", fail + count).apply()
    }

    private fun getFailSearch(context: Context) : Int {
        val sPref: SharedPreferences = context.getSharedPreferences("RATE", Context.MODE_PRIVATE)
        return sPref.getInt("fail", 0)
    }

    /**
     * True when failures are at most half of all searches, using integer division. Search 5 and
     * fail 2 gives 5/2 = 2 >= 2, so true; fail 3 gives false. With no searches recorded the result
     * is false whatever fail holds.
     */
    fun isSearch(context: Context) : Boolean {
        val search = getSearch(context)
        val fail = getFailSearch(context)
        return if (search != 0) {
            (search / 2) >= fail
        } else {
            false
        }
    }

    /*
     * Suggestions
     */

    fun setSuggestions(context: Context, suggestions: ArrayList<String>) {
        val sPref: SharedPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        sPref.edit().putArrayList("SUGGESTIONS", suggestions).apply()
    }

    fun getSuggestions(context: Context) : ArrayList<String> {
        val sPref: SharedPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        // Falls back to a new empty list when nothing comes back, so callers never get null.
        return sPref.getArrayList("SUGGESTIONS", arrayListOf<String>()) ?: arrayListOf()
    }

}
