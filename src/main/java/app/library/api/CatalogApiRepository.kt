/*
 * Declares one Retrofit GET for a publication's country restrictions, filtered by the country code
 * that is sent as the country query value.
 */
package app.library.api

import com.calnovo.baseapplication.common.data.webservice.api.model.CountryRestrictionDto
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import rx.Observable

/**
 * The catalog API (Retrofit; base URL R.string.catalog_api_url).
 */
interface CatalogApiRepository {

    @GET("publications/{publicationId}/country-restrictions")
    fun getCountryRestrictions(@Path("publicationId") publicationId: Int,
                               @Query("country") countryCode: String): Observable<List<CountryRestrictionDto>?>
}
