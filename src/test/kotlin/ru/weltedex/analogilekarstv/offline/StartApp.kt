package ru.weltedex.analogilekarstv.offline

import android.app.Activity
import android.content.Intent
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command: starts the stand-in server, then the app as Android's launcher
 * would, runs the main looper while the network works, opens each screen the app starts in turn
 * and saves a picture of each under target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        TestServer.start()
        val app = RuntimeEnvironment.getApplication()
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var count = 0
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            val activityClass = Class.forName(intent.component!!.className) as Class<out Activity>
            val activity = Robolectric.buildActivity(activityClass, intent).setup().get()
            var next: Intent? = null
            // Boot waits for the network; a later screen only opens another when the user acts.
            val deadline = System.currentTimeMillis() + if (count == 0) 30000 else 2000
            while (next == null && !activity.isFinishing && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                next = shadowOf(app).nextStartedActivity
                if (next == null) Thread.sleep(20)
            }
            if (next == null) next = shadowOf(app).nextStartedActivity
            println("screen " + Screens.save(activity, "${++count}-${activityClass.simpleName}"))
            intent = next?.takeIf { it.component != null }
        }
        TestServer.stop()
    }
}
