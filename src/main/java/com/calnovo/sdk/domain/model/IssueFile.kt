package com.calnovo.sdk.domain.model

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * One file of a stored issue: a page (its PDF) or a story (its HTML), downloaded or still to be.
 */
@DatabaseTable(tableName = "issue_files")
class IssueFile {
    @DatabaseField(generatedId = true)
    var id: Int = 0
    @DatabaseField(columnName = "issue_id")
    var issueId: Int = 0
    @DatabaseField
    var isPage: Boolean = true
    @DatabaseField
    var number: Int = 0
    @DatabaseField
    var url: String = ""
    @DatabaseField
    var fileName: String = ""
    @DatabaseField
    var isDownloaded: Boolean = false
    /** A story's title and the page it starts on. */
    @DatabaseField
    var title: String = ""
    @DatabaseField
    var page: Int = 0
    /** The picture of the page, or of the story, on the server. */
    @DatabaseField
    var thumbnailUrl: String? = null

    companion object {
        fun of(issueId: Int, isPage: Boolean, number: Int, url: String, fileName: String, title: String = "", page: Int = number, thumbnailUrl: String? = null) = IssueFile().also {
            it.issueId = issueId
            it.isPage = isPage
            it.number = number
            it.url = url
            it.fileName = fileName
            it.title = title
            it.page = page
            it.thumbnailUrl = thumbnailUrl
        }
    }
}
