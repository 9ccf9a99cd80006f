package app.issue.subscription

import app.payment.model.UserPaymentProfile
import rx.functions.Func2

/** Puts the looked-up country and state names on the payment profile. */
class CountryStateZipper(private val userPaymentProfile: UserPaymentProfile) : Func2<String, String, UserPaymentProfile?> {
    override fun call(countryName: String, stateName: String): UserPaymentProfile? = userPaymentProfile.apply {
        this.countryName = countryName
        this.stateName = stateName
    }
}
