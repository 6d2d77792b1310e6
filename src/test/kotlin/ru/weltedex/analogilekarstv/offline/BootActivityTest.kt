package ru.weltedex.analogilekarstv.offline

import android.app.NotificationManager
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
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
        val next = TestServer.boot()

        assertEquals(GuideActivity::class.java.name, next.component?.className)
        assertTrue(File(app.applicationInfo.dataDir, "database/database").exists())
        assertEquals(TestServer.lastUpdate(), RemoteImpl.getTimestamp((app as App).daoSession!!))
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        assertTrue(notifications.isEmpty())
        assertTrue(TestServer.booted!!.isFinishing)
    }
}
