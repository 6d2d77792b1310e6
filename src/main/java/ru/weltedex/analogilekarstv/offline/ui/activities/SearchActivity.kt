/*
 * Shows the results of a drug search in one screen and keeps the current query and the one to
 * return to in Preferences rather than in fields. An incoming intent, a picked suggestion or a
 * typed query each writes SEARCH_ONE and then calls search(). search() reads the stored query and
 * form id, asks RemoteImpl through the App's daoSession, and switches between a list of forms,
 * lists of original drugs and analogs, or an empty view. A forms result, automatically or through
 * the form adapter's listener, can call search() again. On start a chain of rating dialogs may
 * run, timed on a handler that onDestroy clears.
 */
package ru.weltedex.analogilekarstv.offline.ui.activities

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.util.TypedValue
import android.view.Menu
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import ru.weltedex.analogilekarstv.offline.R
import ru.weltedex.analogilekarstv.offline.cache.Preferences
import ru.weltedex.analogilekarstv.offline.extensions.cacheImpl
import ru.weltedex.analogilekarstv.offline.extensions.closeKeyboard
import ru.weltedex.analogilekarstv.offline.model.Drug
import ru.weltedex.analogilekarstv.offline.model.Form
import ru.weltedex.analogilekarstv.offline.protocol.FormAdapterListener
import ru.weltedex.analogilekarstv.offline.remote.RemoteImpl
import ru.weltedex.analogilekarstv.offline.ui.App
import ru.weltedex.analogilekarstv.offline.ui.adapters.AnalogAdapter
import ru.weltedex.analogilekarstv.offline.ui.adapters.FormAdapter
import ru.weltedex.analogilekarstv.offline.util.Rating
import ru.weltedex.analogilekarstv.offline.view.rating.DialogCreator
import ru.weltedex.analogilekarstv.offline.view.rating.FeedbackDialog
import ru.weltedex.analogilekarstv.offline.view.rating.LikedDialog
import ru.weltedex.analogilekarstv.offline.view.rating.RatingDialog
import ru.weltedex.analogilekarstv.offline.view.rating.ThanksDialog
import ru.weltedex.analogilekarstv.offline.view.rating.bar.OnRatingChangeListener
import ru.weltedex.analogilekarstv.offline.view.search.MaterialSearchView

class SearchActivity : AppCompatActivity() {

