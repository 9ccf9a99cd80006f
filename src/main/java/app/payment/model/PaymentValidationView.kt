package app.payment.model

/** What a 3-D Secure verification of a card payment is asked with. */
class PaymentValidationView {
    var nonce: String? = null
    var bin: String? = null
    var amount: String? = null
    var userName: String? = null
    var userLastName: String? = null
    var userAddress: String? = null
    var userCity: String? = null
    var userCountryCode: String? = null
    var userPostalCode: String? = null
    var userEmail: String? = null
}
