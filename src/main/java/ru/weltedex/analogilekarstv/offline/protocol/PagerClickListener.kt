package ru.weltedex.analogilekarstv.offline.protocol

/**
 * query is the search text passed from the pager page.
 */
interface PagerClickListener{

    /**
     * интерфейс для поиска со страницы PagerAdapter
     */

    fun onClick(query:String)

}
