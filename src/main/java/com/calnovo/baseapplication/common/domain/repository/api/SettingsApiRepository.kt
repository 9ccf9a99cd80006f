package com.calnovo.baseapplication.common.domain.repository.api

import com.calnovo.baseapplication.common.data.webservice.api.model.MinVersionDto
import retrofit2.http.GET
import rx.Observable

/**
 * The settings API (Retrofit; base URL R.string.settings_api_url).
 */
interface SettingsApiRepository {

    @GET("min-version")
    fun getMinCoreVersion(): Observable<MinVersionDto>
}
