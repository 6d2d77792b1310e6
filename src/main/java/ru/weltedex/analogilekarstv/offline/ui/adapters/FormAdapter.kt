/*
 * Shows a mixed list of Form entries, where each entry's itemType chooses between a drug row and a
 * form-name row. getItemViewType returns that type, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder fills in the text. Only drug rows get a click handler, and only if
 * click is true when the row binds. That handler writes the chosen drug and form to Preferences,
 * moving the old SEARCH_ONE into SEARCH_TWO, and then tells the FormAdapterListener to update the
 * name and search.
 */
package ru.weltedex.analogilekarstv.offline.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ru.weltedex.analogilekarstv.offline.R
import ru.weltedex.analogilekarstv.offline.cache.Preferences
import ru.weltedex.analogilekarstv.offline.model.Form
import ru.weltedex.analogilekarstv.offline.protocol.FormAdapterListener
import ru.weltedex.analogilekarstv.offline.protocol.ViewHolderClickListener

class FormAdapter(private val forms: List<Form>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Read only in onBindViewHolder, so it must be set before rows bind; rows that are already
     * bound keep whatever listener they had.
     */
    var click: Boolean = false
    /**
     * May be null; a tap then still writes preferences and refreshes the list, but nothing else is
     * told.
     */
    var formAdapterListener: FormAdapterListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        // Every type other than TYPE_DRUG falls through to the form-name layout and FormHolder.
        if (viewType == Form.TYPE_DRUG) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_search_form, parent, false)
            holder = DrugHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_search_form_name, parent, false)
            holder = FormHolder(view)
        }
        return holder
    }

    /**
     * The holder's class decides which field is shown: drugName for drug rows and formName for
     * form rows.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is DrugHolder) {
            holder.name.text = forms[position].drugName
            if (click) {
                holder.viewHolderClickListener = object : ViewHolderClickListener {
                    override fun onClick(view: View, position: Int, isOnClick: Boolean) {
                        // The handler runs in this order: changeParams(false), the preference
                        // writes, changeName, the refresh, and then search(), so by the time
                        // search() runs the preferences already hold the new drug and form.
                        formAdapterListener?.changeParams(false)

                        val drugName = forms[position].drugName
                        val formId = forms[position].formId
                        val formName = forms[position].formName

                        // SEARCH_ONE is read before it is overwritten on the next line; for
                        // example, if SEARCH_ONE is "A" and drug "B" is tapped, SEARCH_TWO becomes
                        // "A" and SEARCH_ONE becomes "B".
                        Preferences.saveStringToPreferences(view.context, Preferences.SEARCH_TWO, Preferences.getStringFromPreferences(view.context, Preferences.SEARCH_ONE))
                        Preferences.saveStringToPreferences(view.context, Preferences.SEARCH_ONE, drugName)
                        Preferences.saveStringToPreferences(view.context, Preferences.SEARCH_FORM_NAME, formName)
                        Preferences.saveIntToPreferences(view.context, Preferences.SEARCH_FORM, formId)

                        formAdapterListener?.changeName(drugName)

                        // Rebinds every visible row, so drug rows pick up a fresh listener
                        // according to the current value of click.
                        notifyDataSetChanged()

                        formAdapterListener?.search()
                    }
                }
            }
        }
        if (holder is FormHolder) {
            holder.name.text = forms[position].formName
        }
    }

    override fun getItemCount(): Int {
        return forms.size
    }

    /**
     * The itemType stored in each Form is passed straight to onCreateViewHolder as viewType.
     */
    override fun getItemViewType(position: Int): Int {
        return forms[position].itemType
    }

    class FormHolder(view: View) : RecyclerView.ViewHolder(view) {
        var name: TextView = view.findViewById(R.id.form_name)
    }

    class DrugHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener, View.OnLongClickListener {
        var name: TextView = view.findViewById(R.id.form_name)
        var viewHolderClickListener: ViewHolderClickListener? = null

        init {
            view.setOnClickListener(this)
            view.setOnLongClickListener(this)
        }

        override fun onClick(view: View) {
            viewHolderClickListener?.onClick(view, layoutPosition, true)
        }

        override fun onLongClick(view: View): Boolean {
            // A long press runs the same handler as a tap. Returning true consumes it, so no tap
            // follows on release.
            viewHolderClickListener?.onClick(view, layoutPosition, false)

            return true
        }
    }
}
