/*
 * Pages through a list of Guide entries, each page showing the entry's image, title and message in
 * the widget_guide layout. instantiateItem inflates a page, fills it in, adds it to the container
 * and returns the page view itself as the key object. That is why isViewFromObject compares the
 * view to the key, and why destroyItem casts the key back to View to remove it.
 */
package ru.weltedex.analogilekarstv.offline.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter

import ru.weltedex.analogilekarstv.offline.R
import ru.weltedex.analogilekarstv.offline.model.Guide

class GuideAdapter(context: Context, private val guides: List<Guide>) : PagerAdapter() {

    /**
     * Created once from the constructor's context and reused for every page.
     */
    private var inflater: LayoutInflater = LayoutInflater.from(context)

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = inflater.inflate(R.layout.widget_guide, container, false)

        if (view != null) {
            val image = view.findViewById<ImageView>(R.id.widget_guide_image)
            val title = view.findViewById<TextView>(R.id.widget_guide_title)
            val description = view.findViewById<TextView>(R.id.widget_guide_description)

            image.setImageDrawable(guides[position].image)
            title.text = guides[position].title
            description.text = guides[position].message

            // PagerAdapter leaves it to the adapter to add the page to the container before
            // returning it.
            container.addView(view, 0)
            return view
        }
        return super.instantiateItem(container, position)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    /**
     * One page per guide, so positions 0 to size - 1 index guides directly.
     */
    override fun getCount(): Int {
        return guides.size
    }
}
