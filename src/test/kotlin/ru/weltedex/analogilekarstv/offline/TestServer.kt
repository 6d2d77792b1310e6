package ru.weltedex.analogilekarstv.offline

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.BindException
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.nio.file.StandardCopyOption
import java.time.Duration
import stub.ApiServer

/** Creates and resumes the activity that an intent names, as Android would, and runs the main looper. */
@Suppress("UNCHECKED_CAST")
fun open(intent: Intent): AppCompatActivity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<out Activity>, intent)
    .setup().get().also { shadowOf(Looper.getMainLooper()).idle() } as AppCompatActivity

/** Holds a finger on a view for a second and lifts it, running the main looper meanwhile. */
fun longPress(view: View) {
    val down = SystemClock.uptimeMillis()
    view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1f, 1f, 0))
    shadowOf(Looper.getMainLooper()).idle()
}

/**
 * The stand-in API server from stubs/, started once for all tests on a copy of stubs/drugs.sql
 * that a test may touch to make the server's data newer.
 */
object TestServer {
    val sqlFile: Path = Paths.get("target/stub/data/drugs.sql")
    private var server: ApiServer? = null

    fun start() {
        if (server != null) return
        Files.createDirectories(sqlFile.parent)
        if (!Files.exists(sqlFile)) Files.copy(Paths.get("stubs/drugs.sql"), sqlFile, StandardCopyOption.REPLACE_EXISTING)
        server = ApiServer(sqlFile, Paths.get("target/stub/work"))
        try {
            server!!.start()
        } catch (e: BindException) {
            // Another sandbox of this JVM already serves the same file.
        }
    }

    fun stop() {
        server?.stop()
        server = null
    }

    /**
     * Starts the app as the launcher does and runs the main looper until boot (the database check
     * and any download) opens the next screen, whose intent it returns; the boot activity is
     * returned in [booted].
     */
    fun boot(): Intent {
        start()
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        booted = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<out Activity>, launch).setup().get()
        val deadline = System.currentTimeMillis() + 20000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(app).nextStartedActivity?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("boot opened no screen")
    }

    var booted: Activity? = null
        private set

    /** What the server sends as last_update. */
    fun lastUpdate(): Long = Files.getLastModifiedTime(sqlFile).toMillis() / 1000
}
