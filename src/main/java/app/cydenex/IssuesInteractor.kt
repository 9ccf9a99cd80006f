package app.cydenex

import app.library.issues.LibraryIssueRepository
import app.library.user.UserManagerRepository
import com.calnovo.baseapplication.common.data.database.model.LibraryIssueTable
import rx.Observable

/** The user's library: as stored, or synced from the newsstand API first. */
interface IssuesInteractor {
    val currentActiveLibraryIssues: Observable<List<LibraryIssueTable>>
    fun fetchLibrary(): Observable<List<LibraryIssueTable>>
    /** false: the stored library is out of date, so the next fetch reloads it whole. */
    fun saveSyncLibrary(isSynced: Boolean)
}

class IssuesInteractorImpl(
    private val libraryIssuesRepository: LibraryIssuesRepository,
    private val newsstandsDatabaseRepository: LibraryIssueRepository,
    private val userManagerRepository: UserManagerRepository
) : IssuesInteractor {

    override val currentActiveLibraryIssues: Observable<List<LibraryIssueTable>>
        get() = newsstandsDatabaseRepository.activeLibraryIssues

    override fun fetchLibrary() = libraryIssuesRepository.loadLibraryIssues()

    override fun saveSyncLibrary(isSynced: Boolean) {
        if (!isSynced) userManagerRepository.removeLastTimeLibraryRequested()
    }
}
