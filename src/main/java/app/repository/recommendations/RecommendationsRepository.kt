/*
 * Declares the recommendation HTTP endpoints for Retrofit to implement. The paged queries send
 * pageSize, page, scenario and publicationId as URL query parameters, and the event posts send
 * their values as form fields. The suspend methods are called from coroutines, while
 * getIssueRecommendationsObservable makes the same GET as an Observable whose publicationId
 * defaults to 0.
 */
package app.repository.recommendations

import data.remote.newsstand.model.PublicationIssue
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import rx.Observable

/**
 * The recommendations API (Yusp; Retrofit, base URL R.string.recommendations_api_url): issue
 * recommendations of a scenario, and the events that feed them.
 */
interface RecommendationsRepository {

    /**
     * The page size and page number are passed through as given; no paging state is kept here.
     */
    @GET("recommendations")
    suspend fun getIssueRecommendations(@Query("pageSize") pageSize: Int, @Query("page") page: Int,
                                        @Query("scenario") scenarioId: String,
                                        @Query("publicationId") publicationId: Int): List<PublicationIssue>?

    @GET("recommendations")
    fun getIssueRecommendationsObservable(@Query("pageSize") pageSize: Int, @Query("page") page: Int,
                                          @Query("scenario") scenarioId: String,
                                          @Query("publicationId") publicationId: Int = 0): Observable<List<PublicationIssue>>

    @FormUrlEncoded
    @POST("events/buy")
    suspend fun trackBuyEvent(@Field("publicationId") publicationId: Int, @Field("issueId") issueId: Int,
                              @Field("price") price: Double, @Field("currency") currency: String)

    /**
     * issueId comes last here, unlike the buy event. The server reads the field names, so the
     * parameter order only changes the order in the body.
     */
    @FormUrlEncoded
    @POST("events/subscribe")
    suspend fun trackSubscribeEvent(@Field("publicationId") publicationId: Int, @Field("price") price: Double,
                                    @Field("currency") currency: String, @Field("issueId") issueId: Int)

    @FormUrlEncoded
    @POST("events/click")
    suspend fun trackRecClickEvent(@Field("scenario") scenarioId: String?, @Field("publicationId") publicationId: Int,
                                   @Field("issueId") issueId: Int?)

    @FormUrlEncoded
    @POST("events/view")
    suspend fun trackViewEvent(@Field("issueId") issueId: Int)

    /**
     * A list field repeats its key once per element, so [3, 7] sends issueId=3&issueId=7, and an
     * empty list sends no issueId.
     */
    @FormUrlEncoded
    @POST("events/show")
    suspend fun trackShowRecommendActionEvent(@Field("scenario") scenarioId: String?, @Field("issueId") issueIds: List<Int>)

    /**
     * A null issueId is left out of the form, as in the click event.
     */
    @FormUrlEncoded
    @POST("events/buy-init")
    suspend fun trackBuyInitEvent(@Field("publicationId") publicationId: Int, @Field("issueId") issueId: Int?,
                                  @Field("userId") userId: Int)

    /**
     * Both ids are required here; neither may be null.
     */
    @FormUrlEncoded
    @POST("events/read")
    suspend fun trackReadEvent(@Field("publicationId") publicationId: Int, @Field("issueId") issueId: Int)
}
