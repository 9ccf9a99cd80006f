/*
 * Declares the authentication back end's HTTP calls for Retrofit: sign-in, password reset and
 * change, remote-user and device-account lookups, user merge, the sync trigger and user
 * preferences. All calls but one return an RxJava 1 Observable, which sends its request when
 * subscribed. mergeUsers is a suspend function instead, so it has to be called from a coroutine.
 */
package com.calnovo.baseapplication.common.domain.repository.api

import app.data.api.model.VerificationResult
import com.calnovo.baseapplication.common.data.webservice.api.model.AuthResponse
import com.calnovo.baseapplication.common.data.webservice.api.model.ZenithAccountDto
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import rx.Observable

/**
 * The authentication API (Retrofit; base URL R.string.authentication_api_url).
 */
interface AuthenticationApiRepository {

    @FormUrlEncoded
    @POST("sign-in")
    fun signIn(@Field("email") email: String, @Field("password") password: String, @Field("firstName") firstName: String?,
               @Field("lastName") lastName: String?, @Field("country") country: String?,
               @Field("language") language: String?): Observable<AuthResponse>

    @FormUrlEncoded
    @POST("password/forgot")
    fun forgotPassword(@Field("email") email: String): Observable<Unit>

    @FormUrlEncoded
    @POST("password")
    fun changePassword(@Field("email") email: String, @Field("oldPassword") oldPassword: String,
                       @Field("newPassword") newPassword: String): Observable<AuthResponse>

    /**
     * Both ids are path segments. remoteId is a string, so Retrofit encodes it as one path
     * segment.
     */
    @GET("cydenex/{cydenexId}/remote-users/{remoteId}")
    fun remoteUserId(@Path("cydenexId") cydenexId: Int, @Path("remoteId") remoteId: String): Observable<VerificationResult>

    /**
     * Looks accounts up by the device's udid and returns them as a list. createZenithAccountId
     * posts the same udid to the same path to create one.
     */
    @GET("devices")
    fun getZenithAccountId(@Query("udid") udid: String): Observable<List<ZenithAccountDto>>

    @FormUrlEncoded
    @POST("devices")
    fun createZenithAccountId(@Field("udid") udid: String): Observable<ZenithAccountDto>

    /**
     * The user id goes in the path, while the guest id and source type go in the form body. The
     * Unit result gives the caller nothing back.
     */
    @FormUrlEncoded
    @POST("users/{userId}/merge")
    suspend fun mergeUsers(@Field("guestUserId") guestUserId: Long, @Path("userId") userId: Long,
                           @Field("sourceType") sourceType: Int): Unit

    @FormUrlEncoded
    @POST("sync")
    fun callSyncTrigger(@Field("remoteId") remoteId: String, @Field("userId") userId: String,
                        @Field("externalAppId") externalAppId: String,
                        @Field("externalHandler") externalHandler: String): Observable<Unit>

    /**
     * This is a PUT with a form body. The project and user ids are path segments, and the locale
     * is the only field sent.
     */
    @FormUrlEncoded
    @PUT("projects/{projectId}/users/{userId}/preferences")
    fun setUserPreferences(@Path("projectId") projectId: Int, @Path("userId") userId: Long,
                           @Field("locale") locale: String): Observable<Unit>
}
