package ru.weltedex.analogilekarstv.offline.ui.activities

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import ru.weltedex.analogilekarstv.offline.R
import ru.weltedex.analogilekarstv.offline.cache.Comparsion
import ru.weltedex.analogilekarstv.offline.cache.Preferences
import ru.weltedex.analogilekarstv.offline.extensions.cacheImpl
import ru.weltedex.analogilekarstv.offline.extensions.closeKeyboard
import ru.weltedex.analogilekarstv.offline.protocol.PagerClickListener
import ru.weltedex.analogilekarstv.offline.remote.RemoteImpl
import ru.weltedex.analogilekarstv.offline.ui.App
import ru.weltedex.analogilekarstv.offline.ui.adapters.ComparsionAdapter
import ru.weltedex.analogilekarstv.offline.ui.adapters.SuggestionsAdapter
import ru.weltedex.analogilekarstv.offline.view.SemiCircleDrawable
import ru.weltedex.analogilekarstv.offline.view.SmoothViewPager
import ru.weltedex.analogilekarstv.offline.view.circular.CircularViewPagerHandler

/**
 * Home screen that combines a search field with autocomplete suggestions, a menu to other screens,
 * and a comparison pager that advances by itself until the user touches or steps through it.
 */
class StartActivity : AppCompatActivity() {

