/*
 * Loads an issue's table of contents and forwards taps on its entries. loadToc runs the
 * interactor's getToc for the issue through launchTask with the injected dispatchers. It maps each
 * entry with TocMapper and, on success, hands the list to the view's showToc. A tapped entry asks
 * the view to show its story by id.
 */
package com.calnovo.sdk.presentation.reader

import com.calnovo.sdk.common.ReaderCoroutineDispatchers
import com.calnovo.sdk.common.launchTask
import com.calnovo.sdk.domain.interactor.TocInteractor
import com.calnovo.sdk.presentation.reader.view.TocContract
import com.calnovo.sdk.presentation.reader.view.custom.toc.mapper.TocMapper
import com.calnovo.sdk.presentation.reader.view.custom.toc.mapper.TocViewItem

class TocPresenter(
    private val view: TocContract.View,
    private val tocInteractor: TocInteractor,
    private val tocMapper: TocMapper,
    private val coroutineDispatchers: ReaderCoroutineDispatchers
) : TocContract.ViewActions {

    override fun loadToc(issueId: Int) {
        launchTask(
            { tocInteractor.getToc(issueId).map(tocMapper::map) },
            doOnSuccess = view::showToc,
            coroutineDispatchers = coroutineDispatchers
        )
    }

    override fun onTocItemClicked(item: TocViewItem) = view.showStory(item.storyId)
}
