package ru.weltedex.analogilekarstv.offline.protocol

import android.view.View

/**
 * The view and position let one listener serve every row.
 */
interface ViewHolderClickListener {

    /**
     * интерфейс для кликов из FormViewHolder
     */

    fun onClick(view: View, position: Int, isOnClick: Boolean)
}
