/*
 * Carries one page offered in the bookmark dialog across a Parcel. writeToParcel and
 * createFromParcel must keep the same field order: page, bookmark flag as an int, thumbnail path,
 * thumbnail URL.
 */
package com.calnovo.sdk.presentation.reader.model

import android.os.Parcel
import android.os.Parcelable
import java.io.File

/**
 * A page offered for bookmarking, with its thumbnail and whether it is bookmarked.
 */
class PdfToBookmarkViewItem(
    val page: Int,
    var isBookmark: Boolean,
    val localThumbnail: File,
    val thumbnailUrl: String
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(page)
        // The flag travels as 1 or 0; createFromParcel reads any value other than 1 as false.
        dest.writeInt(if (isBookmark) 1 else 0)
        dest.writeString(localThumbnail.path)
        dest.writeString(thumbnailUrl)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<PdfToBookmarkViewItem> {
        /**
         * Fields are read back in the order they were written, and both strings are asserted
         * non-null.
         */
        override fun createFromParcel(source: Parcel) =
            PdfToBookmarkViewItem(source.readInt(), source.readInt() == 1, File(source.readString()!!), source.readString()!!)

        override fun newArray(size: Int) = arrayOfNulls<PdfToBookmarkViewItem>(size)
    }
}
