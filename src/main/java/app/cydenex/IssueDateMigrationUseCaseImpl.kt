/*
 * Copies publish dates from the library issue table onto the SDK's issues and their story and PDF
 * bookmarks, guarded by a completion flag in the user manager repository. All database work runs
 * synchronously when the method is called, not when the returned observable is subscribed. The
 * skip path and the migration path both emit true, so success or failure is recorded only in the
 * flag.
 */
package app.cydenex

import app.data.database.CydenexDatabaseHelper
import app.library.user.UserManagerRepository
import com.calnovo.sdk.data.database.DatabaseHelper
import rx.Observable

class IssueDateMigrationUseCaseImpl(
    private val sdkDatabaseHelper: DatabaseHelper,
    private val newstandDatabaseHelper: CydenexDatabaseHelper,
    private val userManagerRepository: UserManagerRepository
) : IssueDateMigrationUseCase {

    override fun migrateIssueAndBookmarksPublishDate(): Observable<Boolean> {
        // A true flag from an earlier run skips all database access.
        val isDatesMigrationCompleted = userManagerRepository.hasMigratedIssueDates()
        if (isDatesMigrationCompleted) return Observable.just(true)

        try {
            val issuesDao = sdkDatabaseHelper.getIssuesDao()
            val bookmarkStoryDao = sdkDatabaseHelper.getBookmarkStoryDao()
            val bookmarkPdfDao = sdkDatabaseHelper.getBookmarkPdfDao()
            val libraryDao = newstandDatabaseHelper.getLibraryIssuesDao()

            val issuesList = issuesDao.queryForAll()
            for (issue in issuesList) {
                // Library rows are matched on the issue_id column, and more than one row may come
                // back.
                val issueInfo = libraryDao.queryForEq("issue_id", issue.issueId)
                if (issueInfo.isEmpty()) {
                    // An issue without library rows is left unchanged but still marks the
                    // migration complete.
                    userManagerRepository.setIssueDatesMigrationCompleted(true)
                    continue
                }

                // The last returned row supplies the date: rows with dates A then B give B.
                val latestPublishDate = issueInfo.last().publishDate

                issue.publishDate = latestPublishDate
                issuesDao.update(issue)

                var bookmarkStoryList = bookmarkStoryDao.queryForEq("issue_id", issue.issueId)
                for (bookmarkStory in bookmarkStoryList) {
                    bookmarkStory.publishDate = latestPublishDate
                    bookmarkStoryDao.update(bookmarkStory)
                }

                var bookmarkPdfList = bookmarkPdfDao.queryForEq("issue_id", issue.issueId)
                for (bookmarkPdf in bookmarkPdfList) {
                    bookmarkPdf.publishDate = latestPublishDate
                    bookmarkPdfDao.update(bookmarkPdf)
                }

                userManagerRepository.setIssueDatesMigrationCompleted(true)
            }
        } catch (e: Exception) {
            // Any exception stops the loop, leaves updates already written in place, and sets the
            // flag to false.
            userManagerRepository.setIssueDatesMigrationCompleted(false)
        }

        return Observable.just(true)
    }
}
