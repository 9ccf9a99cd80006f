/*
 * Parcelable product model whose defaults let it be built with no arguments. writeToParcel and the
 * CREATOR share one field order: id, type, name, description, credits, then the nullable
 * unavailable-price text.
 */
package issue.model

import android.os.Parcel
import android.os.Parcelable

/** A product of a subscription; type 2 and 3 are classic subscriptions, 4 all-you-can-read. */
class ProductView(val id: Int = 0, val type: Int = 0, val name: String = "", val description: String = "",
                  val credits: Int = 0, val notAvailablePrice: String? = null) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeInt(type)
        dest.writeString(name)
        dest.writeString(description)
        dest.writeInt(credits)
        dest.writeString(notAvailablePrice)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ProductView> {
            // name and description are non-null and read with !!, while notAvailablePrice may come
            // back null.
            override fun createFromParcel(p: Parcel) =
                ProductView(p.readInt(), p.readInt(), p.readString()!!, p.readString()!!, p.readInt(), p.readString())

            override fun newArray(size: Int) = arrayOfNulls<ProductView>(size)
        }
    }
}
