/*
 * Initializes the third-party kits on process start. FenravoKit, analytics on the SAC backend, the
 * Calnovo reader SDK built from app resources, and Branch come first. Then it builds the Dagger
 * application component and signs the reader SDK's issue manager in with the account the user
 * manager repository holds. The sign-in step has to come after the component is built, because
 * both the repository and the issue manager are taken from it.
 */
package com.calnovo.baseapplication.initialization.presentation.view

import android.app.Application
import app.analytics.AnalyticsEngine
import fi.fenravo.kit.sanomakit_analytics_base.backend.BackendType
import fi.fenravo.kit.sanomakit_base.FenravoKit
import app.api.ServerSettings
import app.shared.base.common.presentation.ui.view.component.ApplicationComponent
import app.shared.base.common.presentation.ui.view.component.DaggerApplicationComponent
import app.shared.base.common.presentation.ui.view.module.ApplicationModule
import com.calnovo.sdk.CalnovoApiConfiguration
import com.calnovo.sdk.CalnovoConfiguration
import com.calnovo.sdk.CalnovoPro
import com.ten.carcraftmag.R
import io.branch.referral.Branch

/**
 * The app's Application: it builds the application component that the activities and fragments
 * take their dependencies from.
 */
class CalnovoApplication : Application() {

    /**
     * Assigned only in onCreate, so reading it before the Application has been created throws
     * UninitializedPropertyAccessException; the private setter keeps every other class to reading
     * it.
     */
    lateinit var applicationComponent: ApplicationComponent
        private set

    override fun onCreate() {
        super.onCreate()
        FenravoKit.initialize(this, null)
        AnalyticsEngine.init(this, BackendType.SAC)
        // The SDK's client id, secret, numeric ids and host all come from string and integer
        // resources; the host string is passed through ServerSettings.url before it reaches the
        // SDK.
        CalnovoPro.initialize(
            this,
            CalnovoApiConfiguration(
                getString(R.string.calnovo_sdk_client_id), getString(R.string.calnovo_sdk_client_secret),
                resources.getInteger(R.integer.calnovo_sdk_cydenex_id), resources.getInteger(R.integer.calnovo_sdk_application_id),
                resources.getInteger(R.integer.calnovo_sdk_project_id), ServerSettings.url(this, R.string.calnovo_sdk_host)
            ),
            CalnovoConfiguration()
        )
        Branch.getAutoInstance(this)
        applicationComponent = DaggerApplicationComponent.builder().applicationModule(ApplicationModule(this)).build()
        // the reader SDK reads as the signed-in user found at start, or else as the guest
        with(applicationComponent.userManagerRepository()) {
            // A guest is signed in only when its id is above zero, so with no logged user and a
            // guest id of 0 the issue manager gets no sign-in call at all.
            if (isUserLogged) applicationComponent.issueManager().signIn(userId)
            else if (guestUserId > 0) applicationComponent.issueManager().signInGuest(guestUserId)
        }
    }
}
