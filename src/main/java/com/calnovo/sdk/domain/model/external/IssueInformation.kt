/*
 * Persists one row per issue in the issues table through ORMLite. The row holds the download
 * flags, the local base path and the reader position that SdkNavigatorImpl reopens the reader at.
 */
package com.calnovo.sdk.domain.model.external

import com.calnovo.sdk.presentation.reader.view.custom.ReadMode
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * An issue stored by the SDK: what was downloaded of it, where, and where its reader stopped.
 */
@DatabaseTable(tableName = "issues")
class IssueInformation {
    /**
     * issue_id is the primary key, so the table holds at most one row per issue id, whatever its
     * userId.
     */
    @DatabaseField(columnName = "issue_id", id = true)
    var issueId: Int = 0
    @DatabaseField(columnName = "publication_id")
    var publicationId: Int = 0
    @DatabaseField(columnName = "user_id")
    var userId: Long = 0
    @DatabaseField
    var issueName: String = ""
    @DatabaseField
    var publicationName: String = ""
    @DatabaseField
    var publishDate: Long = 0
    @DatabaseField
    var basePath: String = ""
    @DatabaseField
    var pageCount: Int = 0
    /**
     * Sent with lastReaderMode to the reader as its starting item.
     */
    @DatabaseField
    var lastItemRead: Int = 0
    @DatabaseField
    var lastReaderMode: ReadMode = ReadMode.PDF
    @DatabaseField
    var isFullDownloaded: Boolean = false
    @DatabaseField
    var isPdfDownloadCompleted: Boolean = false
    @DatabaseField
    var isRightToLeft: Boolean = false
    @DatabaseField
    var isAllowHtml: Boolean = false
}
