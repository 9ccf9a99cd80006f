/*
 * Builds the SDK's module component when constructed and publishes it as the process-wide
 * ApplicationComponentSingleton. It then writes the configured project id into the user repository
 * and seeds the cydenex id. Each CalnovoProSDK property asks the component again on every read.
 */
package com.calnovo.sdk

import android.app.Application
import com.calnovo.sdk.presentation.dagger.ApplicationComponentSingleton
import com.calnovo.sdk.presentation.dagger.module.ApplicationModule
import com.calnovo.sdk.presentation.dagger.module.ApplicationModuleComponent

/**
 * Builds the SDK's object graph for the given API and reader configuration and publishes it.
 */
class SdkManager(
    application: Application,
    calnovoApiConfiguration: CalnovoApiConfiguration,
    calnovoConfiguration: CalnovoConfiguration
) : CalnovoProSDK {

    /**
     * The module gets the API configuration, the reader configuration, the application id and the
     * fixed channel string.
     */
    private val component = ApplicationModuleComponent(
        ApplicationModule(application, calnovoApiConfiguration, calnovoConfiguration, calnovoApiConfiguration.applicationId, CHANNEL)
    )

    init {
        // Published before anything else runs, so classes that reach the singleton during
        // construction find this component.
        ApplicationComponentSingleton.setApplicationComponent(component)
        // Overwritten on every construction, so the project id always matches the current
        // configuration.
        component.userRepository().setProjectId(calnovoApiConfiguration.projectId)
        // A stored 0 is replaced by the configured id, while a stored 42 is kept, so a value set
        // through preferences.cydenexId survives the next start.
        if (component.userRepository().getCydenexId() == 0) component.userRepository().setCydenexId(calnovoApiConfiguration.cydenexId)
    }

    override val content get() = component.content()
    override val reader get() = component.reader()
    override val engine get() = component.engine()
    override val preferences get() = component.preferences()
    override val auth get() = component.auth()

    private companion object {
        const val CHANNEL = "android"
    }
}
