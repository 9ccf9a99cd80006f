/*
 * Exposes the SDK's preferences as boolean settings in the UserRepository. Most flags go through
 * the private setting delegate, which reads or writes its key on every access, so nothing is
 * cached here. The reader mode is stored as one text-or-not flag. Turning mobile-data downloads on
 * restarts the engine's downloader, and isDownloadAllowed combines that setting with live
 * connectivity. The thank-you-page button state lives only in this object's memory, and the host's
 * listeners are read straight from CalnovoConfiguration.
 */
package com.calnovo.sdk

import analytics.repository.AnalyticsRepository
import com.calnovo.sdk.domain.repository.ConnectivityRepository
import com.calnovo.sdk.domain.repository.UserRepository
import com.calnovo.sdk.presentation.reader.view.custom.ReadMode

/**
 * The reader and download settings, kept with the SDK's user. Allowing mobile data restarts the
 * downloader.
 */
class PreferencesManager(
    private val userRepository: UserRepository,
    private val connectivityRepository: ConnectivityRepository,
    private val calnovoConfiguration: CalnovoConfiguration,
    private val engine: CalnovoProEngine,
    private val analyticsRepository: AnalyticsRepository
) : CalnovoProPreferences {

    /**
     * An unset key reads false, so PDF is the default; storing any mode other than TEXT writes
     * false and reads back as PDF.
     */
    override var defaultReaderMode: ReadMode
        get() = if (userRepository.getSetting(DEFAULT_MODE_TEXT, false)) ReadMode.TEXT else ReadMode.PDF
        set(value) = userRepository.setSetting(DEFAULT_MODE_TEXT, value == ReadMode.TEXT)
    /**
     * Each of these flags reads true until it has been written.
     */
    override var isBookmarkEnabled by setting("bookmarks_enabled", true)
    override var isPdfModeEnabled by setting("pdf_mode_enabled", true)
    override var isTextModeEnabled by setting("text_mode_enabled", true)
    override var showArticlePopup by setting("show_article_popup", true)
    override var showThumbnailsBar by setting("show_thumbnails_bar", true)
    override var cydenexId: Int
        get() = userRepository.getCydenexId()
        set(value) = userRepository.setCydenexId(value)
    /**
     * An unset key reads true, so mobile-data downloads are allowed by default.
     */
    override var downloadUsingMobileData: Boolean
        get() = userRepository.getSetting(DOWNLOAD_USING_MOBILE_DATA, true)
        set(value) {
            userRepository.setSetting(DOWNLOAD_USING_MOBILE_DATA, value)
            // Only turning the setting on starts the downloader, and with no error callback;
            // turning it off writes the flag and leaves a running downloader alone.
            if (value) engine.startDownloader()
        }
    override val isDownloadAllowed: Boolean
        get() = connectivityRepository.isConnected && (downloadUsingMobileData || !connectivityRepository.isMobileData)

    /**
     * Off until showThankYouPage(true) has been stored.
     */
    override fun hasThankYouPage() = userRepository.getSetting(THANK_YOU_PAGE, false)

    override fun showThankYouPage(showThankYouPage: Boolean) = userRepository.setSetting(THANK_YOU_PAGE, showThankYouPage)

    /**
     * Stays 0 until setThankYouForReadingButtonAction is called; these three properties change
     * only through that method and are not persisted.
     */
    override var thankYouForReadingButtonTextRes = 0
        private set
    override var thankYouForReadingActionMessage: Int? = null
        private set
    override var thankYouForReadingButtonAction: (CalnovoProPreferences.IssueViewIdentifier) -> Unit = {}
        private set

    override fun setThankYouForReadingButtonAction(
        buttonTextRes: Int,
        action: ((CalnovoProPreferences.IssueViewIdentifier) -> Unit)?,
        message: Int?
    ) {
        thankYouForReadingButtonTextRes = buttonTextRes
        // A null action becomes a no-op, so callers can always invoke the stored action.
        thankYouForReadingButtonAction = action ?: {}
        thankYouForReadingActionMessage = message
    }

    /**
     * Read from the configuration on each access; this object keeps no copies.
     */
    override val shareActionListener get() = calnovoConfiguration.shareArticleListener
    override val conversionBoxActionListener get() = calnovoConfiguration.conversionBoxListener
    override val paywallConversionButtonListener get() = calnovoConfiguration.paywallConversionButtonListener

    /**
     * thisRef and the property are ignored; the key and default fixed here decide what each access
     * reads and writes.
     */
    private fun setting(key: String, default: Boolean) = object : kotlin.properties.ReadWriteProperty<Any, Boolean> {
        override fun getValue(thisRef: Any, property: kotlin.reflect.KProperty<*>) = userRepository.getSetting(key, default)
        override fun setValue(thisRef: Any, property: kotlin.reflect.KProperty<*>, value: Boolean) = userRepository.setSetting(key, value)
    }

    companion object {
        /**
         * The one public key here, so code outside this class can read the same mobile-data
         * setting.
         */
        const val DOWNLOAD_USING_MOBILE_DATA = "download_using_mobile_data"
        private const val DEFAULT_MODE_TEXT = "default_mode_text"
        private const val THANK_YOU_PAGE = "thank_you_page"
    }
}
