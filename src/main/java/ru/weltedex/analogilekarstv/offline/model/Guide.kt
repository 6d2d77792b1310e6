package ru.weltedex.analogilekarstv.offline.model

import android.graphics.drawable.Drawable

/**
 * Immutable value pairing a Drawable image with title and message text.
 */
data class Guide (
        val image: Drawable,
        val title: String,
        val message: String)
