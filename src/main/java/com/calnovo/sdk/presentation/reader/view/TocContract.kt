/*
 * Links the table of contents' view and actions: loadToc ends in showToc, and a tapped entry ends
 * in showStory with its story id.
 */
package com.calnovo.sdk.presentation.reader.view

import com.calnovo.sdk.presentation.reader.view.custom.toc.mapper.TocViewItem

interface TocContract {

    interface View {
        fun showToc(items: List<TocViewItem>)
        fun showStory(storyId: Int)
    }

    interface ViewActions {
        fun loadToc(issueId: Int)
        fun onTocItemClicked(item: TocViewItem)
    }
}
