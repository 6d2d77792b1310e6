/*
 * Lists drugs as rows of name and cost text, and opens DrugActivity for a chosen row. Each
 * ViewHolder sends both taps and long presses to a ViewHolderClickListener that is set at bind
 * time. That listener saves the chosen drug's name, name id and form id to Preferences, then
 * starts DrugActivity with those values as extras.
 */
package ru.weltedex.analogilekarstv.offline.ui.adapters

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.weltedex.analogilekarstv.offline.R
import ru.weltedex.analogilekarstv.offline.cache.Preferences
import ru.weltedex.analogilekarstv.offline.model.Drug
import ru.weltedex.analogilekarstv.offline.protocol.ViewHolderClickListener
import ru.weltedex.analogilekarstv.offline.ui.activities.DrugActivity

class AnalogAdapter(private val list: List<Drug>, private val original: Boolean) : RecyclerView.Adapter<AnalogAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // inflate the item Layout
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_search, parent, false)
        return ViewHolder(v)
    }

    // it sets the view attributes based on the data

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The flag is fixed for the whole adapter, so every row gets the same yellow or white
        // styling.
        if (original) {
            holder.linearLayout.setBackgroundResource(R.drawable.search_yellow_background)
            holder.border.setBackgroundResource(R.drawable.separator_yellow)
        } else {
            holder.linearLayout.setBackgroundResource(R.drawable.search_white_background)
            holder.border.setBackgroundResource(R.drawable.separator_white)
        }

        holder.name.text = list[position].name
        holder.cost.text = getCostString(list[position])
        // A new listener is set on each bind, so a recycled holder acts on the list it now shows.
        // It reads list[position] using the layout position passed in by the holder, not the bind
        // position. It also ignores isOnClick, so a long press does the same as a tap.
        holder.viewHolderClickListener = object: ViewHolderClickListener {
            override fun onClick(view: View, position: Int, isOnClick: Boolean) {
                Preferences.apply {
                    saveStringToPreferences(view.context, SEARCH_NAME, list[position].name)
                    saveStringToPreferences(view.context, ANALOG, list[position].name)
                    saveIntToPreferences(view.context, NAME_ID, list[position].nameId)
                    saveIntToPreferences(view.context, FORM_ID, list[position].form)
                }

                val intent = Intent(view.context, DrugActivity::class.java)
                val drug = list[position]

                intent.apply {
                    putExtra("name_id", drug.nameId)
                    putExtra("form_id", drug.form)
                    // user_query comes from the SEARCH_ONE preference, which this adapter reads
                    // but never writes.
                    putExtra("user_query", Preferences.getStringFromPreferences(view.context, Preferences.SEARCH_ONE))
                    putExtra("select_drug", drug.name)
                }

                view.context.startActivity(intent)
            }
        }
    }

    // Return the size of the list
    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Builds the cost text from the two prices. If both are 0, it gives the no-data text. Min 100
     * and max 250 give "от 100 до 250 руб.", and equal prices of 100 give "от 100 руб.". Min 0
     * with max 80 gives "от 80 руб.". Any other case, such as min 60 with max 0, falls back to "от
     * 60 руб.".
     */
    private fun getCostString(drug: Drug) =
        when {
            drug.maxCost == 0 && drug.minCost == 0 -> "нет данных"
            drug.maxCost != 0 && drug.minCost != 0 -> {
                if (drug.maxCost != drug.minCost) "от ${drug.minCost} до ${drug.maxCost} руб."
                else "от ${drug.minCost} руб."
            }
            drug.minCost == 0 && drug.maxCost > 0 -> "от ${drug.maxCost} руб."
            else -> "от ${drug.minCost} руб."
        }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener, View.OnLongClickListener {
        var linearLayout: LinearLayout = view.findViewById(R.id.search_result_item_layout)
        var name: TextView = view.findViewById(R.id.search_name)
        var cost: TextView = view.findViewById(R.id.search_cost)
        var border: TextView = view.findViewById(R.id.border)

        var viewHolderClickListener: ViewHolderClickListener? = null

        init{
            view.setOnClickListener(this)
            view.setOnLongClickListener(this)
        }

        override fun onClick(v: View) {
            viewHolderClickListener?.onClick(v, this.layoutPosition, true)
        }

        /**
         * Returns true, so the long press is consumed after the listener runs and no click follows.
         */
        override fun onLongClick(v: View): Boolean {
            viewHolderClickListener?.onClick(v, this.layoutPosition, false)
            return true
        }
    }
}
