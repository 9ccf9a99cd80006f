package app.cydenex

import app.model.IssueTocInfo
import com.calnovo.baseapplication.common.data.database.model.UserTable
import com.calnovo.sdk.domain.model.external.IssueInformation
import data.remote.model.dto.IssueOrPublication
import issue.model.IssueDetailView
import issue.model.PriceView
import issue.model.SubscriptionView
import rx.Observable

interface IssueRepository2 {

    /**
     * campaignCode is optional and defaults to an empty string when callers have none.
     */
    fun getIssueDetails(publicationId: Int, issueId: Int, campaignCode: String = ""): Observable<IssueOrPublication>

    fun getIssueInformation(issueId: Int): Observable<IssueInformation>

    fun getLastRecentIssueDetailsFromPublication(publicationId: Int, campaignCode: String = ""): Observable<IssueOrPublication>

    /**
     * Pure mapping with no Observable, unlike the data-loading calls around it.
     */
    fun mapIssueDetailView(issueOrPublication: IssueOrPublication, issueId: Int): IssueDetailView

    fun getUserInfo(): Observable<UserTable>

    fun getIssueTocInformationList(issueId: Int): Observable<IssueTocInfo>

    val userId: Long

    val countryCode: String

    val stateCode: String

    val isUserLogged: Boolean

    fun openReader(issueId: Int): Observable<Boolean>

    fun checkOutIssue(publicationId: Int, issueId: Int): Observable<Boolean>

    /**
     * Emits the reader state and the purchase status together as one pair. isMultipleSubscription
     * is off unless a caller asks for it. An issue without a price or a publication without a subscription
     * passes null.
     */
    fun getIssueStatus(userId: Long, publicationId: Int, issueId: Int, priceView: PriceView?, subscriptionView: SubscriptionView?, isMultipleSubscription: Boolean = false): Observable<Pair<IssueReaderState, IssueStatus>>
}

/** CydenexIssueRepository's name for this contract. */
typealias IssueRepository = IssueRepository2
