/*
 * Builds a custom thanks dialog on top of a platform AlertDialog. Title, message, button and
 * cancel settings are stored in the outer class and applied when show() first runs. That first
 * show() constructs the inner Builder, which creates and shows the AlertDialog, swaps in a custom
 * layout, finds its views and pushes every stored setting into them. Later show() calls just
 * re-show the same dialog. Title, message and cancel setters also reach the live Builder once it
 * exists, but button and dismiss-listener setters only take effect before the first show().
 */
package ru.weltedex.analogilekarstv.offline.view.rating

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import ru.weltedex.analogilekarstv.offline.R

class ThanksDialog(private val context: Context) {
    private var cancel = false
    private var message: CharSequence? = null
    private var negativeListener: View.OnClickListener? = null
    private var negativeText: String? = null
    private var onDismissListener: DialogInterface.OnDismissListener? = null
    private var positiveListener: View.OnClickListener? = null
    private var positiveText: String? = null
    private var title: CharSequence? = null
    private var alertDialog: AlertDialog? = null
    /**
     * Tells show() whether to build the dialog (first call) or only re-show the existing one.
     */
    private var hasShow: Boolean = false
    /**
     * Stays null until the first show(), so the setters' safe calls skip the live update and rely
     * on the stored fields instead.
     */
    private var builder: Builder? = null
    private var titleResId: Int = 0
    private var messageResId: Int = 0
    private var positiveBackgroundId: Int = 0
    /**
     * Both ids start at -1, which the Builder treats as no resource-based text for that button, so
     * the button keeps its layout text and gets no listener from these fields.
     */
    private var positiveId: Int
    private var negativeId: Int

    init {
        this.positiveId = -1
        this.negativeId = -1
    }

    inner class Builder {

        private val thanksDialogWindow: Window
        private val titleView: TextView
        private val messageView: TextView
        private val positiveButton: Button
        private val negativeButton: Button

        init {
            this@ThanksDialog.alertDialog = AlertDialog.Builder(this@ThanksDialog.context).create()

            // The dialog is shown before its window is customised, and the later setContentView
            // replaces the default alert content with the custom layout.
            alertDialog!!.show()
            // Clearing these flags lets views in the custom layout take focus and bring up the
            // soft keyboard.
            alertDialog!!.window!!.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
            alertDialog!!.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE)
            thanksDialogWindow = alertDialog!!.window!!
            thanksDialogWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            val view = LayoutInflater.from(this@ThanksDialog.context).inflate(R.layout.widget_dialog_thanks, null)
            view.isFocusable = true
            view.isFocusableInTouchMode = true

            // Both calls target the same window, so this resource background replaces the
            // transparent drawable set above.
            thanksDialogWindow.setBackgroundDrawableResource(R.drawable.dialog_window_background)
            thanksDialogWindow.setContentView(view)

            titleView = thanksDialogWindow.findViewById(R.id.thanks_dialog_title)
            messageView = thanksDialogWindow.findViewById(R.id.thanks_dialog_text)
            positiveButton = thanksDialogWindow.findViewById(R.id.thanks_dialog_positive_button)
            negativeButton = thanksDialogWindow.findViewById(R.id.thanks_dialog_negative_button)

            // The resource title is applied before the text title, so when both were set the text
            // title is what shows; messages follow the same order.
            if (titleResId != 0) setTitle(titleResId)
            if (title != null) setTitle(title!!)
            if (messageResId != 0) setMessage(messageResId)
            if (message != null) setMessage(message!!)

            // If both the resource and String variants were set, both branches run and the String
            // branch, coming later, decides the text; listener and background come from the shared
            // fields either way.
            if (positiveId != -1) {
                positiveButton.setText(positiveId)
                positiveButton.setBackgroundResource(positiveBackgroundId)
                positiveButton.setOnClickListener(positiveListener)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) positiveButton.elevation = 0f
            }
            if (negativeId != -1) {
                negativeButton.setText(negativeId)
                negativeButton.setOnClickListener(negativeListener)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) negativeButton.elevation = 0f
            }
            if (!isNullOrEmpty(positiveText)) {
                positiveButton.text = positiveText
                positiveButton.setBackgroundResource(positiveBackgroundId)
                positiveButton.setOnClickListener(positiveListener)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) positiveButton.elevation = 0f
            }
            if (!isNullOrEmpty(negativeText)) {
                negativeButton.text = negativeText
                negativeButton.setOnClickListener(negativeListener)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) negativeButton.elevation = 0f
            }
            // One flag drives both touch-outside and back-button cancelling; with the default
            // false the dialog closes only through dismiss() or a button listener.
            alertDialog!!.setCanceledOnTouchOutside(cancel)
            alertDialog!!.setCancelable(cancel)

            // The listener is attached only here, so one set after the first show() never reaches
            // the dialog.
            if (onDismissListener != null) alertDialog!!.setOnDismissListener(onDismissListener)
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

        fun setCanceledOnTouchOutside(canceledOnTouchOutside: Boolean) {
            alertDialog!!.setCanceledOnTouchOutside(canceledOnTouchOutside)
            alertDialog!!.setCancelable(canceledOnTouchOutside)
        }
    }

    fun show() {
        // The Builder's init shows the dialog itself, so the first call needs no separate show().
        if (!hasShow) builder = Builder()
        else alertDialog!!.show()
        hasShow = true
    }

    /**
     * Throws a NullPointerException if called before the first show(), because alertDialog is
     * still null.
     */
    fun dismiss() {
        alertDialog!!.dismiss()
    }

    fun setTitle(resId: Int): ThanksDialog {
        this.titleResId = resId
        builder?.setTitle(resId)
        return this
    }

    fun setTitle(title: CharSequence): ThanksDialog {
        this.title = title
        builder?.setTitle(title)
        return this
    }

    fun setMessage(resId: Int): ThanksDialog {
        this.messageResId = resId
        builder?.setMessage(resId)
        return this
    }

    fun setMessage(message: CharSequence): ThanksDialog {
        this.message = message
        builder?.setMessage(message)
        return this
    }

    /**
     * The drawable is applied as the positive button's background; the settings are read only
     * while the Builder is constructed.
     */
    fun setPositiveButton(resId: Int, drawable: Int, listener: View.OnClickListener): ThanksDialog {
        positiveId = resId
        positiveListener = listener
        positiveBackgroundId = drawable
        return this
    }

    fun setPositiveButton(positive: String, drawable: Int, listener: View.OnClickListener): ThanksDialog {
        positiveText = positive
        positiveListener = listener
        positiveBackgroundId = drawable
        return this
    }

    fun setNegativeButton(resId: Int, listener: View.OnClickListener): ThanksDialog {
        negativeId = resId
        negativeListener = listener
        return this
    }

    fun setNegativeButton(text: String, listener: View.OnClickListener): ThanksDialog {
        negativeText = text
        negativeListener = listener
        return this
    }

    fun setCanceledOnTouchOutside(cancel: Boolean): ThanksDialog {
        this.cancel = cancel
        builder?.setCanceledOnTouchOutside(cancel)
        return this
    }

    fun setOnDismissListener(onDismissListener: DialogInterface.OnDismissListener): ThanksDialog {
        this.onDismissListener = onDismissListener
        return this
    }

    /**
     * An empty string counts as unset, so setNegativeButton("", listener) leaves the button's text
     * and click handling untouched.
     */
    private fun isNullOrEmpty(text: String?): Boolean {
        return text == null || text.isEmpty()
    }
}
