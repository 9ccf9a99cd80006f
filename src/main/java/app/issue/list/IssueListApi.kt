package app.issue.list

import data.remote.newsstand.model.CompactListDto
import data.remote.newsstand.model.PublicationIssue
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import rx.Observable

/**
 * The newsstand API's paged issue lists (Retrofit; base URL R.string.newsstand_api_url). Retrofit
 * takes no wildcard in a return type, so list items are typed CompactListDto<Any>.
 */
interface IssueListApi {

    @GET("cydenex/{cydenexId}/lists/{listId}")
    fun getList(@Path("cydenexId") cydenexId: Int, @Path("listId") listId: String, @Query("page") page: Int,
                @Query("campaign") campaignCode: String, @Query("sort") sortBy: String?): Observable<CompactListDto<List<CompactListDto<Any>>>>

    @GET("cydenex/{cydenexId}/publications/{publicationId}/issues")
    fun getPublicationIssues(@Path("cydenexId") cydenexId: Int, @Path("publicationId") publicationId: String,
                             @Query("classification") classification: Int, @Query("page") page: Int): Observable<List<PublicationIssue>>
}
