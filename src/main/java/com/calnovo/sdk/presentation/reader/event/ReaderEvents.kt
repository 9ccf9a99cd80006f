package com.calnovo.sdk.presentation.reader.event

import com.calnovo.sdk.presentation.reader.view.custom.ReaderFontSize
import com.calnovo.sdk.presentation.reader.view.custom.ReaderTheme

// Posted on the EventBus: the reader's settings changed; a story's file was downloaded.

class ChangeFontEvent(val newFontSize: ReaderFontSize)

class ChangeThemeModeEvent(val newTheme: ReaderTheme, val oldTheme: ReaderTheme)

class StoryAvailableEvent(val publicationId: Int, val issueId: Int, val storyId: Int)
