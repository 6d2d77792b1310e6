package ru.weltedex.analogilekarstv.offline

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.weltedex.analogilekarstv.offline.remote.RemoteImpl
import ru.weltedex.analogilekarstv.offline.ui.App
import ru.weltedex.analogilekarstv.offline.ui.activities.GuideActivity
import java.io.File

@RunWith(RobolectricTestRunner::class)
class BootActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun firstStartDownloadsDatabaseAndOpensGuide() {
        TestServer.start()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<android.app.Activity>, launch).setup().get()

        val next = waitForNextActivity()
        assertEquals(GuideActivity::class.java.name, next.component?.className)
        assertTrue(File(app.applicationInfo.dataDir, "database/database").exists())
        assertEquals(TestServer.lastUpdate(), RemoteImpl.getTimestamp((app as App).daoSession!!))
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        assertTrue(notifications.isEmpty())
        assertTrue(activity.isFinishing)
    }

    private fun waitForNextActivity(): Intent {
        val deadline = System.currentTimeMillis() + 20000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(app).nextStartedActivity?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("no next screen")
    }
}
