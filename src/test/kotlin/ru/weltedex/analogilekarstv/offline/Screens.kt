/*
 * Renders an activity's whole window into an ARGB_8888 bitmap and writes it as a PNG under
 * target/screens, returning the absolute file. The main looper is drained first so that pending
 * layout and posted work appear in the picture.
 */
package ru.weltedex.analogilekarstv.offline

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileOutputStream

/**
 * Saves what an activity shows as target/screens/<name>.png (needs Robolectric's native graphics).
 */
object Screens {
    fun save(activity: Activity, name: String): File {
        shadowOf(Looper.getMainLooper()).idle()
        val view = activity.window.decorView
        // The decor view must already be laid out, since Bitmap.createBitmap throws on a zero
        // width or height.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screens/$name.png").absoluteFile
        file.parentFile.mkdirs()
        // PNG is lossless, so the quality of 100 has no effect on the output.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
