/*
 * Shows one saved favourite drug with its active substance, manufacturer, price and a list of
 * content entries parsed from a JSON string, plus a menu action that deletes it. In onCreate the
 * favourite's name is read from preferences under FAVORITE_NAME and the record is looked up
 * through cacheImpl. The toolbar is installed before setupFavoriteView runs, so the action bar
 * exists when the name is written as its title.
 */
package ru.weltedex.analogilekarstv.offline.ui.activities

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.json.JSONException
import org.json.JSONObject
import ru.weltedex.analogilekarstv.offline.R
import ru.weltedex.analogilekarstv.offline.cache.Preferences
import ru.weltedex.analogilekarstv.offline.extensions.cacheImpl
import ru.weltedex.analogilekarstv.offline.model.Content
import ru.weltedex.analogilekarstv.offline.model.Favorite
import ru.weltedex.analogilekarstv.offline.ui.adapters.ContentAdapter
import androidx.appcompat.app.AppCompatActivity

class FavoriteActivity : AppCompatActivity() {

    private lateinit var activeTextView: TextView
    private lateinit var brandTextView: TextView
    private lateinit var costTextView: TextView
    private lateinit var contentRecyclerView: RecyclerView

    private lateinit var favorite: Favorite

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_favorite)

        activeTextView = findViewById(R.id.drug_active_substance)
        brandTextView = findViewById(R.id.drug_manufacturer)
        costTextView = findViewById(R.id.drug_cost)
        contentRecyclerView = findViewById(R.id.favorite_content)

        // favorite is lateinit and the delete action reads favorite.name, so it must be assigned
        // here before any menu item can be chosen.
        favorite = cacheImpl.getFavorite(Preferences.getStringFromPreferences(this, Preferences.FAVORITE_NAME))

        setupToolbar()
        // setupToolbar first sets the title to an empty string; this call then replaces it with
        // the stored name.
        setupFavoriteView(Preferences.getStringFromPreferences(this, Preferences.FAVORITE_NAME), favorite)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_favorite_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_delete -> {
                // The record is removed by the cached record's own name, which need not equal the
                // preferences string shown as the title; going back then returns to the previous
                // screen.
                cacheImpl.removeFavorite(favorite.name)
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        if (supportActionBar != null) {
            supportActionBar!!.title = ""
        }
        toolbar.setNavigationIcon(R.drawable.ic_action_navigation_arrow_back_inverted)
        toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    private fun setupFavoriteView(name: String, favorite: Favorite) {
        val contentList = ArrayList<Content>()

        if (supportActionBar != null) {
            supportActionBar!!.title = name
        }
        activeTextView.text = favorite.activeName
        brandTextView.text = favorite.brandName

        // A cost of 0 is treated as missing data; a cost of 150, for example, is shown as "Цена
        // 150 руб.".
        if (favorite.cost != 0) costTextView.text = "Цена ${favorite.cost} руб."
        else costTextView.text = "Нет данных"

        try {
            // Content stored as the literal text "null" is skipped, leaving the list empty.
            if (favorite.content != "null") {
                // Each top-level key becomes one Content(key, value) row, so {"A":"x","B":"y"}
                // yields two rows.
                val jsonObject = JSONObject(favorite.content)
                jsonObject.keys().forEach { key: String ->
                    val valueObject = jsonObject.getString(key)
                    contentList.add(Content(key, valueObject))
                }
            }
        } catch (jsonException: JSONException) {
            // On malformed JSON, rows added before the failure are kept and the rest of the screen
            // still shows.
            jsonException.printStackTrace()
        }

        // With no rows, the RecyclerView gets no adapter and shows nothing.
        if (contentList.size > 0) {
            val contentLayoutManager = LinearLayoutManager(this)
            contentRecyclerView.isNestedScrollingEnabled = false
            // The adapter receives the same layout manager instance that is attached on the next
            // line.
            contentRecyclerView.adapter = ContentAdapter(contentLayoutManager, contentList)
            contentRecyclerView.layoutManager = contentLayoutManager
        }
    }
}
