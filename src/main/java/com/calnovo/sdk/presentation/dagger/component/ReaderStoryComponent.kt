/*
 * Implemented by DaggerReaderStoryComponent, which fills a StoryViewFragment's presenter.
 */
package com.calnovo.sdk.presentation.dagger.component

import com.calnovo.sdk.presentation.reader.view.fragment.StoryViewFragment

interface ReaderStoryComponent {
    fun inject(storyViewFragment: StoryViewFragment)
}
