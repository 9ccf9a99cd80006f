/*
 * Adapts the user repository and the SDK configuration to the token store that TokenManager reads,
 * renews and saves through. The token itself lives in UserRepository, and each renewal request
 * carries the configured client id and secret.
 */
package com.calnovo.sdk.data.webservice

import com.calnovo.sdk.CalnovoApiConfiguration
import com.calnovo.sdk.data.webservice.model.TokenRequestDto
import com.calnovo.sdk.domain.repository.UserRepository

interface TokenRepository {
    fun getToken(): String?
    fun saveToken(token: String?)
    fun tokenRequest(): TokenRequestDto
}

class TokenRepositoryImpl(
    private val userRepository: UserRepository,
    private val configuration: CalnovoApiConfiguration
) : TokenRepository {
    override fun getToken() = userRepository.getAccessToken()
    override fun saveToken(token: String?) = userRepository.setAccessToken(token)
    override fun tokenRequest() = TokenRequestDto(configuration.clientId, configuration.clientSecret)
}
