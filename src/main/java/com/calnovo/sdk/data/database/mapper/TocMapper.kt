/*
 * Turns a story file into a table-of-contents entry made of its number, title and page.
 */
package com.calnovo.sdk.data.database.mapper

import com.calnovo.sdk.domain.model.IssueFile
import com.calnovo.sdk.domain.model.TocItem
import javax.inject.Inject

class TocMapper @Inject constructor() {
    fun map(story: IssueFile) = TocItem(story.number, story.title, story.page)
}
