package com.calnovo.baseapplication.initialization.presentation.view

import android.app.Application
import app.analytics.AnalyticsEngine
import fi.fenravo.kit.sanomakit_analytics_base.backend.BackendType
import fi.fenravo.kit.sanomakit_base.FenravoKit

/**
 * The app's Application: it builds the application component that the activities and fragments
 * take their dependencies from.
 */
class CalnovoApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        FenravoKit.initialize(this, null)
        AnalyticsEngine.init(this, BackendType.SAC)
    }
}
