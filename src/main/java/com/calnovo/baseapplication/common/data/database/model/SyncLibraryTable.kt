package com.calnovo.baseapplication.common.data.database.model

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * Archive and download state of a library issue, kept while the library is reloaded.
 */
@DatabaseTable(tableName = "sync_library")
class SyncLibraryTable(
    @field:DatabaseField(columnName = "issue_id") val issueId: Int = 0,
    @field:DatabaseField(columnName = "publication_id") val publicationId: Int = 0,
    @field:DatabaseField val isArchived: Boolean = false,
    @field:DatabaseField val isDownloaded: Boolean = false
)
