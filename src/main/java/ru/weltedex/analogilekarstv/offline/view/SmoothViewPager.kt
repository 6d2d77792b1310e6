/*
 * Subclasses ViewPager so that the page-change animation duration can be scaled. Both constructors
 * swap the private mScroller field, through reflection, for a SmoothScroller that uses ViewPager's
 * own interpolator. setScrollDurationFactor then multiplies every duration passed to startScroll.
 * If the reflection throws, the exception is swallowed and smoothScroller stays null, so the
 * factor calls do nothing.
 */
package ru.weltedex.analogilekarstv.offline.view

import android.content.Context
import android.util.AttributeSet
import android.view.animation.Interpolator
import android.widget.Scroller
import androidx.viewpager.widget.ViewPager

class SmoothViewPager : ViewPager {
    private var smoothScroller: SmoothScroller? = null

    constructor(context: Context) : super(context) {
        initSmoothScroll()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initSmoothScroll()
    }

    fun setScrollDurationFactor(scrollDurationFactor: Double) {
        smoothScroller?.setScrollDurationFactor(scrollDurationFactor)
    }

    // Swaps ViewPager's private scroller for one with a scalable scroll duration
    private fun initSmoothScroll() {
        try {
            val scroller = ViewPager::class.java.getDeclaredField("mScroller")
            scroller.isAccessible = true
            // sInterpolator is a static field, which is why it is read with get(null).
            val interpolator = ViewPager::class.java.getDeclaredField("sInterpolator")
            interpolator.isAccessible = true
            smoothScroller = SmoothScroller(
                    context,
                    interpolator.get(null) as Interpolator
            )
            scroller.set(this, smoothScroller)
        } catch (ignore: Exception) {
        }
    }

    class SmoothScroller(context: Context, interpolator: Interpolator) : Scroller(context, interpolator) {
        /**
         * The default of 1.0 leaves durations unchanged.
         */
        private var scrollFactor = 1.0
        fun setScrollDurationFactor(scrollFactor: Double) {
            this.scrollFactor = scrollFactor
        }

        override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
            // With a factor of 2.0, a 250 ms scroll becomes 500 ms; toInt truncates any fraction.
            super.startScroll(startX, startY, dx, dy, (duration.toDouble() * scrollFactor).toInt())
        }
    }
}
