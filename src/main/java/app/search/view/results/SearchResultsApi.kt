package app.search.view.results

import app.content.StoryView
import issue.model.IssueView
import retrofit2.http.GET
import retrofit2.http.Query
import rx.Observable

/**
 * The search API (Retrofit, base URL R.string.search_api_url): the publications and the stories
 * that match a query.
 */
interface SearchResultsApi {

    @GET("query")
    fun search(@Query("q") query: String): Observable<SearchResults>
}

class SearchResults(val publications: List<IssueView>?, val stories: List<StoryView>?)
