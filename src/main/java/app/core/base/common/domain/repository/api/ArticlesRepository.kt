/*
 * Retrofit service with two GET overloads that take the full endpoint URL at call time. The second
 * overload adds cydenexId, issueId and page as query parameters. Both decode the response into an
 * article list.
 */
package app.core.base.common.domain.repository.api

import app.core.base.common.data.webservice.api.model.ArticleContent
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Url
import rx.Observable

/**
 * The articles API (Retrofit): the endpoint is the configured latest-news URL
 * (ConfigurationRepository.getLatestNewsUrl).
 */
interface ArticlesRepository {

    @GET
    fun getArticlesContent(@Url endpoint: String): Observable<List<ArticleContent>>

    /**
     * For example, cydenexId 3, issueId "a1" and page 2 add cydenexId=3&issueId=a1&page=2 to the
     * endpoint's query.
     */
    @GET
    fun getArticlesContent(@Url endpoint: String, @Query("cydenexId") cydenexId: Int, @Query("issueId") issueId: String,
                           @Query("page") page: Int): Observable<List<ArticleContent>>
}
