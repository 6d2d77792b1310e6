/*
 * Context extensions that build a cache over a database helper, load a drawable from the app's
 * assets, and hide the soft keyboard. The functions share no state.
 */
package ru.weltedex.analogilekarstv.offline.extensions

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.inputmethod.InputMethodManager
import ru.weltedex.analogilekarstv.offline.cache.CacheImpl
import ru.weltedex.analogilekarstv.offline.cache.database.DatabaseOpenHelper
import java.io.InputStream

/**
 * Each read builds a new CacheImpl and DatabaseOpenHelper, so two reads give separate objects.
 */
val Context.cacheImpl: CacheImpl
    get() = CacheImpl(DatabaseOpenHelper(this))

/**
 * Returns null when name is null or opening or decoding throws. The stream is closed in finally in
 * either case.
 */
fun Context.loadDrawableFromAssets(name: String?): Drawable? {
    var inputStream: InputStream? = null
    var drawable: Drawable? = null
    try {
        name?.let {
            inputStream = assets.open(it)
            drawable = Drawable.createFromStream(inputStream, null)
        }
    } catch (e: Exception) {
        // a missing or unreadable asset yields no drawable
    } finally {
        inputStream?.close()
    }
    return drawable
}

/**
 * The receiver must be an Activity, because the focus check casts it to one.
 */
fun Context.closeKeyboard() {
    val inputMethodManager = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
    if (inputMethodManager != null && (this as Activity).currentFocus != null) {
        try {
            this.currentFocus?.windowToken?.let {
                inputMethodManager.hideSoftInputFromWindow(it, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }
}
