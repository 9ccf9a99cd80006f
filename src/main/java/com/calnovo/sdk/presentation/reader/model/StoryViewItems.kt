package com.calnovo.sdk.presentation.reader.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A story shown by the story reader, from its HTML file on the device (storyPath).
 */
abstract class BaseStoryViewItem(
    val publicationId: Int,
    val issueId: Int,
    val storyId: Int,
    val storyPath: String
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(publicationId)
        dest.writeInt(issueId)
        dest.writeInt(storyId)
        dest.writeString(storyPath)
    }

    override fun describeContents() = 0
}

/** A story of a stored issue; it is completed once its file is downloaded. */
class StoryViewItem(publicationId: Int, issueId: Int, storyId: Int, storyPath: String, var isCompleted: Boolean) :
    BaseStoryViewItem(publicationId, issueId, storyId, storyPath) {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeInt(if (isCompleted) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<StoryViewItem> {
        override fun createFromParcel(source: Parcel) =
            StoryViewItem(source.readInt(), source.readInt(), source.readInt(), source.readString()!!, source.readInt() == 1)

        override fun newArray(size: Int) = arrayOfNulls<StoryViewItem>(size)
    }
}

/** A free article read without its issue; the conversion box leads to the issue. */
class StoryFeaturedViewItem(
    publicationId: Int, issueId: Int, storyId: Int, storyPath: String,
    val articleName: String, val publicationName: String
) : BaseStoryViewItem(publicationId, issueId, storyId, storyPath) {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(articleName)
        dest.writeString(publicationName)
    }

    companion object CREATOR : Parcelable.Creator<StoryFeaturedViewItem> {
        override fun createFromParcel(source: Parcel) = StoryFeaturedViewItem(
            source.readInt(), source.readInt(), source.readInt(), source.readString()!!, source.readString()!!, source.readString()!!
        )

        override fun newArray(size: Int) = arrayOfNulls<StoryFeaturedViewItem>(size)
    }
}
