/*
 * Declares Retrofit calls for a user's entitlements: verifying one issue, listing access
 * validations, and checking an issue out or reversing the checkout.
 */
package app.library.api

import app.api.entitlement.dto.AccessValidation
import app.api.entitlement.dto.EntitlementStatus
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import rx.Observable

/**
 * The entitlement API (Retrofit; base URL R.string.entitlement_api_url).
 */
interface EntitlementApiRepository {

    /**
     * Returns one EntitlementStatus for the given user and issue pair.
     */
    @GET("users/{userId}/issues/{issueId}/verification")
    fun verification(@Path("userId") userId: Long, @Path("issueId") issueId: Int): Observable<EntitlementStatus>

    /**
     * The list type is nullable, so callers must allow for a null list.
     */
    @GET("users/{userId}/access-validations")
    fun accessValidation(@Path("userId") userId: Long): Observable<List<AccessValidation>?>

    /** Checks the issue out (borrows it); true when the user now holds it. */
    @POST("users/{userId}/publications/{publicationId}/issues/{issueId}/checkout")
    fun checkout(@Path("userId") userId: Long, @Path("publicationId") publicationId: Int,
                 @Path("issueId") issueId: Int): Observable<Boolean>

    /**
     * Uses the same path as checkout but with DELETE, and the Boolean is the server's reply.
     */
    @DELETE("users/{userId}/publications/{publicationId}/issues/{issueId}/checkout")
    fun uncheckout(@Path("userId") userId: Long, @Path("publicationId") publicationId: Int,
                   @Path("issueId") issueId: Int): Observable<Boolean>
}
