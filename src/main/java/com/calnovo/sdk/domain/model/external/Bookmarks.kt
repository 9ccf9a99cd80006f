package com.calnovo.sdk.domain.model.external

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.util.Date
import java.util.UUID

/**
 * A page of an issue that the user bookmarked. A change (a deleted bookmark stays, flagged) is
 * pending until the server has it.
 */
@DatabaseTable(tableName = "bookmark_pdf")
class PdfBookmark {
    @DatabaseField(id = true)
    var bookmarkId: String = UUID.randomUUID().toString()
    @DatabaseField(columnName = "user_id")
    var userId: Long = 0
    @DatabaseField(columnName = "publication_id")
    var publicationId: Int = 0
    @DatabaseField(columnName = "issue_id")
    var issueId: Int = 0
    @DatabaseField
    var page: Int = 0
    @DatabaseField
    var publishDate: Long = 0
    @DatabaseField
    var updatedAt: Date = Date()
    @DatabaseField
    var isDeleted: Boolean = false
    /** Changed here and not yet on the server. */
    @DatabaseField
    var isPending: Boolean = false
}

/**
 * A story of an issue that the user bookmarked.
 */
@DatabaseTable(tableName = "bookmark_story")
class StoryBookmark {
    @DatabaseField(id = true)
    var bookmarkId: String = UUID.randomUUID().toString()
    @DatabaseField(columnName = "user_id")
    var userId: Long = 0
    @DatabaseField(columnName = "publication_id")
    var publicationId: Int = 0
    @DatabaseField(columnName = "issue_id")
    var issueId: Int = 0
    @DatabaseField
    var storyId: Int = 0
    @DatabaseField
    var title: String = ""
    @DatabaseField
    var publishDate: Long = 0
    @DatabaseField
    var updatedAt: Date = Date()
    @DatabaseField
    var isDeleted: Boolean = false
    /** Changed here and not yet on the server. */
    @DatabaseField
    var isPending: Boolean = false
}
