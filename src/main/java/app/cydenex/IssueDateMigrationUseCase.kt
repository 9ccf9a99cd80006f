/*
 * Declares the migration of issue and bookmark publish dates.
 */
package app.cydenex

import rx.Observable

interface IssueDateMigrationUseCase {
    fun migrateIssueAndBookmarksPublishDate(): Observable<Boolean>
}
