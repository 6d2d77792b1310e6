/*
 * Builds its whole view in code: a white 56 dp bar holding back, text and clear buttons, above a
 * suggestions list, all hidden until showSearch. A TextWatcher filters the suggestions and
 * forwards each change, while the keyboard's search key hands a non-blank query to the listener.
 * showSearch and closeSearch keep isSearchOpen in step with visibility, and that flag also governs
 * suggestions, including a filter result that arrives after the bar has closed.
 */
package ru.weltedex.analogilekarstv.offline.view.search

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListView
import ru.weltedex.analogilekarstv.offline.R
import ru.weltedex.analogilekarstv.offline.ui.adapters.SuggestionsAdapter

/**
 * A search bar laid over the toolbar: a back button, a text field and a clear button, with the
 * suggestions that match what is typed (from two letters on) listed under it. It is hidden until
 * the menu item given to setMenuItem is tapped.
 */
class MaterialSearchView : FrameLayout {

    /**
     * onQueryTextSubmit gets the text when the keyboard's search key is pressed; returning false
     * lets the bar close itself.
     */
    interface OnQueryTextListener {
        /**
         * Returning true keeps the bar open; returning false, or having no listener at all, closes
         * it after the search key.
         */
        fun onQueryTextSubmit(query: String): Boolean

        /**
         * Called on every change, including setText and the clear button; newText comes from the
         * Editable and may be null.
         */
        fun onQueryTextChange(newText: String?)
    }

    private val editText: EditText
    private val suggestionsView: ListView
    private var onQueryTextListener: OnQueryTextListener? = null
    private var suggestionsAdapter: SuggestionsAdapter? = null

    var isSearchOpen = false
        private set

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // 56 dp in pixels sets the bar height and the width of both square buttons; at density 3
        // that is 168 px.
        val barHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56f, resources.displayMetrics).toInt()
        val column = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val bar = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            setBackgroundColor(Color.WHITE)
        }
        val back = ImageButton(context).apply {
            setImageResource(R.drawable.ic_action_navigation_arrow_back_inverted)
            // The arrow is drawn for dark toolbars; here it is darkened to show on the white bar.
            setColorFilter(Color.DKGRAY)
            setBackgroundColor(Color.WHITE)
            setOnClickListener { closeSearch() }
        }
        editText = EditText(context).apply {
            setSingleLine()
            inputType = InputType.TYPE_CLASS_TEXT
            imeOptions = EditorInfo.IME_ACTION_SEARCH
            hint = "Поиск лекарств"
            setTextColor(Color.BLACK)
            setBackgroundColor(Color.WHITE)
        }
        val clear = ImageButton(context).apply {
            setImageResource(R.drawable.ic_action_navigation_close)
            setBackgroundColor(Color.WHITE)
            setOnClickListener { editText.setText("") }
        }
        bar.addView(back, LinearLayout.LayoutParams(barHeight, barHeight))
        // Width 0 with weight 1 lets the text field fill all the space left between the two
        // buttons.
        bar.addView(editText, LinearLayout.LayoutParams(0, barHeight, 1f))
        bar.addView(clear, LinearLayout.LayoutParams(barHeight, barHeight))
        suggestionsView = ListView(context).apply {
            setBackgroundColor(Color.WHITE)
            visibility = View.GONE
        }
        column.addView(bar, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, barHeight))
        column.addView(suggestionsView, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(column, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        // The whole view starts gone; only showSearch makes it visible.
        visibility = View.GONE

        // Only the search action with non-blank text is consumed; any other action, or blank text,
        // returns false so the default handling runs.
        editText.setOnEditorActionListener { _, actionId, _ ->
            val query = editText.text.toString()
            if (actionId == EditorInfo.IME_ACTION_SEARCH && query.isNotBlank()) {
                // Comparing with != true covers both a false answer and a missing listener, which
                // gives null.
                if (onQueryTextListener?.onQueryTextSubmit(query) != true) closeSearch()
                true
            } else false
        }
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Suggestions are updated before the listener hears of the change.
                showSuggestions(s?.toString() ?: "")
                onQueryTextListener?.onQueryTextChange(s?.toString())
            }
        })
    }

    fun setMenuItem(menuItem: MenuItem) {
        menuItem.setOnMenuItemClickListener {
            showSearch()
            true
        }
    }

    fun showSearch() {
        visibility = View.VISIBLE
        isSearchOpen = true
        // Focusing and moving the selection to the end puts the cursor after any text set earlier,
        // for example by setText; this does not open the keyboard by itself.
        editText.requestFocus()
        editText.setSelection(editText.text.length)
    }

    fun closeSearch() {
        // The text is not cleared, so it is still there on the next showSearch.
        suggestionsView.visibility = View.GONE
        visibility = View.GONE
        isSearchOpen = false
    }

    fun setText(text: CharSequence) {
        editText.setText(text)
    }

    fun setCursorDrawable(resId: Int) {
        // setTextCursorDrawable exists only from API 29 (Q); on older versions this call does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) editText.setTextCursorDrawable(resId)
    }

    fun setSuggestions(suggestions: Array<String>) {
        // Each call makes a new adapter that replaces the old list; the list is not filtered again
        // until the text next changes.
        suggestionsAdapter = SuggestionsAdapter(context, R.layout.widget_material_view_suggestions, R.id.suggestion_text, suggestions.toList())
        suggestionsView.adapter = suggestionsAdapter
    }

    fun setOnItemClickListener(listener: AdapterView.OnItemClickListener) {
        suggestionsView.onItemClickListener = listener
    }

    fun setOnQueryTextListener(listener: OnQueryTextListener) {
        onQueryTextListener = listener
    }

    private fun showSuggestions(text: String) {
        val adapter = suggestionsAdapter
        // With fewer than two characters, with no adapter, or with the bar closed, the list is
        // hidden and no filtering runs.
        if (!isSearchOpen || adapter == null || text.length < 2) {
            suggestionsView.visibility = View.GONE
            return
        }
        // ArrayAdapter's filter runs off the main thread and reports the match count later, so
        // isSearchOpen is checked again in case the bar has closed in the meantime.
        adapter.filter.filter(text) { count ->
            suggestionsView.visibility = if (count > 0 && isSearchOpen) View.VISIBLE else View.GONE
        }
    }
}