  private lateinit var searchView: AutoCompleteTextView
  private lateinit var searchButton: ImageButton
  /**
   * Stays null until setupViewPager runs, which is why onResume and onPause reach it through a
   * safe call.
   */
  private var handler: Handler? = null
  private lateinit var runnable: Runnable
  /**
   * Filled once by getSuggestions and then reused; setupSuggestions sorts this same list in place.
   */
  private var suggestions: ArrayList<String>? = null
  /**
   * Pager position that the auto-advance runnable moves from; page-change events also overwrite
   * it.
   */
  private var page: Int = 1

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_start)
    // Order matters: setupView assigns searchView before setupSuggestions attaches an adapter to
    // it, and setupViewPager creates handler and runnable before onResume posts them.
    setupView()
    setupSuggestions()
    setupViewPager()
  }

  override fun onResume() {
    super.onResume()
    // The first automatic advance comes 2000 ms after resuming; after that the runnable reposts
    // itself every 5000 ms.
    handler?.postDelayed(runnable, 2000)
  }

  override fun onPause() {
    super.onPause()
    // Stops the auto-advance chain while the screen is not in front; onResume starts it again.
    handler?.removeCallbacks(runnable)
  }


  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    menuInflater.inflate(R.menu.activity_start_menu, menu)
    return true
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    when (item.itemId) {
      R.id.action_go_to_favorites -> {
        startActivity(Intent(this, FavoritesActivity::class.java))
        return true
      }
      R.id.action_go_to_search_history -> {
        startActivity(Intent(this, HistoryActivity::class.java))
        return true
      }
      R.id.action_go_to_about -> {
        startActivity(Intent(this, AboutActivity::class.java))
        return true
      }
      R.id.action_exit -> {
        // Opens the launcher home screen rather than finishing this activity.
        startActivity(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK))
        return true
      }
      else -> return super.onOptionsItemSelected(item)
    }
  }


  private fun setupView() {
    val toolbar = findViewById<Toolbar>(R.id.start_toolbar)
    setSupportActionBar(toolbar)
    supportActionBar?.title = "Аналоги лекарств"

    searchView = findViewById(R.id.start_search_view)
    // Runs a search only on the keyboard's search action with non-empty text; returning false for
    // an empty field leaves the action to default handling.
    searchView.setOnEditorActionListener { v, actionId, event ->
      if (actionId == EditorInfo.IME_ACTION_SEARCH) {
        if (searchView.text.toString() == "") {
          return@setOnEditorActionListener false
        }
        startSearch()
        return@setOnEditorActionListener true
      }
      false
    }
    searchView.addTextChangedListener(object : TextWatcher {
      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
      // Shows the search icon for an empty field and the close icon otherwise, so the button
      // signals what a tap will do.
      override fun afterTextChanged(s: Editable?) {
        if (searchView.text.toString() == "") {
          searchButton.setImageResource(R.drawable.ic_action_action_search_inverted)
        } else {
          searchButton.setImageResource(R.drawable.ic_action_navigation_close)
        }
      }
    })

    searchButton = findViewById(R.id.start_search_button)
    // One button does two jobs: on an empty field it focuses the input, otherwise it clears the
    // text, and the watcher above then switches the icon back.
    searchButton.setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View) {
        if (searchView.text.toString() == "") {
          searchView.requestFocus()
        } else {
          searchView.setText("")
        }
      }
    })
    searchButton.setImageResource(R.drawable.ic_action_action_search_inverted)

    // Keeps the soft keyboard hidden when the screen opens.
    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
  }

  private fun startSearch() {
    if (searchView.text.toString() != "") {
      // Each double quote becomes two backslashes and a quote before saving, so ab"c is stored as
      // ab\\"c.
      val text = searchView.text.toString().replace("\"", "\\\\\"")
      // runBlocking waits for saveSearch to finish before preferences are written and the next
      // screen starts.
      runBlocking {
        launch {
          cacheImpl.saveSearch(text)
        }
      }
      // The intent below carries no extras; the query is handed over by storing it under
      // SEARCH_ONE and clearing SEARCH_TWO.
      Preferences.saveStringToPreferences(this, Preferences.SEARCH_ONE, text)
      Preferences.removeFromPreferences(this, Preferences.SEARCH_TWO)
      this.closeKeyboard()
      startActivity(Intent(this, SearchActivity::class.java))
    }
  }

  private fun setupSuggestions() {
    val list = getSuggestions()
    // With no suggestions no adapter is set, so the field offers no autocomplete.
    if (list.size > 0) {
      list.sort()
      val suggestionsAdapter = SuggestionsAdapter(applicationContext, R.layout.widget_material_view_suggestions, R.id.suggestion_text, list)
      searchView.setAdapter(suggestionsAdapter)
      // The dropdown appears only after two typed characters.
      searchView.threshold = 2

      searchView.onItemClickListener = object : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
          // AutoCompleteTextView puts the chosen suggestion into the field before this listener
          // runs, so startSearch reads the selected text.
          startSearch()
        }

      }
    }
  }

  @SuppressLint("ClickableViewAccessibility")
  private fun setupViewPager() {
    val viewPager = findViewById<SmoothViewPager>(R.id.main_view_pager)
    val adapter = ComparsionAdapter(this, supportFragmentManager, Comparsion.getComparsionList())
    // A factor of 15 slows the automatic scrolls; any manual navigation below resets it to 1.0.
    viewPager.setScrollDurationFactor(15.0)
    adapter.setPagerClickListener(object : PagerClickListener {
      override fun onClick(query: String) {
        // A tap on a pager page fills the field with that page's query and searches right away.
        searchView.setText(query);
        startSearch();
      }
    })
    viewPager.adapter = adapter
    val handlerCircular = CircularViewPagerHandler(viewPager)
    handlerCircular.setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
      override fun onPageSelected(position: Int) {
        // Keeps page in step with swipes and button steps, so the next automatic advance continues
        // from the page shown.
        page = position
      }
    })
    viewPager.addOnPageChangeListener(handlerCircular)
    handler = Handler()
    // Auto-advances the pager, wrapping back to the first page after the last one
    runnable = object : Runnable {
      override fun run() {
        // With 5 pages, page 5 goes to 1 and page 3 goes to 4.
        if (adapter.getCount() == page) {
          page = 1
        } else {
          page++
        }
        viewPager.setCurrentItem(page, true)
        handler?.postDelayed(this, 5000)
      }
    }
    val navigationLeft = findViewById<ImageButton>(R.id.navigation_left)
    // Both navigation buttons use a half-circle in black at alpha 0x40, facing opposite
    // directions.
    navigationLeft.setImageDrawable(SemiCircleDrawable(Color.parseColor("#40000000"), SemiCircleDrawable.Direction.RIGHT))
    val navigationRight = findViewById<ImageButton>(R.id.navigation_right)
    navigationRight.setImageDrawable(SemiCircleDrawable(Color.parseColor("#40000000"), SemiCircleDrawable.Direction.LEFT))
    navigationLeft.setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View) {
        // get current item
        val current = viewPager.getCurrentItem()
        viewPager.setCurrentItem(current - 1, true)
        // Stepping by hand ends the auto-advance until onResume posts it again, and restores the
        // normal scroll speed.
        handler?.removeCallbacks(runnable)
        viewPager.setScrollDurationFactor(1.0)
      }
    })
    navigationRight.setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View) {
        // get current item
        val current = viewPager.getCurrentItem()
        viewPager.setCurrentItem(current + 1, true)
        handler?.removeCallbacks(runnable)
        viewPager.setScrollDurationFactor(1.0)
      }
    })
    viewPager.setOnTouchListener(object : View.OnTouchListener {
      override fun onTouch(v: View, event: MotionEvent): Boolean {
        handler?.removeCallbacks(runnable)
        viewPager.setScrollDurationFactor(1.0)
        // Returning false leaves the touch to the pager, so swipes still work after auto-advance
        // is stopped.
        return false
      }
    })
  }

  private fun getSuggestions(): ArrayList<String> {
    // Loaded only on the first call; stored suggestions are preferred, and only when none are
    // stored is the remote source queried and its result saved for later.
    if (suggestions == null) {
      if (Preferences.getSuggestions(this).size >= 1) {
        suggestions = Preferences.getSuggestions(this)
      } else {
        runBlocking {
          // runBlocking holds the calling thread until the DAO-backed fetch returns.
          val deferredSuggestions: Deferred<ArrayList<String>> = async { RemoteImpl.getSuggestions((application as App).daoSession!!) }
          suggestions = deferredSuggestions.await()
          Preferences.setSuggestions(this@StartActivity, suggestions!!)
        }
      }
    }
    // Both branches above assign suggestions, so it is set by the time this line runs.
    return suggestions!!
  }

}
