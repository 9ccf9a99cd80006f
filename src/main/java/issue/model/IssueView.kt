/*
 * Two Parcelable models, an issue for the lists and an issue category. Each one is written field
 * by field in writeToParcel and rebuilt by its CREATOR, which reads the fields back in the same
 * order.
 */
package issue.model

import android.os.Parcel
import android.os.Parcelable

/** An issue as the issue lists show it. */
class IssueView(val id: Int, val publicationId: Int, val name: String?, val coverImage: String?,
                val publicationName: String?) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeInt(publicationId)
        dest.writeString(name)
        dest.writeString(coverImage)
        dest.writeString(publicationName)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<IssueView> {
            // The three strings are nullable, and readString returns the null that writeString
            // wrote, so a missing name, cover or publication name survives the round trip.
            override fun createFromParcel(p: Parcel) = IssueView(p.readInt(), p.readInt(), p.readString(), p.readString(), p.readString())

            override fun newArray(size: Int) = arrayOfNulls<IssueView>(size)
        }
    }
}

/** A category an issue belongs to. */
class IssueCategory(val id: Int, val title: String) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(title)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<IssueCategory> {
            // title is non-null, so the !! throws if the parcel holds a null string in that slot;
            // writeToParcel only ever writes the non-null title.
            override fun createFromParcel(p: Parcel) = IssueCategory(p.readInt(), p.readString()!!)

            override fun newArray(size: Int) = arrayOfNulls<IssueCategory>(size)
        }
    }
}
