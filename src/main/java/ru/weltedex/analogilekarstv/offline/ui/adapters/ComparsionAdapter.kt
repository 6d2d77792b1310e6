/*
 * Feeds a circular pager with one ComparsionFragment per Comparsion, passing itself to each
 * fragment as the click listener. A name clicked in any fragment is forwarded to the
 * PagerClickListener given to setPagerClickListener. Until that is called the listener is null,
 * and clicks are dropped.
 */
package ru.weltedex.analogilekarstv.offline.ui.adapters

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import ru.weltedex.analogilekarstv.offline.model.Comparsion
import ru.weltedex.analogilekarstv.offline.protocol.ComparsionClickListener
import ru.weltedex.analogilekarstv.offline.protocol.PagerClickListener
import ru.weltedex.analogilekarstv.offline.ui.fragments.ComparsionFragment
import ru.weltedex.analogilekarstv.offline.view.circular.BaseCircularViewPagerAdapter

class ComparsionAdapter(private val context: Context,
                        fragmentManager: FragmentManager,
                        comparsions: List<Comparsion>) : BaseCircularViewPagerAdapter<Comparsion>(fragmentManager, comparsions),ComparsionClickListener {

    private var pagerClickListener: PagerClickListener? = null

    fun setPagerClickListener(pagerClickListener: PagerClickListener) {
        this.pagerClickListener = pagerClickListener
    }

    override fun getFragmentFromItem(item: Comparsion): Fragment =
        ComparsionFragment.instantiateWithArgs(context, item, this)

    override fun onClick(name: String) {
        pagerClickListener?.onClick(name)
    }
}
