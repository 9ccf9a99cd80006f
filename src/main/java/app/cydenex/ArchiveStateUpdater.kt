/*
 * Declares the archive-state writes: two synchronous overloads, with or without the isInstant
 * flag, and an Observable variant that carries it.
 */
package app.cydenex

import java.sql.SQLException
import rx.Observable

interface ArchiveStateUpdater {
    fun updateArchiveStateSync(publicationId: Int, issueId: Int, isArchived: Boolean): Boolean
    @Throws(SQLException::class)
    fun updateArchiveStateSync(publicationId: Int, issueId: Int, isArchived: Boolean, isInstant: Boolean): Boolean
    fun updateArchivedState(publicationId: Int, issueId: Int, isArchived: Boolean, isInstant: Boolean): Observable<Boolean>
}
