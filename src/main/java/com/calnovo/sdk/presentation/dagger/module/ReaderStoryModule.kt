/*
 * Builds a new StoryViewPresenter for the held view each time provideStoryViewPresenter is called.
 */
package com.calnovo.sdk.presentation.dagger.module

import com.calnovo.sdk.presentation.reader.StoryViewPresenter
import com.calnovo.sdk.presentation.reader.view.StoryViewContract

class ReaderStoryModule(private val view: StoryViewContract.View) {

    fun provideStoryViewPresenter() = StoryViewPresenter(view)
}
