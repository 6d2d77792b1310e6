/*
 * Runs at launch to decide whether the local drug database must be replaced before moving on to
 * the start or guide screen. The timestamp stored in the current database, read by getTimestamp,
 * is compared with the server's last_update. Offline, an existing database lets the app go on
 * after two seconds, while a missing one (timestamp 0) raises a retry dialog. When the server copy
 * is newer, it is downloaded beside the current file with a progress bar and an ongoing
 * notification, then renamed over it. After the rename, the DAO session is reloaded and the new
 * timestamp is stored.
 */
package ru.weltedex.analogilekarstv.offline.ui

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.github.kittinunf.fuel.httpDownload
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.result.Result

import org.json.JSONObject

import ru.weltedex.analogilekarstv.offline.R
import ru.weltedex.analogilekarstv.offline.cache.Preferences
import ru.weltedex.analogilekarstv.offline.remote.RemoteImpl
import ru.weltedex.analogilekarstv.offline.ui.activities.GuideActivity
import ru.weltedex.analogilekarstv.offline.ui.activities.StartActivity

import java.io.File

class BootActivity : AppCompatActivity() {
    private lateinit var progressBar: ProgressBar
    private lateinit var progressText: TextView
    /**
     * Holds the server's last_update from the latest check and stays 0 until a check succeeds.
     * setUpdateTimestamp writes this value after a swap, so the check must run before the
     * download.
     */
    private var timestampUpdate = 0L
    /**
     * Rebuilt on every percent change by notifyProgress. The channel field is only assigned on API
     * 26 and above.
     */
    lateinit var builder: Notification.Builder
    lateinit var notificationManager: NotificationManager
    lateinit var notificationChannel: NotificationChannel

