package ru.weltedex.analogilekarstv.offline.view.rating.bar

/**
 * Gets the number of stars the user chose.
 */
interface OnRatingChangeListener {

    fun onRatingChange(rating: Float)
}
