/*
 * Shows the about screen with its own toolbar set as the action bar. The toolbar carries a Russian
 * title and a back arrow that acts like the system back button.
 */
package ru.weltedex.analogilekarstv.offline.ui.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import ru.weltedex.analogilekarstv.offline.R

class AboutActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)

        val toolbar = findViewById<Toolbar>(R.id.about_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.title = "О приложении"
        // The arrow is set after setSupportActionBar so that it shows on this toolbar; its click
        // runs onBackPressed, which by default finishes the activity.
        toolbar.setNavigationIcon(R.drawable.ic_action_navigation_arrow_back_inverted)
        toolbar.setNavigationOnClickListener { onBackPressed() }
    }
}
