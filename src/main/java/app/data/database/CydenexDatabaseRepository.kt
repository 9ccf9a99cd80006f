/*
 * Implements three repository interfaces over one helper's DAOs. read wraps a query in
 * fromCallable, so it runs on every subscription and a thrown error becomes an Observable error.
 * write runs its block at once on the calling thread, then returns just(true) or error. Query
 * values are passed as SelectArg, so they are bound as statement arguments. The cydenex and user
 * tables hold at most one row, because each is cleared before an insert.
 */
package app.data.database

import app.library.issues.AuthenticationDatabaseRepository
import app.library.issues.LibraryIssueRepository
import app.library.issues.SyncLibraryDatabaseRepository
import com.calnovo.baseapplication.common.data.database.model.LibraryIssueTable
import com.calnovo.baseapplication.common.data.database.model.SyncLibraryTable
import com.calnovo.baseapplication.common.data.database.model.UserTable
import com.calnovo.baseapplication.common.domain.model.CydenexInfo
import com.j256.ormlite.stmt.SelectArg
import rx.Observable

/**
 * The local database behind the library, user and sync-library repositories. Reads run when
 * subscribed; writes run at once (callers may drop the returned Observable).
 */
class CydenexDatabaseRepository(private val helper: CydenexDatabaseHelper) :
    LibraryIssueRepository, AuthenticationDatabaseRepository, SyncLibraryDatabaseRepository {

    /**
     * This is a getter, so every use asks the helper for the DAO again.
     */
    private val library get() = helper.getLibraryIssuesDao()

    private fun <T> read(block: () -> T): Observable<T> = Observable.fromCallable(block)

    /**
     * The DAO call runs here, before anyone subscribes. The returned Observable only reports the
     * outcome, so the change happens even when the caller ignores it.
     */
    private fun write(block: () -> Unit): Observable<Boolean> =
        try {
            block()
            Observable.just(true)
        } catch (e: Exception) {
            Observable.error(e)
        }

    /** A query value bound as a statement argument. */
    private fun arg(value: Any) = SelectArg(value)

    /**
     * Wraps each value in a SelectArg for the vararg in and notIn clauses; toTypedArray<Any> fits
     * their Object parameter type.
     */
    private fun args(values: List<Any>) = values.map(::arg).toTypedArray<Any>()

    /**
     * Shared filter for one library item: both the publication id and the issue id must match.
     */
    private fun libraryWhere(publicationId: Int, issueId: Int) =
        library.queryBuilder().where().eq("publication_id", arg(publicationId)).and().eq("issue_id", arg(issueId))

    override fun getLibraryIssues(): Observable<List<LibraryIssueTable>> = read { library.queryForAll() }

    /**
     * Active means status 1 or 3. getRevokedIssues uses notIn with the same list, giving the other
     * statuses.
     */
    override fun getActiveLibraryIssues(): Observable<List<LibraryIssueTable>> =
        read { library.queryBuilder().where().`in`("status", *args(ACTIVE_STATUSES)).query() }

    /**
     * Runs at once, unlike the other reads, and returns null when no row matches.
     */
    override fun getLibraryIssueBy(publicationId: Int, issueId: Int): LibraryIssueTable? = libraryWhere(publicationId, issueId).queryForFirst()

    override fun getRevokedIssues(): Observable<List<LibraryIssueTable>> =
        read { library.queryBuilder().where().notIn("status", *args(ACTIVE_STATUSES)).query() }

    override fun deleteIssuesBy(status: Int): Observable<Boolean> =
        write { library.deleteBuilder().apply { where().eq("status", arg(status)) }.delete() }

    /**
     * Deletes by issue id alone, whatever the publication.
     */
    override fun deleteLibraryIssues(idList: List<Int>): Observable<Boolean> =
        write { library.deleteBuilder().apply { where().`in`("issue_id", *args(idList)) }.delete() }

    override fun deleteLibraryIssues(): Observable<Boolean> = write { library.deleteBuilder().delete() }

    /**
     * Queries the matching rows first, then deletes that collection.
     */
    override fun removeLibraryIssue(publicationId: Int, issueId: Int): Observable<Boolean> =
        write { library.delete(libraryWhere(publicationId, issueId).query()) }

    /**
     * createOrUpdate updates the row when one with the same id exists, and inserts one otherwise.
     */
    override fun insertLibraryIssue(libraryIssue: LibraryIssueTable): Observable<Boolean> =
        write { library.createOrUpdate(libraryIssue) }

    /**
     * Uses read rather than write, so the update waits for a subscription. It emits the number of
     * rows updated.
     */
    override fun updateEntitlementArchivedState(publicationId: Int, issueId: Int, isArchived: Boolean): Observable<Int> =
        read { updateEntitlementArchivedStateSync(publicationId, issueId, isArchived) }

    /**
     * Sets archived on the matching rows and returns how many changed. The result is 0 when the
     * issue is not stored.
     */
    override fun updateEntitlementArchivedStateSync(publicationId: Int, issueId: Int, isArchived: Boolean): Int =
        library.updateBuilder().apply {
            updateColumnValue("archived", arg(isArchived))
            where().eq("publication_id", arg(publicationId)).and().eq("issue_id", arg(issueId))
        }.update()

    override fun verifyEntitlement(publicationId: Int, issueId: Int): Observable<Boolean> =
        read { libraryWhere(publicationId, issueId).countOf() > 0 }

    /**
     * Clears the table and then creates the row. If create throws after the delete, the table
     * stays empty and the Observable carries the error.
     */
    override fun insertCydenex(cydenexInfo: CydenexInfo): Observable<Boolean> = write {
        helper.getCydenexDao().deleteBuilder().delete()
        helper.getCydenexDao().create(cydenexInfo)
    }

    /**
     * first() throws on an empty table, so this errors when no cydenex is stored; hasCydenexInfo
     * answers that without failing.
     */
    override fun getCydenex(): Observable<CydenexInfo> = read { helper.getCydenexDao().queryForAll().first() }

    override fun hasCydenexInfo(): Observable<Boolean> = read { helper.getCydenexDao().countOf() > 0 }

    /**
     * Emits null when no user is stored.
     */
    override fun getUser(): Observable<UserTable?> = read { helper.getUserDao().queryForAll().firstOrNull() }

    /**
     * Replaces the stored user the same way insertCydenex replaces the cydenex, keeping one row.
     */
    override fun insertUser(user: UserTable): Observable<Boolean> = write {
        helper.getUserDao().deleteBuilder().delete()
        helper.getUserDao().create(user)
    }

    override fun deleteUser(): Observable<Boolean> = write { helper.getUserDao().deleteBuilder().delete() }

    override fun getSyncLibraryItems(): Observable<List<SyncLibraryTable>> = read { helper.getSyncLibraryDao().queryForAll() }

    override fun insertSyncLibraryItems(items: Array<SyncLibraryTable>): Observable<Boolean> =
        write { helper.getSyncLibraryDao().create(items.toList()) }

    /**
     * Removes every row of the sync snapshot.
     */
    override fun removeSyncLibraryItems(): Observable<Boolean> = write { helper.getSyncLibraryDao().deleteBuilder().delete() }

    private companion object {
        /** Library item statuses the library sync keeps (see LibraryIssueSyncInteractor). */
        val ACTIVE_STATUSES = listOf(1, 3)
    }
}
