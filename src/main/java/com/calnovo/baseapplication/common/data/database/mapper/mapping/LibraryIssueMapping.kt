/*
 * Maps library issues from the API DTO to a database row, and from a row to a view.
 */
package com.calnovo.baseapplication.common.data.database.mapper.mapping

import app.data.api.cydenex.LibraryIssueDto
import app.mylibrary.bookmarks.model.LibraryIssueView
import com.calnovo.baseapplication.common.data.database.model.LibraryIssueTable

fun mapLibraryIssueItemDto(dto: LibraryIssueDto): LibraryIssueTable {
    // A DTO with no publication gets publication id 0 and an empty publication name. The key joins
    // both ids, so publication 12 and issue 345 give "12/345".
    val publicationId = dto.publication?.id ?: 0
    return LibraryIssueTable("$publicationId/${dto.id}", dto.id, publicationId, dto.publication?.name.orEmpty(),
        dto.status, dto.isCheckout, dto.publishDate, dto.entitledAt, name = dto.name,
        isAnExpiredCheckout = dto.isAnExpiredCheckout)
}

fun mapLibraryIssueTable(table: LibraryIssueTable): LibraryIssueView =
    LibraryIssueView(table.publicationId, table.issueId, table.publicationName, table.archived,
        table.isCheckout, table.publishDate, table.entitledAt, name = table.name,
        isAnExpiredCheckout = table.isAnExpiredCheckout)
