package ru.weltedex.analogilekarstv.offline.view.expandable

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A list of ExpandableItem rows.
 */
class ExpandableRecyclerView : RecyclerView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * Binding a row closes an ExpandableItem left open by the row it was recycled from. The layout
     * manager is the one the list is given.
     */
    abstract class Adapter<VH : ViewHolder>(protected val layoutManager: LinearLayoutManager) : RecyclerView.Adapter<VH>() {

        override fun onBindViewHolder(holder: VH, position: Int) {
            findExpandableItem(holder.itemView)?.let { if (it.isExpanded()) it.collapse() }
        }

        private fun findExpandableItem(view: View): ExpandableItem? {
            if (view is ExpandableItem) return view
            if (view is ViewGroup) {
                for (i in 0 until view.childCount) findExpandableItem(view.getChildAt(i))?.let { return it }
            }
            return null
        }
    }
}
