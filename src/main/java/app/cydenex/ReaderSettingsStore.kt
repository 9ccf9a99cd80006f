/*
 * Maps each settings read and write either to the SDK's preference properties or to a private
 * preference file. It also exposes the login state and a resource flag. Reading modes list only
 * the modes the SDK enables, PDF before text. The index returned for the default mode therefore
 * depends on that filtered list.
 */
package app.cydenex

import android.content.Context
import app.library.user.UserManagerRepository
import com.calnovo.sdk.CalnovoProPreferences
import com.calnovo.sdk.presentation.reader.view.custom.ReadMode
import com.ten.carcraftmag.R

/**
 * The reader's settings, kept by the reader SDK's preferences; automatic downloads, which the SDK
 * does not hold, in the app's own. A reading mode is read back as its index in [getReadingModes].
 */
class ReaderSettingsStore(private val context: Context, private val preferences: CalnovoProPreferences,
                          private val userManagerRepository: UserManagerRepository) : SettingsStore {

    /**
     * Private preference file; of the values here, only the automatic downloads flag is kept in
     * it.
     */
    private val appSettings = context.getSharedPreferences("reader_settings", Context.MODE_PRIVATE)

    /**
     * takeIf yields null for a disabled mode and listOfNotNull drops it. The array can therefore
     * hold zero, one or two names.
     */
    override fun getReadingModes() = listOfNotNull(ReadMode.PDF.name.takeIf { isPdfReadingModeEnable() },
        ReadMode.TEXT.name.takeIf { isTextReadingModeEnable() }).toTypedArray()

    /**
     * Any name other than TEXT gets the PDF label, in the same order as getReadingModes.
     */
    override fun getReadingModesNames() = getReadingModes().map {
        context.getString(if (it == ReadMode.TEXT.name) R.string.reading_mode_text else R.string.reading_mode_pdf)
    }

    override fun saveDefaultReadingMode(readMode: ReadMode) {
        preferences.defaultReaderMode = readMode
    }

    /**
     * The result is -1 when the saved mode is not enabled. For example, with only TEXT enabled and
     * PDF saved, the list is [TEXT] and indexOf gives -1.
     */
    override fun getDefaultReadingMode() = getReadingModes().indexOf(preferences.defaultReaderMode.name)

    override fun saveArticlePopupVisibility(visible: Boolean) {
        preferences.showArticlePopup = visible
    }

    override fun getArticlePopupVisibility() = preferences.showArticlePopup

    override fun saveAutomaticallyDownloadIssues(automatically: Boolean) =
        appSettings.edit().putBoolean(AUTOMATIC_DOWNLOADS, automatically).apply()

    /**
     * This is false when nothing was ever saved.
     */
    override fun getAutomaticallyDownloadIssues() = appSettings.getBoolean(AUTOMATIC_DOWNLOADS, false)

    override fun saveDownloadUsingCellular(enabled: Boolean) {
        preferences.downloadUsingMobileData = enabled
    }

    override fun getDownloadUsingCellular() = preferences.downloadUsingMobileData

    override fun saveEnableThumbnailNavigation(enabled: Boolean) {
        preferences.showThumbnailsBar = enabled
    }

    override fun getEnableThumbnailNavigation() = preferences.showThumbnailsBar

    override fun isUserLogged() = userManagerRepository.isUserLogged

    /**
     * Read from a boolean resource, not a preference, so nothing in this store can change it.
     */
    override fun getHasAutoDownload() = context.resources.getBoolean(R.bool.config_has_auto_download)

    override fun isPdfReadingModeEnable() = preferences.isPdfModeEnabled

    override fun isTextReadingModeEnable() = preferences.isTextModeEnabled

    private companion object {
        const val AUTOMATIC_DOWNLOADS = "automatic_downloads"
    }
}
