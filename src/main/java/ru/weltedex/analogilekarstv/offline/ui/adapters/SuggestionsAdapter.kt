package ru.weltedex.analogilekarstv.offline.ui.adapters

import android.content.Context
import android.widget.ArrayAdapter

/**
 * Drug names for the search fields; ArrayAdapter's filter keeps the names that start with what is
 * typed (or have a word that does).
 */
class SuggestionsAdapter(context: Context, resource: Int, textViewResourceId: Int, list: List<String>) :
    ArrayAdapter<String>(context, resource, textViewResourceId, list)
