/*
 * Wraps an AlertDialog that shows a custom rating layout, configured through chained setters. Each
 * setter stores its value in a field and, once the inner Builder exists, also pushes it to the
 * Builder's views. The first show() creates the Builder, whose init shows the dialog, inflates the
 * layout and reapplies every stored value. Later show() calls reshow the same AlertDialog, so its
 * views keep their state.
 */
package ru.weltedex.analogilekarstv.offline.view.rating

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import ru.weltedex.analogilekarstv.offline.R
import ru.weltedex.analogilekarstv.offline.view.rating.bar.OnRatingChangeListener
import ru.weltedex.analogilekarstv.offline.view.rating.bar.RatingBar

/**
 * Диалоговое окно с рейтингом
 */
class RatingDialog(private val context: Context) {

    private var title: CharSequence? = null
    private var titleResId = 0
    private var message: CharSequence? = null
    private var messageResId = 0
    private var starEmptyDrawable: Drawable? = null
    private var starFillDrawable: Drawable? = null
    private var rating = 0f
    /**
     * False until the first show(); it decides whether show() builds the dialog or only reshows
     * the existing one.
     */
    private var hasShow = false
    private var cancel = false
    private var onRatingChangeListener: OnRatingChangeListener? = null
    private var alertDialog: AlertDialog? = null
    private var onDismissListener: DialogInterface.OnDismissListener? = null
    private var builder: Builder? = null

    /**
     * For example, show(), dismiss(), show() builds the dialog once, and the second show() reuses
     * the same AlertDialog and rating bar.
     */
    fun show() {
        if (!hasShow) {
            builder = Builder()
        } else {
            alertDialog!!.show()
        }
        hasShow = true
    }

    /**
     * Requires an earlier show(), because alertDialog stays null until the Builder runs and the !!
     * would throw.
     */
    fun dismiss() {
        alertDialog!!.dismiss()
    }

    fun setTitle(resId: Int): RatingDialog {
        titleResId = resId
        // Before the first show() the builder is null, so the value is only stored and Builder
        // init applies it later.
        builder?.setTitle(resId)
        return this
    }

    fun setTitle(title: CharSequence): RatingDialog {
        this.title = title
        builder?.setTitle(title)
        return this
    }

    fun setMessage(resId: Int): RatingDialog {
        messageResId = resId
        builder?.setMessage(resId)
        return this
    }

    fun setMessage(message: CharSequence): RatingDialog {
        this.message = message
        builder?.setMessage(message)
        return this
    }

    fun setRatingBar(
        starEmptyDrawable: Drawable, starFillDrawable: Drawable,
        onRatingChangeListener: OnRatingChangeListener
    ): RatingDialog {
        this.starEmptyDrawable = starEmptyDrawable
        this.starFillDrawable = starFillDrawable
        this.onRatingChangeListener = onRatingChangeListener
        return this
    }

    /**
     * One flag controls both cancelling by touching outside and cancelling with back, here and in
     * Builder.setCanceledOnTouchOutside.
     */
    fun setCanceledOnTouchOutside(cancel: Boolean): RatingDialog {
        this.cancel = cancel
        builder?.setCanceledOnTouchOutside(cancel)
        return this
    }

    fun setOnDismissListener(onDismissListener: DialogInterface.OnDismissListener): RatingDialog {
        this.onDismissListener = onDismissListener
        return this
    }

    private fun isNullOrEmpty(text: String?): Boolean {
        return text == null || text.isEmpty()
    }

    inner class Builder {
        private val titleView: TextView
        private val messageView: TextView
        private val ratingBar: RatingBar
        private val ratingDialogWindow: Window

        /**
         * The dialog is shown before its window is set up, and the window!! calls rely on that
         * window existing.
         */
        init {
            alertDialog = AlertDialog.Builder(context).create()
            alertDialog!!.show()
            // Clearing these flags lets views in the custom content take focus and work with the
            // soft keyboard.
            alertDialog!!.window!!.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
            alertDialog!!.window!!
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE)
            ratingDialogWindow = alertDialog!!.window!!
            ratingDialogWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val contentView =
                LayoutInflater.from(context).inflate(R.layout.widget_dialog_rating, null)
            contentView.isFocusable = true
            contentView.isFocusableInTouchMode = true
            ratingDialogWindow.setBackgroundDrawableResource(R.drawable.dialog_window_background)
            ratingDialogWindow.setContentView(contentView)
            titleView = ratingDialogWindow.findViewById(R.id.rating_dialog_title)
            messageView = ratingDialogWindow.findViewById(R.id.rating_dialog_text)
            ratingBar = ratingDialogWindow.findViewById(R.id.rating_bar)
            // Both the resource and the text form are reapplied. The text is applied second, so if
            // both were set, the text wins whatever order the setters were called in.
            if (titleResId != 0) {
                setTitle(titleResId)
            }
            if (title != null) {
                setTitle(title!!)
            }
            if (messageResId != 0) {
                setMessage(messageResId)
            }
            if (message != null) {
                setMessage(message!!)
            }
            // Stars are replaced only when both drawables were given; otherwise the rating bar
            // keeps its defaults.
            if (starEmptyDrawable != null && starFillDrawable != null) {
                setStarDrawable(starEmptyDrawable!!, starFillDrawable!!)
            }
            // cancel defaults to false, so unless it was enabled the dialog closes only through
            // dismiss().
            alertDialog!!.setCanceledOnTouchOutside(cancel)
            alertDialog!!.setCancelable(cancel)
            if (onDismissListener != null) {
                alertDialog!!.setOnDismissListener(onDismissListener)
            }
            // The listener is attached only here, once, at build time.
            if (onRatingChangeListener != null) {
                ratingBar.setOnRatingChangeListener(onRatingChangeListener!!)
            }
        }

        fun setTitle(resId: Int) {
            titleView.setText(resId)
        }

        fun setTitle(title: CharSequence) {
            titleView.text = title
        }

        fun setMessage(resId: Int) {
            messageView.setText(resId)
        }

        fun setMessage(message: CharSequence) {
            messageView.text = message
        }

        fun setStarDrawable(empty: Drawable, fill: Drawable) {
            ratingBar.setStarEmptyDrawable(empty)
            ratingBar.setStarFillDrawable(fill)
        }

        /**
         * Sets cancellation by outside touch and by back together, matching how init applies the
         * stored cancel flag.
         */
        fun setCanceledOnTouchOutside(canceledOnTouchOutside: Boolean) {
            alertDialog!!.setCanceledOnTouchOutside(canceledOnTouchOutside)
            alertDialog!!.setCancelable(canceledOnTouchOutside)
        }
    }
}
