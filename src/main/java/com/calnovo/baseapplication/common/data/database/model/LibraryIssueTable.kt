package com.calnovo.baseapplication.common.data.database.model

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * An issue the user owns (or has checked out), from the library API. One row per publication and
 * issue.
 */
@DatabaseTable(tableName = "library_issue")
class LibraryIssueTable(
    @field:DatabaseField(id = true) var key: String = "",
    @field:DatabaseField(columnName = "issue_id") var issueId: Int = 0,
    @field:DatabaseField(columnName = "publication_id") var publicationId: Int = 0,
    @field:DatabaseField var publicationName: String = "",
    @field:DatabaseField var status: Int = 0,
    @field:DatabaseField var isCheckout: Boolean = false,
    @field:DatabaseField var publishDate: Long = 0,
    @field:DatabaseField var entitledAt: Long = 0,
    @field:DatabaseField var archived: Boolean = false,
    @field:DatabaseField var name: String = "",
    @field:DatabaseField var isAnExpiredCheckout: Boolean = false
)