    /**
     * Assigned only in setupSearchView, so it is still uninitialized when onCreate first calls
     * onNewIntent; every use before that point has to check isInitialized.
     */
    private lateinit var searchView: MaterialSearchView
    private lateinit var formLayout: LinearLayout
    private lateinit var drugLayout: FrameLayout
    private lateinit var searchEmpty: LinearLayout
    /**
     * Kept as a field so the adapter's own listener can change its click flag after creation.
     */
    private var formAdapter: FormAdapter? = null
    /**
     * Filled on the first getSuggestions call and reused afterwards, so later calls skip
     * Preferences and the database.
     */
    private var suggestions: ArrayList<String>? = null
    private var likedDialog: LikedDialog? = null
    private var ratingDialog: RatingDialog? = null
    private var feedbackDialog: FeedbackDialog? = null
    private var thanksDialog: ThanksDialog? = null
    /**
     * Created with the activity on the main thread, so the delayed dialog steps posted to it run
     * on the UI thread.
     */
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)

        formLayout = findViewById(R.id.search_forms_layout)
        drugLayout = findViewById(R.id.search_drugs_layout)
        searchEmpty = findViewById(R.id.search_empty_view)

        // The launch intent is routed through onNewIntent so the first search runs the same way a
        // later intent would. It must come after the three layouts are found, because search()
        // changes their visibility. It must come before setupView so the toolbar title reads the
        // query this call stores.
        onNewIntent(intent)

        setupView()
        setupSearchView()
        showRatingIfNeeded()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        if (intent != null) {
            // Only the SEARCH action brings a new query. The whole query goes to SEARCH_ONE and
            // the text before the first comma goes to SEARCH_TWO as the back target: "abc,def"
            // stores "abc". Any other action reruns the search with what is already stored.
            if (intent.action == "ru.weltedex.analogilekarstv.offline.SEARCH") {
                val query = intent.getStringExtra("query")
                if (query != null) {
                        Preferences.saveStringToPreferences(this, Preferences.SEARCH_ONE, query)
                        Preferences.saveStringToPreferences(
                            this,
                            Preferences.SEARCH_TWO,
                            query.split(",").toTypedArray()[0]
                        )
                    }
                Preferences.setSearch(this, 1)
                search()
            } else {
                Preferences.setSearch(this, 1)
                search()
            }
            // An open screen shows the new query too; in onCreate the views are set up after this.
            if (::searchView.isInitialized) {
                supportActionBar?.title = Preferences.getStringFromPreferences(this, Preferences.SEARCH_ONE)
                searchView.setText(Preferences.getStringFromPreferences(this, Preferences.SEARCH_ONE))
            }
        }
    }

    /**
     * A dialog still waiting to follow the stars is not shown once the screen is gone.
     */
    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.view_search_menu, menu)
        val item = menu.findItem(R.id.action_search)
        // Hands the search view the toolbar item that opens it; relies on setupSearchView having
        // run in onCreate.
        searchView.setMenuItem(item)
        return true
    }

    override fun onBackPressed() {
        // Back is handled in three steps: close an open search box, else go back once to the
        // stored previous query, else leave the screen.
        when {
            searchView.isSearchOpen -> searchView.closeSearch()
            // Return to the stored previous query before leaving the screen
            Preferences.getStringFromPreferences(this, Preferences.SEARCH_TWO) != "" -> {
                val prevQuery = Preferences.getStringFromPreferences(this, Preferences.SEARCH_TWO)
                searchView.setText(prevQuery)
                Preferences.saveStringToPreferences(this, Preferences.SEARCH_ONE, prevQuery)
                // Removing SEARCH_TWO makes the next back press leave the screen unless a new
                // intent stores a previous query again.
                Preferences.removeFromPreferences(this, Preferences.SEARCH_TWO)
                supportActionBar?.title = prevQuery
                search()
            }
            else -> super.onBackPressed()
        }
    }

    fun search() {
        val query = Preferences.getStringFromPreferences(this, Preferences.SEARCH_ONE)
        val form = Preferences.getIntFromPreferences(this, Preferences.SEARCH_FORM)
        // runBlocking holds the calling main thread until RemoteImpl.search returns. Because of
        // this, the runOnUiThread blocks in setupEmptyView run at once, in order with the list
        // setup. daoSession!! throws if the App has no session.
        runBlocking {
            val daoSession = (application as App).daoSession
            val searchResult = RemoteImpl.search(daoSession!!, query, form)
            // Forms take precedence over drugs. Only when both are null is the empty view shown
            // and a failed search recorded.
            if (searchResult.forms != null) {
                setupEmptyView(false)
                setupFormsRecyclerView(searchResult.forms as List<Form>)
            } else if (searchResult.drugsOriginal != null) {
                setupEmptyView(false)
                setupDrugsRecyclerView(
                    searchResult.drugsOriginal as List<Drug>,
                    searchResult.drugsAnalog ?: emptyList()
                )
            } else {
                setupEmptyView(true)
                Preferences.setFailSearch(this@SearchActivity, 1)
            }
        }
    }

    private fun setupView() {
        val resultToolbar = findViewById<Toolbar>(R.id.search_result_toolbar)
        setSupportActionBar(resultToolbar)
        supportActionBar?.title = Preferences.getStringFromPreferences(this, Preferences.SEARCH_ONE)
        resultToolbar.setNavigationIcon(R.drawable.ic_action_navigation_arrow_back_inverted)
        // The arrow goes through onBackPressed, so it follows the same three-step order as the
        // system back key.
        resultToolbar.setNavigationOnClickListener {
            onBackPressed()
        }
    }

    private fun setupSearchView() {
        searchView = findViewById(R.id.search_result_view)
        searchView.setCursorDrawable(R.drawable.cursor)

        searchView.setText(Preferences.getStringFromPreferences(this, Preferences.SEARCH_ONE))

        // When no suggestions exist, no item click listener is set, but typed queries still work
        // through the listener below. The second getSuggestions call returns the cached field.
        if (getSuggestions().isNotEmpty()) {
            val suggestions = getSuggestions()
            searchView.setSuggestions(suggestions.toTypedArray())
            searchView.setOnItemClickListener { parent, view, position, _ ->
                // Double quotes are escaped before the query is saved and searched
                val queryText = parent.getItemAtPosition(position).toString().replace("\"", "\\\\\"")
                runBlocking {
                    // The escaped text is saved to the search history before the preferences
                    // change and the search runs.
                    cacheImpl.saveSearch(queryText)
                }
                Preferences.saveStringToPreferences(view.context, Preferences.SEARCH_ONE, queryText)
                Preferences.setSearch(view.context, 1)
                supportActionBar?.title = queryText
                searchView.setText(queryText)
                searchView.closeSearch()
                closeKeyboard()
                search()
            }
        }
        searchView.setOnQueryTextListener(object : MaterialSearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // Same escaping as a picked suggestion: each quote becomes two backslashes and a
                // quote, so a"b becomes a\\"b. The escaped form is what is saved, shown and
                // searched.
                val queryText = query.replace("\"", "\\\\\"")
                runBlocking {
                    cacheImpl.saveSearch(queryText)
                }
                supportActionBar?.title = queryText
                searchView.setText(queryText)
                Preferences.saveStringToPreferences(this@SearchActivity, Preferences.SEARCH_ONE, queryText)
                Preferences.setSearch(this@SearchActivity, 1)
                closeKeyboard()
                search()
                return false
            }

            override fun onQueryTextChange(newText: String?) {}
        })
    }

    private fun setupEmptyView(visibility: Boolean) {
        // runOnUiThread runs at once when already on the UI thread. Showing the empty view hides
        // both result layouts. Hiding it leaves the choice of layout to the setup methods.
        runOnUiThread {
            if (visibility) {
                drugLayout.visibility = View.GONE
                formLayout.visibility = View.GONE
                searchEmpty.visibility = View.VISIBLE
            } else {
                searchEmpty.visibility = View.GONE
            }
        }
    }

    private fun setupFormsRecyclerView(formList: List<Form>) {
        // A result of exactly two forms is resolved automatically: the second entry's drug name,
        // form name and form id are stored, SEARCH_TWO is cleared and search() runs again with
        // that form id. This repeats as long as the result is again a two-entry forms list.
        if (formList.size == 2) {
            Preferences.removeFromPreferences(this, Preferences.SEARCH_TWO)
            Preferences.saveStringToPreferences(this, Preferences.SEARCH_ONE, formList[1].drugName)
            Preferences.saveStringToPreferences(this, Preferences.SEARCH_FORM_NAME, formList[1].formName)
            Preferences.saveIntToPreferences(this, Preferences.SEARCH_FORM, formList[1].formId)
            supportActionBar?.title = Preferences.getStringFromPreferences(this, Preferences.SEARCH_ONE)

            search()
        } else {
            if (formList.isNotEmpty()) {
                formLayout.visibility = View.VISIBLE
                drugLayout.visibility = View.GONE
                supportActionBar?.title = Preferences.getStringFromPreferences(this, Preferences.SEARCH_ONE)

                val recyclerView = findViewById<RecyclerView>(R.id.search_forms_recycler_view)
                formAdapter = FormAdapter(formList)
                // The adapter starts clickable. Its listener can switch this off or on again,
                // rename the title and search box, and call back into this activity's search().
                formAdapter?.click = true
                formAdapter?.formAdapterListener = object : FormAdapterListener {
                    override fun changeParams(click: Boolean) {
                        formAdapter?.click = click
                    }

                    override fun changeName(name: String) {
                        supportActionBar?.title = name
                        searchView.setText(name)
                    }

                    override fun search() {
                        this@SearchActivity.search()
                    }
                }
                recyclerView.layoutManager = LinearLayoutManager(this)
                recyclerView.adapter = formAdapter
            } else {
                // An empty forms list shows the empty view and records a failed search.
                setupEmptyView(true)
                Preferences.setFailSearch(this, 1)
            }
        }
    }

    private fun setupDrugsRecyclerView(originalList: List<Drug>, analogsList: List<Drug>) {
        // Drug results clear the stored form id, so later queries are not filtered by this form.
        Preferences.removeFromPreferences(this, Preferences.SEARCH_FORM)

        val analogsTitle = findViewById<TextView>(R.id.search_drugs_title)
        val mOriginalRecyclerView = findViewById<RecyclerView>(R.id.search_original_recycler_view)
        val mDrugsRecyclerView = findViewById<RecyclerView>(R.id.search_drugs_recycler_view)

        formLayout.visibility = View.GONE
        drugLayout.visibility = View.VISIBLE

        // An empty originals list still shows the drug layout; only the list is emptied and a
        // failed search recorded.
        if (originalList.isNotEmpty()) {
            val adapter = AnalogAdapter(originalList, true)

            mOriginalRecyclerView.layoutManager = LinearLayoutManager(this)
            mOriginalRecyclerView.isNestedScrollingEnabled = false
            mOriginalRecyclerView.adapter = adapter
        } else {
            // No earlier drugs stay in the list.
            mOriginalRecyclerView.adapter = null
            Preferences.setFailSearch(this, 1)
        }

        // The title has three states. With analogs, it shows a small grey header above the analog
        // list. With originals but no analogs, it shows a larger black not-found message and hides
        // the list. With neither, both title and list are hidden.
        if (analogsList.isNotEmpty()) {
            analogsTitle.text = getString(R.string.point_analogues)
            analogsTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            analogsTitle.setTextColor(Color.parseColor("#9B9B9B"))
            analogsTitle.visibility = View.VISIBLE
            mDrugsRecyclerView.visibility = View.VISIBLE

            val adapter = AnalogAdapter(analogsList, false)

            mDrugsRecyclerView.layoutManager = LinearLayoutManager(this)
            mDrugsRecyclerView.isNestedScrollingEnabled = false
            mDrugsRecyclerView.adapter = adapter
        } else {
            when {
                originalList.isEmpty() -> {
                    analogsTitle.visibility = View.GONE
                    mDrugsRecyclerView.visibility = View.GONE
                }
                else -> {
                    analogsTitle.text = getString(R.string.analogs_are_not_found)
                    analogsTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                    analogsTitle.setTextColor(Color.parseColor("#000000"))
                    analogsTitle.isAllCaps = false
                    analogsTitle.visibility = View.VISIBLE
                    mDrugsRecyclerView.visibility = View.GONE
                }
            }
        }

    }

    /**
     * Suggestions are looked up in order: the field, then Preferences, then the database. A
     * database load is written back to Preferences, so later screens find it there. The lookup
     * blocks the main thread until the result arrives.
     */
    private fun getSuggestions(): ArrayList<String> {
        if (suggestions == null) {
            if (Preferences.getSuggestions(this).size >= 1) {
                suggestions = Preferences.getSuggestions(this)
            } else {
                // Load from the database and cache in preferences
                runBlocking {
                    suggestions = async {
                        val daoSession = (application as App).daoSession
                        RemoteImpl.getSuggestions(daoSession!!)
                    }.await()
                    Preferences.setSuggestions(this@SearchActivity, suggestions!!)
                }
            }
        }
        return suggestions!!
    }

    private fun showRatingIfNeeded() {
        val rating = Rating()
        // The dialog chain starts with the liked dialog only when Rating reports that a rating
        // prompt is due.
        if (rating.ifNeedShowRating(this)) {
            rating.showRating(this)
            showLikedDialog()
        }
    }

    private fun showLikedDialog() {
        // One button leads on to the star rating, the other straight to feedback.
        likedDialog = DialogCreator.createLikedDialog(this,
            View.OnClickListener { showRatingDialog() },
            View.OnClickListener { showFeedbackDialog() }
        )
        likedDialog?.show()
    }

    private fun showRatingDialog() {
        likedDialog?.dismiss()
        ratingDialog = DialogCreator.createRatingDialog(this, object : OnRatingChangeListener {
            override fun onRatingChange(rating: Float) {
                // The rating is truncated before it is stored and compared, so 4.5 counts as 4.
                Preferences.saveIntToPreferences(this@SearchActivity, Preferences.USER_RATING, rating.toInt())
                // A truncated 4 leads to the questions dialog, 5 to thanks, and anything lower to
                // feedback. Each step waits 2000 ms on the handler, so onDestroy can cancel it.
                when (rating.toInt()) {
                    4 -> handler.postDelayed({showQuestionsDialog()}, 2000)
                    5 -> handler.postDelayed({showThanksDialog()}, 2000)
                    else -> handler.postDelayed({showFeedbackDialog()}, 2000)
                }
            }
        })
        ratingDialog?.show()
    }

    fun showFeedbackDialog() {
        // Feedback can be reached from the liked, rating and question dialogs, so every one of
        // them that may still be open is dismissed first.
        likedDialog?.dismiss()
        ratingDialog?.dismiss()
        thanksDialog?.dismiss()
        feedbackDialog = DialogCreator.createFeedbackDialog(this)
        feedbackDialog?.show()
    }

    fun showQuestionsDialog() {
        ratingDialog?.dismiss()
        // The question dialog is stored in thanksDialog. Because of this, showFeedbackDialog's
        // dismiss of thanksDialog also closes it when its button is pressed.
        thanksDialog = DialogCreator.createQuestionDialog(this, View.OnClickListener {
            showFeedbackDialog()
            thanksDialog?.dismiss()
        })
        thanksDialog?.show()
    }

    fun showThanksDialog() {
        // Reached only from a five-star rating after the delay; the rating dialog is closed first.
        ratingDialog?.dismiss()
        thanksDialog = DialogCreator.createThanksDialog(this)
        thanksDialog?.show()
    }
}
