/*
 * Walks the onboarding guide. The first boot intent leads to GuideActivity, whose pager has three
 * pages and one indicator child per page. The next button moves one page per click, and the third
 * click starts StartActivity and finishes the guide. A second guide, built without an intent, is
 * left through the skip control. A final boot then leads straight to StartActivity.
 */
package ru.weltedex.analogilekarstv.offline

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.weltedex.analogilekarstv.offline.ui.activities.GuideActivity
import ru.weltedex.analogilekarstv.offline.ui.activities.StartActivity

@RunWith(RobolectricTestRunner::class)
class GuideActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Runs pending main-looper tasks, which the pager needs after each click before its current
     * page is read.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The title and text of the page the pager shows, which has an image. */
    private fun page(guide: Activity): List<String> {
        val pager = guide.findViewById<ViewPager>(R.id.activity_guide_view_pager)
        // The shown page is the one child whose left edge equals currentItem times the pager
        // width. For example, item 2 on a 480-pixel pager sits at 960. single fails if no child or
        // more than one child matches.
        val view = (0 until pager.childCount).map { pager.getChildAt(it) }.single { it.left == pager.currentItem * pager.width }
        // Every page is expected to carry an image, not just text.
        assertNotNull(view.findViewById<ImageView>(R.id.widget_guide_image).drawable)
        return listOf(R.id.widget_guide_title, R.id.widget_guide_description).map { view.findViewById<TextView>(it).text.toString() }
    }

    @Test
    fun guideTurnsThreePagesThenOpensStartAndIsNotShownAgain() {
        val intent = TestServer.boot()
        assertEquals(GuideActivity::class.java.name, intent.component?.className)
        val guide = Robolectric.buildActivity(GuideActivity::class.java, intent).setup().get()
        idle()
        // Three indicator children, one for each page checked below.
        assertEquals(3, guide.findViewById<ViewGroup>(R.id.activity_guide_indicator).childCount)
        val next = guide.findViewById<View>(R.id.activity_guide_next_button)

        assertEquals(listOf("Используйте поиск", "Ищите дешевые аналоги с помощью \n интуитивно-понятного поиска"), page(guide))
        next.performClick(); idle()
        assertEquals("Добавляйте в аптечку", page(guide)[0])
        next.performClick(); idle()
        assertEquals("Используйте аналоги", page(guide)[0])
        // Nothing has started while the third page is showing; only the click after it leaves the
        // guide.
        assertNull(shadowOf(app).nextStartedActivity)
        next.performClick(); idle()
        assertEquals(StartActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        assertTrue(guide.isFinishing)

        // Built without an intent, it still shows the skip control, which starts the start screen
        // and finishes the guide just as the last page does.
        val skipped = Robolectric.buildActivity(GuideActivity::class.java).setup().get()
        skipped.findViewById<View>(R.id.activity_guide_skip).performClick()
        assertEquals(StartActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        assertTrue(skipped.isFinishing)

        // After the guide is finished, booting goes straight to the start screen.
        assertEquals(StartActivity::class.java.name, TestServer.boot().component?.className)
    }
}
