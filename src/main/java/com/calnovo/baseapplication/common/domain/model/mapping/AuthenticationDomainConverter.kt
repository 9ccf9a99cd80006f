/*
 * Turns an authentication response into the local user row, keeping only the user id and the email
 * from it.
 */
package com.calnovo.baseapplication.common.domain.model.mapping

import com.calnovo.baseapplication.common.data.database.model.UserTable
import com.calnovo.baseapplication.common.data.webservice.api.model.AuthResponse

object AuthenticationDomainConverter {

    @JvmStatic
    fun convert(authResponse: AuthResponse): UserTable = UserTable(authResponse.userId, authResponse.email)
}
