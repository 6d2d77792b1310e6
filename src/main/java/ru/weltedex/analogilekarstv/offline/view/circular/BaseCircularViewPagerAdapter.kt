package ru.weltedex.analogilekarstv.offline.view.circular

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * Pages the items with one extra page at each end: position 0 shows the last item and the last
 * position shows the first, so the real items stand at 1..size. CircularViewPagerHandler jumps
 * from an extra page to its real twin, which makes the pager endless both ways.
 */
abstract class BaseCircularViewPagerAdapter<T>(fragmentManager: FragmentManager, private val items: List<T>) :
    FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    abstract fun getFragmentFromItem(item: T): Fragment

    override fun getItem(position: Int): Fragment =
        getFragmentFromItem(items[(position - 1 + items.size) % items.size])

    override fun getCount(): Int = if (items.isEmpty()) 0 else items.size + 2
}
