/*
 * Robolectric tests of the start-up screen against a local TestServer. They cover downloading the
 * database on first start, skipping the download when the server has nothing newer, going on or
 * asking to connect when the check or download fails, and the two-second wait when offline. The
 * database file under dataDir/database and the timestamp stored through RemoteImpl show what a
 * boot did. stop is always paired with start in a finally block, so later tests find the server
 * running.
 */
package ru.weltedex.analogilekarstv.offline

import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import com.github.kittinunf.fuel.core.FuelManager
import com.github.kittinunf.fuel.core.RequestTransformer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.weltedex.analogilekarstv.offline.cache.Preferences
import ru.weltedex.analogilekarstv.offline.remote.RemoteImpl
import ru.weltedex.analogilekarstv.offline.ui.App
import ru.weltedex.analogilekarstv.offline.ui.BootActivity
import ru.weltedex.analogilekarstv.offline.ui.activities.GuideActivity
import ru.weltedex.analogilekarstv.offline.ui.activities.StartActivity
import java.io.File
import java.net.URL
import java.nio.file.Files
import java.nio.file.attribute.FileTime
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BootActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The path DbOpenHelper opens, with the file named database.
     */
    private val database = File(app.applicationInfo.dataDir, "database/database")

    @Test
    fun firstStartDownloadsDatabaseAndOpensGuide() {
        val next = TestServer.boot()

        assertEquals(GuideActivity::class.java.name, next.component?.className)
        assertTrue(database.exists())
        // The stored timestamp must equal the server's last update, since later boots compare
        // against it.
        assertEquals(TestServer.lastUpdate(), RemoteImpl.getTimestamp((app as App).daoSession!!))
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        // A successful boot leaves no notification behind.
        assertTrue(notifications.isEmpty())
        assertTrue(TestServer.booted!!.isFinishing)
    }

    @Test
    fun laterStartsDownloadOnlyWhenTheServerHasNewerData() {
        TestServer.boot()
        // With the guide marked as seen, the next boot goes to StartActivity instead of
        // GuideActivity.
        Preferences.saveBooleanToPreferences(app, Preferences.GUIDE, true)
        // The file's modification time shows whether a later boot rewrote it.
        val downloaded = Files.getLastModifiedTime(database.toPath())

        assertEquals(StartActivity::class.java.name, TestServer.boot().component?.className)
        // An unchanged time means nothing newer was found, so no download happened.
        assertEquals(downloaded, Files.getLastModifiedTime(database.toPath()))

        // Moving the served SQL file's time a minute ahead is expected to make the server report
        // newer data; the boot after it must then store the new last-update value.
        Files.setLastModifiedTime(TestServer.sqlFile, FileTime.fromMillis(System.currentTimeMillis() + 60000))
        TestServer.boot()
        assertEquals(TestServer.lastUpdate(), RemoteImpl.getTimestamp((app as App).daoSession!!))
    }

    @Test
    fun failedCheckGoesOnWithTheDatabaseThere() {
        // No database yet: asks to connect.
        TestServer.stop()
        try {
            Robolectric.buildActivity(BootActivity::class.java).setup()
            assertEquals("Нет соединения", awaitDialogTitle())
            // The activity stays on the dialog and starts nothing.
            assertNull(shadowOf(app).nextStartedActivity)
        } finally {
            TestServer.start()
        }

        TestServer.boot()
        val downloaded = Files.getLastModifiedTime(database.toPath())
        TestServer.stop()
        try {
            // With a database already present, a failed check still goes on to the next screen and
            // leaves the file untouched. The guide flag was never saved in this test, so the guide
            // comes next.
            assertEquals(GuideActivity::class.java.name, TestServer.boot().component?.className)
            assertEquals(downloaded, Files.getLastModifiedTime(database.toPath()))
        } finally {
            TestServer.start()
        }
    }

    @Test
    fun failedDownloadRemovesTheNotificationAndAsksToConnect() {
        // The download asks for a path the server does not have, so it answers 404.
        val lost: (RequestTransformer) -> RequestTransformer = { next -> { request -> next(request.apply { if (url.path.endsWith("get_offline_db")) url = URL(url, "/none") }) } }
        FuelManager.instance.addRequestInterceptor(lost)
        try {
            TestServer.start()
            Robolectric.buildActivity(BootActivity::class.java).setup()
            assertEquals("Нет соединения", awaitDialogTitle())
            assertTrue(shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.isEmpty())
            assertNull(shadowOf(app).nextStartedActivity)
        } finally {
            // Removed in a finally block because FuelManager.instance is shared by every test.
            FuelManager.instance.removeRequestInterceptor(lost)
        }
    }

    @Test
    fun timestampStoredAgainReplacesTheOldOne() {
        TestServer.boot()
        val session = (app as App).daoSession!!
        // Two stores and one read: the second value must replace the first, not add a second row
        // that could be read back.
        RemoteImpl.setTimestamp(session, 1)
        RemoteImpl.setTimestamp(session, 2)
        assertEquals(2L, RemoteImpl.getTimestamp(session))
    }

    @Test
    fun offlineWithDatabaseGoesOnAfterTwoSeconds() {
        TestServer.boot()
        goOffline()

        Robolectric.buildActivity(BootActivity::class.java).setup()
        // At 1.9 s nothing has started yet; 0.2 s more passes the two-second mark, and the next
        // screen starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900))
        assertNull(shadowOf(app).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(GuideActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test
    fun offlineWithoutDatabaseAsksToConnect() {
        goOffline()
        val boot = Robolectric.buildActivity(BootActivity::class.java).setup().get()
        var dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Нет соединения", dialog.findViewById<android.widget.TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())

        // ОК checks again: still offline, so it asks again.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // A different dialog object shows that the check ran again, rather than the old dialog
        // staying up.
        assertTrue(ShadowDialog.getLatestDialog() !== dialog)
        dialog = ShadowDialog.getLatestDialog() as AlertDialog

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The negative button finishes the boot activity without starting another one.
        assertTrue(boot.isFinishing)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    private fun awaitDialogTitle(): String {
        // Waits up to 20 s of real time, idling the main looper every 20 ms so results posted
        // there are handled; if no dialog has appeared by then, the !! below throws.
        val deadline = System.currentTimeMillis() + 20000
        while (ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return ShadowDialog.getLatestDialog()!!.findViewById<android.widget.TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString()
    }

    private fun goOffline() {
        // A null active network makes the app see no connection.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
    }
}
