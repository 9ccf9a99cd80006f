/*
 * Declares the newsstand back end's HTTP calls for Retrofit; each one is a GET that returns an
 * RxJava 1 Observable. Most paths are scoped by a cydenex id, the id that getCydenexInfo returns
 * for a country code. The issue, publication and product-price calls also take country, state,
 * currency and campaign query values, so the answers can carry prices for that market.
 */
package com.calnovo.baseapplication.common.domain.repository.api

import app.data.api.cydenex.LibraryIssueDto
import app.data.api.model.Issue
import app.data.api.model.VerificationResult
import app.stories.model.StoryDetails
import com.app.base.common.data.network.api.dto.NewsstandItem
import com.app.base.common.domain.model.Category
import com.calnovo.baseapplication.common.data.webservice.api.model.ProjectConfigurationDto
import com.calnovo.baseapplication.common.domain.model.CydenexInfo
import com.cydenex.base.common.data.api.model.dto.PublicationDetails
import data.remote.commerce.dto.PaymentProfileDto
import data.remote.model.dto.ProductPriceDto
import data.remote.newsstand.model.StorefrontDto
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import rx.Observable

/**
 * The newsstand API (Retrofit; base URL R.string.newsstand_api_url).
 */
interface NewsstandsApiRepository {

    /**
     * The country code is a query value. The answer maps straight onto CydenexInfo, the same type
     * that is kept as a database row.
     */
    @GET("cydenex")
    fun getCydenexInfo(@Query("country") countryCode: String): Observable<CydenexInfo>

    @GET("configuration")
    fun getProjectConfiguration(): Observable<ProjectConfigurationDto>

    @GET("cydenex/{cydenexId}/issues/{issueId}")
    fun getIssue(@Path("cydenexId") cydenexId: Int, @Path("issueId") issueId: Int,
                 @Query("platform") distributionPlatform: Int, @Query("country") countryCode: String?,
                 @Query("state") stateCode: String?, @Query("currency") currency: String,
                 @Query("campaign") campaignCode: String): Observable<Issue>

    @GET("cydenex/{cydenexId}/publications/{publicationId}")
    fun getPublication(@Path("cydenexId") cydenexId: Int, @Path("publicationId") publicationId: Int,
                       @Query("platform") distributionPlatform: Int, @Query("country") countryCode: String?,
                       @Query("state") stateCode: String?, @Query("currency") currency: String,
                       @Query("campaign") campaignCode: String): Observable<PublicationDetails>

    /**
     * The body type is nullable. NewsstandsConverter.transform reads a null storefront as one with
     * no lists.
     */
    @GET("cydenex/{cydenexId}/storefront")
    fun getStorefront(@Path("cydenexId") cydenexId: Int): Observable<StorefrontDto?>

    @GET("cydenex/{cydenexId}/categories")
    fun getCategories(@Path("cydenexId") cydenexId: Int): Observable<List<Category>>

    /**
     * listId is a string path segment. page picks one page of the category's issues, so each
     * further page takes its own call.
     */
    @GET("cydenex/{cydenexId}/lists/{listId}/issues")
    fun getCategoryIssueList(@Path("cydenexId") cydenexId: Int, @Path("listId") listId: String,
                             @Query("page") page: Int): Observable<List<Issue>>

    @GET("cydenex/{cydenexId}/users/{userId}/library")
    fun getLibraryIssues(@Path("cydenexId") cydenexId: Int, @Path("userId") userId: Long?,
                         @Query("page") page: Int, @Query("since") since: String): Observable<List<LibraryIssueDto>>

    /**
     * Unlike getIssue, countryCode is non-null here and is always sent, while stateCode may still
     * be left out.
     */
    @GET("cydenex/{cydenexId}/products/{productId}/prices")
    fun getProductPrice(@Path("cydenexId") cydenexId: Int, @Path("productId") productId: Long,
                        @Query("country") countryCode: String, @Query("state") stateCode: String?,
                        @Query("currency") currency: String, @Query("campaign") campaignCode: String): Observable<ProductPriceDto>

    /**
     * The email is sent as a query value under the cydenex and is checked there, not by the
     * authentication API.
     */
    @GET("cydenex/{cydenexId}/emails")
    fun validateRegisteredEmail(@Path("cydenexId") cydenexId: Int, @Query("email") email: String): Observable<VerificationResult>

    /**
     * The country is a path segment. The list type is nullable, so both null and an empty list are
     * possible results to handle.
     */
    @GET("payment-profiles/countries/{countryCode}")
    fun checkMatchCountry(@Path("countryCode") countryCode: String): Observable<List<PaymentProfileDto>?>

    /**
     * All three ids are path segments, so the story is found under its issue within the cydenex.
     */
    @GET("cydenex/{cydenexId}/issues/{issueId}/stories/{storyId}")
    fun getStoryDetail(@Path("cydenexId") cydenexId: Int, @Path("issueId") issueId: Int,
                       @Path("storyId") storyId: Int): Observable<StoryDetails>

    /**
     * Like getProjectConfiguration, this call takes no parameters and is not scoped by a cydenex
     * id.
     */
    @GET("newsstands")
    fun getNewsstands(): Observable<List<NewsstandItem>>
}
