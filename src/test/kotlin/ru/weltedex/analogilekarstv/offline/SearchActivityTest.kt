/*
 * Drives SearchActivity. searchFromStart boots the app, enters a query on the start screen and
 * builds the search screen from the intent that starts. Other tests build the screen directly
 * after saving the SEARCH_ONE (and SEARCH_FORM) preferences, or send it a SEARCH intent from
 * outside. The tests read results through visibility: a forms list when the query spans several
 * forms, a found-drugs list beside an analog list, or the empty view. Each row is flattened into
 * its non-empty texts joined with " | ", so an assertion compares a whole row as one string.
 */
package ru.weltedex.analogilekarstv.offline

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.weltedex.analogilekarstv.offline.cache.Preferences
import ru.weltedex.analogilekarstv.offline.extensions.cacheImpl
import ru.weltedex.analogilekarstv.offline.ui.App
import ru.weltedex.analogilekarstv.offline.ui.activities.SearchActivity
import ru.weltedex.analogilekarstv.offline.ui.activities.StartActivity

/** Boots the app to the start screen, searches [query] there and opens the results screen it starts. */
internal fun searchFromStart(query: String): SearchActivity {
    val app = RuntimeEnvironment.getApplication()
    // GUIDE is set so the booted intent opens the start screen and not the guide.
    Preferences.saveBooleanToPreferences(app, "GUIDE", true)
    val start = Robolectric.buildActivity(StartActivity::class.java, TestServer.boot()).setup().get()
    val field = start.findViewById<AutoCompleteTextView>(R.id.start_search_view)
    field.setText(query)
    field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    // Builds the screen with its full lifecycle from the intent that the search action queued.
    val search = Robolectric.buildActivity(SearchActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    // Drains the main looper so that the results of the search are bound into the lists before
    // they are read.
    shadowOf(Looper.getMainLooper()).idle()
    return search
}

@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Collects texts depth first. Within a group, empty strings are dropped, so a row with a name
     * and an empty second label gives one entry. A bare empty TextView on its own still gives a
     * single empty string.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }.filter { it.isNotEmpty() }
        else -> emptyList()
    }

    private fun rows(activity: SearchActivity, id: Int): List<String> {
        val list = activity.findViewById<RecyclerView>(id)
        // One string per row, for example "Нурофен | от 220 руб.".
        return (0 until list.childCount).map { texts(list.getChildAt(it)).joinToString(" | ") }
    }

    /** Whether every row has the given background (yellow: found drugs, white: analogs). */
    private fun background(activity: SearchActivity, id: Int, drawable: Int): Boolean {
        val list = activity.findViewById<RecyclerView>(id)
        // Compares constant states, since each getDrawable call returns a new Drawable object. A
        // list with no rows passes trivially.
        val state = activity.getDrawable(drawable)!!.constantState
        return (0 until list.childCount).all { list.getChildAt(it).background.constantState == state }
    }

    private fun visible(activity: SearchActivity, id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE

    /**
     * Gives the first view of the type found depth first, or null if none is found.
     */
    private fun <T : View> find(view: View, type: Class<T>): T? {
        if (type.isInstance(view)) return type.cast(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), type)?.let { return it }
        return null
    }

    private fun waitForHistory(first: String) {
        val deadline = System.currentTimeMillis() + 5000
        // Polls for up to 5000 ms, then asserts, so a save that never lands fails with the
        // expected query in the message.
        while (app.cacheImpl.getSearches().firstOrNull() != first && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertEquals(first, app.cacheImpl.getSearches().firstOrNull())
    }

    @Test
    fun drugInSeveralFormsIsListedByFormAndTapSearchesThatForm() {
        val search = searchFromStart("Нурофен")

        assertTrue(visible(search, R.id.search_forms_layout))
        // "Нурофен" spans two forms, and each form gives two rows, its name and then the drug. So
        // child 3 is the suspension's "Нурофен".
        assertEquals(listOf("таблетки", "Нурофен", "суспензия", "Нурофен"), rows(search, R.id.search_forms_recycler_view))

        // Tapping that row searches only the suspension: "Нурофен" at 220, with "Ибупрофен" at 95
        // as its analog.
        search.findViewById<RecyclerView>(R.id.search_forms_recycler_view).getChildAt(3).performClick()
        idle()
        assertEquals("Нурофен", search.supportActionBar?.title)
        assertTrue(visible(search, R.id.search_drugs_layout))
        assertEquals(listOf("Нурофен | от 220 руб."), rows(search, R.id.search_original_recycler_view))
        assertEquals(listOf("Ибупрофен | от 95 руб."), rows(search, R.id.search_drugs_recycler_view))

        // The first back returns to the forms list; the second back, with nothing to return to,
        // finishes the screen.
        search.onBackPressed()
        idle()
        assertTrue(visible(search, R.id.search_forms_layout))
        assertFalse(search.isFinishing)
        search.onBackPressed()
        assertTrue(search.isFinishing)

        // A long press searches once, so back still restores the query before it.
        Preferences.saveStringToPreferences(app, "SEARCH_ONE", "Омепр")
        // Built without an intent, the screen searches the stored "Омепр", which lists the capsule
        // form with "Омепразол" at row 1.
        val held = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        idle()
        longPress(held.findViewById<RecyclerView>(R.id.search_forms_recycler_view).getChildAt(1))
        assertEquals(listOf("Омепразол | от 30 до 48 руб."), rows(held, R.id.search_original_recycler_view))
        held.onBackPressed()
        idle()
        // Back restores the title "Омепр" and the forms list.
        assertEquals("Омепр", held.supportActionBar?.title)
        assertTrue(visible(held, R.id.search_forms_layout))

        // A drug whose form is not in the database: nothing found, and the earlier forms go.
        (app as App).daoSession!!.database.execSQL("UPDATE drugs SET form_id = ? WHERE name_id = ?", arrayOf(4, 7))
        Preferences.saveStringToPreferences(app, "SEARCH_ONE", "Гептрал")
        held.search()
        assertTrue(visible(held, R.id.search_empty_view))
        assertFalse(visible(held, R.id.search_forms_layout))
    }

    @Test
    fun oneFormShowsDrugsAndCheapestAnalogsOrTellsWhatIsMissing() {
        val search = searchFromStart("Но-шпа")

        assertEquals("Но-шпа", search.supportActionBar?.title)
        // "Но-шпа" has one form, so the found-drug list shows at once, with its price range from
        // 185 to 310.
        assertEquals(listOf("Но-шпа | от 185 до 310 руб."), rows(search, R.id.search_original_recycler_view))
        assertEquals(
            listOf("Дротаверин | от 20 до 38 руб.", "Спазмол | от 45 руб.", "Дротаверин-Эллара | нет данных"),
            rows(search, R.id.search_drugs_recycler_view)
        )
        // Found drugs are drawn on the yellow background and analogs on the white one.
        assertTrue(background(search, R.id.search_original_recycler_view, R.drawable.search_yellow_background))
        assertTrue(background(search, R.id.search_drugs_recycler_view, R.drawable.search_white_background))
        // Only one drug in one form: back leaves at once.
        search.onBackPressed()
        assertTrue(search.isFinishing)

        // "Гептрал" is found but has no analogs: the analog title becomes the not-found string,
        // and the analog list is hidden.
        Preferences.saveStringToPreferences(app, "SEARCH_ONE", "Гептрал")
        val noAnalogs = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        idle()
        assertEquals(app.getString(R.string.analogs_are_not_found), noAnalogs.findViewById<TextView>(R.id.search_drugs_title).text)
        assertFalse(visible(noAnalogs, R.id.search_drugs_recycler_view))

        // "Аспирин" matches nothing, so only the empty view shows.
        Preferences.saveStringToPreferences(app, "SEARCH_ONE", "Аспирин")
        val nothing = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        idle()
        assertTrue(visible(nothing, R.id.search_empty_view))

        // Several drugs of one form: the analogs of the first stay when a later one has none.
        Preferences.saveStringToPreferences(app, "SEARCH_ONE", "ра")
        Preferences.saveIntToPreferences(app, "SEARCH_FORM", 1)
        val several = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        idle()
        assertEquals(listOf("Дротаверин-Эллара | нет данных", "Гептрал | от 1638 до 1985 руб."), rows(several, R.id.search_original_recycler_view))
        // These analogs belong to "Дротаверин-Эллара"; "Гептрал" has none, and they stay listed.
        assertEquals(
            listOf("Дротаверин | от 20 до 38 руб.", "Спазмол | от 45 руб.", "Но-шпа | от 185 до 310 руб."),
            rows(several, R.id.search_drugs_recycler_view)
        )

        // None of the drugs in that form: the earlier drugs go.
        Preferences.saveStringToPreferences(app, "SEARCH_ONE", "Омез")
        // "Омез" has no drug in form 1, so rerunning the search on the same screen empties the
        // found-drug list.
        Preferences.saveIntToPreferences(app, "SEARCH_FORM", 1)
        several.search()
        idle()
        assertEquals(emptyList<String>(), rows(several, R.id.search_original_recycler_view))
    }

    @Test
    fun searchBarSuggestsAndSearchesAgain() {
        val search = searchFromStart("Нурофен")
        val bar = search.findViewById<ViewGroup>(R.id.search_result_view)
        val field = find(bar, EditText::class.java)!!
        val suggestions = find(bar, ListView::class.java)!!

        // The toolbar's search action opens the search bar, whose field and suggestion list were
        // found above.
        search.findViewById<View>(R.id.search_result_toolbar).findViewById<View>(R.id.action_search).performClick()
        field.setText("Ом")
        val deadline = System.currentTimeMillis() + 5000
        // Idles the looper and sleeps in turn until the suggestion list becomes visible or 5000 ms
        // pass.
        while (suggestions.visibility != View.VISIBLE && System.currentTimeMillis() < deadline) { idle(); Thread.sleep(20) }
        assertTrue(suggestions.isShown)
        // The prefix "Ом" suggests these three names in this order.
        assertEquals(listOf("Омез", "Омепразол", "Омепразол-Акрихин"), (0 until suggestions.count).map { suggestions.getItemAtPosition(it) })

        // Clicking position 1, "Омепразол", searches it, closes the bar and puts the query on top
        // of the history.
        suggestions.performItemClick(suggestions.adapter.getView(1, null, suggestions), 1, 1)
        idle()
        assertFalse(bar.isShown)
        assertEquals("Омепразол", search.supportActionBar?.title)
        assertEquals(listOf("Омепразол | от 30 до 48 руб."), rows(search, R.id.search_original_recycler_view))
        waitForHistory("Омепразол")

        search.findViewById<View>(R.id.action_search).performClick()
        field.setText("Гептрал")
        // Sending the IME search action from the field does the same for typed text.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idle()
        assertFalse(bar.isShown)
        assertEquals("Гептрал", search.supportActionBar?.title)
        assertEquals(listOf("Гептрал | от 1638 до 1985 руб."), rows(search, R.id.search_original_recycler_view))
        waitForHistory("Гептрал")

        search.findViewById<View>(R.id.action_search).performClick()
        // With the bar open, back closes the bar and leaves the screen running.
        search.onBackPressed()
        assertFalse(bar.isShown)
        assertFalse(search.isFinishing)
    }

    @Test
    fun anotherAppsSearchShowsItsResults() {
        TestServer.boot()
        // An implicit SEARCH intent restricted to this package, carrying the query as the "query"
        // extra.
        val intent = Intent("ru.weltedex.analogilekarstv.offline.SEARCH").setPackage(app.packageName).putExtra("query", "Омепр")
        // Resolving through the package manager finds the activity that handles the action, and
        // its class is then set on the intent so the controller builds that activity.
        val target = app.packageManager.resolveActivity(intent, 0)!!.activityInfo
        val controller = Robolectric.buildActivity(SearchActivity::class.java, intent.setClassName(target.packageName, target.name)).setup()
        val search = controller.get()
        idle()

        assertEquals("Омепр", search.supportActionBar?.title)
        // "Омепр" spans one form with two drugs, so the forms list shows the form name and both
        // drugs.
        assertEquals(listOf("капсулы", "Омепразол", "Омепразол-Акрихин"), rows(search, R.id.search_forms_recycler_view))

        // The screen is single-top: a further search reaches the open screen.
        controller.newIntent(Intent("ru.weltedex.analogilekarstv.offline.SEARCH").putExtra("query", "Омез"))
        idle()
        assertEquals("Омез", search.supportActionBar?.title)
        assertEquals(listOf("Омез | от 172 до 395 руб."), rows(search, R.id.search_original_recycler_view))
    }
}
