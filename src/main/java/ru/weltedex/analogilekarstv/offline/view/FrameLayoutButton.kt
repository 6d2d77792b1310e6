package ru.weltedex.analogilekarstv.offline.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A FrameLayout used as a button: it takes clicks and shows the word its layout puts inside it.
 */
class FrameLayoutButton : FrameLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
}
