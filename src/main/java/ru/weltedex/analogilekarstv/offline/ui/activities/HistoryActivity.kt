/*
 * Shows the stored search history in a list, with a toolbar menu item that clears it. onCreate
 * sets up the toolbar and then builds the list from cacheImpl. Clearing empties the cache, drops
 * the adapter's data and runs setupRecyclerView again, which then hides the list because the count
 * is zero. The menu reads the same count, so it must be invalidated after a clear.
 */
package ru.weltedex.analogilekarstv.offline.ui.activities

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ru.weltedex.analogilekarstv.offline.R
import ru.weltedex.analogilekarstv.offline.extensions.cacheImpl
import ru.weltedex.analogilekarstv.offline.ui.adapters.HistoryAdapter

class HistoryActivity : AppCompatActivity() {
    private lateinit var historyRecyclerView: RecyclerView
    private lateinit var historyRecyclerViewAdapter: HistoryAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_history)
        setupView()
        setupRecyclerView()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.activity_search_history_menu, menu)
        // The clear item is shown only when the cache reports a non-zero search count, which is
        // also when setupRecyclerView assigns historyRecyclerViewAdapter.
        menu?.findItem(R.id.clear)?.isVisible = cacheImpl.getSearchesCount() != 0
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item == null) {
            super.onOptionsItemSelected(item)
        } else if (item.itemId == R.id.clear) {
            // The cache is cleared first, so the setupRecyclerView call below sees a count of zero
            // and sets the list to GONE.
            cacheImpl.clearSearches()
            historyRecyclerView.removeAllViews()
            historyRecyclerViewAdapter.clearAdapter()
            historyRecyclerViewAdapter.notifyDataSetChanged()
            setupRecyclerView()
            // Rebuilds the menu, so the clear item hides now that nothing is left.
            invalidateOptionsMenu()
            true
        } else
            super.onOptionsItemSelected(item)
    }

    private fun setupView() {
        val toolbar = findViewById<Toolbar>(R.id.search_history_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.title = "История поиска"
        toolbar.setNavigationIcon(R.drawable.ic_action_navigation_arrow_back_inverted)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Looks up the RecyclerView again on every call. With searches present it builds a new
     * HistoryAdapter from cacheImpl.getSearches(); otherwise it leaves the adapter field as it was
     * and only hides the view.
     */
    private fun setupRecyclerView() {
        historyRecyclerView = findViewById(R.id.search_history_recycler_view)

        if (cacheImpl.getSearchesCount() > 0) {
            val items = cacheImpl.getSearches()
            historyRecyclerViewAdapter = HistoryAdapter(items)
            historyRecyclerView.layoutManager = LinearLayoutManager(this)
            historyRecyclerView.visibility = View.VISIBLE
            historyRecyclerView.adapter = historyRecyclerViewAdapter
        } else {
            historyRecyclerView.visibility = View.GONE
        }
    }
}
