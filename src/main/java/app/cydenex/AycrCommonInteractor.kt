package app.cydenex

import com.calnovo.baseapplication.common.domain.exception.CheckoutExpiredException
import com.calnovo.sdk.domain.repository.ConnectivityRepository
import java.util.concurrent.TimeUnit
import rx.Observable

/**
 * Opens and downloads issues, including borrowed ones (all-you-can-read checkouts), which need
 * the device to be online.
 */
class AycrCommonInteractor(
    private val issueManager: IssueManager,
    private val connectivityRepository: ConnectivityRepository
) {

    /** Emits whether the device is online, answering within the given seconds. */
    fun verifyUserOnlineIn(seconds: Int): Observable<Boolean> =
        Observable.fromCallable { connectivityRepository.isConnected }.timeout(seconds.toLong(), TimeUnit.SECONDS)

    /** Opens a borrowed issue: only while online. */
    fun openAycrIssue(issueId: Int): Observable<Boolean> = onlyOnline().flatMap { issueManager.openReader(issueId) }

    fun downloadIssue(issueId: Int, isCheckout: Boolean): Observable<Boolean> =
        if (isCheckout) onlyOnline().flatMap { issueManager.downloadIssue(issueId) } else issueManager.downloadIssue(issueId)

    private fun onlyOnline(): Observable<Boolean> = verifyUserOnlineIn(ONLINE_CHECK_SECONDS).flatMap { online ->
        if (online) Observable.just(true) else Observable.error(CheckoutExpiredException.checkoutExpiredException())
    }

    companion object {
        private const val ONLINE_CHECK_SECONDS = 30
    }
}
