/*
 * Retrofit interfaces for the SDK's content API and its OAuth token call. Methods that return a
 * Response are unwrapped by callers with validate(), which turns an unsuccessful or empty response
 * into ApiError. putBookmarks and deleteBookmarks return nothing, so Retrofit throws its own
 * HttpException on a non-2xx status rather than ApiError. OauthApi.requestToken returns a Call,
 * which the caller has to execute or enqueue. Every path is relative to the base URL the Retrofit
 * instance was built with.
 */
package com.calnovo.sdk.data.webservice

import com.calnovo.sdk.CalnovoErrorType
import com.calnovo.sdk.data.webservice.model.BookmarkDeleteRequestDto
import com.calnovo.sdk.data.webservice.model.BookmarkDto
import com.calnovo.sdk.data.webservice.model.BookmarkRequestDto
import com.calnovo.sdk.data.webservice.model.EntitlementVerificationDto
import com.calnovo.sdk.data.webservice.model.IssueDetailsDto
import com.calnovo.sdk.data.webservice.model.IssueMetadataDto
import com.calnovo.sdk.data.webservice.model.StoryDetailsDto
import com.calnovo.sdk.data.webservice.model.StoryDto
import com.calnovo.sdk.data.webservice.model.TokenDto
import com.calnovo.sdk.data.webservice.model.TokenRequestDto
import com.calnovo.sdk.data.webservice.model.ZenithResponseDto
import com.google.gson.Gson
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The SDK's content API, relative to CalnovoApiConfiguration.host.
 */
interface CalnovoApi {

    /**
     * A null sinceTime leaves the since parameter out of the query.
     */
    @GET("v1/users/{userId}/bookmarks")
    suspend fun getBookmarks(@Path("userId") userId: String, @Query("since") sinceTime: String?): Response<List<BookmarkDto>>

    @PUT("v1/bookmarks")
    suspend fun putBookmarks(@Body bookmarks: List<BookmarkRequestDto>)

    @HTTP(method = "DELETE", path = "v1/bookmarks", hasBody = true)
    suspend fun deleteBookmarks(@Body bookmarks: List<BookmarkDeleteRequestDto>)

    @GET("v1/titles/{cydenexId}/issues/{issueId}/stories/{storyId}")
    suspend fun requestFeaturedArticle(
        @Path("cydenexId") cydenexId: Int, @Path("issueId") issueId: Int, @Path("storyId") storyId: Int,
        @Query("channel") channel: String, @Query("featured") featured: Boolean
    ): Response<StoryDetailsDto>

    @GET("v1/titles/{cydenexId}/issues/{issueId}")
    suspend fun requestIssueDetail(
        @Path("cydenexId") cydenexId: Int, @Path("issueId") issueId: Int, @Query("channel") channel: String
    ): Response<IssueDetailsDto>

    /**
     * Retrofit matches path parameters by name, so the order here differs from the URL's order
     * without effect; userId is a Long here but a String in the other calls.
     */
    @GET("v1/projects/{projectId}/users/{userId}/entitlements/{issueId}")
    suspend fun userVerification(
        @Path("userId") userId: Long, @Path("issueId") issueId: Int, @Path("projectId") projectId: Int
    ): Response<EntitlementVerificationDto>

    /**
     * The html flag and userId go in the query string, and the channel is the SDK's fixed value.
     */
    @GET("v1/titles/{cydenexId}/issues/{issueId}/content")
    suspend fun requestIssueContent(
        @Path("cydenexId") cydenexId: Int, @Path("issueId") issueId: Int, @Query("applicationId") applicationId: Int,
        @Query("userId") userId: String, @Query("channel") channel: String, @Query("html") html: Boolean
    ): Response<IssueMetadataDto>

    @GET("v1/titles/{cydenexId}/issues/{issueId}/stories")
    suspend fun requestContentStories(
        @Path("cydenexId") cydenexId: Int, @Path("issueId") issueId: Int, @Query("applicationId") applicationId: Int,
        @Query("userId") userId: String, @Query("channel") channel: String, @Query("html") html: Boolean
    ): Response<List<StoryDto>>

    @GET("v1/issues/{issueId}/stories/{storyId}/preview")
    suspend fun requestPreviewArticle(
        @Path("issueId") issueId: Int, @Path("storyId") storyId: Int
    ): Response<StoryDetailsDto>
}

interface OauthApi {
    @POST("oauth/token")
    fun requestToken(@Body request: TokenRequestDto): Call<TokenDto>
}

/**
 * The body of a successful response; otherwise an ApiError with the status and the server's error.
 */
fun <T> Response<T>.validate(): T {
    val body = body()
    // A successful response with no body, such as a 204, still falls through to the ApiError below
    // with its success code.
    if (isSuccessful && body != null) return body
    val error = try {
        // A missing or unparsable error body gives null here, since Gson's failures are
        // RuntimeExceptions caught below.
        Gson().fromJson(errorBody()?.charStream(), ZenithResponseDto::class.java)?.error
    } catch (e: RuntimeException) {
        null
    }
    // A 404 whose body holds the message "x" throws ApiError(404, "x", internalCode); with no
    // parsed error, the HTTP status message is used and internalCode is null.
    throw CalnovoErrorType.ApiError(code(), error?.message ?: message(), error?.internalCode)
}
