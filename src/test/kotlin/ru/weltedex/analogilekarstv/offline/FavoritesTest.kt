/*
 * Checks the "Моя аптечка" screen and the saved-product screen it opens. Products are saved by
 * tapping a drug card's star, and the list is reached from the start screen's options menu. A
 * tapped row opens FavoriteActivity. The second test stops TestServer before opening the list,
 * then checks that the favorite still shows its name, fields and sections. It also checks that
 * deleting from that screen removes the row once the list screen is resumed.
 */
package ru.weltedex.analogilekarstv.offline

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.weltedex.analogilekarstv.offline.cache.Preferences
import ru.weltedex.analogilekarstv.offline.extensions.cacheImpl
import ru.weltedex.analogilekarstv.offline.ui.activities.DrugActivity
import ru.weltedex.analogilekarstv.offline.ui.activities.FavoriteActivity
import ru.weltedex.analogilekarstv.offline.ui.activities.FavoritesActivity

@RunWith(RobolectricTestRunner::class)
class FavoritesTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * GUIDE is saved before booting so the start screen, with its menu, is what opens; being lazy,
     * this happens once per test.
     */
    private val start by lazy { Preferences.saveBooleanToPreferences(app, "GUIDE", true); open(TestServer.boot()) }

    /** Saves the cheapest product of a drug and form with its card's star. */
    private fun star(nameId: Int, formId: Int) = start.let {
        // Opens a new card for the pair and fires its favorite item once; calling this twice for
        // the same pair would remove the product again.
        open(Intent(app, DrugActivity::class.java).putExtra("name_id", nameId).putExtra("form_id", formId))
            .findViewById<Toolbar>(R.id.drug_toolbar).menu.performIdentifierAction(R.id.favorite, 0)
    }

    /**
     * Picks the favorites entry from the start screen's menu and opens the screen it starts. Each
     * call opens a new list instance.
     */
    private fun favorites() = open(shadowOf(start).clickMenuItem(R.id.action_go_to_favorites).let { shadowOf(app).nextStartedActivity })
    private fun rows(favorites: Activity) = favorites.findViewById<RecyclerView>(R.id.favorite_list_recycler_view)
    /**
     * Opens a fresh list, clicks the row at the given position and opens the favorite that the
     * click starts.
     */
    private fun favorite(position: Int) = open(rows(favorites()).getChildAt(position).performClick().let { shadowOf(app).nextStartedActivity })
    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    @Test
    fun myPharmacyListsSavedProductsOrSaysItIsEmpty() {
        val empty = favorites()
        assertEquals("Моя аптечка", empty.supportActionBar!!.title)
        assertEquals("В аптечке пока ничего нет", text(empty.window.decorView, R.id.favorite_list_empty_text_view))
        assertTrue(empty.findViewById<View>(R.id.favorite_list_empty_text_view).isShown)
        // With nothing saved, the empty text is shown and the list is hidden.
        assertFalse(rows(empty).isShown)

        star(1, 1)
        star(8, 2)
        val list = rows(favorites())
        // In both tests the rows follow the order in which the stars were tapped. In the next test
        // "Но-шпа" comes before "Дротаверин-Эллара", which alphabetical order would reverse.
        assertEquals(listOf("Но-шпа таблетки 40 мг, 24 шт.", "Омез капсулы 20 мг, 30 шт."), (0 until list.childCount).map { text(list.getChildAt(it), R.id.form_name) })

        // A long press starts FavoriteActivity; the null check after it shows that no second
        // activity was queued.
        longPress(list.getChildAt(1))
        assertEquals(FavoriteActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun favoriteShowsTheStoredProductAndDeleteRemovesIt() {
        star(1, 1)
        star(4, 1)
        TestServer.stop()

        // Built with a controller rather than through the menu, so the same list can later be
        // paused, stopped and resumed.
        val list = Robolectric.buildActivity(FavoritesActivity::class.java).setup()
        val favorite = open(rows(list.get()).getChildAt(0).performClick().let { shadowOf(app).nextStartedActivity })
        // Opening a row also stores the product name under the FAVORITE_NAME preference.
        assertEquals("Но-шпа таблетки 40 мг, 24 шт.", Preferences.getStringFromPreferences(app, Preferences.FAVORITE_NAME))
        assertEquals("Но-шпа таблетки 40 мг, 24 шт.", favorite.supportActionBar!!.title)
        val root = favorite.window.decorView
        assertEquals(listOf("Дротаверин", "Санофи", "Цена 185 руб."), listOf(R.id.drug_active_substance, R.id.drug_manufacturer, R.id.drug_cost).map { text(root, it) })
        val sections = favorite.findViewById<RecyclerView>(R.id.favorite_content)
        assertEquals(listOf("Показания", "Противопоказания", "Способ применения"), (0 until sections.childCount).map { text(sections.getChildAt(it), R.id.header_title) })
        // Section 2 holds the dosage text saved with the product.
        assertEquals("Внутрь по 1–2 таблетки 2–3 раза в сутки.", text(sections.getChildAt(2), R.id.content_text))

        // Deleting finishes the favorite screen and removes only that product; the second favorite
        // stays.
        favorite.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_delete, 0)
        assertTrue(favorite.isFinishing)
        assertEquals(listOf("Дротаверин-Эллара таблетки 40 мг, 20 шт."), app.cacheImpl.getFavorites().map { it.name })
        // Back on the list, the deleted one is gone.
        list.pause().stop().restart().start().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("Дротаверин-Эллара таблетки 40 мг, 20 шт."), rows(list.get()).let { l -> (0 until l.childCount).map { text(l.getChildAt(it), R.id.form_name) } })

        // cost 0 and content null
        val noData = favorite(0)
        assertEquals("Нет данных", text(noData.window.decorView, R.id.drug_cost))
        assertNull(noData.findViewById<RecyclerView>(R.id.favorite_content).adapter)
    }
}
