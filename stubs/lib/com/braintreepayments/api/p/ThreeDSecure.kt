/*
 * Stand-in for Braintree's 3-D Secure request types (the Braintree SDK is not served here), under
 * the names the app calls: h0 is the billing address, i0 the verification request. They only hold
 * the values; nothing verifies a card here.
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
