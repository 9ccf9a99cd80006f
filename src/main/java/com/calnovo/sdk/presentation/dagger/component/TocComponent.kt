/*
 * Injects a TocLayout and hands out the table of contents presenter as TocContract.ViewActions.
 */
package com.calnovo.sdk.presentation.dagger.component

import com.calnovo.sdk.presentation.reader.view.TocContract
import com.calnovo.sdk.presentation.reader.view.custom.toc.TocLayout

interface TocComponent {
    fun inject(tocLayout: TocLayout)
    fun tocPresenter(): TocContract.ViewActions
}
