/*
 * Shows a three-page introduction in a ViewPager with a dot indicator. Next moves one page
 * forward, while Next on the last page or Skip opens StartActivity and closes this screen. The
 * guide is marked as seen in preferences at creation, so leaving early still counts. getGuideList
 * builds the pages in display order, and setupViewPager attaches them first to the pager and then
 * to the indicator.
 */
package ru.weltedex.analogilekarstv.offline.ui.activities

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import me.relex.circleindicator.CircleIndicator
import ru.weltedex.analogilekarstv.offline.R
import ru.weltedex.analogilekarstv.offline.cache.Preferences
import ru.weltedex.analogilekarstv.offline.model.Guide
import ru.weltedex.analogilekarstv.offline.ui.adapters.GuideAdapter

class GuideActivity : AppCompatActivity() {

    private lateinit var viewPager: ViewPager
    private lateinit var circleIndicator: CircleIndicator
    private lateinit var guideAdapter: GuideAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guide)

        // This is saved before any page is shown, so the flag is set even if the activity is
        // closed without pressing Next or Skip.
        Preferences.saveBooleanToPreferences(this, Preferences.GUIDE, true)

        viewPager = findViewById(R.id.activity_guide_view_pager)
        circleIndicator = findViewById(R.id.activity_guide_indicator)
        findViewById<Button>(R.id.activity_guide_next_button).setOnClickListener {
            // 2 is the index of the last of the three pages from getGuideList: index 0 goes to 1,
            // 1 goes to 2, and 2 leaves. Adding a page means changing this number.
            if (viewPager.currentItem != 2) viewPager.currentItem = viewPager.currentItem + 1
            else {
                startActivity(Intent(this, StartActivity::class.java))
                // finish removes the guide from the back stack, so Back from StartActivity does
                // not return here.
                finish()
            }
        }
        findViewById<TextView>(R.id.activity_guide_skip).setOnClickListener {
            startActivity(Intent(this, StartActivity::class.java))
            finish()
        }

        setupViewPager(getGuideList())
    }

    private fun setupViewPager(guides: List<Guide>) {
        guideAdapter = GuideAdapter(this, guides)
        viewPager.adapter = guideAdapter
        // The indicator takes its page count from the pager's adapter, so this call must come
        // after the adapter is assigned.
        circleIndicator.setViewPager(viewPager)
    }

    private fun getGuideList(): List<Guide> {
        val guides = mutableListOf<Guide>()

        // The order of add calls is the page order, and the "\n" in each message forces a line
        // break on that page.
        guides.add(Guide(
                image = getImageDrawable(R.drawable.guide_image_1),
                title = "Используйте поиск",
                message = "Ищите дешевые аналоги с помощью \n интуитивно-понятного поиска"
        ))

        guides.add(Guide(
                image = getImageDrawable(R.drawable.guide_image_2),
                title = "Добавляйте в аптечку",
                message = "Понравился аналог? Добавьте его в \n Аптечку, он будет всегда под рукой"
        ))

        guides.add(Guide(
                image = getImageDrawable(R.drawable.guide_image_3),
                title = "Используйте аналоги",
                message = "Но не забудьте проконсультироваться \n с вашим лечащим врачом"
        ))
        return guides
    }

    private fun getImageDrawable(resId: Int): Drawable {
        // On API 21 and above, the two-argument getDrawable is used with a null theme; older
        // versions fall back to the one-argument form.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            resources.getDrawable(resId, null)
        } else resources.getDrawable(resId)
    }
}
