package ru.weltedex.analogilekarstv.offline.view.circular

import androidx.viewpager.widget.ViewPager

/**
 * Makes a pager over a BaseCircularViewPagerAdapter endless: it starts on position 1 and, once a
 * scroll has settled on an extra end page, jumps without animation to the real page it repeats.
 * Page events are passed on to the listener set with setOnPageChangeListener.
 */
class CircularViewPagerHandler(private val viewPager: ViewPager) : ViewPager.OnPageChangeListener {

    private var listener: ViewPager.OnPageChangeListener? = null
    private var currentPosition = 1

    init {
        viewPager.currentItem = currentPosition
    }

    fun setOnPageChangeListener(listener: ViewPager.OnPageChangeListener) {
        this.listener = listener
    }

    override fun onPageSelected(position: Int) {
        currentPosition = position
        listener?.onPageSelected(position)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        listener?.onPageScrolled(position, positionOffset, positionOffsetPixels)
    }

    override fun onPageScrollStateChanged(state: Int) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            val lastPosition = (viewPager.adapter?.count ?: 0) - 1
            if (currentPosition == 0) viewPager.setCurrentItem(lastPosition - 1, false)
            else if (currentPosition == lastPosition) viewPager.setCurrentItem(1, false)
        }
        listener?.onPageScrollStateChanged(state)
    }
}
