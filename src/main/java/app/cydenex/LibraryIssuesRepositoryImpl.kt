package app.cydenex

import android.annotation.SuppressLint
import com.calnovo.baseapplication.common.domain.repository.configuration.ConfigurationRepository
import app.library.issues.AuthenticationDatabaseRepository
import app.library.issues.LibraryIssueRepository
import app.library.user.UserManagerRepository
import com.calnovo.baseapplication.common.data.database.model.LibraryIssueTable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import rx.Observable

/**
 * Syncs the library issues page by page while the user is logged in, records the last time the library
 * was requested and returns the active library issues.
 */
class LibraryIssuesRepositoryImpl(
    private val libraryIssuesSyncDBInteractor: LibraryIssuesSyncDBInteractor,
    private val newsstandsDatabaseRepository: LibraryIssueRepository,
    private val userManagerRepository: UserManagerRepository,
    private val configurationRepository: ConfigurationRepository,
    private val authenticationDatabaseRepository: AuthenticationDatabaseRepository
) : LibraryIssuesRepository {

    /**
     * Shared page counter for the paging sync; reset at the start of each sync, so overlapping
     * calls to loadLibraryIssues would share and advance the same counter.
     */
    private var page = 0

    private val cydenexIdObservable: Observable<Int>
        get() = newsstandsDatabaseRepository.cydenex.map { cydenexTable -> cydenexTable.cydenexId }

    private val userIdObservable: Observable<Long?>
        get() = authenticationDatabaseRepository.getUser().map { user -> user?.getId() }

    private val requestStartDateObservable: Observable<String>
        get() = userManagerRepository.getLastTimeLibraryRequested().map(this::formatRequestStartDate)

    /**
     * Formats as "yyyy-MM-dd HH:mm:ss" in UTC regardless of the device time zone; a new
     * SimpleDateFormat per call because instances are not thread-safe.
     */
    @SuppressLint("SimpleDateFormat")
    private fun formatRequestStartDate(date: Date): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        sdf.timeZone = TimeZone.getTimeZone("UTC")
        return sdf.format(date)
    }

    /**
     * Zip pairs the single cydenex id, user id and last request time. lastOrDefault(true) makes
     * sure one value reaches the timestamp update even when the sync emits nothing. The timestamp
     * is then saved after the sync, and the active issues are read from the database last.
     */
    override fun loadLibraryIssues(): Observable<List<LibraryIssueTable>> =
        Observable.zip(cydenexIdObservable,
                userIdObservable,
                requestStartDateObservable,
                { cydenexId: Int, userId: Long?, requestStartDate: String ->
                    LibraryIssuesRequestParams(cydenexId, userId, requestStartDate)
                })
            .flatMap { (cydenexId, userId, requestStartDate) ->
                syncLibraryIssuesDB(
                    cydenexId,
                    userId,
                    requestStartDate
                )
            }
            .lastOrDefault(true)
            .flatMap { Observable.just(updateLastTimeLibraryRequested()) }
            .flatMap { newsstandsDatabaseRepository.activeLibraryIssues }

    /**
     * The function reference is invoked on every resubscription, so repeat() requests pages 1, 2,
     * 3 and so on. Paging continues while the interactor emits true and the user stays logged in.
     */
    private fun syncLibraryIssuesDB(cydenexId: Int, userId: Long?, requestStartDate: String): Observable<Boolean> {
        resetPage()
        return Observable.just(this::increasePage)
            .flatMap { increasePage -> libraryIssuesSyncDBInteractor.syncLibraryIssuesDBObservable(cydenexId, userId, increasePage(), requestStartDate) }
            .repeat()
            .takeWhile { hasMorePages -> hasMorePages && userManagerRepository.isUserLogged() }
    }

    /**
     * Pre-increment, so the first page requested after a reset is 1.
     */
    private fun increasePage() = ++page

    private fun resetPage() {
        page = 0
    }

    /**
     * Returns true only so the call can sit inside the Observable chain.
     */
    private fun updateLastTimeLibraryRequested(): Boolean {
        userManagerRepository.updateLastTimeLibraryRequested()
        return true
    }

    /**
     * Data class so the zipped values can be destructured in flatMap.
     */
    private data class LibraryIssuesRequestParams(val cydenexId: Int, val userId: Long?, val requestStartDate: String)
}
