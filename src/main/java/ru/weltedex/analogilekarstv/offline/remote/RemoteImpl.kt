/*
 * Passes every call, with the caller's DaoSession and arguments, unchanged to RemoteService and
 * returns its result, adding no checks, caching or state of its own. The caller owns the session
 * and must hand in one that is open for each call.
 */
package ru.weltedex.analogilekarstv.offline.remote

import ru.weltedex.analogilekarstv.offline.model.Card
import ru.weltedex.analogilekarstv.offline.model.Drug
import ru.weltedex.analogilekarstv.offline.model.Search
import ru.weltedex.analogilekarstv.offline.remote.dao.DaoSession
import ru.weltedex.analogilekarstv.offline.remote.service.RemoteService

object RemoteImpl{

    /**
     * фасад для RemoteService
     */

    fun getSuggestions(daoSession: DaoSession): ArrayList<String> {
        return RemoteService.getSuggestions(daoSession)
    }

    fun search(
        daoSession: DaoSession,
        query: String,
        formId: Int
    ): Search {
        // query and formId go through as given; any handling of an empty query or an unknown form
        // happens in RemoteService.
        return RemoteService.search(daoSession, query, formId)
    }

    fun getProductAfterSearch(
        daoSession: DaoSession,
        nameId: Int,
        formId: Int
    ): Card {
        return RemoteService.getProductAfterSearch(daoSession, nameId, formId)
    }

    fun getByBrand(daoSession: DaoSession, brandId: Int): List<Drug> {
        return RemoteService.getByBrand(daoSession, brandId)
    }

    fun getByActive(daoSession: DaoSession, activeId: Int): List<Drug> {
        return RemoteService.getByActive(daoSession, activeId)
    }

    /**
     * The timestamp reaches RemoteService as given, with no conversion here in either direction.
     */
    fun setTimestamp(daoSession: DaoSession, timestamp: Long) {
        RemoteService.setTimestamp(daoSession, timestamp)
    }

    fun getTimestamp(daoSession: DaoSession): Long {
        return RemoteService.getTimestamp(daoSession)
    }
}
