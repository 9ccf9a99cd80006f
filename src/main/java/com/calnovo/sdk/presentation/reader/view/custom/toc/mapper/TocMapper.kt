/*
 * Turns a domain contents item into a view item, keeping its id and title and turning the page
 * number into text.
 */
package com.calnovo.sdk.presentation.reader.view.custom.toc.mapper

import com.calnovo.sdk.domain.model.TocItem
import javax.inject.Inject

class TocViewItem(val storyId: Int, val title: String, val page: String)

class TocMapper @Inject constructor() {
    fun map(item: TocItem) = TocViewItem(item.storyId, item.title, item.page.toString())
}
