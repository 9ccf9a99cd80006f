package com.calnovo.baseapplication.initialization.presentation.view

import android.app.Application
import app.analytics.AnalyticsEngine
import fi.fenravo.kit.sanomakit_analytics_base.backend.BackendType
import fi.fenravo.kit.sanomakit_base.FenravoKit
import app.api.ServerSettings
import com.calnovo.sdk.CalnovoApiConfiguration
import com.calnovo.sdk.CalnovoConfiguration
import com.calnovo.sdk.CalnovoPro
import com.ten.carcraftmag.R

/**
 * The app's Application: it builds the application component that the activities and fragments
 * take their dependencies from.
 */
class CalnovoApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        FenravoKit.initialize(this, null)
        AnalyticsEngine.init(this, BackendType.SAC)
        CalnovoPro.initialize(
            this,
            CalnovoApiConfiguration(
                getString(R.string.calnovo_sdk_client_id), getString(R.string.calnovo_sdk_client_secret),
                resources.getInteger(R.integer.calnovo_sdk_cydenex_id), resources.getInteger(R.integer.calnovo_sdk_application_id),
                resources.getInteger(R.integer.calnovo_sdk_project_id), ServerSettings.url(this, R.string.calnovo_sdk_host)
            ),
            CalnovoConfiguration()
        )
    }
}
