package com.cydenex.base.common.domain.repository.api

import app.model.IssueTocInfo
import retrofit2.http.GET
import retrofit2.http.Path
import rx.Observable

/**
 * The search middleware (Retrofit; base URL R.string.search_api_url): an issue's table of contents.
 */
interface ApiSearchMiddlewareRepository {

    @GET("issues/{issueId}/toc")
    fun getIssueTocInformationList(@Path("issueId") issueId: Int): Observable<IssueTocInfo>
}
