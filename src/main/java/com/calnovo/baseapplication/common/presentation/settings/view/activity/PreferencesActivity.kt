package com.calnovo.baseapplication.common.presentation.settings.view.activity

import android.os.Bundle
import android.widget.CompoundButton
import com.calnovo.baseapplication.common.presentation.common.view.activity.BaseActivity
import com.calnovo.sdk.CalnovoPro
import com.ten.carcraftmag.R

/**
 * The reader's preferences: whether issues may download over mobile data (the setting the
 * forbidden-download dialog sends the user here to change).
 */
class PreferencesActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preferences)
        val preferences = CalnovoPro.sdk().preferences
        findViewById<CompoundButton>(R.id.preferences_mobile_data).apply {
            isChecked = preferences.downloadUsingMobileData
            setOnCheckedChangeListener { _, checked -> preferences.downloadUsingMobileData = checked }
        }
    }
}
