/*
 * Decides when to prompt the user to rate the app from three preferences: the run count, a
 * timestamp in seconds and a flag recording whether the prompt was shown. ifNeedShowRating is
 * polled, and showRating should be called when the prompt is displayed; it resets the timestamp
 * and stretches the wait from one day to fifteen. Once LIKE_DIALOG is true, no prompt is offered.
 * The one-day and fifteen-day checks also require Preferences.isSearch.
 */
package ru.weltedex.analogilekarstv.offline.util

import android.content.Context
import ru.weltedex.analogilekarstv.offline.cache.Preferences

class Rating {

    fun showRating(context: Context) {
        // Seconds, not milliseconds, so the value fits in an Int.
        val time: Int = (System.currentTimeMillis() / 1000).toInt()
        Preferences.saveIntToPreferences(context, LAST_TIMESTAMP, time)
        Preferences.saveBooleanToPreferences(context, SHOW_RATING, true)
    }

    fun ifNeedShowRating(context: Context): Boolean {
        val timestamp: Int = (System.currentTimeMillis() / 1000).toInt()
        if (isAppLike(context)) return false

        // From the third run on: 15 days after the rating was shown, otherwise 1 day after the first run
        return if (getRunCount(context) >= 3 && isShowRating(context)) {
            (getLastTimestamp(context, timestamp) + 1296000 < timestamp) && Preferences.isSearch(context)
        } else if (getRunCount(context) >= 3 && !isShowRating(context)) {
            (getLastTimestamp(context, timestamp) + 86400 < timestamp) && Preferences.isSearch(context)
        } else if (getRunCount(context) == 1) {
            // The first run stores the base time. For example, if that is 1,000,000, a third run
            // at 1,090,000 passes the one-day check, since 1,086,400 < 1,090,000.
            Preferences.saveIntToPreferences(context, LAST_TIMESTAMP, timestamp)
            false
        } else {
            // The second run never prompts.
            getRunCount(context)
            false
        }
    }

    /**
     * A stored 0 counts as unset and is replaced by now, which makes "last + delay < now" false.
     */
    private fun getLastTimestamp(context: Context, timestamp: Int)
            = Preferences.getIntFromPreferences(context, LAST_TIMESTAMP).takeIf { it != 0 } ?: timestamp

    private fun isShowRating(context: Context)
            = Preferences.getBooleanFromPreferences(context, SHOW_RATING)

    private fun getRunCount(context: Context)
            = Preferences.getIntFromPreferences(context, Preferences.RUN_COUNT)

    private fun isAppLike(context: Context) = Preferences.getBooleanFromPreferences(context, Preferences.LIKE_DIALOG)

    companion object {
        private const val LAST_TIMESTAMP = "LAST_TIMESTAMP"
        private const val SHOW_RATING = "SHOW_RATING"

    }
}
