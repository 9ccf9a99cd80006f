/*
 * Carries a featured article's ids, names, cover image and local story path between Android
 * components as a Parcelable. SdkNavigatorImpl puts one whole into the reader's intent as an
 * extra.
 */
package com.calnovo.sdk.domain.model.external

import android.os.Parcel
import android.os.Parcelable

/**
 * A free article of an issue, fetched for reading without the issue; storyPath is its local HTML.
 */
class FeaturedArticleInformation(
    val publicationId: Int,
    val issueId: Int,
    val storyId: Int,
    val articleName: String,
    val publicationName: String,
    val issueName: String,
    val coverImage: String,
    val storyPath: String
) : Parcelable {

    /**
     * Writes three ints, then five strings. createFromParcel reads them back in this same order,
     * so adding or reordering a field means changing both.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(publicationId)
        dest.writeInt(issueId)
        dest.writeInt(storyId)
        dest.writeString(articleName)
        dest.writeString(publicationName)
        dest.writeString(issueName)
        dest.writeString(coverImage)
        dest.writeString(storyPath)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<FeaturedArticleInformation> {
        /**
         * Each readString()!! throws NullPointerException if a null string comes back, which
         * matches the constructor's non-null String parameters.
         */
        override fun createFromParcel(source: Parcel) = FeaturedArticleInformation(
            source.readInt(), source.readInt(), source.readInt(), source.readString()!!,
            source.readString()!!, source.readString()!!, source.readString()!!, source.readString()!!
        )

        override fun newArray(size: Int) = arrayOfNulls<FeaturedArticleInformation>(size)
    }
}