    companion object {
        const val DATABASE_FILE_NAME = "database"
        const val DOWNLOAD_FILE_NAME = "databaseupdate"
        /**
         * Every notify uses this one id, so each progress update replaces the shown notification
         * instead of adding another.
         */
        const val NOTIF_ID = 555 //уведомление
        const val CHANNEL_ID = "ru.weltedex.analogilekarstv.offline" //канала
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_boot)
        this.progressBar = findViewById(R.id.progress)
        this.progressText = findViewById(R.id.progress_text)
        this.notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The whole check starts as soon as the layout and notification manager are ready, because
        // both are used by the download path.
        checkUpdateDatabase()

    }

    override fun onBackPressed() {
        // Sends the task to the background instead of finishing, so this activity and its
        // callbacks stay alive while a check or download runs.
        moveTaskToBack(true)
    }

    private fun checkUpdateDatabase() {
        // getTimestamp returns 0 only when no database file exists, so 0 means there is nothing to
        // fall back on. Each call also reloads the DAO session.
        if (!isConnected() && getTimestamp() != 0L)
            Handler().postDelayed({ openStartActivity() }, 2000)
        else if (!isConnected() && getTimestamp() == 0L)
            createDialog()
        else {
            "https://api.drugs-service.example/api28/drugs/offline_db_data".httpGet().responseString { _, _, result ->
                when (result) {
                    is Result.Success -> {
                        // Expects a body shaped like {"data":{"last_update":long,"token":string}}.
                        // A missing key makes JSONObject throw inside this callback.
                        val jsonObject = JSONObject(result.get()).getJSONObject("data")
                        timestampUpdate = jsonObject.getLong("last_update")
                        // The comparison is strict. For example, stored 100 and server 150 starts
                        // a download, while stored 150 and server 150 goes straight on.
                        if (getTimestamp() < timestampUpdate) {
                            val token = jsonObject.getString("token")
                            visibility()
                            downloadNewDb(token)
                        } else
                            openStartActivity()
                    }
                    is Result.Failure -> {
                        // On a failed check the app carries on with whatever database is already
                        // present; with none, the user is asked to connect.
                        result.getException().exception.stackTrace
                        if (getTimestamp() == 0L) createDialog() else openStartActivity()
                    }
                }
            }
        }
    }

    private fun createDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Нет соединения")
        builder.setMessage("Пожалуйста, включите интернет для загрузки базы данных.")
        // OK reruns the full check, so while still offline with no database the dialog simply
        // appears again.
        builder.setPositiveButton("ОК") { _, _ -> checkUpdateDatabase() }
        builder.setNegativeButton("ОТМЕНА") { _, _ -> finish() }
        builder.create().show()
    }

    private fun visibility() {
        runOnUiThread {
            this.progressBar.visibility = View.VISIBLE
            this.progressText.visibility = View.VISIBLE
        }
    }

    private fun downloadNewDb(token: String) {
        // The download goes into a separate file in the database directory, so the current
        // database stays usable until the swap. Any earlier partial file is deleted and recreated
        // empty.
        val file = File(this.applicationInfo.dataDir, DATABASE_FILE_NAME)
        if (!file.exists())
            file.mkdir()
        val downloadFile = File(file, DOWNLOAD_FILE_NAME)
        if (!downloadFile.exists())
            downloadFile.createNewFile()
        else {
            downloadFile.delete()
            downloadFile.createNewFile()
        }

        val intent = Intent(this, BootActivity::class.java)
        // Uses request code 1 with FLAG_UPDATE_CURRENT, the same as notifyProgress, so both refer
        // to one PendingIntent that reopens this activity.
        val pIntent =
                PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Notification channels exist only from API 26. Below that, a builder without a channel id
        // is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = "Database downloading"
            notificationChannel = NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_HIGH)
            notificationChannel.enableLights(true)
            notificationChannel.enableVibration(true)
            notificationManager.createNotificationChannel(notificationChannel)

            builder = Notification.Builder(this, CHANNEL_ID)
                    .setContentTitle("Download database")
                    .setChannelId(CHANNEL_ID)
                    .setOngoing(true)
                    .setContentIntent(pIntent)
                    .setContentText("Connecting")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setProgress(100, 0, false)
        } else {
            builder = Notification.Builder(this)
                    .setContentTitle("Download database")
                    .setOngoing(true)
                    .setContentIntent(pIntent)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentText("Connecting")
                    .setProgress(100, 0, false)
        }

        notificationManager.notify(NOTIF_ID, builder.build())

        var isComplete = false
        "https://api.drugs-service.example/api28/drugs/get_offline_db".httpDownload(listOf("token" to token))
                .fileDestination { _, _ -> downloadFile }
                .progress { readBytes, totalBytes ->
                    val progress = this.progressBar.progress
                    // Gives the integer percent read; for example, 512 of 2048 bytes gives 25.
                    // Comparing with the bar's current value means a re-notify happens only when
                    // that percent changes.
                    val newProgress = (readBytes.toFloat() / totalBytes * 100).toInt()
                    if (progress != newProgress)
                        notifyProgress(newProgress)
                    this.progressBar.progress = newProgress

                    // the database is swapped in only on the second full-progress callback
                    if (readBytes == totalBytes)
                        // isComplete is a local captured by the lambda. The first full-progress
                        // call only sets it; the second swaps the files, clears the notification,
                        // resets the flag and leaves the screen.
                        if (!isComplete)
                            isComplete = true
                        else {
                            changeDatabaseName()
                            notificationManager.cancelAll()
                            isComplete = false
                            openStartActivity()
                        }
                }
                .response { _, response, _ ->
                    if (response.statusCode == 200)
                        // A 200 only logs here, because the swap itself is driven from the
                        // progress callback above.
                        Log.i("Download database", "Success")
                    else {
                        // A failed download goes on as a failed check does.
                        notificationManager.cancelAll()
                        if (getTimestamp() == 0L) createDialog() else openStartActivity()
                    }
                }
    }

    private fun notifyProgress(progress: Int) {
        val intent = Intent(this, BootActivity::class.java)
        val pIntent =
                PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = Notification.Builder(this, CHANNEL_ID)
                    .setContentTitle("Download database")
                    .setChannelId(CHANNEL_ID)
                    .setOngoing(true)
                    .setContentIntent(pIntent)
                    .setContentText("$progress of 100%")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setProgress(100, progress, false)
        } else builder = Notification.Builder(this)
                .setContentTitle("Download database")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setOngoing(true)
                .setContentIntent(pIntent)
                .setContentText("$progress of 100%")
                .setProgress(100, progress, false)

        notificationManager.notify(NOTIF_ID, builder.build())
    }

    /**
     * Creates the database directory when absent and returns 0 if the database file is missing.
     * Otherwise it reloads the DAO session so RemoteImpl reads the timestamp from the file now on
     * disk.
     */
    private fun getTimestamp(): Long {
        var timestamp = 0L
        val file = File(this.applicationInfo.dataDir, DATABASE_FILE_NAME)
        if (!file.exists())
            file.mkdir()
        val database = File(file, DATABASE_FILE_NAME)
        if (database.exists()) {
            (application as App).reloadDaoSession()
            timestamp = RemoteImpl.getTimestamp((application as App).daoSession!!)
        }
        return timestamp
    }

    private fun changeDatabaseName() {
        val databaseFile = File(this.applicationInfo.dataDir, DATABASE_FILE_NAME)
        val database = File(databaseFile, DATABASE_FILE_NAME)
        val databaseUpdate = File(databaseFile, DOWNLOAD_FILE_NAME)
        // The old file is deleted first so the downloaded one can take its name. The session is
        // then reloaded so the timestamp is written into the new database, not the old one.
        database.delete()
        databaseUpdate.renameTo(database)
        (application as App).reloadDaoSession()
        setUpdateTimestamp()
    }

    private fun setUpdateTimestamp() {
        // Must run after reloadDaoSession, since it stores the value in whichever database the
        // session currently opens. The next launch compares against this value.
        RemoteImpl.setTimestamp((application as App).daoSession!!, timestampUpdate)
    }

    private fun openStartActivity() {
        // When the GUIDE preference is true, the start screen opens directly; otherwise the guide
        // is shown first.
        if (Preferences.getBooleanFromPreferences(this, Preferences.GUIDE))
            startActivity(
                    Intent(
                            this,
                            StartActivity::class.java
                    ).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            )
        else
            startActivity(
                    Intent(
                            this,
                            GuideActivity::class.java
                    ).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            )
        // Finishing removes the boot screen, so back from the next screen does not return here.
        finish()
    }

    private fun isConnected(): Boolean {
        val connectivityManager =
                this.getSystemService(CONNECTIVITY_SERVICE) as? ConnectivityManager
        val activeNetwork: NetworkInfo? = connectivityManager?.activeNetworkInfo
        // A missing ConnectivityManager or no active network both count as offline.
        return activeNetwork?.isConnected ?: false
    }
}
