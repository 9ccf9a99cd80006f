/*
 * Carries client credentials, three numeric ids and an API host, which the sandbox flag picks or
 * which is passed directly to the second constructor.
 */
package com.calnovo.sdk

data class CalnovoApiConfiguration @JvmOverloads constructor(
    val clientId: String,
    val clientSecret: String,
    val cydenexId: Int,
    val applicationId: Int,
    val projectId: Int,
    val sandbox: Boolean = false
) {

    var host = "https://api-sec.service.example/"

    init {
        if (sandbox) {
            host = "https://sbx-api-sec.service.example/"
        }
    }

    constructor(
        clientId: String,
        clientSecret: String,
        cydenexId: Int,
        applicationId: Int,
        projectId: Int,
        host: String
    ) : this(clientId, clientSecret, cydenexId, applicationId, projectId, false) {
        this.host = host
    }

    fun isSandbox(): Boolean {
        // Decided by the host text, not the flag, so a custom host containing "sbx" counts as
        // sandbox.
        return host.contains("sbx")
    }
}
