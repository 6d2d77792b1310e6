package ru.weltedex.analogilekarstv.offline.protocol

/**
 * The adapter calls all three of these. The implementer decides what renaming, searching or
 * toggling parameters does.
 */
interface FormAdapterListener{

    /**
     * Взаимодействие с адаптером FormAdapter
     * осуществляется на поиске, этот интерфейс
     * помогает обрабатывать клики внутри адаптера
     */

    //Изменение названия препаратов
    fun changeName(name:String)

    //Открыть поиск по препарату
    fun search()

    //Изменить состояние кнопки настройки параметров препарата
    fun changeParams(click: Boolean)
}
