package com.calnovo.sdk.data.webservice

import com.calnovo.sdk.CalnovoApiConfiguration
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the API clients on the configured host. Every request of createApi's clients carries the
 * access token of the SDK's client; a refused token is renewed once.
 */
class RetrofitAdapter(configuration: CalnovoApiConfiguration, private val tokenManager: TokenManager) {

    private val builder = Retrofit.Builder()
        .baseUrl(configuration.host)
        .addConverterFactory(GsonConverterFactory.create())

    val oauthApi: OauthApi = builder.build().create(OauthApi::class.java)

    val client: OkHttpClient = OkHttpClient.Builder().addInterceptor { chain ->
        val response = chain.proceed(
            chain.request().newBuilder().header("Authorization", "Bearer " + tokenManager.getToken(oauthApi)).build()
        )
        if (response.code != 401) return@addInterceptor response
        response.close()
        chain.proceed(
            chain.request().newBuilder().header("Authorization", "Bearer " + tokenManager.renewToken(oauthApi)).build()
        )
    }.build()

    fun <T> createApi(api: Class<T>): T = builder.client(client).build().create(api)
}

/**
 * Keeps the access token, asking the OAuth API for one when there is none.
 */
class TokenManager(private val tokenRepository: TokenRepository) {

    @Synchronized
    fun getToken(oauthApi: OauthApi): String = tokenRepository.getToken() ?: renewToken(oauthApi)

    @Synchronized
    fun renewToken(oauthApi: OauthApi): String {
        val token = oauthApi.requestToken(tokenRepository.tokenRequest()).execute().validate().accessToken
        tokenRepository.saveToken(token)
        return token
    }
}
