package ru.weltedex.analogilekarstv.offline.view.expandable

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

/**
 * A vertical layout whose first child is a header and second child the content: a tap on the
 * header shows the content or hides it again. The content starts hidden.
 */
class ExpandableItem : LinearLayout {

    lateinit var headerLayout: View
        private set
    lateinit var contentLayout: View
        private set
    private var expandableItemListener: ExpandableItemListener? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    init {
        orientation = VERTICAL
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        headerLayout = getChildAt(0)
        contentLayout = getChildAt(1)
        contentLayout.visibility = View.GONE
        headerLayout.setOnClickListener { if (isExpanded()) collapse() else expand() }
    }

    fun setExpandableItemListener(expandableItemListener: ExpandableItemListener) {
        this.expandableItemListener = expandableItemListener
    }

    fun isExpanded() = contentLayout.visibility == View.VISIBLE

    fun expand() {
        contentLayout.visibility = View.VISIBLE
        expandableItemListener?.onExpand()
    }

    fun collapse() {
        contentLayout.visibility = View.GONE
        expandableItemListener?.onCollapse()
    }
}
