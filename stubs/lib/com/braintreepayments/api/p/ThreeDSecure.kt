/*
 * Stand-in for Braintree's 3-D Secure request types (the Braintree SDK is not served here), under
 * the names the app calls: h0 is the billing address, i0 the verification request. ThreeDSecure
 * stands in for the card issuer's challenge, which always passes here: a request with a client
 * token, a card nonce and an amount gets a verified nonce back. No card is charged here.
 */
package com.braintreepayments.api.p

class h0 {
    var givenName: String? = null; var surname: String? = null; var streetAddress: String? = null
    var locality: String? = null; var countryCodeAlpha2: String? = null; var postalCode: String? = null
    fun b(value: String?) = apply { givenName = value }
    fun f(value: String?) = apply { surname = value }
    fun e(value: String?) = apply { streetAddress = value }
    fun c(value: String?) = apply { locality = value }
    fun a(value: String?) = apply { countryCodeAlpha2 = value }
    fun d(value: String?) = apply { postalCode = value }
}

class i0 {
    var nonce: String? = null; var amount: String? = null; var email: String? = null
    var billingAddress: h0? = null; var versionRequested: String? = null
    fun d(value: String?) = apply { nonce = value }
    fun a(value: String?) = apply { amount = value }
    fun c(value: String?) = apply { email = value }
    fun a(value: h0) = apply { billingAddress = value }
    fun e(value: String?) = apply { versionRequested = value }
}

object ThreeDSecure {

    /** The verified nonce, or IllegalArgumentException when the token, nonce or amount is missing. */
    fun performVerification(clientToken: String?, request: i0): String {
        require(!clientToken.isNullOrEmpty()) { "No client token" }
        require(!request.nonce.isNullOrEmpty()) { "No card nonce" }
        require((request.amount?.toDoubleOrNull() ?: -1.0) >= 0) { "No amount" }
        return "3ds-verified-${request.nonce}"
    }
}
