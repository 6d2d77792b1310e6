/*
 * Stores a string list as one comma-joined string and reads it back by splitting on commas, so
 * ["a","b"] becomes "a,b" and back again.
 */
package ru.weltedex.analogilekarstv.offline.extensions

import android.content.SharedPreferences

fun SharedPreferences.Editor.putArrayList(key: String, value: ArrayList<String>?) : SharedPreferences.Editor {
    val str: String = value?.joinToString(separator = ",") ?: ""
    putString(key, str)
    return this
}

/**
 * A null or empty list is written as "", and a blank value reads back as defValue.
 */
fun SharedPreferences.getArrayList(key: String, defValue: ArrayList<String>?) : ArrayList<String>? {
    val string: String? = getString(key, null)
    if (string.isNullOrBlank()) {
        return defValue
    } else {
        return ArrayList<String>(string.split(","))
    }
}
