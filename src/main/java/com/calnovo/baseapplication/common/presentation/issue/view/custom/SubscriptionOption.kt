/*
 * Holds one subscription plan that the options dialog shows, and is Parcelable so a list of plans
 * can travel in the dialog's arguments Bundle. The purchase mode is kept as its Int code, so it
 * parcels as a plain int and is turned back into a PurchaseMode only when a choice is reported.
 * When the dialog reports a choice, a null sku sends it to the plain id callback and any sku sends
 * it to the IAP callback. The dialog writes to selected to preselect a plan.
 */
package com.calnovo.baseapplication.common.presentation.issue.view.custom

import android.os.Parcel
import android.os.Parcelable

import app.issue.subscription.PurchaseModeResolver.PurchaseMode

data class SubscriptionOption(
    val id: Int,
    val description: String,
    val currencyCode: String,
    val price: Double,
    var selected: Boolean,
    val sku: String? = null,
    val purchaseMode: Int = PurchaseMode.NONE_PURCHASE.mode,
    var freeTrialPeriod: String? = null
) : Parcelable {

    /**
     * Fields are written in a fixed order that createFromParcel must read back in the same order,
     * so a new field has to be added at the same position in both.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeInt(id)
            writeString(description)
            writeString(currencyCode)
            writeDouble(price)
            // Parcel has no plain boolean slot here, so the flag is stored as 1 or 0, and any
            // nonzero int reads back as true.
            writeInt(if (selected) 1 else 0)
            writeString(sku)
            writeInt(purchaseMode)
            writeString(freeTrialPeriod)
        }
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SubscriptionOption> =
            object : Parcelable.Creator<SubscriptionOption> {
                override fun createFromParcel(parcel: Parcel): SubscriptionOption {
                    return SubscriptionOption(
                        id = parcel.readInt(),
                        description = parcel.readString(),
                        currencyCode = parcel.readString(),
                        price = parcel.readDouble(),
                        selected = parcel.readInt() != 0,
                        sku = parcel.readString(),
                        purchaseMode = parcel.readInt(),
                        freeTrialPeriod = parcel.readString()
                    )
                }

                override fun newArray(size: Int): Array<SubscriptionOption?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
