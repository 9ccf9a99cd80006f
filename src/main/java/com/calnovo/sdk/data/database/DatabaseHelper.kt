/*
 * An OrmLite SQLite helper over one database file per project id, at schema version 1, with four
 * tables created on first open. Methods that write are @Synchronized on the helper, while plain
 * reads are not. saveIssue merges a re-saved issue with its stored row and replaces its file rows.
 * deleteBookmarks only marks rows as deleted and pending, and the pending queries later pick them
 * up. updateIssues and updateBookmarks move every stored row to a new userId.
 */
package com.calnovo.sdk.data.database

import android.app.Application
import android.database.sqlite.SQLiteDatabase
import com.calnovo.sdk.domain.model.IssueFile
import com.calnovo.sdk.domain.model.external.IssueInformation
import com.calnovo.sdk.domain.model.external.PdfBookmark
import com.calnovo.sdk.domain.model.external.StoryBookmark
import com.calnovo.sdk.domain.repository.ContentOwnerMigrationRepository
import com.calnovo.sdk.domain.repository.DatabaseRepository
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.TableUtils

/**
 * The SDK's database (one a project): stored issues, their files, PDF and story bookmarks.
 */
class DatabaseHelper(application: Application, projectId: Int) :
    OrmLiteSqliteOpenHelper(application, "calnovo_sdk_$projectId.db", null, 1),
    DatabaseRepository, ContentOwnerMigrationRepository {

    /**
     * Both onCreate and clearAll walk this list, so a new table must be added here to be created
     * and cleared.
     */
    private val tables = listOf(IssueInformation::class.java, IssueFile::class.java, PdfBookmark::class.java, StoryBookmark::class.java)

    override fun onCreate(database: SQLiteDatabase?, connectionSource: ConnectionSource?) {
        // Tables that already exist are left as they are.
        tables.forEach { TableUtils.createTableIfNotExists(connectionSource, it) }
    }

    /**
     * Empty, and the version passed to the helper is 1; a higher version would reach this method
     * with no schema change applied.
     */
    override fun onUpgrade(database: SQLiteDatabase?, connectionSource: ConnectionSource?, oldVersion: Int, newVersion: Int) {
    }

    fun getIssuesDao(): Dao<IssueInformation, Int> = getDao(IssueInformation::class.java)

    fun getFilesDao(): Dao<IssueFile, Int> = getDao(IssueFile::class.java)

    fun getBookmarkPdfDao(): Dao<PdfBookmark, String> = getDao(PdfBookmark::class.java)

    fun getBookmarkStoryDao(): Dao<StoryBookmark, String> = getDao(StoryBookmark::class.java)

    override fun getIssues(): List<IssueInformation> = getIssuesDao().queryForAll()

    /**
     * Returns null when no row has that id.
     */
    override fun getIssue(issueId: Int): IssueInformation? = getIssuesDao().queryForId(issueId)

    /**
     * An issue stored again keeps where its reader stopped and the files it already has; only the
     * others are queued.
     */
    @Synchronized
    override fun saveIssue(issue: IssueInformation, files: List<IssueFile>) {
        // Runs only for an issue already stored; on a first save the incoming issue and files keep
        // the flags they came with.
        getIssue(issue.issueId)?.let { stored ->
            issue.lastItemRead = stored.lastItemRead
            issue.lastReaderMode = stored.lastReaderMode
            val downloaded = getFiles(issue.issueId).filter { it.isDownloaded }.map { it.fileName }
            files.forEach { it.isDownloaded = it.fileName in downloaded }
            // An issue with no page files counts as PDF-complete, and an empty file list marks
            // both flags true.
            issue.isPdfDownloadCompleted = files.none { it.isPage && !it.isDownloaded }
            issue.isFullDownloaded = files.all { it.isDownloaded }
        }
        getIssuesDao().createOrUpdate(issue)
        // The old file list is replaced whole: rows missing from the new list are gone afterwards.
        getFilesDao().delete(getFiles(issue.issueId))
        getFilesDao().create(files)
    }

    @Synchronized
    override fun updateIssue(issue: IssueInformation) {
        getIssuesDao().update(issue)
    }

    @Synchronized
    override fun deleteIssue(issueId: Int, withFiles: Boolean) {
        getIssuesDao().deleteById(issueId)
        // With withFiles false, the issue's file rows stay and getPendingFiles still returns any
        // that are not downloaded.
        if (withFiles) getFilesDao().delete(getFiles(issueId))
    }

    /**
     * Matches the issue_id column; the other queries use field names such as isDownloaded and
     * isDeleted.
     */
    override fun getFiles(issueId: Int): List<IssueFile> = getFilesDao().queryForEq("issue_id", issueId)

    /**
     * Covers every issue in the database, not just one.
     */
    override fun getPendingFiles(): List<IssueFile> = getFilesDao().queryForEq("isDownloaded", false)

    @Synchronized
    override fun updateFile(file: IssueFile) {
        getFilesDao().update(file)
    }

    /**
     * Non-deleted bookmarks include those still pending upload.
     */
    override fun getPdfBookmarks(): List<PdfBookmark> = getBookmarkPdfDao().queryForEq("isDeleted", false)

    override fun getStoryBookmarks(): List<StoryBookmark> = getBookmarkStoryDao().queryForEq("isDeleted", false)

    override fun getPendingStoryBookmarks(): List<StoryBookmark> = getBookmarkStoryDao().queryForEq("isPending", true)

    override fun getPendingPdfBookmarks(): List<PdfBookmark> = getBookmarkPdfDao().queryForEq("isPending", true)

    @Synchronized
    override fun saveBookmarks(storyBookmarks: List<StoryBookmark>, pdfBookmarks: List<PdfBookmark>) {
        // createOrUpdate goes by each bookmark's id, so saving the same bookmark again updates its
        // row.
        storyBookmarks.forEach { getBookmarkStoryDao().createOrUpdate(it) }
        pdfBookmarks.forEach { getBookmarkPdfDao().createOrUpdate(it) }
    }

    /** The issue's bookmarks stay, deleted and pending, until the server has been told. */
    @Synchronized
    override fun deleteBookmarks(issueId: Int) {
        // Rows are only flagged, so they leave getStoryBookmarks and getPdfBookmarks at once but
        // stay in the pending queries.
        getBookmarkStoryDao().queryForEq("issue_id", issueId).forEach { it.isDeleted = true; it.isPending = true; getBookmarkStoryDao().update(it) }
        getBookmarkPdfDao().queryForEq("issue_id", issueId).forEach { it.isDeleted = true; it.isPending = true; getBookmarkPdfDao().update(it) }
    }

    @Synchronized
    override fun clearAll() {
        // Empties the rows but keeps the tables; downloaded files on disk are not touched.
        tables.forEach { TableUtils.clearTable(connectionSource, it) }
    }

    override suspend fun updateIssues(userId: Long) {
        // Runs its queries on the caller's dispatcher and rewrites every stored issue, whoever
        // owned it before.
        getIssuesDao().queryForAll().forEach { it.userId = userId; getIssuesDao().update(it) }
    }

    override suspend fun updateBookmarks(userId: Long) {
        getBookmarkStoryDao().queryForAll().forEach { it.userId = userId; getBookmarkStoryDao().update(it) }
        getBookmarkPdfDao().queryForAll().forEach { it.userId = userId; getBookmarkPdfDao().update(it) }
    }
}
