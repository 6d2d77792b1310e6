package ru.weltedex.analogilekarstv.offline.view.expandable

/**
 * Told when an ExpandableItem opens or closes its content.
 */
interface ExpandableItemListener {

    fun onExpand()

    fun onCollapse()
}
