/*
 * Declares how user preferences are read and written: default reading mode, article pop-up
 * visibility, automatic and cellular downloads, and thumbnail navigation. It also has read-only
 * queries for login state, auto-download availability and which reading modes are enabled.
 */
package app.cydenex

import com.calnovo.sdk.presentation.reader.view.custom.ReadMode

/**
 * This interface contains the definitions to save and get the settings
 */
interface SettingsStore {
    fun getReadingModes(): Array<String>

    fun getReadingModesNames(): List<String>

    fun saveDefaultReadingMode(readMode: ReadMode)

    /**
     * This returns an Int, while the setter takes a ReadMode.
     */
    fun getDefaultReadingMode(): Int

    fun saveArticlePopupVisibility(visible: Boolean)

    fun getArticlePopupVisibility(): Boolean

    fun saveAutomaticallyDownloadIssues(automatically: Boolean)

    fun getAutomaticallyDownloadIssues(): Boolean

    fun saveDownloadUsingCellular(enabled: Boolean)

    fun getDownloadUsingCellular(): Boolean

    fun saveEnableThumbnailNavigation(enabled: Boolean)

    fun getEnableThumbnailNavigation(): Boolean

    fun isUserLogged(): Boolean

    fun getHasAutoDownload(): Boolean

    fun isPdfReadingModeEnable(): Boolean

    fun isTextReadingModeEnable(): Boolean
}
