/*
 * Lists all saved favourites, or shows an empty-state text when there are none. onCreate binds the
 * views and sets up the toolbar once. The list is built in onResume, which also runs right after
 * onCreate, so each time the screen becomes visible it is rebuilt from cacheImpl. setVisibility
 * makes exactly one of the two views visible.
 */
package ru.weltedex.analogilekarstv.offline.ui.activities

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ru.weltedex.analogilekarstv.offline.R
import ru.weltedex.analogilekarstv.offline.extensions.cacheImpl
import ru.weltedex.analogilekarstv.offline.ui.adapters.FavoritesAdapter

class FavoritesActivity : AppCompatActivity() {

    private lateinit var favoritesEmptyTextView: TextView
    private lateinit var favoritesRecyclerView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_favorite_list)

        favoritesEmptyTextView = findViewById(R.id.favorite_list_empty_text_view)
        favoritesRecyclerView = findViewById(R.id.favorite_list_recycler_view)

        setupView()
    }

    override fun onResume() {
        super.onResume()
        // Read again on each return, so a favourite deleted meanwhile is gone.
        setupRecyclerView()
    }

    private fun setupView() {
        val toolbar = findViewById<Toolbar>(R.id.favorite_list_toolbar)
        setSupportActionBar(toolbar)

        if (supportActionBar != null) {
            supportActionBar!!.title = "Моя аптечка"
        }

        toolbar.setNavigationIcon(R.drawable.ic_action_navigation_arrow_back_inverted)
        toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    private fun setupRecyclerView() {
        // The count alone chooses the branch; when it drops to 0, the previous adapter stays
        // attached but hidden.
        if (cacheImpl.getFavoritesCount() > 0) {
            setVisibility(View.GONE, View.VISIBLE)
            favoritesRecyclerView.layoutManager = LinearLayoutManager(this)
            // A fresh layout manager and adapter are created on every resume, holding the
            // favourites as fetched at that moment.
            favoritesRecyclerView.adapter = FavoritesAdapter(cacheImpl.getFavorites())
        } else {
            setVisibility(View.VISIBLE, View.GONE)
        }
    }

    /**
     * The first argument applies to the empty-state text and the second to the list, so swapping
     * them would show the wrong view.
     */
    private fun setVisibility(forTextView: Int, forRecyclerView: Int) {
        favoritesEmptyTextView.visibility = forTextView
        favoritesRecyclerView.visibility = forRecyclerView
    }
}
