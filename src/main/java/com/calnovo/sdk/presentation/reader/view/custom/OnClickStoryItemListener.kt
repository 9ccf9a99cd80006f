/*
 * Receives a tap on one story by id and view, or on other stories, whose list may be null.
 */
package com.calnovo.sdk.presentation.reader.view.custom

import android.view.View
import com.calnovo.sdk.presentation.reader.model.StoriesAvailableOnPageViewItem

interface OnClickStoryItemListener {
    fun onClickStoryItem(storyId: Int, v: View)
    fun onClickOtherStories(stories: List<StoriesAvailableOnPageViewItem>?, v: View)
}
