/*
 * Covers the rating prompt. laterRun fakes a third run whose first search was some days back,
 * using the RUN_COUNT and LAST_TIMESTAMP preferences. One test goes through the dialog screens:
 * the like question, the stars, what to improve and the store review. Another checks that nothing
 * follows stars given just before the search screen is destroyed. A third calls
 * Rating.ifNeedShowRating directly, once for each rule: run count, a day passed, failed searches,
 * 15 days after a prompt, and a stored like. The last test checks that a search finding nothing
 * shows no dialog.
 */
package ru.weltedex.analogilekarstv.offline

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.weltedex.analogilekarstv.offline.cache.Preferences
import ru.weltedex.analogilekarstv.offline.ui.activities.SearchActivity
import ru.weltedex.analogilekarstv.offline.util.Rating
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RatingTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Seconds in a day; every timestamp here is in whole seconds.
     */
    private val day = 86400

    /**
     * Current Unix time in seconds as an Int, the unit that LAST_TIMESTAMP is stored in.
     */
    private fun now() = (System.currentTimeMillis() / 1000).toInt()

    /** A third run whose first search was [daysAgo] days ago. */
    private fun laterRun(daysAgo: Int) {
        Preferences.saveIntToPreferences(app, "RUN_COUNT", 3)
        Preferences.saveIntToPreferences(app, "LAST_TIMESTAMP", now() - daysAgo * day)
    }

    private fun click(id: Int) {
        // Clicks a view in the newest dialog, then drains the main looper so the next dialog
        // screen is in place before it is read.
        ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun title() = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.thanks_dialog_title).text.toString()

    @Test
    fun likedAppIsRatedAndFourStarsLeadToFeedbackInTheStore() {
        laterRun(2)
        // Two days into a third run, a search that finds drugs brings up the like question.
        searchFromStart("Но-шпа")
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals("Вам нравится приложение?", title())

        // Saying yes stores LIKE_DIALOG as true and moves on to the stars.
        click(R.id.thanks_dialog_positive_button)
        assertTrue(Preferences.getBooleanFromPreferences(app, "LIKE_DIALOG"))
        val stars = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(R.id.rating_bar)
        // Child 3 of the bar is the fourth star, giving the stored rating 4.
        stars.getChildAt(3).performClick()
        // Two seconds of looper time pass before the rating and the new title are read, so
        // anything delayed after the star tap has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(4, Preferences.getIntFromPreferences(app, "USER_RATING"))
        assertEquals("Что нам улучшить?", title())

        click(R.id.thanks_dialog_positive_button)
        assertEquals("Оставьте отзыв", title())
        click(R.id.thanks_dialog_positive_button)
        // The last positive button opens the store page for this package through a market URI and
        // closes the dialog.
        val store = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=" + app.packageName, store.dataString)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun starsGivenJustBeforeLeavingShowNothingLater() {
        laterRun(2)
        TestServer.boot()
        // With SEARCH_ONE set, a SearchActivity built without an intent searches "Но-шпа" when set
        // up.
        Preferences.saveStringToPreferences(app, "SEARCH_ONE", "Но-шпа")
        val search = Robolectric.buildActivity(SearchActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        click(R.id.thanks_dialog_positive_button)
        // Child 4 is the fifth star.
        ShadowDialog.getLatestDialog().findViewById<ViewGroup>(R.id.rating_bar).getChildAt(4).performClick()
        val stars = ShadowDialog.getLatestDialog()

        // The screen is finished and destroyed before three seconds of looper time pass.
        search.get().finish()
        search.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // The latest dialog is still the star dialog, so nothing was shown after leaving.
        assertSame(stars, ShadowDialog.getLatestDialog())
    }

    @Test
    fun promptWaitsForThirdRunADayOrFifteenDaysAndGoodSearches() {
        val rating = Rating()
        // First run: the day starts now, nothing shows.
        assertFalse(rating.ifNeedShowRating(app))
        // The first call stores the current time as LAST_TIMESTAMP, checked to within five
        // seconds.
        assertTrue(now() - Preferences.getIntFromPreferences(app, "LAST_TIMESTAMP") < 5)
        Preferences.setSearch(app, 4)

        // A second run is too early even two days on.
        Preferences.saveIntToPreferences(app, "RUN_COUNT", 2)
        Preferences.saveIntToPreferences(app, "LAST_TIMESTAMP", now() - 2 * day)
        assertFalse(rating.ifNeedShowRating(app))
        // On the third run, 0 days is too soon and 2 days passes.
        laterRun(0)
        assertFalse(rating.ifNeedShowRating(app))
        laterRun(2)
        assertTrue(rating.ifNeedShowRating(app))
        // setFailSearch(app, 3) holds the prompt back, and setFailSearch(app, -1) lets it through
        // again with the other conditions unchanged.
        Preferences.setFailSearch(app, 3)
        assertFalse(rating.ifNeedShowRating(app))
        Preferences.setFailSearch(app, -1)
        assertTrue(rating.ifNeedShowRating(app))

        // After a prompt the next one waits 15 days.
        rating.showRating(app)
        laterRun(14)
        assertFalse(rating.ifNeedShowRating(app))
        laterRun(16)
        assertTrue(rating.ifNeedShowRating(app))

        // A stored like blocks the prompt even with every other condition met.
        Preferences.saveBooleanToPreferences(app, "LIKE_DIALOG", true)
        assertFalse(rating.ifNeedShowRating(app))
    }

    @Test
    fun searchThatFindsNothingCountsAsFailed() {
        laterRun(2)
        // "Аспирин" finds nothing; even on a third run two days on, no dialog is shown.
        searchFromStart("Аспирин")
        assertNull(ShadowDialog.getLatestDialog())
    }
}
