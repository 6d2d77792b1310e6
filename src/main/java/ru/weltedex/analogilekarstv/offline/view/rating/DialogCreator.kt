/*
 * Builds the dialogs of the rating prompt and returns each one configured but not shown, leaving
 * it to the caller to show it. The liked dialog records a yes answer in Preferences. The rating
 * dialog reports the chosen stars through a listener. The feedback and thanks dialogs share one
 * store dialog that opens the app's store page. Which dialog follows which is decided by the
 * listeners the callers pass in.
 */
package ru.weltedex.analogilekarstv.offline.view.rating

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.core.content.ContextCompat
import ru.weltedex.analogilekarstv.offline.R
import ru.weltedex.analogilekarstv.offline.cache.Preferences
import ru.weltedex.analogilekarstv.offline.view.rating.bar.OnRatingChangeListener

/**
 * The liked and feedback dialogs are ThanksDialogs with their own texts and buttons.
 */
typealias LikedDialog = ThanksDialog
/**
 * Both aliases name the same ThanksDialog type, so values of either can be used as the other; they
 * only label what a dialog is for.
 */
typealias FeedbackDialog = ThanksDialog

/**
 * Builds the dialogs of the rating prompt.
 */
object DialogCreator {

    /**
     * Yes stores LIKE_DIALOG, so the prompt never shows again, then calls yes.
     */
    fun createLikedDialog(context: Context, yes: View.OnClickListener, no: View.OnClickListener): LikedDialog =
        ThanksDialog(context)
            .setTitle("Вам нравится приложение?")
            .setMessage("Нам важно знать ваше мнение")
            .setPositiveButton("Да", 0, View.OnClickListener {
                // The flag is saved before yes runs, so it is stored even if yes throws or closes
                // the screen.
                Preferences.saveBooleanToPreferences(context, Preferences.LIKE_DIALOG, true)
                yes.onClick(it)
            })
            .setNegativeButton("Нет", no)

    /**
     * The stars come from two drawables; the !! throws if either resource cannot be loaded. A tap
     * outside the dialog cancels it.
     */
    fun createRatingDialog(context: Context, onRatingChangeListener: OnRatingChangeListener): RatingDialog =
        RatingDialog(context)
            .setTitle("Оцените приложение")
            .setMessage("Сколько звёзд вы бы поставили?")
            .setRatingBar(
                ContextCompat.getDrawable(context, R.drawable.ic_star_empty)!!,
                ContextCompat.getDrawable(context, R.drawable.ic_star_fill)!!,
                onRatingChangeListener
            )
            .setCanceledOnTouchOutside(true)

    fun createFeedbackDialog(context: Context): FeedbackDialog =
        createStoreDialog(context, "Оставьте отзыв", "Расскажите в отзыве, что нам стоит улучшить", "Написать отзыв")

    /**
     * The dialog is kept in a local so the close lambda can dismiss it. The positive click runs
     * only the caller's listener, so this method does not dismiss the dialog on that click.
     */
    fun createQuestionDialog(context: Context, listener: View.OnClickListener): ThanksDialog {
        val dialog = ThanksDialog(context)
        return dialog
            .setTitle("Что нам улучшить?")
            .setMessage("Спасибо за оценку! Подскажите, чего не хватает приложению")
            .setPositiveButton("Подсказать", 0, listener)
            .setNegativeButton("Закрыть", View.OnClickListener { dialog.dismiss() })
    }

    fun createThanksDialog(context: Context): ThanksDialog =
        createStoreDialog(context, "Спасибо!", "Поставьте, пожалуйста, оценку и в магазине приложений", "Оценить")

    /**
     * A dialog whose positive button opens the app's page in the store and whose negative one
     * closes it.
     */
    private fun createStoreDialog(context: Context, title: String, message: String, positive: String): ThanksDialog {
        // Held in a local so the button lambdas can dismiss the dialog they belong to.
        val dialog = ThanksDialog(context)
        return dialog
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(positive, 0, View.OnClickListener {
                // The store is opened before the dismiss, so if startActivity throws, the dialog
                // stays open and the exception propagates.
                openStore(context)
                dialog.dismiss()
            })
            .setNegativeButton("Закрыть", View.OnClickListener { dialog.dismiss() })
    }

    /**
     * The app's page in the store.
     */
    private fun openStore(context: Context) {
        // Built from the running package name; startActivity throws ActivityNotFoundException if
        // no installed app handles market links.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.packageName)))
    }
}
