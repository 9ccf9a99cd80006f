/*
 * Declares three Retrofit GET calls that put the user id (and for one call, a publication id too)
 * into the request path and return the user's subscriptions as IssueSubscription lists in an Rx
 * Observable.
 */
package app.data.remote

import app.api.entitlement.dto.IssueSubscription
import retrofit2.http.GET
import retrofit2.http.Path
import rx.Observable

/**
 * The fulfillment API (Retrofit; base URL R.string.fulfillment_api_url): the user's subscriptions.
 */
interface FulfillmentApiRepository {

    /**
     * The bundle and issue auto-renewable calls differ only in their path segment and take the
     * same user id.
     */
    @GET("users/{userId}/subscriptions/bundles/auto-renewable")
    fun getAutoRenewableBundleSubscriptions(@Path("userId") userId: Long): Observable<List<IssueSubscription>>

    @GET("users/{userId}/subscriptions/issues/auto-renewable")
    fun getAutoRenewableIssueSubscriptions(@Path("userId") userId: Long): Observable<List<IssueSubscription>>

    /**
     * Unlike the two auto-renewable calls, this one is scoped to a single publication as well as
     * to the user.
     */
    @GET("users/{userId}/publications/{publicationId}/subscriptions")
    fun getIssueSubscriptionsValidation(@Path("userId") userId: Long,
                                        @Path("publicationId") publicationId: Int): Observable<List<IssueSubscription>>
}
