package data.remote.commerce.dto

/** A payment profile from the commerce API. */
class PaymentProfileDto(val id: Long = 0, val countryCode: String = "", val provinceCode: String? = null,
                        val type: String? = null, val provider: String? = null, val firstName: String = "",
                        val lastName: String = "", val address: String = "", val city: String = "",
                        val postalCode: String = "", val email: String = "", val last: String = "")

/** A new payment profile for the commerce API. */
class PaymentProfileRequestDto(val userId: Long, val paymentMethodNonce: String, val countryCode: String,
                               val provinceCode: String? = null, val firstName: String = "", val lastName: String = "",
                               val address: String = "", val city: String = "")
