/*
 * Converts between library issue rows and views. mapIssueViewToSyncLibrary keeps only the ids, the
 * archived flag and whether the download finished. The converter maps each stored issue row to a
 * view, keeping the list's order.
 */
package com.calnovo.baseapplication.common.data.database.mapper

import app.mylibrary.bookmarks.model.DownloadStatus
import app.mylibrary.bookmarks.model.LibraryIssueView
import com.calnovo.baseapplication.common.data.database.mapper.mapping.mapLibraryIssueTable
import com.calnovo.baseapplication.common.data.database.model.LibraryIssueTable
import com.calnovo.baseapplication.common.data.database.model.SyncLibraryTable

fun mapIssueViewToSyncLibrary(view: LibraryIssueView): SyncLibraryTable =
    SyncLibraryTable(view.issueId, view.publicationId, view.isArchived, view.downloadStatus == DownloadStatus.Downloaded)

object CydenexDatabaseConverter {

    fun convertLibraryIssueTableToPresentationObject(tables: List<LibraryIssueTable>): List<LibraryIssueView> =
        tables.map(::mapLibraryIssueTable)
}
