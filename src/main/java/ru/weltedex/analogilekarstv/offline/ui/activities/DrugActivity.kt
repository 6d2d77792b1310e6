/*
 * Shows one drug card, loaded through RemoteImpl.getProductAfterSearch from the "name_id" and
 * "form_id" extras, and lets the user toggle it as a favorite through cacheImpl. onCreate passes
 * its intent to onNewIntent, which loads only when "name_id" is present. getCard then binds the
 * views and fills the title, substance, manufacturer, cost and expandable content list. The menu
 * icon, the favorite toggle and the click handlers all read the shared card field at the moment
 * they run.
 */
package ru.weltedex.analogilekarstv.offline.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import ru.weltedex.analogilekarstv.offline.R
import ru.weltedex.analogilekarstv.offline.extensions.cacheImpl
import ru.weltedex.analogilekarstv.offline.model.Card
import ru.weltedex.analogilekarstv.offline.model.Content
import ru.weltedex.analogilekarstv.offline.model.Favorite
import ru.weltedex.analogilekarstv.offline.remote.RemoteImpl
import ru.weltedex.analogilekarstv.offline.ui.App
import ru.weltedex.analogilekarstv.offline.ui.adapters.ContentAdapter
import ru.weltedex.analogilekarstv.offline.view.FrameLayoutButton
import ru.weltedex.analogilekarstv.offline.view.expandable.ExpandableRecyclerView

class DrugActivity : AppCompatActivity() {

    /**
     * Placeholder until getCard replaces it, so anything that reads card before the load sees this
     * model.
     */
    private var card: Card = Card.fakeCardModel
    private lateinit var activeNameTextView: TextView
    private lateinit var brandNameTextView: TextView
    private lateinit var costTextView: TextView
    private lateinit var backButton: FrameLayoutButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_drug)
        // Sends the first intent down the same path as later ones, so all loading goes through
        // onNewIntent.
        onNewIntent(intent)
    }

    override fun onNewIntent(intent: Intent?) {
        intent?.apply {
            // Without "name_id" nothing is loaded and the views keep their layout defaults. A
            // missing "form_id" becomes 0.
            if (hasExtra("name_id")) {
                val nameId = intent.getIntExtra("name_id", 0)
                val formId = intent.getIntExtra("form_id", 0)
                getCard(nameId, formId)
            } else {
                super.onNewIntent(this)
            }
        } ?: super.onNewIntent(intent)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_add_favorite, menu)
        // Sets the star to match whether the current product name is already a favorite.
        menu.findItem(R.id.favorite).apply { changeIcon(this) }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.favorite -> {
                when {
                    // Toggles by product name: an existing favorite is removed, and otherwise a
                    // new one built from the card is saved. changeIcon then checks the cache again
                    // so the star follows the new state.
                    cacheImpl.isFavoriteExist(card.product) -> createFavorite().apply { cacheImpl.removeFavorite(this.name) }
                    else -> createFavorite().apply { cacheImpl.saveFavorite(this) }
                }.also { changeIcon(item) }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun getCard(nameId: Int, formId: Int) {
        // Views must be bound first, because the lines below assign to the lateinit text views and
        // the back button.
        setupToolbar()
        setupLayout()

        // The !! throws if App has no daoSession.
        card = RemoteImpl.getProductAfterSearch(daoSession = (application as App).daoSession!!, nameId = nameId, formId = formId)

        supportActionBar?.title = card.product
        activeNameTextView.text = card.activeName
        brandNameTextView.text = card.brandName
        // A cost of 0 or less shows the no-data label. For example, a cost of 250 gives "Цена 250
        // руб.".
        costTextView.text = when {
            card.cost > 0 -> "Цена ${card.cost} руб."
            else -> "Нет данных"
        }
        (backButton.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = 16
        // Keep the back button as wide and tall as the cost label
        costTextView.addOnLayoutChangeListener { view, left, _, right, _, _, _, _, _ ->
            backButton.layoutParams = LinearLayout.LayoutParams((right - left), view.height)
            (backButton.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = 16
        }
        setupContent(card.content)
    }

    private fun setupLayout() {
        // These handlers read card when tapped, so they pass the loaded card's name and id under
        // the keys that ActiveActivity and BrandActivity read.
        activeNameTextView = findViewById<TextView>(R.id.drug_active_substance).apply {
            this.setOnClickListener {
                startActivity(
                    Intent(this@DrugActivity, ActiveActivity::class.java)
                            .apply {
                                putExtra("active_name", card.activeName)
                                putExtra("active_id", card.activeId)
                            }
                )
            }
        }
        brandNameTextView = findViewById<TextView>(R.id.drug_manufacturer).apply {
            this.setOnClickListener {
                startActivity(
                    Intent(this@DrugActivity, BrandActivity::class.java)
                            .apply {
                                putExtra("brand_name", card.brandName)
                                putExtra("brand_id", card.brandId)
                            }
                )
            }
        }
        // Its size is later copied from the cost label by the layout listener in getCard.
        backButton = findViewById<FrameLayoutButton>(R.id.drug_back_to_analog).apply {
            setOnClickListener { onBackPressed() }
        }
        costTextView = findViewById(R.id.drug_cost)
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById(R.id.drug_toolbar))
        // The !! below throws if no action bar was set. The title stays blank until getCard sets
        // the product name.
        assert(supportActionBar != null)
        supportActionBar!!.title = ""
        findViewById<Toolbar>(R.id.drug_toolbar)
            .setNavigationIcon(R.drawable.ic_action_navigation_arrow_back_inverted)
        findViewById<Toolbar>(R.id.drug_toolbar)
            .setNavigationOnClickListener { onBackPressed() }
    }

    private fun setupContent(content: List<Content>) {
        // With no content the list gets no adapter or layout manager and shows nothing.
        if (content.isNotEmpty()) {
            val manager = LinearLayoutManager(this@DrugActivity)
            val adapter = ContentAdapter(manager, content)

            findViewById<ExpandableRecyclerView>(R.id.favorite_content).apply {
                isNestedScrollingEnabled = false
                setAdapter(adapter)
                layoutManager = manager
            }
        }
    }

    /**
     * Built fresh on each toggle from the current card; removal uses only its name.
     */
    private fun createFavorite(): Favorite {
        // The favorite keeps the product id, but lookup and removal go by product name.
        return Favorite(
            name = card.product,
            activeName = card.activeName,
            brandName = card.brandName,
            cost = card.cost,
            content = card.contentString,
            productId = card.productId
        )
    }

    private fun changeIcon(item: MenuItem) {
        // Ignores any item other than the favorite star, which is filled when the product name is
        // cached as a favorite and outlined otherwise.
        if (item.itemId == R.id.favorite) {
            when {
                cacheImpl.isFavoriteExist(card.product) -> item.setIcon(R.drawable.ic_action_favorite_star_fill)
                else -> item.setIcon(R.drawable.ic_action_favorite_star_border)
            }
        }
    }
}
