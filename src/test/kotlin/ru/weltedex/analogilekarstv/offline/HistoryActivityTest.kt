/*
 * Tests the search history. Queries typed on the start screen are stored by saveSearch on its own
 * thread. So search polls the cache, for up to five seconds, until the query is on top and fewer
 * than 20 entries remain. The history screen is opened from the start screen's menu, and its rows,
 * clear item, click and long press are checked. Further tests check the cap of 19 entries, that a
 * repeated query moves to the top, and that five saveSearch calls made back to back are all kept.
 */
package ru.weltedex.analogilekarstv.offline

import android.app.Activity
import android.view.inputmethod.EditorInfo
import android.widget.AutoCompleteTextView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.weltedex.analogilekarstv.offline.cache.Preferences
import ru.weltedex.analogilekarstv.offline.extensions.cacheImpl
import ru.weltedex.analogilekarstv.offline.ui.activities.SearchActivity

@RunWith(RobolectricTestRunner::class)
class HistoryActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    // ALO_DB is first opened here: two first opens at once (saveSearch's thread and awaitTop) would both create its tables.
    private val start by lazy { Preferences.saveBooleanToPreferences(app, "GUIDE", true); open(TestServer.boot()).also { app.cacheImpl.getSearchesCount() } }

    /** saveSearch stores on a thread of its own: waits until the query is on top and the history is trimmed. */
    private fun awaitTop(query: String) {
        val deadline = System.currentTimeMillis() + 5000
        // Keeps looping while the newest entry differs from the query or 20 or more entries are
        // stored, so it also waits out the trim after an insert. After 5000 ms it gives up without
        // failing and leaves that to the assertions.
        while ((app.cacheImpl.getSearches().firstOrNull() != query || app.cacheImpl.getSearchesCount() >= 20) && System.currentTimeMillis() < deadline) Thread.sleep(20)
    }

    private fun search(query: String) {
        start.findViewById<AutoCompleteTextView>(R.id.start_search_view).apply { setText(query) }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // Takes the started search screen's intent off the queue without opening it, so later
        // nextStartedActivity checks see only what the history screen starts.
        shadowOf(app).nextStartedActivity
        awaitTop(query)
    }

    /**
     * Opens the history screen from the start screen's menu; each call opens a new instance.
     */
    private fun history() = open(shadowOf(start).clickMenuItem(R.id.action_go_to_search_history).let { shadowOf(app).nextStartedActivity })
    private fun rows(history: Activity) = history.findViewById<RecyclerView>(R.id.search_history_recycler_view)
    private fun menu(history: Activity) = history.findViewById<Toolbar>(R.id.search_history_toolbar).menu

    @Test
    fun historyShowsQueriesNewestFirstSearchesAgainAndClears() {
        search("Нурофен")
        search("Омез")
        search("Нурофен")

        val history = history()
        val list = rows(history)
        // Two rows, not three: searching "Нурофен" again moved it to the top instead of adding a
        // duplicate.
        assertEquals(listOf("Нурофен", "Омез"), (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.item_search_history_name).text.toString() })
        assertTrue(menu(history).findItem(R.id.clear).isVisible)
        // Clicking row 1 starts SearchActivity with "Омез" stored as SEARCH_ONE.
        list.getChildAt(1).performClick()
        assertEquals(SearchActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        assertEquals("Омез", Preferences.getStringFromPreferences(app, "SEARCH_ONE"))
        // A long press on row 0 does the same for "Нурофен", and it starts exactly one screen.
        longPress(list.getChildAt(0))
        assertEquals("Нурофен", Preferences.getStringFromPreferences(app, "SEARCH_ONE"))
        assertEquals(SearchActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        assertNull(shadowOf(app).nextStartedActivity)

        // Clear hides the list and empties the stored searches. A newly opened history then hides
        // the clear item.
        menu(history).performIdentifierAction(R.id.clear, 0)
        assertFalse(list.isShown)
        assertTrue(app.cacheImpl.getSearches().isEmpty())
        assertFalse(menu(history()).findItem(R.id.clear).isVisible)
    }

    @Test
    fun keepsTheNewest19AndMovesARepeatedQueryToTheTop() {
        // Searches 1 to 21, then 10 again: 22 searches, 21 distinct queries.
        for (i in listOf(1..21, 10..10).flatten()) search("запрос $i")

        assertEquals(19, rows(history()).adapter!!.itemCount)
        // "запрос 10" is first, followed by 21 down to 3 without 10, which is 18 entries, 19 in
        // all. Queries 1 and 2 are gone as the oldest, and 10 moved to the top instead of being
        // stored twice.
        assertEquals(listOf("запрос 10") + (21 downTo 3).filter { it != 10 }.map { "запрос $it" }, app.cacheImpl.getSearches())
    }

    @Test
    fun searchesSavedAtOnceAreAllKept() {
        // Touching start opens ALO_DB on this thread before the five concurrent saves begin.
        start
        val cache = app.cacheImpl
        // Five calls back to back, each storing on a thread of its own.
        for (i in 1..5) cache.saveSearch("запрос $i")
        val deadline = System.currentTimeMillis() + 5000
        while (cache.getSearchesCount() < 5 && System.currentTimeMillis() < deadline) Thread.sleep(20)
        // Compared as sets, since the order among the threads is not fixed.
        assertEquals((1..5).map { "запрос $it" }.toSet(), cache.getSearches().toSet())
    }
}
