/*
 * Draws five ImageView stars in a row, each 40 dp square, and keeps the chosen rating, which runs
 * from 0 (none yet) to 5. A star's click stores its number, redraws every star as filled or empty,
 * then tells the listener. The two drawables can be set in either order, because each setter
 * redraws with whatever has been set so far.
 */
package ru.weltedex.analogilekarstv.offline.view.rating.bar

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout

/**
 * Five stars in a row: a tap on star n fills stars 1 to n and reports n.
 */
class RatingBar : LinearLayout {

    private val stars = mutableListOf<ImageView>()
    private var starEmptyDrawable: Drawable? = null
    private var starFillDrawable: Drawable? = null
    private var onRatingChangeListener: OnRatingChangeListener? = null
    private var rating = 0

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    init {
        orientation = HORIZONTAL
        // 40 dp in pixels: at density 2.0 each star is 80 by 80 px, and toInt drops any fraction.
        val size = (40 * resources.displayMetrics.density).toInt()
        for (i in 1..STAR_COUNT) {
            val star = ImageView(context)
            // Each loop pass captures its own i, so the third star always reports 3.
            star.setOnClickListener { setRating(i) }
            stars.add(star)
            addView(star, LayoutParams(size, size))
        }
    }

    fun setStarEmptyDrawable(drawable: Drawable) {
        starEmptyDrawable = drawable
        showStars()
    }

    fun setStarFillDrawable(drawable: Drawable) {
        starFillDrawable = drawable
        showStars()
    }

    fun setOnRatingChangeListener(onRatingChangeListener: OnRatingChangeListener) {
        this.onRatingChangeListener = onRatingChangeListener
    }

    private fun setRating(rating: Int) {
        this.rating = rating
        showStars()
        // Reported even when the star already chosen is tapped again.
        onRatingChangeListener?.onRatingChange(rating.toFloat())
    }

    private fun showStars() {
        // index starts at 0 and rating at 1: with rating 3, indexes 0, 1 and 2 are filled. Until a
        // drawable is set, the stars that need it get a null image and show nothing.
        stars.forEachIndexed { index, star ->
            val drawable = if (index < rating) starFillDrawable else starEmptyDrawable
            // Each star gets its own copy, since one Drawable can't be shown by several views.
            star.setImageDrawable(drawable?.constantState?.newDrawable() ?: drawable)
        }
    }

    companion object {
        private const val STAR_COUNT = 5
    }
}
