/*
 * Shows a list of Favorite entries as rows of names, and a tap or long press on a row opens
 * FavoriteActivity for that entry. onCreateViewHolder inflates a row, and its ViewHolder registers
 * itself for both kinds of click. onBindViewHolder sets the name and installs a
 * ViewHolderClickListener, which the holder calls with its layoutPosition at the moment of the
 * touch. The listener looks up the entry by that position, not by the position given at bind time.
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
import ru.weltedex.analogilekarstv.offline.model.Favorite
import ru.weltedex.analogilekarstv.offline.protocol.ViewHolderClickListener
import ru.weltedex.analogilekarstv.offline.ui.activities.FavoriteActivity

/**
 * The list is kept as given; getItemCount and every lookup index into it, so its size bounds the
 * valid positions.
 */
class FavoritesAdapter(private var favoritesArray: List<Favorite>) : RecyclerView.Adapter<FavoritesAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_search_form, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemFavoriteName.text = favoritesArray[position].name
        // A new listener is assigned on every bind, which replaces the one left from the row's
        // earlier item when the holder is recycled.
        holder.viewHolderClickListener = object : ViewHolderClickListener {
            // isOnClick is true for a tap and false for a long press, but it is not read, so both
            // behave the same; this position parameter shadows the one passed to onBindViewHolder.
            override fun onClick(view: View, position: Int, isOnClick: Boolean) {
                val intent = Intent(view.context, FavoriteActivity::class.java)
                // FavoriteActivity picks the favourite by the FAVORITE_NAME preference; the id and
                // display name also go along as extras.
                Preferences.saveStringToPreferences(view.context, Preferences.FAVORITE_NAME, favoritesArray[position].name)
                intent.putExtra("product_id", favoritesArray[position].productId)
                intent.putExtra("name", favoritesArray[position].name)
                view.context.startActivity(intent)
            }
        }
    }

    override fun getItemCount(): Int {
        return favoritesArray.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener, View.OnLongClickListener {

        /**
         * Found once in init, so each bind only sets text and does no view lookup.
         */
        var itemFavoriteName: TextView
        /**
         * Null until the first bind; until then, onClick and onLongClick do nothing because of the
         * safe calls.
         */
        var viewHolderClickListener: ViewHolderClickListener? = null

        init {
            itemFavoriteName = itemView.findViewById(R.id.form_name)
            itemView.setOnClickListener(this)
            itemView.setOnLongClickListener(this)
        }

        override fun onClick(view: View) {
            viewHolderClickListener?.onClick(view, layoutPosition, true)
        }

        override fun onLongClick(view: View): Boolean {
            viewHolderClickListener?.onClick(view, layoutPosition, false)
            // Returning true consumes the long press, so no onClick follows when the finger lifts.
            return true
        }
    }
}
