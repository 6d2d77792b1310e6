/*
 * Shows the list built by RemoteImpl.getByActive for one active substance, titled with that
 * substance's name. DrugActivity starts it with the "active_name" and "active_id" extras. onCreate
 * first copies the extras into two fields through onNewIntent, and only then do the toolbar and
 * the list read those fields, so that order must hold. It reuses the activity_brand layout and its
 * brand_ view ids.
 */
package ru.weltedex.analogilekarstv.offline.ui.activities

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ru.weltedex.analogilekarstv.offline.R
import ru.weltedex.analogilekarstv.offline.remote.RemoteImpl
import ru.weltedex.analogilekarstv.offline.ui.App
import ru.weltedex.analogilekarstv.offline.ui.adapters.AnalogAdapter

class ActiveActivity : AppCompatActivity() {

    private var activeId = 0
    private var activeName = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_brand)

        // Parses the launch intent here so activeName and activeId are set before setupToolbar and
        // setupRecyclerView use them.
        onNewIntent(intent)
        setupToolbar()
        setupRecyclerView()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.apply {
            // A missing name becomes an empty title and a missing id becomes 0.
            activeName = getStringExtra("active_name") ?: ""
            activeId = getIntExtra("active_id", 0)
        }
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.brand_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.title = activeName
        toolbar.setNavigationIcon(R.drawable.ic_action_navigation_arrow_back_inverted)
        toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    private fun setupRecyclerView() {
        // The !! throws if App has no daoSession yet.
        val cards = RemoteImpl.getByActive(daoSession = (application as App).daoSession!!, activeId = activeId)

        findViewById<RecyclerView>(R.id.brand_recycler_view).apply {
            layoutManager = LinearLayoutManager(this@ActiveActivity)
            adapter = AnalogAdapter(list = cards, original = false)
        }
    }
}
