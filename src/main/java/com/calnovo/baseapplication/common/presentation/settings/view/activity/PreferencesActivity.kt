package com.calnovo.baseapplication.common.presentation.settings.view.activity

import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.RadioButton
import android.widget.RadioGroup
import app.cydenex.ReaderSettingsStore
import com.calnovo.baseapplication.common.presentation.common.view.activity.BaseActivity
import com.calnovo.sdk.CalnovoPro
import com.calnovo.sdk.presentation.reader.view.custom.ReadMode
import com.ten.carcraftmag.R

/**
 * The reader's preferences: the default reading mode, the article pop-up, automatic downloads
 * (for a signed-in user, where the app offers them) and whether issues may download over mobile
 * data (the setting the forbidden-download dialog sends the user here to change), and the reader's
 * strip of page thumbnails.
 */
class PreferencesActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preferences)
        val store = ReaderSettingsStore(this, CalnovoPro.sdk().preferences, applicationComponent.userManagerRepository())
        val modes = findViewById<RadioGroup>(R.id.preferences_reading_mode)
        store.getReadingModesNames().forEachIndexed { index, name ->
            RadioButton(this).also(modes::addView).apply {
                text = name
                isChecked = index == store.getDefaultReadingMode()
                setOnClickListener { store.saveDefaultReadingMode(ReadMode.valueOf(store.getReadingModes()[index])) }
            }
        }
        switch(R.id.preferences_article_popup, store.getArticlePopupVisibility(), store::saveArticlePopupVisibility)
        switch(R.id.preferences_automatic_downloads, store.getAutomaticallyDownloadIssues(), store::saveAutomaticallyDownloadIssues)
            .visibility = if (store.getHasAutoDownload() && store.isUserLogged()) View.VISIBLE else View.GONE
        switch(R.id.preferences_mobile_data, store.getDownloadUsingCellular(), store::saveDownloadUsingCellular)
        switch(R.id.preferences_thumbnails, store.getEnableThumbnailNavigation(), store::saveEnableThumbnailNavigation)
    }

    private fun switch(id: Int, checked: Boolean, save: (Boolean) -> Unit) = findViewById<CompoundButton>(id).apply {
        isChecked = checked
        setOnCheckedChangeListener { _, value -> save(value) }
    }
}
