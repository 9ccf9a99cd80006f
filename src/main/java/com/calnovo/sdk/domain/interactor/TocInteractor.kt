/*
 * getToc reads the issue's file rows, keeps only the stories and orders them by the page each
 * starts on. Each is then mapped to a TocItem, and stories on the same page keep their stored
 * order.
 */
package com.calnovo.sdk.domain.interactor

import com.calnovo.sdk.data.database.mapper.TocMapper
import com.calnovo.sdk.domain.model.TocItem
import com.calnovo.sdk.domain.repository.DatabaseRepository

interface TocInteractor {
    fun getToc(issueId: Int): List<TocItem>
}

/**
 * The stored issue's stories in page order.
 */
class TocInteractorImpl(
    private val databaseRepository: DatabaseRepository,
    private val tocMapper: TocMapper
) : TocInteractor {

    override fun getToc(issueId: Int) =
        databaseRepository.getFiles(issueId).filter { !it.isPage }.sortedBy { it.page }.map(tocMapper::map)
}
