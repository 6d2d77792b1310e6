package ru.weltedex.analogilekarstv.offline.view

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable

/**
 * Fills half a circle on the given side; the canvas is scaled so that half covers the whole
 * bounds.
 */
class SemiCircleDrawable(color: Int, private val direction: Direction) : Drawable() {

    enum class Direction {
        LEFT, RIGHT, TOP, BOTTOM
    }

    private var currentColor: Int = color
    /**
     * A new color reaches the paint and is used on the next draw.
     */
    var color: Int
        get() = currentColor
        set(color) {
            currentColor = color
            paint.color = color
        }
    private val rectF: RectF = RectF()
    private val paint: Paint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
        isFilterBitmap = true
        isDither = true
        setColor(currentColor)
    }

    override fun draw(canvas: Canvas) {
        // Saved and restored so the scale and shift do not leak into later drawing on this canvas.
        canvas.save()
        // Stretch the canvas so the half of the circle fills the bounds
        if (direction == Direction.LEFT || direction == Direction.RIGHT) {
            canvas.scale(2f, 1f)
            // For width 100, the oval spans 0..200 after scaling; shifting by -50 before scaling
            // moves it to -100..100, leaving the right half on 0..100. The shift uses bounds.right
            // alone, so it lines up when bounds start at 0.
            if (direction == Direction.RIGHT) canvas.translate(-(bounds.right / 2).toFloat(), 0f)
        } else {
            canvas.scale(1f, 2f)
            if (direction == Direction.BOTTOM) canvas.translate(0f, -(bounds.bottom / 2).toFloat())
        }
        canvas.also {
            rectF.set(bounds)
            when (direction) {
                // Angles run clockwise from the positive x axis, so 90 to 270 is the left half.
                Direction.LEFT -> it.drawArc(rectF, 90f, 180f, true, paint)
                Direction.TOP -> it.drawArc(rectF, -180f, 180f, true, paint)
                Direction.RIGHT -> it.drawArc(rectF, 270f, 180f, true, paint)
                Direction.BOTTOM -> it.drawArc(rectF, 0f, 180f, true, paint)
            }
        }
        canvas.restore()
    }

    override fun setAlpha(alpha: Int) {}

    override fun setColorFilter(colorFilter: ColorFilter?) {}

    @Suppress("OverridingDeprecatedMember", "DEPRECATION")
    override fun getOpacity(): Int {
        return PixelFormat.UNKNOWN
    }
}
