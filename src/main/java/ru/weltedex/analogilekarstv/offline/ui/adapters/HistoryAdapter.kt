/*
 * Lists past search strings, and a tap or long press on a row stores that string as SEARCH_ONE in
 * Preferences and starts SearchActivity. Each ViewHolder forwards its clicks, with its current
 * layoutPosition, to a ViewHolderClickListener that onBindViewHolder installs. That listener reads
 * historyArray at the given position.
 */
package ru.weltedex.analogilekarstv.offline.ui.adapters

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ru.weltedex.analogilekarstv.offline.R
import ru.weltedex.analogilekarstv.offline.cache.Preferences
import ru.weltedex.analogilekarstv.offline.protocol.ViewHolderClickListener
import ru.weltedex.analogilekarstv.offline.ui.activities.SearchActivity

/**
 * Declared var so that clearAdapter can swap in an empty list.
 */
class HistoryAdapter(private var historyArray: List<String>) : RecyclerView.Adapter<HistoryAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_search_history, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.historyName.text = historyArray[position]
        // Replaced on every bind, so a recycled holder acts for the item bound to it most
        // recently.
        holder.viewHolderClickListener = object : ViewHolderClickListener {
            override fun onClick(view: View, position: Int, isOnClick: Boolean) {
                // The query is read when the row is touched, using the position the holder passes,
                // rather than being captured at bind time.
                val query = historyArray[position]
                // Written before the activity is started, so the stored query is already in
                // Preferences when SearchActivity is launched.
                Preferences.saveStringToPreferences(view.context, Preferences.SEARCH_ONE, query)
                view.context.startActivity(Intent(view.context, SearchActivity::class.java))
            }
        }
    }

    override fun getItemCount(): Int {
        return historyArray.size
    }

    /**
     * Replaces the list with a new empty ArrayList; getItemCount then returns 0, and later
     * listener lookups go to the empty list.
     */
    fun clearAdapter() {
        historyArray = ArrayList()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener, View.OnLongClickListener {

        var historyName: TextView
        var viewHolderClickListener: ViewHolderClickListener? = null

        init {
            // Found once in init, so each bind only sets text.
            historyName = itemView.findViewById(R.id.item_search_history_name)
            itemView.setOnClickListener(this)
            itemView.setOnLongClickListener(this)
        }

        override fun onClick(view: View) {
            viewHolderClickListener?.onClick(view, layoutPosition, true)
        }

        override fun onLongClick(view: View): Boolean {
            viewHolderClickListener?.onClick(view, layoutPosition, false)
            // Returning true consumes the long press, so no onClick follows on release.
            return true
        }
    }
}
