/*
 * Supplies the table of contents' view, interactor and presenter. The three factories in this
 * package call these methods, and each interactor or presenter call builds a new object.
 */
package com.calnovo.sdk.presentation.dagger.module

import com.calnovo.sdk.common.ReaderCoroutineDispatchers
import com.calnovo.sdk.data.database.mapper.TocMapper
import com.calnovo.sdk.domain.interactor.TocInteractor
import com.calnovo.sdk.domain.interactor.TocInteractorImpl
import com.calnovo.sdk.domain.repository.DatabaseRepository
import com.calnovo.sdk.presentation.reader.TocPresenter
import com.calnovo.sdk.presentation.reader.view.TocContract

class TocModule(private val view: TocContract.View) {

    internal fun provideTocView(): TocContract.View = view

    internal fun provideTocInteractor(databaseRepository: DatabaseRepository, tocMapper: TocMapper): TocInteractor =
        TocInteractorImpl(databaseRepository, tocMapper)

    /**
     * Two different TocMapper types meet here: the database one goes to the interactor, and the
     * presentation one, named in full, goes to the presenter.
     */
    internal fun provideTocPresenter(
        view: TocContract.View,
        tocInteractor: TocInteractor,
        tocMapper: com.calnovo.sdk.presentation.reader.view.custom.toc.mapper.TocMapper,
        coroutineDispatchers: ReaderCoroutineDispatchers
    ): TocContract.ViewActions = TocPresenter(view, tocInteractor, tocMapper, coroutineDispatchers)
}
