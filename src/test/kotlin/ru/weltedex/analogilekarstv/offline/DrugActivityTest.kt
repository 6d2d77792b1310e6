/*
 * Drives the drug card screen under Robolectric. Each test reaches a DrugActivity in one of two
 * ways: from a search result row, or by starting it directly with name_id and form_id extras. It
 * then checks the title, the text fields, the collapsing sections, the favorite star and the lists
 * that the active-substance and manufacturer fields open. The lazy start property runs before any
 * card is built, so the app is booted and past the guide. Activities started by clicks are taken
 * from the shadow application's queue of started intents and passed to open.
 */
package ru.weltedex.analogilekarstv.offline

import android.app.Activity
import android.content.Intent
import android.view.View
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
import ru.weltedex.analogilekarstv.offline.ui.activities.DrugActivity

@RunWith(RobolectricTestRunner::class)
class DrugActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * GUIDE is saved before TestServer.boot() so that the booted screen is the start screen, which
     * holds start_search_view. Being lazy, this runs once per test, and only in tests that touch
     * start.
     */
    private val start by lazy { Preferences.saveBooleanToPreferences(app, "GUIDE", true); open(TestServer.boot()) }

    /**
     * Clicks the view, then opens the intent that the click queued on the shadow application. The
     * same queue read by a later check would no longer see this intent.
     */
    private fun opens(view: View) = view.performClick().let { open(shadowOf(app).nextStartedActivity) }
    /**
     * Touches start first so the app is booted before the card is launched directly. card(5, 1)
     * and card(5, 3) are the same drug in two forms, which the star test treats as two products.
     */
    private fun card(nameId: Int, formId: Int) = start.let { open(Intent(app, DrugActivity::class.java).putExtra("name_id", nameId).putExtra("form_id", formId)) }
    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()
    /**
     * Gives the drawable resource id that the view's background was created from, so backgrounds
     * are compared as R.drawable ids.
     */
    private fun res(view: View, id: Int) = shadowOf(view.findViewById<View>(id).background).createdFromResId
    /**
     * Reads the resource id of the favorite menu item's current icon, so the border and fill star
     * states can be told apart.
     */
    private fun starIcon(drug: Activity) = shadowOf(drug.findViewById<Toolbar>(R.id.drug_toolbar).menu.findItem(R.id.favorite).icon).createdFromResId
    /**
     * Fires the favorite item as a tap would. The same call adds or removes the product depending
     * on the current state.
     */
    private fun toggleStar(drug: Activity) = drug.findViewById<Toolbar>(R.id.drug_toolbar).menu.performIdentifierAction(R.id.favorite, 0)
    /**
     * Reads each row of the brand list as "name: cost", the exact form the assertions compare
     * against.
     */
    private fun list(activity: Activity) = activity.findViewById<RecyclerView>(R.id.brand_recycler_view).let { l ->
        (0 until l.childCount).map { text(l.getChildAt(it), R.id.search_name) + ": " + text(l.getChildAt(it), R.id.search_cost) }
    }

    @Test
    fun resultRowOpensCheapestProductWithFoldingSections() {
        app.cacheImpl.getSearchesCount() // opens ALO_DB here first, not at once with saveSearch's thread
        // Sending the IME search action from the start field starts the search screen and also
        // saves the query to history on a thread of its own.
        start.findViewById<AutoCompleteTextView>(R.id.start_search_view).apply { setText("Но-шпа") }.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val search = open(shadowOf(app).nextStartedActivity)
        // Waits until that background save lands, so its thread is done before the card work and
        // the assertions run.
        while (app.cacheImpl.getSearches().isEmpty()) Thread.sleep(20)
        // The first row of the found drugs is "Но-шпа" at 185 to 310 roubles, and its card shows
        // 185, the low end of that range, for the 24-tablet product.
        val drug = opens(search.findViewById<RecyclerView>(R.id.search_original_recycler_view).getChildAt(0))

        assertEquals("Но-шпа таблетки 40 мг, 24 шт.", drug.supportActionBar!!.title)
        val root = drug.window.decorView
        // Reads the three fields from the whole window in one pass; the cost is rendered with its
        // "Цена … руб." wording.
        assertEquals(listOf("Дротаверин", "Санофи", "Цена 185 руб."), listOf(R.id.drug_active_substance, R.id.drug_manufacturer, R.id.drug_cost).map { text(root, it) })
        val sections = drug.findViewById<RecyclerView>(R.id.favorite_content)
        assertEquals(listOf("Показания", "Противопоказания", "Способ применения"), (0 until sections.childCount).map { text(sections.getChildAt(it), R.id.header_title) })
        val first = sections.getChildAt(0)
        // The first click expands the section: the content shows, the arrow turns up and the
        // header takes the white-top background. The second click below restores the down arrow
        // and the gray background.
        first.findViewById<View>(R.id.header_layout).performClick()
        assertTrue(first.findViewById<View>(R.id.content_text).isShown)
        assertEquals(listOf(R.drawable.ic_chevron_up, R.drawable.background_expandable_white_top), listOf(res(first, R.id.header_arrow), res(first, R.id.header_layout)))
        first.findViewById<View>(R.id.header_layout).performClick()
        assertFalse(first.findViewById<View>(R.id.content_text).isShown)
        assertEquals(listOf(R.drawable.ic_chevron_down, R.drawable.background_expandable_gray), listOf(res(first, R.id.header_arrow), res(first, R.id.header_layout)))

        // The back-to-analog control finishes the card rather than starting another screen.
        drug.findViewById<View>(R.id.drug_back_to_analog).performClick()
        assertTrue(drug.isFinishing)
    }

    @Test
    fun costZeroShowsNoDataAndContentNullNoSections() {
        // Drug 4 in form 1 has cost 0 and no content. The cost reads as the no-data text, and the
        // sections list gets no adapter at all rather than an empty one.
        val drug = card(4, 1)
        assertEquals("Нет данных", text(drug.window.decorView, R.id.drug_cost))
        assertNull(drug.findViewById<RecyclerView>(R.id.favorite_content).adapter)
    }

    @Test
    fun starSavesAndRemovesTheProduct() {
        val drug = card(5, 1)
        // A product that has never been starred shows the border icon.
        assertEquals(R.drawable.ic_action_favorite_star_border, starIcon(drug))
        toggleStar(drug)
        assertEquals(R.drawable.ic_action_favorite_star_fill, starIcon(drug))
        // One favorite is stored, holding the full product name and product id 501.
        assertEquals(listOf("Нурофен таблетки 200 мг, 10 шт." to 501), app.cacheImpl.getFavorites().map { it.name to it.productId })
        // A fresh card for the same drug and form reads the stored favorite and shows the filled
        // star.
        assertEquals(R.drawable.ic_action_favorite_star_fill, starIcon(card(5, 1)))
        // the same drug in another form is another product
        assertEquals(R.drawable.ic_action_favorite_star_border, starIcon(card(5, 3)))
        // Toggling again on the same activity removes the favorite, leaving the favorites list
        // empty.
        toggleStar(drug)
        assertEquals(R.drawable.ic_action_favorite_star_border, starIcon(drug))
        assertTrue(app.cacheImpl.getFavorites().isEmpty())
    }

    @Test
    fun activeSubstanceAndManufacturerListDrugsCheapestFirst() {
        val drug = card(2, 1)
        // Tapping the active substance opens a list titled with the substance. Drugs are ordered
        // by lowest price (20, 45, 185), and the drug with no prices comes last as "нет данных".
        val active = opens(drug.findViewById(R.id.drug_active_substance))
        assertEquals("Дротаверин", active.supportActionBar!!.title)
        assertEquals(listOf("Дротаверин: от 20 до 38 руб.", "Спазмол: от 45 руб.", "Но-шпа: от 185 до 310 руб.", "Дротаверин-Эллара: нет данных"), list(active))
        // The manufacturer list for "Озон" is likewise ordered by lowest price: 19, 20, 30.
        val brand = opens(drug.findViewById(R.id.drug_manufacturer))
        assertEquals("Озон", brand.supportActionBar!!.title)
        assertEquals(listOf("Ибупрофен: от 19 руб.", "Дротаверин: от 20 руб.", "Омепразол: от 30 руб."), list(brand))
        // Row 2 is "Омепразол" at 30, and tapping it opens the card of its 30-capsule product.
        val omeprazole = opens(brand.findViewById<RecyclerView>(R.id.brand_recycler_view).getChildAt(2))
        assertEquals("Омепразол капсулы 20 мг, 30 шт.", omeprazole.supportActionBar!!.title)
    }
}
