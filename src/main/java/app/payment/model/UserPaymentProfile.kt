/*
 * Holds a payment profile and carries it between Android components as a Parcelable. writeToParcel
 * writes the fields in constructor order, with isValid as 1 or 0, and CREATOR reads them back in
 * that same order, so the two lists must change together. countryName and stateName are not
 * parcelled and come back null.
 */
package app.payment.model

import android.os.Parcel
import android.os.Parcelable

/** The user's payment profile as the purchase screens show it; an empty one is not valid. */
class UserPaymentProfile(
    var id: Long = 0, var firstName: String = "", var lastName: String = "", var email: String = "",
    var address: String = "", var city: String = "", var postalCode: String = "", var countryCode: String = "",
    var provinceCode: String? = null, var provider: String? = null, var last: String = "",
    var emailPaypal: String = "", var paymentBin: String = "", var paymentMethodNonce: String = "",
    var isValid: Boolean = false
) : Parcelable {

    /** Looked up by name for the purchase screen; not parcelled. */
    var countryName: String? = null
    var stateName: String? = null

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        listOf(firstName, lastName, email, address, city, postalCode, countryCode, provinceCode, provider, last,
            emailPaypal, paymentBin, paymentMethodNonce).forEach(dest::writeString)
        // The flag travels as an int; on reading, only 1 gives true.
        dest.writeInt(if (isValid) 1 else 0)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<UserPaymentProfile> {
            // The non-null assertions throw if one of those strings reads back as null.
            // provinceCode and provider are read without assertions because they may be null.
            override fun createFromParcel(p: Parcel) = UserPaymentProfile(p.readLong(), p.readString()!!, p.readString()!!,
                p.readString()!!, p.readString()!!, p.readString()!!, p.readString()!!, p.readString()!!, p.readString(),
                p.readString(), p.readString()!!, p.readString()!!, p.readString()!!, p.readString()!!, p.readInt() == 1)

            override fun newArray(size: Int) = arrayOfNulls<UserPaymentProfile>(size)
        }
    }
}
