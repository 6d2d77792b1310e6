/*
 * Robolectric tests of the start screen, each booting the app through TestServer.boot with the
 * guide flag set and building StartActivity from the intent boot returns. The tests drive the
 * search field and button, the carousel pager and its arrows, the toolbar menu and the About
 * screen. They check which activity was started, through the shadow application's queue of started
 * intents, and what was saved to Preferences or the search cache. Timed behaviour is reached by
 * advancing the shared main looper rather than by waiting, so start() must run before any view is
 * looked up.
 */
package ru.weltedex.analogilekarstv.offline

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AutoCompleteTextView
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import ru.weltedex.analogilekarstv.offline.cache.Preferences
import ru.weltedex.analogilekarstv.offline.extensions.cacheImpl
import ru.weltedex.analogilekarstv.offline.ui.activities.AboutActivity
import ru.weltedex.analogilekarstv.offline.ui.activities.FavoritesActivity
import ru.weltedex.analogilekarstv.offline.ui.activities.HistoryActivity
import ru.weltedex.analogilekarstv.offline.ui.activities.SearchActivity
import ru.weltedex.analogilekarstv.offline.ui.activities.StartActivity
import java.time.Duration

// The suggestion drop-down only shows with native graphics, which surefire's argLine sets.
@RunWith(RobolectricTestRunner::class)
class StartActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * idleFor on this shadow moves the main looper's clock forward and runs whatever falls due,
     * which is how the carousel's timed steps are reached.
     */
    private val looper = shadowOf(Looper.getMainLooper())

    /** Boots the app with the guide already seen and opens the screen boot starts. */
    private fun start(): ActivityController<StartActivity> {
        // Saved before boot, so that the assertion below can expect StartActivity as boot's next
        // screen.
        Preferences.saveBooleanToPreferences(app, Preferences.GUIDE, true)
        val next = TestServer.boot()
        assertEquals(StartActivity::class.java.name, next.component?.className)
        // The window is marked focused because AutoCompleteTextView shows its drop-down only while
        // both the field and its window have focus.
        return Robolectric.buildActivity(StartActivity::class.java, next).setup().windowFocusChanged(true)
    }

    /**
     * Each call takes one intent off the queue, so a second call returns null unless another
     * activity was started in between.
     */
    private fun started(): Intent? = shadowOf(app).nextStartedActivity

    private fun pager(a: StartActivity): ViewPager = a.findViewById(R.id.main_view_pager)

    /** The comparison on the pager's current page as "dear name, cost | analog name, cost". */
    private fun shown(a: StartActivity): String {
        // The page's fragment must already have a view; the !! fails the test otherwise.
        val v = page(a).view!!
        fun text(id: Int) = v.findViewById<TextView>(id).text
        return "${text(R.id.expensive_name)} ${text(R.id.expensive_cost)} | ${text(R.id.analog_name)} ${text(R.id.analog_cost)}"
    }

    private fun page(a: StartActivity): Fragment = pager(a).let { it.adapter!!.instantiateItem(it, it.currentItem) as Fragment }

    /**
     * Robolectric draws no frames, so the frames of an arrow's scroll are run here; the scroll
     * ends well within the four seconds they span (the first arrow tap still slides at the
     * auto-advance's slow speed).
     */
    private fun settle(pager: ViewPager) {
        // Sixteen steps of 250 ms give 4 seconds of frames, and computeScroll after each step
        // moves the pager's scroller on.
        repeat(16) {
            looper.idleFor(Duration.ofMillis(250))
            pager.computeScroll()
        }
        looper.idle()
    }

    /**
     * The resource id the button's drawable was created from, which the tests compare with
     * R.drawable ids to tell the search icon from the clear icon.
     */
    private fun icon(button: ImageButton) = shadowOf(button.drawable).createdFromResId

    @Test
    fun typedLettersSuggestDrugsAndChosenOneIsSearched() {
        val a = start().get()
        val field = a.findViewById<AutoCompleteTextView>(R.id.start_search_view)
        // The field is focused so that the drop-down may show once the typed letters are filtered.
        field.requestFocus()
        field.setText("О")
        field.append("м")
        // Filtering can finish off the main thread, so the loop runs the looper and sleeps in real
        // time, for up to five seconds, until the drop-down is showing.
        val deadline = System.currentTimeMillis() + 5000
        while (!field.isPopupShowing && System.currentTimeMillis() < deadline) {
            looper.idle()
            Thread.sleep(20)
        }
        val list = shadowOf(app).latestListPopupWindow.listView!!
        val names = (0 until list.adapter.count).map { list.adapter.getItem(it) }
        assertEquals(listOf("Омез", "Омепразол", "Омепразол-Акрихин"), names)

        // Position 1 is "Омепразол" in the list asserted above, which is the name checked below.
        list.performItemClick(list.getChildAt(1), 1, 1)

        assertEquals(SearchActivity::class.java.name, started()?.component?.className)
        assertEquals("Омепразол", Preferences.getStringFromPreferences(app, Preferences.SEARCH_ONE))
        // The search history is written later, so it is polled for up to five seconds before it is
        // compared.
        val saved = System.currentTimeMillis() + 5000
        while (app.cacheImpl.getSearches().isEmpty() && System.currentTimeMillis() < saved) Thread.sleep(20)
        assertEquals(listOf("Омепразол"), app.cacheImpl.getSearches())
    }

    @Test
    fun searchKeyAndButtonFollowWhetherTheFieldIsEmpty() {
        val a = start().get()
        val field = a.findViewById<AutoCompleteTextView>(R.id.start_search_view)
        val button = a.findViewById<ImageButton>(R.id.start_search_button)
        // With the field empty the button shows the search icon, and the search key starts
        // nothing.
        assertEquals(R.drawable.ic_action_action_search_inverted, icon(button))
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertNull(started())

        field.setText("Нурофен")
        // Once the field has text the button becomes a clear button; clicking it below empties the
        // field, restores the search icon and starts no activity.
        assertEquals(R.drawable.ic_action_navigation_close, icon(button))
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals(SearchActivity::class.java.name, started()?.component?.className)
        assertEquals("Нурофен", Preferences.getStringFromPreferences(app, Preferences.SEARCH_ONE))

        button.performClick()
        assertEquals("", field.text.toString())
        assertEquals(R.drawable.ic_action_action_search_inverted, icon(button))
        assertNull(started())
    }

    @Test
    fun carouselAdvancesByItselfAndTappedDrugIsSearched() {
        val a = start().get()
        // The carousel opens on item 1.
        assertEquals(1, pager(a).currentItem)
        assertEquals("Но-шпа 185 ₽ | Дротаверин 20 ₽", shown(a))
        // The page is unchanged at 1.5 s but changed by 3.5 s, so the first automatic step falls
        // between them; the next one has come by 8.5 s.
        looper.idleFor(Duration.ofMillis(1500))
        assertEquals(1, pager(a).currentItem)
        looper.idleFor(Duration.ofMillis(2000))
        assertEquals("Омез 172 ₽ | Омепразол 30 ₽", shown(a))
        looper.idleFor(Duration.ofMillis(5000))
        assertEquals("Нурофен 166 ₽ | Ибупрофен 19 ₽", shown(a))

        // Tapping the analog side searches the analog's name, Ибупрофен, not the dearer drug's
        // name.
        page(a).view!!.findViewById<View>(R.id.analog_view).performClick()

        assertEquals(SearchActivity::class.java.name, started()?.component?.className)
        assertEquals("Ибупрофен", Preferences.getStringFromPreferences(app, Preferences.SEARCH_ONE))
    }

    @Test
    fun arrowsWrapAtBothEndsAndArrowOrTouchStopsAutoAdvance() {
        val controller = start()
        val a = controller.get()
        val pager = pager(a)
        // Going left from item 1 settles on 28. Going right from 28 reaches 29, which repeats item
        // 1's comparison, and after settling the pager is back on 1, so both ends wrap through a
        // repeated page.
        a.findViewById<View>(R.id.navigation_left).performClick()
        settle(pager)
        assertEquals(28, pager.currentItem)
        assertEquals("Отривин 187 ₽ | Ксилен 71 ₽", shown(a))

        a.findViewById<View>(R.id.navigation_right).performClick()
        assertEquals(29, pager.currentItem)
        assertEquals("Но-шпа 185 ₽ | Дротаверин 20 ₽", shown(a))
        settle(pager)
        assertEquals(1, pager.currentItem)
        // Twelve seconds pass with no change, showing that the arrow taps stopped the
        // auto-advance.
        looper.idleFor(Duration.ofSeconds(12))
        assertEquals(1, pager.currentItem)

        controller.pause().resume()
        val now = SystemClock.uptimeMillis()
        // A swipe of four events 20 ms apart, moving x from 200 to 100 at y 100. The page it
        // leaves must then hold for twelve seconds.
        listOf(MotionEvent.ACTION_DOWN to 200f, MotionEvent.ACTION_MOVE to 150f, MotionEvent.ACTION_MOVE to 100f, MotionEvent.ACTION_UP to 100f)
            .forEachIndexed { i, (action, x) -> pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 20L * i, action, x, 100f, 0)) }
        val swiped = pager.currentItem
        looper.idleFor(Duration.ofSeconds(12))
        assertEquals(swiped, pager.currentItem)
    }

    private fun chooseFromMenu(a: StartActivity, title: String): Intent? {
        val menu = a.findViewById<Toolbar>(R.id.start_toolbar).menu
        // single throws unless exactly one menu item has this title.
        val item = (0 until menu.size()).map { menu.getItem(it) }.single { it.title == title }
        menu.performIdentifierAction(item.itemId, 0)
        return started()
    }

    @Test
    fun menuOpensFavoritesHistoryAboutAndHome() {
        val a = start().get()
        assertEquals(FavoritesActivity::class.java.name, chooseFromMenu(a, "Моя аптечка")?.component?.className)
        assertEquals(HistoryActivity::class.java.name, chooseFromMenu(a, "История поиска")?.component?.className)
        assertEquals(AboutActivity::class.java.name, chooseFromMenu(a, "О приложении")?.component?.className)
        // "Выход" starts the home screen's MAIN intent instead of another activity of the app.
        val home = chooseFromMenu(a, "Выход")!!
        assertEquals(Intent.ACTION_MAIN, home.action)
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME))
    }

    @Test
    fun aboutSaysWhatTheAppIsAndArrowGoesBack() {
        // About is built from the very intent the menu item started.
        val about = Robolectric.buildActivity(AboutActivity::class.java, chooseFromMenu(start().get(), "О приложении")).setup().get()
        val toolbar = about.findViewById<Toolbar>(R.id.about_toolbar)
        assertEquals("О приложении", toolbar.title)
        val text = ArrayList<View>()
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the phrase, ignoring case, and
        // exactly one such view must exist.
        about.window.decorView.findViewsWithText(text, "помогает найти лекарство и его более дешёвые аналоги", View.FIND_VIEWS_WITH_TEXT)
        assertEquals(1, text.size)

        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.single { it is ImageButton }.performClick()

        // The toolbar's only ImageButton child is its navigation arrow, and clicking it finishes
        // the activity.
        assertTrue(about.isFinishing)
    }
}
