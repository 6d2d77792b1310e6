package ru.weltedex.analogilekarstv.offline.protocol

/**
 * Callback that receives the clicked name from the comparison list.
 */
interface ComparsionClickListener {

    /**
     * Интерфейс для кликов из адаптера при сравнении препаратов
     */

    fun onClick(name: String)
}
