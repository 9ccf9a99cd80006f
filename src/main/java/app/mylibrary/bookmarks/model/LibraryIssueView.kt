/*
 * Carries one library issue between screens as a Parcelable, so writeToParcel and createFromParcel
 * must handle the same fields in the same order. Constructor values come first and progress and
 * size come last, because those two are body properties set after construction.
 */
package app.mylibrary.bookmarks.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A library issue as the library screens show it; date is the publish date, entitledAt the
 * purchase date (both epoch milliseconds).
 */
class LibraryIssueView(
    val publicationId: Int,
    val issueId: Int,
    val publicationName: String,
    var isArchived: Boolean,
    val isCheckout: Boolean,
    val date: Long,
    val entitledAt: Long,
    var downloadStatus: DownloadStatus = DownloadStatus.NotDownloaded,
    var name: String = "",
    var isAnExpiredCheckout: Boolean = false
) : Parcelable {
    /**
     * Read-only alias of date.
     */
    val publishDate: Long get() = date

    /** Download progress in percent, and the downloaded size in bytes (library screens). */
    var progress: Float = 0f
    var size: Long = 0

    /**
     * Booleans travel as 1 or 0 ints, and the download status travels as its enum name.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(publicationId); parcel.writeInt(issueId); parcel.writeString(publicationName)
        parcel.writeInt(if (isArchived) 1 else 0); parcel.writeInt(if (isCheckout) 1 else 0)
        parcel.writeLong(date); parcel.writeLong(entitledAt); parcel.writeString(downloadStatus.name)
        parcel.writeString(name); parcel.writeInt(if (isAnExpiredCheckout) 1 else 0)
        parcel.writeFloat(progress); parcel.writeLong(size)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<LibraryIssueView> {
        /**
         * A null string is read back as empty. A null status name throws at the !!, and an unknown
         * one makes DownloadStatus.valueOf throw IllegalArgumentException.
         */
        override fun createFromParcel(parcel: Parcel): LibraryIssueView =
            LibraryIssueView(parcel.readInt(), parcel.readInt(), parcel.readString().orEmpty(), parcel.readInt() == 1,
                parcel.readInt() == 1, parcel.readLong(), parcel.readLong(), DownloadStatus.valueOf(parcel.readString()!!),
                parcel.readString().orEmpty(), parcel.readInt() == 1).apply {
                // Read after the constructor arguments, which matches the write order.
                progress = parcel.readFloat()
                size = parcel.readLong()
            }

        override fun newArray(size: Int): Array<LibraryIssueView?> = arrayOfNulls(size)
    }
}
