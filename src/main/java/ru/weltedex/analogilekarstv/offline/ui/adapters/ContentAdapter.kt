/*
 * Shows titled text sections in an expandable list, one collapsible item per Content. Binding
 * fills the header title and body text, resets the arrow to point down, and attaches a listener.
 * When the item expands or collapses, that listener swaps the arrow icon and the header
 * background. The layout manager is handed to the ExpandableRecyclerView base adapter, and the
 * base binding runs before these fields are set.
 */
package ru.weltedex.analogilekarstv.offline.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ru.weltedex.analogilekarstv.offline.R
import ru.weltedex.analogilekarstv.offline.model.Content
import ru.weltedex.analogilekarstv.offline.view.expandable.ExpandableItem
import ru.weltedex.analogilekarstv.offline.view.expandable.ExpandableItemListener
import ru.weltedex.analogilekarstv.offline.view.expandable.ExpandableRecyclerView

class ContentAdapter(layoutManager: LinearLayoutManager, private val contents: List<Content>) : ExpandableRecyclerView.Adapter<ContentAdapter.ViewHolder>(layoutManager) {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // inflate the item Layout
        val v = LayoutInflater.from(parent.context).inflate(R.layout.widget_drug_expandable, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        
        holder.apply {
            val content = contents[position]
            
            contentTitle.text = content.title
            contentText.text = content.text
            // The arrow is reset to the down chevron on every bind, because a recycled holder may
            // still show the up chevron of the item it last held. The header background is changed
            // only by the listener below.
            contentArrow.setBackgroundResource(R.drawable.ic_chevron_down)

            // The listener is replaced on each bind, and it changes only this holder's views,
            // never the Content.
            expandableItem.setExpandableItemListener(object : ExpandableItemListener {
                override fun onExpand() {
                    holder.contentArrow.setBackgroundResource(R.drawable.ic_chevron_up)
                    holder.contentHeader.setBackgroundResource(R.drawable.background_expandable_white_top)
                }

                override fun onCollapse() {
                    holder.contentArrow.setBackgroundResource(R.drawable.ic_chevron_down)
                    holder.contentHeader.setBackgroundResource(R.drawable.background_expandable_gray)
                }
            })
        }

    }

    // Return the size of the list
    override fun getItemCount(): Int {
        return contents.size
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * This must stay first: property initializers run in order, and the next four look up
         * their views inside expandableItem's header and content layouts.
         */
        var expandableItem: ExpandableItem = view.findViewById(R.id.expandable_item_layout)
        var contentHeader: RelativeLayout = expandableItem.headerLayout.findViewById(R.id.header_layout)
        var contentArrow: ImageView = expandableItem.headerLayout.findViewById(R.id.header_arrow)
        var contentTitle: TextView = expandableItem.headerLayout.findViewById(R.id.header_title)
        var contentText: TextView = expandableItem.contentLayout.findViewById(R.id.content_text)
    }
}
